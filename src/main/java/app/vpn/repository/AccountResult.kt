package app.vpn.repository

import app.bean.Account
import app.bean.ApiAccountResponse

/** An account, the server's full answer it came from (null when unknown) and whether it is fresh from the server. */
class AccountResult(val accountInfo: ApiAccountResponse?, val account: Account, val fromRemote: Boolean)
