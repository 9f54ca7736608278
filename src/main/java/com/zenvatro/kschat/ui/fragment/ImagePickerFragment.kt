/*
 * Shows one image full screen in a zoomable CropImageView, loaded by Glide from a URL held in the
 * fragment arguments. The companion factory packs the url, an optional ChatMessage and a
 * background colour into the arguments, and onViewCreated reads them back. When a ChatMessage is
 * present, a long press opens a lazily built dialog. Its choices either post an
 * ImageCollectTransferEvent on the EventBus, or download the image, copy it into the temp photo
 * directory, insert it into MediaStore and broadcast a media scan.
 */
package com.zenvatro.kschat.ui.fragment

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.zenvatro.kschat.ImageCollectTransferEvent
import com.zenvatro.kschat.R
import com.zenvatro.kschat.socket.orm.entity.ChatMessage
import com.zenvatro.kschat.toast
import com.zenvatro.kschat.ui.custom.TouchImageShowDialog
import com.zenvatro.kschat.util.CommonUtil
import com.ypx.imagepicker.widget.cropimage.CropImageView

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

import org.greenrobot.eventbus.EventBus

class ImagePickerFragment : Fragment() {

    /**
     * Assigned in onViewCreated, so reading it before the view exists throws
     * UninitializedPropertyAccessException.
     */
    lateinit var cropImageView : CropImageView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is not attached here; view lookups and image loading wait for onViewCreated.
        val rootView =  inflater.inflate(R.layout.fragment_imagepicker, container,false)
        return rootView
    }

    /**
     * 复制单个文件
     * @param from File 原文件
     * @param to File 复制后文件
     * @return boolean
     */
    @Throws(Exception::class)
    fun copyFile(from: File, to: File): Boolean {
        if (!from.exists()) {  //文件不存在时
            return false
        }
        val fileInput = FileInputStream(from)  //读入原文件
        if (!to.exists()) {
            to.createNewFile()
        }
        val fileOutput = FileOutputStream(to)
        // The buffer is 2,097,152 bytes, so each read fills at most 2 MB and a 5 MB file needs at
        // least three passes.
        val buffer = ByteArray(1024 * 1024 * 2)
        var byteRead: Int
        // read returns -1 only at end of file, and only the byteRead bytes actually filled are
        // written.
        while ((fileInput.read(buffer).also { byteRead = it }) != -1) {
            fileOutput.write(buffer, 0, byteRead)
        }
        fileInput.close()
        fileOutput.flush() //确保字节已经写入.
        fileOutput.close()
        return true
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        cropImageView = view.findViewById<CropImageView>(R.id.fi_imageView)
        cropImageView.isBounceEnable = true;
        cropImageView.enable();
        cropImageView.setShowImageRectLine(false); // 显示图片外框线
        cropImageView.setCanShowTouchLine(false);  // 触摸时进行九宫格分割线画图
        // Lets the user zoom to seven times the fitted size.
        cropImageView.maxScale = 7f ;
        // Without a url argument the view stays empty.
        arguments?.getString("url")?.let {
            val builder: RequestBuilder<Drawable> = Glide.with(cropImageView).load(it)
            builder.into(cropImageView)
        }
        // The Elvis fallback applies only when arguments is null; a bundle lacking bgColor yields
        // 0 from getInt, which is transparent.
        view.findViewById<RelativeLayout>(R.id.fi_mainLayout).setBackgroundColor(arguments?.getInt("bgColor")?:Color.BLACK)

        // The factory without a ChatMessage stores null here, so that path gets no long-press
        // menu.
        if (arguments?.getSerializable("chatMsg") != null){
            cropImageView.setOnLongClickListener(object : View.OnLongClickListener{
                override fun onLongClick(view:View ): Boolean {
                    dialog.show()
                    return true
                }
            })
        }
    }

    /**
     * Lazy, so requireContext runs on the first long press, after the fragment is attached.
     * Position 1 posts the event with false, 2 posts it with true, and 3 saves the image.
     */
    val dialog: TouchImageShowDialog by lazy {
        TouchImageShowDialog(requireContext()) { position  ->

            var chatMsg: ChatMessage? = null
            var url: String? = null
            when (position) {
                1 -> {
                    // The cast is to a nullable type, so a missing entry gives null and nothing is
                    // posted.
                    chatMsg = arguments?.getSerializable("chatMsg") as ChatMessage?
                    chatMsg?.run {
                        EventBus.getDefault()
                            .post(ImageCollectTransferEvent(false, chatMsg!!))
                    }

                }
                2 -> {
                    chatMsg = arguments?.getSerializable("chatMsg") as ChatMessage?
                    chatMsg?.run {
                        EventBus.getDefault()
                            .post(ImageCollectTransferEvent(true, chatMsg!!))
                    }
                    // This toast appears even when no ChatMessage was found and no event was
                    // posted.
                    requireContext().toast("收藏成功")

                }
                //进行保存图片在进行刷新刷新本地图片
                3 -> {
                    // downloadOnly hands back the file in Glide's disk cache, not a decoded
                    // bitmap.
                    url = arguments?.getString("url")
                    url?.let { url->
                        Glide.with(requireContext())
                            .downloadOnly()
                            .load(url)
                            .addListener(object : RequestListener<File?> {
                                override fun onLoadFailed(
                                    e: GlideException?,
                                    model: Any,
                                    target: Target<File?>,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    return false
                                }

                                override fun onResourceReady(
                                    resource: File?,
                                    model: Any,
                                    target: Target<File?>,
                                    dataSource: DataSource,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    // Shown as soon as the download finishes, before the copy or
                                    // gallery insert.
                                    requireContext().toast("下载成功")
                                    val fileDir =CommonUtil.getTempPhotoDir();
                                    // The name comes from the current milliseconds, e.g. 1234
                                    // gives 1234.jpg. Two saves in the same millisecond share a
                                    // name, and copyFile overwrites the first.
                                    val fileName = System.currentTimeMillis().toString() + ".jpg"
                                    val imageFile = File(fileDir, fileName)

                                    // Glide hands back its own cached file, so it is copied to the
                                    // temp photo directory before being published to the gallery.
                                    // A copy that fails is reported and nothing is published.
                                    try {
                                        copyFile(resource!!,imageFile)
                                    } catch (e: IOException) {
                                        requireContext().toast("保存失败")
                                        return false
                                    }
                                    try {
                                        // Adds the copied file to the system image collection,
                                        // titled with the file name.
                                        MediaStore.Images.Media.insertImage(
                                            requireContext().contentResolver, imageFile.absolutePath, imageFile.name, null
                                        )
                                    } catch (e: FileNotFoundException) {
                                        e.printStackTrace()
                                    }
                                    // The scan request lets media listings pick up the file in the
                                    // temp photo directory.
                                    requireContext().sendBroadcast(
                                        Intent(
                                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                            CommonUtil.getFileUri(requireContext(), File(imageFile?.path))
                                        )
                                    )
                                    // Returning false leaves the request to finish normally in the
                                    // preload target.
                                    return false
                                }


                            }).preload()
                    }

                }
            }
        }
    }

    companion object{

        /**
         * Passes no ChatMessage and a black background, so the image can be viewed but has no
         * long-press menu.
         */
        fun newInstance(imageUrl :String ): Fragment {
            return newInstance(imageUrl,null,Color.BLACK)
        }

        /**
         * A null chatMsgList is still stored under "chatMsg"; getSerializable then returns null
         * and onViewCreated treats it as absent.
         */
        fun newInstance(imageUrl :String ,chatMsgList :ChatMessage?,bgColor :Int): Fragment {

            return ImagePickerFragment()
                .apply { arguments = Bundle().apply {
                    putString("url",imageUrl)
                    putSerializable("chatMsg",chatMsgList)
                    putInt("bgColor",bgColor)
                } }
        }

    }
}
