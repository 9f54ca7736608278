/*
 * Searches chat records, contacts or both as the user types, showing results as groups, each with
 * a header followed by rows. Every text change clears the adapter, then either filters contacts
 * locally or asks SearchViewModel.searchMessage; chat results come back through the searchMessages
 * observer. In the all mode, that observer then appends matching contacts after the chat group.
 * Each adapter item is a one-entry map: its key is the header and its value is a list of
 * ChatMessage or FriendInfo rows, and tapping a row opens ChatActivity.
 */
package com.zenvatro.kschat.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zenvatro.kschat.FriendInfo
import com.zenvatro.kschat.R
import com.zenvatro.kschat.adapter.BaseRecyclerAdapter
import com.zenvatro.kschat.createColorPressDrawable
import com.zenvatro.kschat.fillIntentArguments
import com.zenvatro.kschat.loadUrlWithRoundLoadDrawable
import com.zenvatro.kschat.socket.orm.entity.ChatMessage
import com.zenvatro.kschat.util.CommonUtil
import com.zenvatro.kschat.util.RecyclerViewDivider
import com.zenvatro.kschat.util.clickWithTrigger
import com.zenvatro.kschat.util.dip
import com.zenvatro.kschat.vm.BaseViewModel
import com.zenvatro.kschat.vm.SearchViewModel

class SearchActivity : BaseLoadingActivity() {

    /**
     * Lazy, so the provider is first reached from onCreate's observer or the text watcher, after
     * the activity exists.
     */
    val searchViewModel by lazy {
        ViewModelProvider(this)[SearchViewModel::class.java]
    }

    /**
     * Values of the "searchType" extra: ALL queries messages and then contacts, CHATRECORD queries
     * messages only, FRIENDS filters contacts only.
     */
    companion object {
        val PARAMS_SEARCH_ALL = 0
        val PARAMS_SEARCH_CHATRECORD = 1
        val PARAMS_SEARCH_FRIENDS = 2
    }

