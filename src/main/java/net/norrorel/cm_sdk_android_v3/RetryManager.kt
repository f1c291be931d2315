/*
 * Runs delayed retries through a WebViewManager, doubling the wait on each attempt up to a cap. A
 * success resets the shared counter, so the next failure starts again at baseDelay.
 */
package net.norrorel.cm_sdk_android_v3

import androidx.annotation.Keep
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Keep
class RetryManager(
    private val maxRetryCount: Int = 3,
    private val baseDelay: Long = 2000L,
    private val retryable: WebViewManager,
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Default)
) {
    private var retryCount: Int = 0

    private fun canRetry(): Boolean {
        return retryCount < maxRetryCount
    }

    fun reset() {
        retryCount = 0
    }

    fun retry(completion: (Boolean) -> Unit) {
        if (!canRetry()) {
            println("Max retry count reached.")
            completion(false)
            return
        }

        // The counter is read before it is incremented, so with the defaults the waits are 2000,
        // 4000 and 8000 ms, and a fourth call reports false at once.
        val delayTime = baseDelay * (1 shl retryCount)
        retryCount++

        coroutineScope.launch {
            delay(delayTime)
            retryable.performRetry { success ->
                if (success) {
                    reset()
                }
                completion(success)
            }
        }
    }
}
