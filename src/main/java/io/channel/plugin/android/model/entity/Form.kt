package io.channel.plugin.android.model.entity

import com.dordavel.channel.plugin.android.util.RequestUtils
import com.dordavel.okhttp3.RequestBody

interface Form {
    val inputs: List<FormInput>

    val submittedAt: Long?

    val type: String

    val canRetry: Boolean

    fun canSubmit(values: Map<Int, Any?>): Boolean

    /**
     * A form counts as submitted exactly when it has a submission timestamp; nothing else is
     * checked.
     */
    fun getSubmitted(): Boolean {
        return submittedAt != null
    }

    // Inputs with a cached value at their index are sent as clones holding that value
    fun createRequestBody(cachedValues: Map<Int, Any?>): RequestBody {
        // Input order is preserved, so cached value indices must match positions in inputs.
        return RequestUtils.form()
            .set("type", type)
            .set("inputs", inputs
                .mapIndexed { index, input ->
                    if (cachedValues.containsKey(index)) input.clone(cachedValues[index]) else input
                })
            .create()
    }
}
