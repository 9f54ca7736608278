/*
 * Shows the image and video messages of one chat as a four-column grid of thumbnails, filled from
 * a search run through SearchViewModel. onCreate sets up the grid and its adapter, subscribes the
 * adapter to searchMessages, and only then starts the search with the uid from the launching
 * intent. Each cell loads the message's ftpName as a center-cropped image over a default
 * placeholder, and tapping a cell opens ImagePickerActivity with the urls.
 */
package com.zenvatro.kschat.ui

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.zenvatro.kschat.R
import com.zenvatro.kschat.adapter.BaseRecyclerAdapter
import com.zenvatro.kschat.fillIntentArguments
import com.zenvatro.kschat.loadUrlWithRoundLoadDrawable
import com.zenvatro.kschat.socket.orm.entity.ChatMessage
import com.zenvatro.kschat.ui.custom.SquareImageView
import com.zenvatro.kschat.util.SpaceItemDecoration
import com.zenvatro.kschat.util.clickWithTrigger
import com.zenvatro.kschat.util.dip
import com.zenvatro.kschat.vm.BaseViewModel
import com.zenvatro.kschat.vm.SearchViewModel

class ImageRecordActivity : BaseLoadingActivity() {
    val searchViewModel by lazy {
        ViewModelProvider(this).get(SearchViewModel::class.java)
    }
    /**
     * Null when the launching intent has no "chaterUid" string extra; it is passed to the search
     * unchanged.
     */
    val chaterUid by lazy {
        intent.getStringExtra("chaterUid")
    }
    val searchResultAdapter by lazy {
        BaseRecyclerAdapter<ChatMessage>(R.layout.item_image_record, mutableListOf(), { itemView, itemInfo, position ->
            itemView.findViewById<SquareImageView>(R.id.iir_imageView).loadUrlWithRoundLoadDrawable(itemInfo.ftpName ?: "", R.mipmap.icon_head_default, MultiTransformation(CenterCrop()))

            // Opens the picker at the tapped item with the urls of all found messages; its index
            // there counts only the results before it that have a url.
            itemView.clickWithTrigger {
                // Built from the view model's current results at click time, not from the
                // adapter's copy; it stays empty if no results have arrived.
                val list = mutableListOf<String>().also {
                    list -> searchViewModel.searchMessages.value?.forEach {
                        it.ftpName?.let {
                            list.add(it)
                        }
                    }
                }
                val context = this@ImageRecordActivity
                val intent = Intent(context, ImagePickerActivity::class.java)
                // For results a (url), b (no url), c (url), tapping c at position 2 takes a and b,
                // counts 1 url, and c is entry 1 in the list a, c.
                val index = searchViewModel.searchMessages.value?.take(position)?.count { it.ftpName != null } ?: 0
                fillIntentArguments(intent, arrayOf("index" to index, "urlList" to list))
                context.startActivity(intent)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_record)
        setLightBar()
        findViewById<TextView>(R.id.ct_titleView).text = "图片与视频"

        findViewById<RecyclerView>(R.id.air_recyclerView).setHasFixedSize(true)
        val layoutManager = GridLayoutManager(this, 4)
        // Given the same 4 as the grid's span count, with a 2dp gap.
        findViewById<RecyclerView>(R.id.air_recyclerView).addItemDecoration(SpaceItemDecoration(4, dip(2)))
        findViewById<RecyclerView>(R.id.air_recyclerView).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.air_recyclerView).adapter = searchResultAdapter
        // Each new result list replaces the adapter's data, and updates stop with this activity's
        // lifecycle.
        searchViewModel.searchMessages.observe(this, Observer {
            searchResultAdapter.setData(it)
        })
        searchViewModel.searchImageVideoMessage(chaterUid)
    }

    /**
     * Supplies no view model for loading state.
     */
    override fun getLoadingViewModel(): BaseViewModel? {
        return null
    }
}