    /**
     * Binds one group per adapter item: the header comes from the map's first key, and every
     * element of the value list becomes an inflated row in the container.
     */
    val searchResultAdapter by lazy {
        val holderRes = R.layout.item_search_grouptip
        BaseRecyclerAdapter<Map<String, List<Any>>>(holderRes,
            arrayListOf()) { itemView, item, _ ->
            itemView.findViewById<TextView>(R.id.isg_groupNameView).text = item.keys.first()
            val container = itemView.findViewById<LinearLayout>(R.id.isg_container)
            // Recycled holders keep rows from an earlier binding, so the container is emptied
            // before rows are added again.
            container.removeAllViews()
            // Every entry is walked, but the maps built in this file hold exactly one entry each.
            item.forEach {
                it.value.forEach { m ->
                    val tempItemView =
                        LayoutInflater.from(this@SearchActivity).inflate(R.layout.item_message, null)
                    val nameTxtView = tempItemView.findViewById<TextView>(R.id.im_nameView)
                    val contentTxtView = tempItemView.findViewById<TextView>(R.id.im_contentView)
                    val iconIV = tempItemView.findViewById<ImageView>(R.id.im_headView)
                    val fileTypeIV = tempItemView.findViewById<ImageView>(R.id.im_fileTypeView)
                    val contentLayout = tempItemView.findViewById<RelativeLayout>(R.id.im_contentLayout)
                    // Each row gets a white background that turns light grey while pressed.
                    tempItemView.background = createColorPressDrawable(this@SearchActivity, Color.WHITE, Color.parseColor("#f2f2f2"))
                    if (m is ChatMessage) {
                        //聊天记录
                        contentLayout.visibility = View.VISIBLE
                        contentTxtView.text = m.message
                        // A null group photo becomes an empty string and is passed with the
                        // default head resource and 6dp rounded, centre-cropped corners.
                        val groupUrl = m.groupPhotoUrl ?: ""
                        val radius = contentTxtView.context.dip(6)
                        iconIV.loadUrlWithRoundLoadDrawable(
                            groupUrl,
                            R.mipmap.icon_head_default,
                            si = MultiTransformation(CenterCrop(), RoundedCorners(radius))
                        )
                        nameTxtView.text = m.sessionName

                        // 5: file message
                        if (m.messageType == 5) {
                            fileTypeIV.visibility = View.VISIBLE
                            val fileName = m.ftpName
                            // Everything after the last dot is taken and matched case-sensitively:
                            // "a.b.pdf" gives "pdf", "README" has no dot and stays "README" (other
                            // icon), "X.PDF" also gets the other icon, and a null ftpName falls to
                            // else.
                            val fileType = fileName?.substringAfterLast(".")
                            when (fileType) {
                                "doc", "docx" -> fileTypeIV.setImageResource(R.mipmap.icon_filetype_word)
                                "xls", "xlsx" -> fileTypeIV.setImageResource(R.mipmap.icon_filetype_excel)
                                "pdf" -> fileTypeIV.setImageResource(R.mipmap.icon_filetype_pdf)
                                "ppt", "pptx" -> fileTypeIV.setImageResource(R.mipmap.icon_filetype_ppt)
                                "txt" -> fileTypeIV.setImageResource(R.mipmap.icon_filetype_txt)
                                else -> fileTypeIV.setImageResource(R.mipmap.icon_filetype_other)
                            }
                        } else {
                            fileTypeIV.visibility = View.GONE
                        }
                        tempItemView.clickWithTrigger {
                            val intent = Intent(this@SearchActivity, ChatActivity::class.java)
                            // "param_group_id" carries a Boolean that is true when groupId is
                            // non-empty. "param_querytime" is receiveTime plus one as a string,
                            // e.g. "100" becomes "101". If receiveTime is null, it is the current
                            // time formatted as yyyyMMddHHmmss.
                            fillIntentArguments(
                                intent,
                                arrayOf(
                                    "param_friend_info" to FriendInfo(
                                        m.chaterId,
                                        m.photoUrl,
                                        m.sessionName,
                                        m.chaterId
                                    ),
                                    "param_group_id" to !m.groupId.isNullOrEmpty(),
                                    "param_querytime" to ((m.receiveTime?.toLong()?.plus(1))?.toString()
                                        ?: CommonUtil.getNowTime("yyyyMMddHHmmss"))
                                )
                            )
                            startActivity(intent)
                        }
                    } else if (m is FriendInfo) {
                        //联系人
                        contentLayout.visibility = View.GONE
                        // Contact rows hide the content area and show only the name and picture.
                        contentTxtView.text = ""
                        val groupUrl = m.friendPic ?: ""
                        val radius = contentTxtView.context.dip(6)
                        iconIV.loadUrlWithRoundLoadDrawable(
                            groupUrl,
                            R.mipmap.icon_head_default,
                            si = MultiTransformation(CenterCrop(), RoundedCorners(radius))
                        )
                        nameTxtView.text = m.friendName
                        tempItemView.clickWithTrigger {
                            val intent = Intent(this@SearchActivity, ChatActivity::class.java)
                            // The tapped FriendInfo is passed on unchanged, unlike chat rows,
                            // which build a new one.
                            fillIntentArguments(intent, arrayOf("param_friend_info" to m))
                            startActivity(intent)
                        }
                    }
                    // Rows are appended in the order of the list.
                    container.addView(tempItemView)
                }
            }
        }
    }

    /**
     * Null when the extra is absent; it is passed to searchMessage as it is.
     */
    val chaterUid by lazy {
        intent.getStringExtra("chaterUid")
    }

    /**
     * 是否链接类型信息
     */
    val linkMessage by lazy {
        intent.getBooleanExtra("linkMessage", false)
    }
    /**
     * Together with linkMessage, this decides whether an empty query still triggers a message
     * search.
     */
    val fileMessage by lazy {
        intent.getBooleanExtra("fileMessage", false)
    }

