/*
 * Formats a throwable as one short line for analytics.
 */
package app.bean.error

import com.valtavo.logic.core.bean.exception.BaseException

object ErrorUtils {
    /** One line for an analytics event: the error code when there is one, the kind and the message. */
    fun describe(e: Throwable): String {
        // trim drops the trailing space when there is no message, so IllegalStateException() gives
        // just "IllegalStateException".
        return if (e is BaseException) {
            "${e.code} ${e.javaClass.simpleName} ${e.message ?: ""}".trim()
        } else {
            "${e.javaClass.simpleName} ${e.message ?: ""}".trim()
        }
    }
}
