/*
 * p2pError returns this subtype for codes a device family marks unsupported.
 */
package com.belvivik.p2p

class UnsupportedCommandException(code: Int, message: String) : P2PException(code, message)
