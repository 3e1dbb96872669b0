/*
 * Wraps the server's update info as the settings result repositories emit.
 */
package app.vpn.repository

import app.resources.UpdateInfoResponse

class SettingsResponse(val updateInfoResponse: UpdateInfoResponse)
