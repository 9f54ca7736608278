/*
 * Encodes text as a QR code with zxing and copies the resulting bit matrix into an ARGB bitmap of
 * the requested size, one pixel per matrix cell.
 */
package com.zenvatro.kschat.util

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter

/**
 * Draws QR codes with zxing.
 */
object QRCodeUtil {

    /**
     * A black-on-white QR code of content, width × height px, or null when zxing cannot encode it.
     */
    fun generateBitmap(content: String, width: Int, height: Int): Bitmap? {
        // UTF-8 lets non-ASCII text encode, and MARGIN 1 limits the quiet border to one module.
        val hints = mapOf(
            EncodeHintType.CHARACTER_SET to "utf-8",
            EncodeHintType.MARGIN to 1
        )
        return try {
            val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints)
            val pixels = IntArray(width * height)
            for (y in 0 until height) {
                for (x in 0 until width) {
                    // The index is row-major: pixel (x, y) lands at y*width + x. Set cells become
                    // black and the rest white.
                    pixels[y * width + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
                }
            }
            Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
        } catch (e: WriterException) {
            e.printStackTrace()
            null
        }
    }
}
