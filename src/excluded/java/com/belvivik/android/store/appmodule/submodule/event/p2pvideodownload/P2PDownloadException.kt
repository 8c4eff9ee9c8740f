/*
 * Carries an integer code for a failed P2P download; the companion holds negative local codes,
 * while P2PDownloadTask also passes through codes from P2PException.
 */
package com.belvivik.android.store.appmodule.submodule.event.p2pvideodownload

class P2PDownloadException(val code: Int) : Exception() {

    companion object {
        const val ERROR_TIMEOUT = -1001
        const val ERROR_CANCELLED = -1002
        const val ERROR_CONNECT_FAILED = -1003
        const val ERROR_MUX_FAILED = -1004
        const val ERROR_INVALID_RESPONSE = -1005
        const val ERROR_INVALID_PARAMETER = -1006
        const val ERROR_FILE_IS_EMPTY = -1007
    }

}
