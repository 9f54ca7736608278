package com.zenvatro.kschat.util

import android.app.Activity
import android.app.ActivityManager
import android.content.ActivityNotFoundException
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.content.pm.PackageInfoCompat
import com.amap.api.maps2d.model.LatLng
import com.zenvatro.kschat.MyApp
import com.zenvatro.kschat.socket.orm.entity.ChatMessage
import com.zenvatro.kschat.ui.ImagePickerActivity
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlin.math.max

/**
 * App-wide helpers: files and folders, drawables, time text, keyboard, images, maps.
 *
 * The folders live in the app's external files folder (the internal one when there is no external
 * storage) and are created on first use. Their paths end with a separator, so a file name can be
 * appended directly. The FileProvider behind getFileUri and installNormal must cover them.
 */
object CommonUtil {

    /** The FileProvider authority is the package name plus this suffix. */
    private const val FILE_PROVIDER_SUFFIX = ".fileprovider"

    /** Images with a longer side above this many px are scaled down before sending. */
    private const val MAX_IMAGE_SIDE = 1920

    /**
     * A folder under the app's files folder, created when missing. Throws IOException when it
     * cannot be created (no storage).
     */
    @Throws(IOException::class)
    private fun appDir(name: String): String {
        val context = MyApp.context ?: throw IOException("no application context")
        val root = context.getExternalFilesDir(null) ?: context.filesDir
        val dir = File(root, name)
        if (!dir.exists() && !dir.mkdirs()) {
            throw IOException("cannot create $dir")
        }
        return dir.path + File.separator
    }

    /** Photos taken, screenshots and scaled-down images. */
    @Throws(IOException::class)
    fun getTempPhotoDir(): String = appDir("photo")

    /** Recorded and downloaded videos and their thumbnails. */
    @Throws(IOException::class)
    fun getVideoPath(): String = appDir("video")

    /** Recorded and downloaded voice messages. */
    val tempAudioDir: String
        @Throws(IOException::class)
        get() = appDir("audio")

    /** Downloaded and received files. */
    val tempFilesDir: String
        @Throws(IOException::class)
        get() = appDir("files")

    /** Where the update APK is downloaded to. */
    fun getUpdateApkFile(): File = File(appDir("apk"), "kschat_update.apk")

    /** A content:// Uri for file through the app's FileProvider. */
    fun getFileUri(context: Context, file: File): Uri =
        FileProvider.getUriForFile(context, context.packageName + FILE_PROVIDER_SUFFIX, file)

    /** Hands the downloaded APK at path to the system installer. */
    fun installNormal(context: Context, path: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(getFileUri(context, File(path)), "application/vnd.android.package-archive")
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(intent)
    }

    /** The last path segment of a URL or path, used as the local file name; "" for null. */
    fun subFileName(url: String?): String = url?.substringAfterLast('/') ?: ""