    /**
     * With no extra, only chat records are searched.
     */
    val searchResourceType by lazy {
        intent.getIntExtra("searchType", PARAMS_SEARCH_CHATRECORD)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        setLightBar()
        val inputLayout = findViewById<RelativeLayout>(R.id.as_inputLayout)
        val bacColor = Color.parseColor("#10191F25")
        // Tinted background with 6dp rounded corners behind the input field.
        inputLayout.background = CommonUtil.createGradientDrawable(bacColor, dip(6))
        val inputEdit = findViewById<EditText>(R.id.as_inputEdit)
        inputEdit.addTextChangedListener(object : TextWatcher {
            // Results are cleared first so that a new query never mixes with the previous one. A
            // non-empty query goes to the local contact filter in FRIENDS mode and to the view
            // model otherwise. An empty query still searches when a link or file filter is set, so
            // those lists appear without keywords.
            override fun afterTextChanged(s: Editable?) {
                searchResultAdapter.clearData()
                if (s?.isNotEmpty() == true) {
                    if (searchResourceType == PARAMS_SEARCH_FRIENDS) {
                        searchFriends(s.toString())
                    } else {
                        searchViewModel.searchMessage(
                            s.toString(),
                            chaterUid,
                            linkMessage,
                            fileMessage
                        )
                    }
                } else {
                    if (linkMessage || fileMessage) {
                        searchViewModel.searchMessage(s.toString(), chaterUid, linkMessage, fileMessage)
                    } else {
                        searchResultAdapter.clearData()
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        findViewById<TextView>(R.id.as_cancelView).setOnClickListener {
            finish()
        }
        // Setting empty text fires the watcher's empty-text branch rather than clearing the
        // adapter directly.
        findViewById<ImageView>(R.id.as_clearView).setOnClickListener {
            val txtView = findViewById<EditText>(R.id.as_inputEdit)
            txtView.setText("")
        }
        findViewById<RecyclerView>(R.id.ad_recyclcerView).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@SearchActivity)
            // Divider drawn between the group rows.
            addItemDecoration(
                RecyclerViewDivider(
                    this@SearchActivity,
                    LinearLayoutManager.HORIZONTAL
                )
            )
            adapter = searchResultAdapter
        }
        // Data is set only when results are non-empty; because the watcher already cleared the
        // adapter, an empty result leaves it empty.
        searchViewModel.searchMessages.observe(this) {
            if (it.isNotEmpty()) {
                searchResultAdapter.setData(
                    listOf(
                        mapOf(
                            "聊天记录" to it
                        )
                    )
                )
            }
            // Contacts are filtered with the current input and appended, so they follow the chat
            // group.
            if (searchResourceType == PARAMS_SEARCH_ALL) {
                val inputEdit = findViewById<EditText>(R.id.as_inputEdit)
                searchFriends(inputEdit.text.toString())
            }
            // In CHATRECORD mode, searchFriends is never called, so the empty view is updated here
            // instead.
            if (searchResourceType == PARAMS_SEARCH_CHATRECORD) {
                val emptyView = findViewById<TextView>(R.id.ad_emptyView)
                emptyView.visibility = if (searchResultAdapter.itemList.isNotEmpty()) View.GONE else View.VISIBLE
            }
        }

        // Runs after the observer is registered, so the watcher's empty-text branch can load link
        // or file lists when the screen opens.
        findViewById<EditText>(R.id.as_inputEdit).setText("")
    }

    /**
     * Parses friendsShareRef as a FriendInfo JSON list on every call and keeps names containing
     * the key case-sensitively. For example, "an" matches "Jana" but not "Anne", and null names
     * are dropped. The contacts group is appended only when something matched.
     */
    fun searchFriends(mainKey: String) {
        // Nothing is parsed when either the stored list or the key is empty.
        if (friendsShareRef.isNotEmpty() && mainKey.isNotEmpty()) {
            Gson().fromJson<List<FriendInfo>>(friendsShareRef,
                object : TypeToken<List<FriendInfo>>() {}.type)
                .filter {
                    it.friendName?.contains(mainKey) == true
                }.takeIf {
                    it.isNotEmpty()
                }?.let { fs ->
                    searchResultAdapter.addData(listOf(mapOf("联系人" to fs)))
                }
        }

        // FRIENDS and ALL modes set the empty view here, after any contacts were appended.
        if (searchResourceType != PARAMS_SEARCH_CHATRECORD) {
            val emptyView = findViewById<TextView>(R.id.ad_emptyView)
            emptyView.visibility = if (searchResultAdapter.itemList.isNotEmpty()) View.GONE else View.VISIBLE
        }
    }

    /**
     * This screen supplies no view model to the base loading activity.
     */
    override fun getLoadingViewModel(): BaseViewModel? {
        return null
    }
}
