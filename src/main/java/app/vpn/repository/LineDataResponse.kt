/*
 * Wraps a parsed line list so repositories can emit it as one result.
 */
package app.vpn.repository

import com.client.app.core.model.ApiLineResponse

class LineDataResponse(val apiLineResponse: ApiLineResponse)
