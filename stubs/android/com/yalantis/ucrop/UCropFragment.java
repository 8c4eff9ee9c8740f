// Stand-in for uCrop's UCropFragment (uCrop 2.2.1 and later; the served com.yalantis:ucrop:2.2.0
// has none). Only its result holder is used here.
package com.yalantis.ucrop;

import android.content.Intent;

public class UCropFragment {
    public static class UCropResult {
        public int mResultCode;
        public Intent mResultData;

        public UCropResult(int resultCode, Intent data) {
            mResultCode = resultCode;
            mResultData = data;
        }
    }
}
