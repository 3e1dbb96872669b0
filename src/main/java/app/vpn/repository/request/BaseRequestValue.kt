package app.vpn.repository.request

/** A repository request: read the remote source (true) or the local one. */
abstract class BaseRequestValue(open val isRefreshFromRemote: Boolean)
