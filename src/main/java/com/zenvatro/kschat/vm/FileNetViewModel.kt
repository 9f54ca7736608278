/*
 * Runs file transfers and reports their results to observers through LiveData. A download streams
 * a URL into a ".temp" file on the IO dispatcher and renames it to the target only after the body
 * has been fully copied. Uploads wrap files in one multipart form and pass the call to
 * requestCommonService. downLoadProgress holds one map from URL to percent that all downloads
 * share, and downloadList keeps the same URL from starting twice until its download ends.
 */
package com.zenvatro.kschat.vm

import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zenvatro.kschat.JLogI
import com.zenvatro.kschat.randomUUid
import com.zenvatro.kschat.request.RestHelper
import com.zenvatro.kschat.requestCommonService
import com.zenvatro.kschat.util.CommonUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

class FileNetViewModel : BaseViewModel(), RestHelper {
    //支持多文件下载
    val downloadList by lazy { Collections.synchronizedList(ArrayList<String>()) }

    //记录当前下载的文件
    val downloadFile by lazy { MutableLiveData<String>() }

    //记录各个下载进度
    val downLoadProgress by lazy { MutableLiveData<MutableMap<String, Int>>() }

    //文件上传成功的Urls
    val uploadSuccessUrls by lazy { MutableLiveData<List<String>>() }

    //文件上传成功回调，用于存储图片单个上传
    val uploadSuccessUrlById by lazy { MutableLiveData<Map<String, String>>() }

    /**
     * Checked at the start of downloadFileByOkhttp and set to false when a download finishes.
     * While it is true, every new download request is ignored.
     */
    var isDownloading = false

    /**
     * 下载文件（同时下载多个文件），下载的文件通过 downloadFile 监听
     */
    fun downloadFileByOkhttp(url: String, destFile: File) {
        if (isDownloading) return
        if (downloadList.contains(url)) return
        downloadList.add(url)

        // The map is created on first use and then shared by all downloads. It is concurrent
        // because the IO coroutines write entries into it while observers read it.
        if (downLoadProgress.value == null) {
            downLoadProgress.value = ConcurrentHashMap()
        }
        downLoadProgress.value?.put(url, 0)

        viewModelScope.launch(Dispatchers.IO) {
            // Data goes to a sibling .temp file, so destFile appears only after a complete copy. A
            // leftover temp file from an earlier attempt is deleted first.
            val file = File(destFile.path + ".temp")
            try {
                if (file.exists()) {
                    file.delete()
                }
                val request = Request.Builder().url(url).build()
                // execute() blocks, so this runs on Dispatchers.IO. use closes the response even
                // if the copy throws.
                OkHttpClient().newCall(request).execute().use { response ->
                    // An error status fails the download, so its body is never saved as the file.
                    if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                    // The length is -1 when the server sends none, and the > 0 check below then
                    // skips the percentage update.
                    val contentLength = response.body?.contentLength()

                    val inputStream: InputStream? = response.body?.byteStream()
                    inputStream?.let {
                        //2.创建本地文件输出流
                        FileOutputStream(file).use { fileOutputStream ->
                            //3.定义缓冲区
                            val byteArray = ByteArray(1024)
                            //读取到的文件长度
                            var len: Int = it.read(byteArray)
                            var progress = len
                            while (len != -1) { //表示没有读取到文件末尾
                                //写出数据
                                fileOutputStream.write(byteArray, 0, len)
                                len = it.read(byteArray)
                                // Example: after 512 of 2048 bytes the entry becomes (512 / 2048f
                                // * 100).toInt() = 25. The last chunk brings it to 100.
                                if (len != -1) progress += len
                                inputStream.JLogI("progress:${progress}/${contentLength}")

                                //下载进度回调
                                downLoadProgress.value?.let { map ->
                                    if (contentLength!! > 0) map[url] = ((progress / contentLength.toFloat()) * 100).toInt()
                                }
                                //生产者回调消息，postValue()异步，setValue()同步
                                downLoadProgress.postValue(downLoadProgress.value)
                            }
                        }
                    }
                }
                //无异常则下载成功，修改文件命名为原名
                file.renameTo(destFile)
                // Observers are notified on the main thread. Removing the url lets the same file
                // be downloaded again.
                withContext(Dispatchers.Main) {
                    downloadFile.value = destFile.path
                    isDownloading = false
                    downloadList.remove(url)
                }
            } catch (e: Exception) {
                // Removing the url on failure lets a later call retry it. Its progress entry keeps
                // its last value.
                downloadList.remove(url)
                withContext(Dispatchers.Main) {
                    errorRequestError("下载失败")
                }
                e.printStackTrace()
            }
        }
    }

    /**
     *上传多文件
     */
    fun uploadMedia(type: String, files: List<File>) {
        viewModelScope.launch {
            // startLoading and finishLoading bracket the request, and finishLoading runs after
            // either result branch.
            startLoading()
            val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
            for (mediaFile in files) {
                val requestFile =
                    mediaFile.asRequestBody("multipart/form-data".toMediaType())
                // Every file goes under the same part name "file", so all of them travel in a
                // single request.
                builder.addFormDataPart("file", mediaFile.name, requestFile)
            }
            val result = requestCommonService { requestMain.uploadFile(builder.build()) }
            // Without a comma, split still gives a one-element list; a failure posts no URLs.
            if (result.isRequestSuccess() && result.data != null && result.data!!.contains(",")) {
                uploadSuccessUrls.value = result.data!!.split(",")
            } else if (result.isRequestSuccess()) {
                uploadSuccessUrls.value = result.data?.split(",")
            } else {
                errorRequestError(result.msg.toString())
            }
            finishLoading()
        }
    }

    /**
     *使用ViewModel异步单个文件上传
     *@param id 文件标识，作为 uploadSuccessUrlById 的键
     */
    fun uploadMedia(id: String, file: File) {
        // Unlike the list upload, this shows no loading state and posts nothing on failure. A
        // success with null data falls back to the local file path.
        viewModelScope.launch {
            val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
            val requestFile =
                file.asRequestBody("multipart/form-data".toMediaType())
            builder.addFormDataPart("file", file.name, requestFile)
            val result = requestCommonService { requestMain.uploadFile(builder.build()) }
            if (result.isRequestSuccess()) {
                // Each success replaces the whole map with a single entry, so observers see one id
                // at a time.
                uploadSuccessUrlById.value = mapOf(id to (result.data ?: file.path))
            }
        }
    }

    /**
     * 将Bitmap保存为临时jpg文件后上传
     */
    fun saveBitmapToFileAndUpload(bitmap: Bitmap) {
        viewModelScope.launch {
            // A random name keeps separate saves from overwriting each other in the temp photo
            // directory.
            val file = File(CommonUtil.getTempPhotoDir() + randomUUid() + ".jpg")
            CommonUtil.saveBitmap2File(file, bitmap, 90)
            // The result arrives through uploadSuccessUrls, the same as any list upload.
            this@FileNetViewModel.uploadMedia("", listOf(file))
        }
    }
}
