/*
 * Builds a one-button alert from string resources inside a DialogFragment, so the fragment manager
 * recreates it after a configuration change.
 */
package app.vpn.client.core.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.R

/** Login refused (code 37): no account can be registered on an emulator. */
class RegisterSimulatorDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // requireContext throws unless the fragment is attached, which holds while onCreateDialog
        // runs.
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.dialog_title_regist)
            .setMessage(R.string.dialog_desc_regist_simulator)
            .setPositiveButton(R.string.dialog_btn_ok) { dialog, _ -> dialog.dismiss() }
            .create()
    }
}
