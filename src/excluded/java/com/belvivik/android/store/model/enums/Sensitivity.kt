/*
 * Pairs each detection kind with the integers for its low, medium and high levels, and with label
 * strings. It also finds the entry that matches a stored type string.
 */
package com.belvivik.android.store.model.enums

import android.content.Context
import fd.R

enum class Sensitivity(val type: String, val lowValue: Int, val mediumValue: Int, val highValue: Int) {
    MOTION_SENSITIVITY("MOTION_SENSITIVITY",0,1,2),
    /**
     * The values run the other way here: low is 3 and high is 1, while motion runs from 0 to 2.
     */
    HUMAN_SENSITIVITY("HUMAN_SENSITIVITY",3,2,1),
    FACE_SENSITIVITY("FACE_SENSITIVITY",3,2,1);

    /**
     * Every entry returns the same settings_motion labels, and a null context gives null.
     */
    fun lowString(context: Context?):String?{
        return context?.getString(R.string.settings_motion_low)
    }
    fun mediumString(context: Context?):String?{
        return context?.getString(R.string.settings_motion_medium)
    }

    fun highString(context: Context?):String?{
        return context?.getString(R.string.settings_motion_high)
    }

    companion object{
        /**
         * Matches the type exactly, case included, and returns null for any other string.
         */
        fun fromType(value: String): Sensitivity? = when (value){
            MOTION_SENSITIVITY.type -> MOTION_SENSITIVITY
            HUMAN_SENSITIVITY.type -> HUMAN_SENSITIVITY
            FACE_SENSITIVITY.type -> FACE_SENSITIVITY
            else -> null
        }
    }
}
