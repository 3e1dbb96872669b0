/*
 * Keeps the application's stored gid and rid in step with server values and announces a change on
 * the default EventBus. onApiResponse passes a response's pair to updateAccount, which stores
 * both, reports the gid and posts this event only when one differs.
 */
package app.event

import app.bean.ApiResponse
import app.perf.PerfReporter
import com.valtavo.logic.core.application.ADFreeBaseApplication
import org.greenrobot.eventbus.EventBus

class AccountGidRidChanged(gid: String, rid: String) : EventMessage(EventType.ON_ACCOUNT_GID_RID_CHANGED, "") {

    companion object Handler {
        fun updateAccount(gid : String?, rid : String?) {
            if (!(gid.isNullOrEmpty() || rid.isNullOrEmpty())) {
                // Compares as strings against the stored numbers. For example, with gid 5 and rid
                // 9 stored, the pair ("5","9") does nothing, while ("5","10") rewrites both and
                // posts.
                if (gid != ADFreeBaseApplication.getInstance().getGid().toString() || rid != ADFreeBaseApplication.getInstance().getRid().toString()) {
                    ADFreeBaseApplication.getInstance().setGid(gid.toLong())
                    ADFreeBaseApplication.getInstance().setRid(rid.toLong())
                    PerfReporter.reportGid(ADFreeBaseApplication.getInstance().getGid())
                    EventBus.getDefault().post(AccountGidRidChanged(gid, rid))
                }
            }
        }

        fun onApiResponse(apiResponse: ApiResponse) {
            if (!apiResponse.gid.isNullOrEmpty() && !apiResponse.rid.isNullOrEmpty()) {
                updateAccount(apiResponse.gid, apiResponse.rid)
            }
        }
    }
}
