/*
 * Wraps the parsed notices so repositories can emit them as one result.
 */
package app.vpn.repository

import com.core.logic.base.api.ApiNotifyResponse

class NoticeResponse(val apiNotifyResponse: ApiNotifyResponse)
