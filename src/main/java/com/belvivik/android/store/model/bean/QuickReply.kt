package com.belvivik.android.store.model.bean

import com.blankj.utilcode.util.p_2
import com.belvivik.android.store.util.UtilFile

import lb.c_2

data class QuickReply(
        @c_2("reply_uuid") val id: String,
        val name: String,
        @c_2("download_url") val downloadUrl: String
                     ){
    /**
     * Path holds the id and the language from p_2.c(), so each language caches its own .wav.
     */
    fun getCacheUrl(): String {
        return UtilFile.getCacheSubdir(dirName = "reply") +"/" +  id + "_" + p_2.c().language + ".wav"
    }
}