    /**
     * A file path for a content:// or file:// Uri. Content that has no readable file behind it is
     * copied into tempFilesDir under its display name. Null when nothing can be read.
     */
    fun getRealPathFromUri(context: Context, uri: Uri): String? {
        if (ContentResolver.SCHEME_FILE == uri.scheme) {
            return uri.path
        }
        try {
            context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use { cursor ->
                val index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
                if (index >= 0 && cursor.moveToFirst()) {
                    val path = cursor.getString(index)
                    if (!path.isNullOrEmpty() && File(path).canRead()) {
                        return path
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        var name: String? = null
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            if (index >= 0 && cursor.moveToFirst()) {
                name = cursor.getString(index)
            }
        }
        val target = File(tempFilesDir + (name ?: uri.lastPathSegment ?: UUID.randomUUID().toString()))
        val input = context.contentResolver.openInputStream(uri) ?: return null
        input.use { source ->
            target.outputStream().use { source.copyTo(it) }
        }
        return target.path
    }

    /** A size in bytes as text: 512 gives "512B", 1536 gives "1.50KB", 3145728 gives "3.00MB". */
    fun formatFileSize(size: Long): String {
        val format = DecimalFormat("0.00")
        return when {
            size < 1024 -> "${size}B"
            size < 1024 * 1024 -> format.format(size / 1024.0) + "KB"
            size < 1024 * 1024 * 1024 -> format.format(size / (1024.0 * 1024)) + "MB"
            else -> format.format(size / (1024.0 * 1024 * 1024)) + "GB"
        }
    }

    /** Writes bitmap as a JPEG of the given quality (0-100). Does nothing for a null bitmap. */
    fun saveBitmap2File(file: File, bitmap: Bitmap?, quality: Int) {
        if (bitmap == null) return
        file.parentFile?.mkdirs()
        FileOutputStream(file).use {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it)
            it.flush()
        }
    }

    /**
     * For each image path, a path to send: images whose longer side exceeds MAX_IMAGE_SIDE px are
     * scaled down by a power of two and saved as a JPEG in the photo folder; other files, and
     * files that do not decode, keep their own path. The order stays the same.
     */
    fun decodeBigImage(paths: List<String>): List<String> = paths.map { path ->
        val bounds = BitmapFactory.Options()
        bounds.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, bounds)
        val longSide = max(bounds.outWidth, bounds.outHeight)
        if (longSide <= MAX_IMAGE_SIDE) {
            return@map path
        }
        var sampleSize = 1
        while (longSide / sampleSize > MAX_IMAGE_SIDE) {
            sampleSize *= 2
        }
        val options = BitmapFactory.Options()
        options.inSampleSize = sampleSize
        val bitmap = BitmapFactory.decodeFile(path, options) ?: return@map path
        val file = File(getTempPhotoDir() + UUID.randomUUID() + ".jpg")
        saveBitmap2File(file, bitmap, 80)
        bitmap.recycle()
        file.path
    }

    /**
     * Opens the app's image viewer at index over urls. chatMessages, when given, are the messages
     * the images belong to.
     */
    fun imageBrower(context: Context, index: Int, urls: List<String?>, chatMessages: List<ChatMessage>? = null) {
        val intent = Intent(context, ImagePickerActivity::class.java)
        intent.putExtra(ImagePickerActivity.PARAM_IMAGEINDEX, index)
        intent.putExtra(ImagePickerActivity.PARAM_IMAGELIST, ArrayList(urls))
        if (chatMessages != null) {
            intent.putExtra(ImagePickerActivity.PARAM_CHATMESSAGE_LIST, ArrayList(chatMessages))
        }
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    /** The drawable resId with its bounds set to its own size, ready for setCompoundDrawables. */
    fun getDrawable(context: Context, resId: Int): Drawable {
        val drawable = ContextCompat.getDrawable(context, resId)!!
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        return drawable
    }

    /** The drawable resId with its bounds set to width × height px. */
    fun getDrawable(context: Context, resId: Int, width: Int, height: Int): Drawable {
        val drawable = ContextCompat.getDrawable(context, resId)!!
        drawable.setBounds(0, 0, width, height)
        return drawable
    }

    /** A filled rectangle with all corners rounded by radius px. */
    fun createGradientDrawable(color: Int, radius: Int): GradientDrawable =
        createGradientDrawable(color, radius.toFloat())

    /** A filled rectangle with all corners rounded by radius px. */
    fun createGradientDrawable(color: Int, radius: Float): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.setColor(color)
        drawable.cornerRadius = radius
        return drawable
    }

    /**
     * A filled rectangle with its own radius per corner. Note the order: top-left, bottom-right,
     * top-right, bottom-left, so (r, 0, r, 0) rounds the top edge and (0, r, 0, r) the bottom
     * edge.
     */
    fun createGradientDrawable(color: Int, leftTop: Float, rightBottom: Float, rightTop: Float, leftBottom: Float): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.setColor(color)
        drawable.cornerRadii = floatArrayOf(
            leftTop, leftTop, rightTop, rightTop,
            rightBottom, rightBottom, leftBottom, leftBottom
        )
        return drawable
    }

    /** A filled rounded rectangle with a border of strokeWidth px in strokeColor. */
    fun createGradientDrawable(color: Int, radius: Int, strokeWidth: Int, strokeColor: Int): GradientDrawable =
        createGradientDrawable(color, radius.toFloat(), strokeWidth, strokeColor)

    /** A filled rounded rectangle with a border of strokeWidth px in strokeColor. */
    fun createGradientDrawable(color: Int, radius: Float, strokeWidth: Int, strokeColor: Int): GradientDrawable {
        val drawable = createGradientDrawable(color, radius)
        drawable.setStroke(strokeWidth, strokeColor)
        return drawable
    }

