/*
 * ViewModel exposing one untyped MutableLiveData through a getter; the LiveData starts with no
 * value set.
 */
package com.belvivik.android.store.devices.settings.w0001;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

public final class StatusViewModel extends ViewModel {
    public final MutableLiveData statusLiveData = new MutableLiveData();

    public final MutableLiveData getStatusLiveData() {
        return this.statusLiveData;
    }
}
