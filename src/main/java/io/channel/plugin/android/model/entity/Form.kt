package io.channel.plugin.android.model.entity

import com.dordavel.channel.plugin.android.util.RequestUtils
import com.dordavel.okhttp3.RequestBody

internal interface Form {
    fun getInputs(): List<FormInput>

    fun getSubmittedAt(): Long?

    fun getType(): String

    fun getCanRetry(): Boolean

    fun canSubmit(values: Map<Int, Any?>): Boolean

    /**
     * A form counts as submitted exactly when it has a submission timestamp; nothing else is
     * checked.
     */
    fun getSubmitted(): Boolean {
        return getSubmittedAt() != null
    }

    // Inputs with a cached value at their index are sent as clones holding that value
    fun createRequestBody(cachedValues: Map<Int, Any?>): RequestBody {
        // Input order is preserved, so cached value indices must match positions in getInputs().
        return RequestUtils.form()
            .set("type", getType())
            .set("inputs", getInputs()
                .mapIndexed { index, input ->
                    if (cachedValues.containsKey(index)) input.clone(cachedValues[index]) else input
                })
            .create()
    }
}
