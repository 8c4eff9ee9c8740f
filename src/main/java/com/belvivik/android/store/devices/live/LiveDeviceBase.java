/*
 * Abstract class with no members; only a subclass of it could be instantiated.
 */
package com.belvivik.android.store.devices.live;

public abstract class LiveDeviceBase {
}
