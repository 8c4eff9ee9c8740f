/*
 * Carries no data; both retry helpers stop retrying as soon as they see it.
 */
package com.belvivik.android.wuuklib.exception

class WKIgnoreException : Exception()
