/*
 * Five anchor constants; all() builds a new array of them in declaration order on each call.
 */
package com.belvivik.android.wuuklib.widget;

public enum DetectionAnchor {
    None, Top, Right, Left, Bottom;

    public static final DetectionAnchor[] all(){
        return new DetectionAnchor[]{None, Top, Right, Left, Bottom};
    }
};
