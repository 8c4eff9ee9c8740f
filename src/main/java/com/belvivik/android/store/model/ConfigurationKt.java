/*
 * Holds one process-wide CompositeDisposable in a static field, reached through a static getter.
 */
package com.belvivik.android.store.model;

import io.reactivex.disposables.CompositeDisposable;

public final class ConfigurationKt {
    private static final CompositeDisposable globalDisposables = new CompositeDisposable();

    public static final CompositeDisposable getGlobalDisposables() {
        return globalDisposables;
    }
}
