/*
 * Declares an empty abstract class in this package, with no fields or methods.
 */
package com.belvivik.android.store;

public abstract class StoreMarker {
}
