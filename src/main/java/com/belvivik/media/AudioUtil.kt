/*
 * Converts audio files between formats by passing input and output paths to native code, one call
 * per conversion. Each public method checks the native return code and turns any nonzero value
 * into a MediaException named after the operation. Callers therefore get either a normal return or
 * an exception, never a status code. The native library loads once, when the object is first
 * touched.
 */
package com.belvivik.media

object AudioUtil {
    init {
        System.loadLibrary("media")
    }

    @Throws(MediaException::class)
    fun ogg2wav(inUri: String, outUri: String) {
        val value = nOgg2wav(inUri, outUri)
        if (value != 0) {
            throw MediaException(value, "ogg2wav")
        }
    }

    @Throws(MediaException::class)
    fun wav2ogg(inUri: String, outUri: String) {
        val value = nWav2ogg(inUri, outUri)
        if (value != 0) {
            throw MediaException(value, "wav2ogg")
        }
    }

    @Throws(MediaException::class)
    fun wav2alaw(wavUri: String, alawUri: String) {
        val value = nWav2alaw(wavUri, alawUri)
        if (value != 0) {
            throw MediaException(value, "wav2alaw")
        }
    }

    /**
     * The paths reach native code unchanged, with no checks here.
     */
    @Throws(MediaException::class)
    fun convertToB0210Ringtone(inUri: String, outUri: String) {
        val value = nConvertToB0210Ringtone(inUri, outUri)
        if (value != 0) {
            throw MediaException(value, "convertToB0210Ringtone")
        }
    }

    private external fun nOgg2wav(inUri: String, outUri: String): Int

    private external fun nWav2ogg(inUri: String, outUri: String): Int

    private external fun nWav2alaw(wavUri: String, alawUri: String): Int

    private external fun nConvertToB0210Ringtone(inUri: String, outUri: String): Int
}
