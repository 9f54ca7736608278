/*
 * Lets the user search their saved collect items and either open one or pick one to send back to
 * the caller. CollectViewModel loads the full list once in onCreate. Each press of the search
 * button filters that loaded list in memory and hands the matches to the adapter. The launch extra
 * "send" decides whether tapping an item opens CollectDetailActivity or asks for confirmation and
 * returns the item as the "collect" result extra with RESULT_OK.
 */
package com.zenvatro.kschat.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.zenvatro.kschat.R
import com.zenvatro.kschat.adapter.CollectListAdapter
import com.zenvatro.kschat.fillIntentArguments
import com.zenvatro.kschat.getResColor
import com.zenvatro.kschat.toast
import com.zenvatro.kschat.ui.custom.ConfirmOrCancelDialog
import com.zenvatro.kschat.util.CommonUtil
import com.zenvatro.kschat.util.RecyclerViewDivider
import com.zenvatro.kschat.util.clickWithTrigger
import com.zenvatro.kschat.util.dip
import com.zenvatro.kschat.vm.BaseViewModel
import com.zenvatro.kschat.vm.CollectViewModel
import kotlinx.android.synthetic.main.activity_search_collect.*
import java.io.Serializable

/**
 * MyCollect search activity
 */
class SearchCollectListActivity : BaseLoadingActivity() {

    val collectViewModel: CollectViewModel by lazy {
        ViewModelProvider(this).get(CollectViewModel::class.java)
    }

    private val confirmOrCancelDialog: ConfirmOrCancelDialog by lazy {
        ConfirmOrCancelDialog(this)
    }

    private val confirmSendDialog: ConfirmOrCancelDialog by lazy {
        ConfirmOrCancelDialog(this)
    }

    /**
     * Read lazily from the launching intent and defaults to false, so the activity opens in detail
     * mode unless the caller asks for send mode.
     */
    val isSendMode: Boolean by lazy {
        intent.getBooleanExtra("send", false)
    }

    val collectListAdapter: CollectListAdapter by lazy {
        CollectListAdapter(arrayListOf(), {
            // The voice check only rejects an item whose likeList holds exactly one entry; items
            // with several entries go straight to the confirm dialog.
            if (isSendMode) {
                // Voice messages cannot be sent
                it.takeIf { !it.likeList.isNullOrEmpty() && it.likeList.size == 1 }
                    ?.likeList?.get(0)?.msgType?.takeIf { it.toInt() == 2 }
                    ?.let {
                        toast("不能发送语音消息")
                        return@CollectListAdapter
                    }
                confirmSendDialog.setContent("确认发送此信息？")
                // The handler is registered again on every item tap, so confirming sends the item
                // most recently tapped.
                confirmSendDialog.setOnClick {
                    // The item is put onto the activity's own launching intent, and that intent is
                    // returned as the result.
                    intent.putExtra("collect", it as Serializable)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
                confirmSendDialog.show()
            } else {
                val detailIntent = Intent(this, CollectDetailActivity::class.java)
                fillIntentArguments(detailIntent, arrayOf("info" to it))
                startActivity(detailIntent)
            }
        }, { _, _ ->
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_collect)
        setLightBar()
        findViewById<TextView>(R.id.ct_titleView).text = "我的收藏"

        as_inputLayout.background = CommonUtil.createGradientDrawable(0xffffffff.toInt(), dip(6))
        acl_recyclerView.setHasFixedSize(true)
        acl_recyclerView.layoutManager = LinearLayoutManager(this)
        acl_recyclerView.addItemDecoration(
            RecyclerViewDivider(
                this,
                LinearLayoutManager.HORIZONTAL, dip(10), getResColor(R.color.gray_split_line)
            )
        )
        acl_recyclerView.adapter = collectListAdapter

        as_clearView.setOnClickListener {
            as_inputEdit.setText("")
        }
        as_inputEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The action button doubles as search and cancel: non-empty text shows the clear
                // icon and a search label, while empty text hides the icon with INVISIBLE (the
                // icon keeps its layout space) and restores the cancel label.
                if (s != null && s.isNotEmpty()) {
                    as_clearView.visibility = View.VISIBLE
                    as_cancelView.text = "搜索"
                } else {
                    as_clearView.visibility = View.INVISIBLE
                    as_cancelView.text = "取消"
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        as_cancelView.clickWithTrigger {
            // Only characters below the space character are trimmed, so "\tabc " becomes "abc "
            // with its trailing space kept.
            val inputStr = as_inputEdit.text.trim { it < ' ' }
            if (inputStr.isNotEmpty()) {
                // A match is a sender name containing the text, or the Gson JSON of likeList
                // containing it. If the list has not loaded yet, the value is null and the adapter
                // is left unchanged.
                collectViewModel.collectList.value?.filter {
                    (it.fromName?.contains(inputStr) == true)
                            || Gson().toJson(it.likeList).contains(inputStr)
                }?.let { collectListAdapter.setData(it) }
            } else {
                // With empty input the button acts as cancel and closes the screen.
                finish()
            }

        }
        collectViewModel.collectList.observe(this@SearchCollectListActivity, Observer {

        })

        collectViewModel.getCollectList()

    }

    /**
     * Gives the base loading activity the same view model that fetches the list.
     */
    override fun getLoadingViewModel(): BaseViewModel {
        return collectViewModel
    }

}
