/*
 * Login result holding the API response, status code, account, tip and country.
 */
package app.vpn.repository

import app.bean.Account
import app.bean.ApiAccountResponse

data class LoginResponseValue(
    val apiAccountResponse: ApiAccountResponse?,
    val statusCode: Int,
    val account: Account,
    val loginTip: String,
    val country: String
)
