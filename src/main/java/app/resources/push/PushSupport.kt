/*
 * Reports whether the app config enables push messages, reading the flag fresh on each call.
 */
package app.resources.push

import com.valtavo.logic.core.application.ADFreeBaseApplication

object PushSupport {
    /** Push messages (FCM) are on in this build. */
    fun isAvailable(): Boolean = ADFreeBaseApplication.INSTANCE.appConfig.isFcmEnabled
}
