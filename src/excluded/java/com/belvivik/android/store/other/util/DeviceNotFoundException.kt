/*
 * Defines an exception type that carries only a message and adds nothing else.
 */
package com.belvivik.android.store.other.util

class DeviceNotFoundException(message: String) : Exception(message)
