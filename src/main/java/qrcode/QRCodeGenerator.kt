package qrcode

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter

/**
 * Makes the QR code a camera scans in pairing (Wi-Fi name, password and the pairing token as
 * JSON). HINTS is shared: a caller may set the error correction before encoding.
 */
object QRCodeGenerator {
    @JvmField
    val HINTS: MutableMap<EncodeHintType, Any> = mutableMapOf(
        EncodeHintType.CHARACTER_SET to "utf-8",
        EncodeHintType.MARGIN to 1
    )

    /** A size x size pixel bitmap, black modules on white; null when the text does not fit. */
    @JvmStatic
    fun createQRCode(content: String, size: Int): Bitmap? {
        return try {
            val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, HINTS)
            val pixels = IntArray(size * size)
            for (y in 0 until size) {
                for (x in 0 until size) {
                    pixels[y * size + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
                }
            }
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).apply {
                setPixels(pixels, 0, size, 0, 0, size, size)
            }
        } catch (e: WriterException) {
            null
        }
    }
}
