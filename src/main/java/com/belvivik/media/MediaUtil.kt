/*
 * Native media operations on files and buffers: transcoding, merging, remuxing with an optional
 * cookie header, registering a log callback, and converting RGBA to YUV. Most methods hand their
 * arguments straight to native code and turn a nonzero return into a MediaException.
 * registerLogCallback and convertRGBAToYUV return the native result without checking it.
 */
package com.belvivik.media

object MediaUtil {

    init {
        System.loadLibrary("media")
    }

    @Throws(MediaException::class)
    fun transcode(inUri: String, outUri: String) {
        val value = nTranscode(inUri, outUri)
        if (value != 0) {
            throw MediaException(value, "transcode")
        }
    }

    fun mergeVideos(inputFiles: Array<String>, output: String) {
        // The input paths go to native code in the order given.
        val value = nMergeVideos(inputFiles, output)
        if (value != 0) {
            throw MediaException(value, "mergeVideos")
        }
    }

    fun registerLogCallback(logPath: String): Int = nRegisterLogCallback(logPath)

    @Throws(MediaException::class)
    fun remux(inUri: String, cookie: Map<String, String>?, outUri: String, formatName: String) {
        // A map of a=1 and b=2 becomes "Cookie: a=1; b=2", in map iteration order. A null map
        // passes null, and an empty map gives just the "Cookie: " prefix.
        val cookieStr = cookie?.entries?.joinToString("; ", "Cookie: ") { entry -> "${entry.key}=${entry.value}" }
        val value = nRemux(inUri, cookieStr, outUri, formatName)
        if (value != 0) {
            throw MediaException(value, "remux")
        }
    }

    private external fun nConvertRGBAToYUV(width: Int, height: Int, data: ByteArray): ByteArray

    private external fun nTranscode(inUri: String, outUri: String): Int

    private external fun nMergeVideos(inputFiles: Array<String>, output: String): Int

    private external fun nRegisterLogCallback(logPath: String): Int

    private external fun nRemux(inputFile: String, cookieInfo: String?, outputFile: String, format: String): Int

    fun convertRGBAToYUV(width: Int, height: Int, data: ByteArray): ByteArray {
        return nConvertRGBAToYUV(width, height, data)
    }
}