    /** A filled circle (an oval when the view is not square). */
    fun createOvalDrawable(color: Int): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.OVAL
        drawable.setColor(color)
        return drawable
    }

    /** The two texts joined with "-", leaving out null or empty ones: ("A", null) gives "A". */
    fun stringAdds(first: String?, second: String?): String =
        listOfNotNull(first, second).filter { it.isNotEmpty() }.joinToString("-")

    /** The current time in format, e.g. "yyyyMMddHHmmss" gives "20240102150405". */
    fun getCurrentTimeFomat(format: String): String = SimpleDateFormat(format, Locale.getDefault()).format(Date())

    /** The current time in format; the same as getCurrentTimeFomat. */
    fun getNowTime(format: String): String = getCurrentTimeFomat(format)

    /**
     * time re-written from fromFormat to toFormat, e.g. ("20240102150405", "yyyyMMddHHmmss",
     * "HH:mm") gives "15:04". Text that does not parse is returned unchanged.
     */
    fun convertTimeFormatToFormat(time: String?, fromFormat: String, toFormat: String): String? {
        if (time == null) return null
        return try {
            val date = SimpleDateFormat(fromFormat, Locale.getDefault()).parse(time) ?: return time
            SimpleDateFormat(toFormat, Locale.getDefault()).format(date)
        } catch (e: ParseException) {
            time
        }
    }

    /** time parsed with format; the epoch (1970) when it is null or does not parse. */
    fun convertToDate(time: String?, format: String): Date {
        if (time == null) return Date(0)
        return try {
            SimpleDateFormat(format, Locale.getDefault()).parse(time) ?: Date(0)
        } catch (e: ParseException) {
            Date(0)
        }
    }

    /** The app's versionName, e.g. "1.1.5". */
    fun getAppVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    /** The app's versionCode, compared with the server's AppVersion.versionNo. */
    fun getAppVersion(context: Context): Int =
        PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0)).toInt()

    /** True when no activity of this app is in the foreground. False for a null context. */
    fun isBackground(context: Context?): Boolean {
        if (context == null) return false
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val process = manager.runningAppProcesses?.find { it.processName == context.packageName } ?: return true
        return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
    }

    fun hideKeyboard(activity: Activity) {
        val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val token = (activity.currentFocus ?: activity.window.decorView).windowToken
        manager.hideSoftInputFromWindow(token, 0)
    }

    fun showKeyboard(activity: Activity, view: View) {
        val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        view.requestFocus()
        manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    fun showToast(context: Context, msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Message text as received over the socket. Senders put the text in as it is and the server
     * relays it unchanged, so there is nothing to undo: the text is returned as it came.
     */
    fun decode(msg: String): String = msg

    /**
     * Shows the place in Baidu Maps (lat/lon in BD-09). Without Baidu Maps, any map app that takes a
     * geo: link gets it.
     */
    fun startBaiDuMap(context: Context, lat: Double, lon: Double, desc: String) {
        val uri = Uri.parse(
            "baidumap://map/marker?location=$lat,$lon&title=${Uri.encode(desc)}" +
                "&content=${Uri.encode(desc)}&coord_type=bd09ll&src=${context.packageName}"
        )
        startMapApp(context, Intent(Intent.ACTION_VIEW, uri).setPackage("com.baidu.BaiduMap"), lat, lon, desc)
    }

    /**
     * Shows the place in Gaode (AMap), latLng in GCJ-02. Without Gaode, any map app that takes a
     * geo: link gets it.
     */
    fun openGaodeMap(context: Context, latLng: LatLng, desc: String) {
        val uri = Uri.parse(
            "androidamap://viewMap?sourceApplication=${context.packageName}&poiname=${Uri.encode(desc)}" +
                "&lat=${latLng.latitude}&lon=${latLng.longitude}&dev=0"
        )
        startMapApp(context, Intent(Intent.ACTION_VIEW, uri).setPackage("com.autonavi.minimap"), latLng.latitude, latLng.longitude, desc)
    }

    private fun startMapApp(context: Context, intent: Intent, lat: Double, lon: Double, desc: String) {
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("geo:$lat,$lon?q=$lat,$lon(${Uri.encode(desc)})")))
            } catch (e: ActivityNotFoundException) {
                showToast(context, "未安装地图应用")
            }
        }
    }
}
