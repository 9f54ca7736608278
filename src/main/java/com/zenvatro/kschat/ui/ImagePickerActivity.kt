/*
 * Pages through images whose URLs arrive in the intent, with an optional chat message list, and
 * hands both to ImagePickerAdapter. It opens at the requested index. The title bar's ok view shows
 * the 1-based position over the total and is updated on each page selection.
 */
package com.zenvatro.kschat.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.zenvatro.kschat.R
import com.zenvatro.kschat.adapter.ImagePickerAdapter
import com.zenvatro.kschat.socket.orm.entity.ChatMessage

class ImagePickerActivity : BaseActivity() {
    companion object {
        const val PARAM_IMAGELIST = "urlList"
        const val PARAM_IMAGEINDEX = "index"
        const val PARAM_CHATMESSAGE_LIST = "chatMessageList"
    }

    lateinit var okView : TextView
    lateinit var viewPager : ViewPager
    /**
     * Required: the cast throws if the extra is absent, whereas chatMsgList uses a safe cast and
     * becomes null instead.
     */
    val list by lazy { intent.getSerializableExtra(PARAM_IMAGELIST) as ArrayList<String> }
    val chatMsgList by lazy { intent.getSerializableExtra(PARAM_CHATMESSAGE_LIST) as? ArrayList<ChatMessage> }
    /**
     * Defaults to the first image when no index is given.
     */
    val imageIndex by lazy { intent.getIntExtra(PARAM_IMAGEINDEX,0) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_imagepicker)
        setLightBar()
        findViewById<TextView>(R.id.ct_titleView).text="图片浏览"
        okView=findViewById(R.id.ct_okView)
        viewPager=findViewById(R.id.ai_viewPager)
        viewPager.adapter= ImagePickerAdapter(supportFragmentManager, list,chatMsgList)
        viewPager.currentItem=imageIndex
        // The page listener is added after currentItem is set, so the first label is written here.
        // Index 2 of 5 URLs shows "3/5".
        okView.text="${imageIndex+1}/${list.size}"
        viewPager.addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            @SuppressLint("SetTextI18n")
            override fun onPageScrollStateChanged(state: Int) {
            }

            @SuppressLint("SetTextI18n")
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            @SuppressLint("SetTextI18n")
            override fun onPageSelected(position: Int) {
                // position is 0-based, hence the +1.
                okView.text="${position+1}/${list.size}"
            }
        })
    }
}
