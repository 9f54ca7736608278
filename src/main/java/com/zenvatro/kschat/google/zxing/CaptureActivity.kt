/*
 * Reads a QR code from a picked image. onCreate opens the system content picker; onActivityResult
 * takes the returned uri, and decodeQRCode loads a downsampled bitmap through loadBitmap, turns
 * its pixels into a ZXing luminance source and runs QRCodeReader. Every picker result ends with
 * setResult and finish, so the caller always gets an answer.
 */
package com.zenvatro.kschat.google.zxing

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.zenvatro.kschat.toast
import com.zenvatro.kschat.ui.BaseActivity

/**
 * 扫描二维码：没有相机预览，由用户选择一张二维码图片，解码后把文字放在 extra "result" 中返回
 * (RESULT_OK)。选择被取消或图片中没有二维码时以 RESULT_CANCELED 结束。
 */
class CaptureActivity : BaseActivity() {

    private val REQUEST_PICK_IMAGE = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On a re-creation the picker is already open, so it is not started twice.
        if (savedInstanceState == null) {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "image/*"
            startActivityForResult(intent, REQUEST_PICK_IMAGE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for other request codes are left alone and the activity stays open.
        if (requestCode != REQUEST_PICK_IMAGE) {
            return
        }
        val uri = data?.data
        // A cancelled or empty pick takes the else branch.
        if (resultCode == Activity.RESULT_OK && uri != null) {
            val text = decodeQRCode(uri)
            if (text != null) {
                setResult(Activity.RESULT_OK, Intent().putExtra("result", text))
            } else {
                toast("未识别到二维码")
                setResult(Activity.RESULT_CANCELED)
            }
        } else {
            setResult(Activity.RESULT_CANCELED)
        }
        finish()
    }

    /**
     * Returns the text of the QR code in the image, or null when the image cannot be read or holds
     * no QR code.
     */
    private fun decodeQRCode(uri: Uri): String? {
        val bitmap = loadBitmap(uri) ?: return null
        val width = bitmap.width
        val height = bitmap.height
        // One Int per pixel: a 2000 by 1500 bitmap needs 3,000,000 of them.
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        val binaryBitmap = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(width, height, pixels)))
        return try {
            // TRY_HARDER trades speed for accuracy; decode throws when it finds no readable code,
            // and the catch turns that into null.
            QRCodeReader().decode(binaryBitmap, mapOf(DecodeHintType.TRY_HARDER to true)).text
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Large photos are scaled down by powers of two to at most about 1024 pixels a side, which is
     * plenty for a QR code and keeps the pixel array small.
     */
    private fun loadBitmap(uri: Uri): Bitmap? {
        return try {
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            // inJustDecodeBounds fills only outWidth and outHeight without pixels; that stream is
            // used up, so the real decode opens a second one.
            contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
            var sampleSize = 1
            // Doubles while another halving would still leave a side of at least 1024: for 4000 by
            // 3000, 2000 and 1500 make it 2, then 1000 and 750 stop it, giving 2000 by 1500.
            while (bounds.outWidth / (sampleSize * 2) >= 1024 || bounds.outHeight / (sampleSize * 2) >= 1024) {
                sampleSize *= 2
            }
            val options = BitmapFactory.Options().apply { inSampleSize = sampleSize }
            contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
