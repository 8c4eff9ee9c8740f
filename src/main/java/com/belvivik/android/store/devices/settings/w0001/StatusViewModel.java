package com.belvivik.android.store.devices.settings.w0001;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.u_2;

public final class StatusViewModel extends ViewModel {
    /**
     * Final, so one instance lasts for the view model's life.
     */
    public final u_2 statusLiveData = new u_2();

    public final u_2 getStatusLiveData() {
        return this.statusLiveData;
    }
}
