/*
 * Provides a static warmUp method whose body does nothing.
 */
package com.belvivik.android.store.account;

public abstract class IcuWarmup {
  public static void warmUp() {
  }
}
