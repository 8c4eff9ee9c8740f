/*
 * Declares an abstract class with no members at all.
 */
package com.belvivik.android.store.account;

public abstract class EmptyHolder {
}
