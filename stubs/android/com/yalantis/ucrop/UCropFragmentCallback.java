// Stand-in for uCrop's UCropFragmentCallback (uCrop 2.2.1 and later; the served
// com.yalantis:ucrop:2.2.0 has none): what a host of the crop fragment hears back.
package com.yalantis.ucrop;

public interface UCropFragmentCallback {
    void loadingProgress(boolean showLoader);

    void onCropFinish(UCropFragment.UCropResult result);
}
