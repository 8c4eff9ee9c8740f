/*
 * ViewModel owning one CompositeDisposable that is emptied when the ViewModel is cleared.
 */
package com.belvivik.android.store.base;

import androidx.lifecycle.ViewModel;

import io.reactivex.disposables.CompositeDisposable;

public class DisposableViewModel extends ViewModel {
    public final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onCleared() {
        super.onCleared();
        // clear() disposes the held subscriptions but leaves the container usable for later adds.
        disposables.clear();
    }

    public final CompositeDisposable getDisposables() {
        return disposables;
    }
}
