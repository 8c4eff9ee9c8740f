/*
 * Holds the chosen ringtone id and volume plus the choices. getRingtoneName returns the first
 * matching entry's name, or null.
 */
package com.belvivik.android.store.model.bean

data class Ringtone(var ringtoneId: Int, var volume: Int, var ringtoneList: List<RingtoneInfo>){
    fun getRingtoneName(): String?{
        return ringtoneList.firstOrNull{
            it.id == ringtoneId
        }?.name
    }
}
