/*
 * Synthesizes text into audio files through an Android TextToSpeech engine and reports each file's
 * success or failure to one listener. init creates the engine, sets pitch and rate, and registers
 * a progress callback. speakToFile records the target path under a fresh utterance id before
 * starting synthesis, so the callback can turn the id back into a path. The language is chosen
 * only after the engine reports successful setup, falling back to US English when the system
 * language is rejected. release stops and shuts down the engine and drops the listener.
 */
package app.tts

import android.content.Context
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import com.blankj.utilcode.util.LanguageUtils
import com.blankj.utilcode.util.LogUtils
import java.io.File
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

class TtsManager {
    private var tts: TextToSpeech? = null
    private var listener: ChangeListener? = null
    /**
     * A concurrent map lets the progress callbacks read entries while speakToFile adds them from
     * the caller's thread.
     */
    private val savePaths: MutableMap<String, String> = ConcurrentHashMap() // utteranceId与保存路径的对应表

    private fun onInit(status: Int) {
        if (status == TextToSpeech.SUCCESS) {
            LogUtils.i("tts初始化成功")
            val result: Int? = tts?.setLanguage(LanguageUtils.getSystemLanguage())
            // A null result (no engine) fails both checks too, so it also leads to the Locale.US
            // fallback.
            if (result != TextToSpeech.LANG_COUNTRY_AVAILABLE && result != TextToSpeech.LANG_AVAILABLE) {
                LogUtils.i("TTS暂时不支持这种语音的朗读")
                tts?.setLanguage(Locale.US)
            }
        }
    }

    /**
     * 初始化tts
     */
    fun init(context: Context) {
        // The constructor starts setup asynchronously and onInit runs later, so the pitch, rate
        // and listener below are set before the language is chosen.
        tts = TextToSpeech(context) { onInit(it) }
        tts?.setPitch(1.2F) // 设置安卓语音合成的主调
        tts?.setSpeechRate(0.8F) // 设置语速倍率
        tts?.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
            override fun onStart(utteranceId: String) { // 开始转换
                LogUtils.i("开始转换$utteranceId")
            }

            override fun onDone(utteranceId: String) { // 转换完成
                // Ids with no recorded path are ignored, so the listener hears only about files
                // started through speakToFile.
                val savePath: String? = savePaths[utteranceId]
                if (savePath != null) {
                    LogUtils.i("转换完成$savePath")
                    listener?.onChangeComplete(savePath)
                }
            }

            @Deprecated("Deprecated in Java")
            override fun onError(utteranceId: String) { // 转换失败
                LogUtils.i("转换失败${utteranceId}")
                val savePath: String? = savePaths[utteranceId]
                if (savePath != null) {
                    listener?.onChangeFail(savePath)
                }
            }
        })
    }

    fun setListener(listener: ChangeListener) {
        this.listener = listener
    }

    /**
     * TTS合成到文件
     */
    fun speakToFile(text: String, savePath: String) {
        val fileSave = File(savePath)
        // The millisecond timestamp is the key the callbacks use to look up savePath.
        val utteranceId = System.currentTimeMillis().toString()
        savePaths[utteranceId] = savePath
        // If init was never called, tts is null and no synthesis starts, although the path is
        // still recorded.
        tts?.synthesizeToFile(text, null, fileSave, utteranceId)
    }


    /**
     * 释放语音资源
     */
    fun release() {
        // stop comes before shutdown so pending synthesis is halted before the engine is released;
        // init must be called again before further use.
        tts?.stop()
        tts?.shutdown()
        listener = null
        tts = null
    }

    interface ChangeListener {
        fun onChangeComplete(path: String)
        fun onChangeFail(path: String)
    }
}
