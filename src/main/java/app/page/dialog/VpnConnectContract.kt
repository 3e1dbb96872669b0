/*
 * Activity result contract that launches an intent built by the application, with no transition
 * animation, and reads back a Boolean result.
 */
package app.page.dialog

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.valtavo.logic.core.application.ADFreeBaseApplication

class VpnConnectContract : ActivityResultContract<Any, Boolean>() {

    override fun createIntent(context: Context, input: Any?): Intent {
        val intent = ADFreeBaseApplication.getInstance().createIntent(context)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        return intent
    }

    /**
     * Returns the "result" extra, false when it is absent, only on RESULT_OK; RESULT_OK without an
     * intent, or any other code, yields null.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): Boolean? {
        val vpnSelected = intent?.getBooleanExtra("result", false)
        return when (resultCode) {
            Activity.RESULT_OK -> vpnSelected
            else -> null
        }
    }
}
