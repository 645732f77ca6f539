/*
 * Wraps another Retrofit converter factory. Request bodies go straight to the delegate, while each
 * response converter it supplies is wrapped so that the converted value can be checked for
 * BaseRepo.
 */
package io.channel.plugin.android.network

import com.dordavel.channel.plugin.android.model.repo.BaseRepo
import io.channel.okhttp3.RequestBody
import io.channel.okhttp3.ResponseBody
import io.channel.retrofit2.Converter
import io.channel.retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * Converts with [delegate]; every answer that is a [BaseRepo] puts what it carries into the stores.
 */
internal class BaseRepoConverterFactory(private val delegate: Converter.Factory) : Converter.Factory() {

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? {
        // Returning null when the delegate has no converter lets Retrofit try the next factory.
        val converter = delegate.responseBodyConverter(type, annotations, retrofit) ?: return null
        // update runs right after conversion, before the value reaches the caller. Values that are
        // not BaseRepo pass through unchanged.
        return Converter<ResponseBody, Any?> { body ->
            converter.convert(body).also { (it as? BaseRepo)?.update() }
        }
    }

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody>? =
        delegate.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit)
}
