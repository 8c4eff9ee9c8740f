package com.belvivik.android.store.model.bean

import com.blankj.utilcode.util.LanguageUtils
import com.belvivik.android.store.util.UtilFile

import com.google.gson.annotations.SerializedName

data class QuickReply(
        @SerializedName("reply_uuid") val id: String,
        val name: String,
        @SerializedName("download_url") val downloadUrl: String
                     ){
    /**
     * Path holds the id and the language from LanguageUtils.getSystemLanguage(), so each language caches its own .wav.
     */
    val cacheUrl: String get() {
        return UtilFile.getCacheSubdir(type = "reply") +"/" +  id + "_" + LanguageUtils.getSystemLanguage().language + ".wav"
    }
}
