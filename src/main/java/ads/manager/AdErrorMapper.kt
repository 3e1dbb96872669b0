/*
 * Converts Google Mobile Ads errors into FreeAdsManager.ADException, using a symbolic code name as
 * the error code and a readable text as the message. Both conversions share the same code table. A
 * code not in the table becomes UNKNOWN_ERROR_ followed by the number, so code 7 yields
 * UNKNOWN_ERROR_7.
 */
package ads.manager

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.LoadAdError
import com.valtavo.logic.core.manager.ads.FreeAdsManager

fun AdError.toADException(): FreeAdsManager.ADException {
    val errorCodeName: String = when (code) {
        0 -> "ERROR_CODE_INTERNAL_ERROR"
        1 -> "ERROR_CODE_INVALID_REQUEST"
        2 -> "ERROR_CODE_NETWORK_ERROR"
        3 -> "ERROR_CODE_NO_FILL"
        8 -> "ERROR_CODE_APP_ID_MISSING"
        9 -> "ERROR_CODE_MEDIATION_NO_FILL"
        10 -> "ERROR_CODE_REQUEST_ID_MISMATCH"
        else -> "UNKNOWN_ERROR_${code}"
    }

    // For example, domain d, code 3 and message m give "d, code: 3, codeName: ERROR_CODE_NO_FILL,
    // message: m".
    val errorMessage = "${domain}, code: ${code}, codeName: $errorCodeName, message: ${message}"
    return FreeAdsManager.ADException(errorCodeName, errorMessage)
}

fun LoadAdError.toLoadADException(): FreeAdsManager.ADException {
    val errorCodeName: String = when (code) {
        0 -> "ERROR_CODE_INTERNAL_ERROR"
        1 -> "ERROR_CODE_INVALID_REQUEST"
        2 -> "ERROR_CODE_NETWORK_ERROR"
        3 -> "ERROR_CODE_NO_FILL"
        8 -> "ERROR_CODE_APP_ID_MISSING"
        9 -> "ERROR_CODE_MEDIATION_NO_FILL"
        10 -> "ERROR_CODE_REQUEST_ID_MISMATCH"
        else -> "UNKNOWN_ERROR_${code}"
    }

    val errorMessage = "${domain}, code: ${code}, codeName: $errorCodeName message: ${message}"
    return FreeAdsManager.ADException(errorCodeName, errorMessage)
}

/**
 * The name the ad views call the load-error mapping by.
 */
object AdErrorMapper {
    /**
     * Uses the load-error conversion, whose message has no comma before "message:".
     */
    fun fromLoadAdError(e: LoadAdError): FreeAdsManager.ADException = e.toLoadADException()
}
