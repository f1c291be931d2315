/*
 * Success is a null exception; a failure keeps the given Throwable, which exceptionOrNull returns
 * unchanged.
 */
package cmp

import androidx.annotation.Keep

/**
 * What CMPManager hands to a completion. Kotlin's Result cannot be read from Java, so the bridge
 * reads this through isSuccess() and exceptionOrNull().
 */
@Keep
class CMPResult private constructor(private val exception: Throwable?) {
    fun isSuccess(): Boolean = exception == null

    fun exceptionOrNull(): Throwable? = exception

    companion object {
        fun success() = CMPResult(null)

        fun failure(exception: Throwable) = CMPResult(exception)
    }
}
