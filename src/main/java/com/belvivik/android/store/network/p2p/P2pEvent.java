/*
 * Abstract class with no members, giving no behavior of its own.
 */
package com.belvivik.android.store.network.p2p;

public abstract class P2pEvent {
}
