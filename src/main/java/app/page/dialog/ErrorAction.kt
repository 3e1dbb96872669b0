/*
 * Single-method callback that error handling can invoke to retry.
 */
package app.page.dialog

fun interface ErrorAction {
    fun onRetry()
}
