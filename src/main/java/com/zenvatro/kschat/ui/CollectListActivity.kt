/*
 * Shows the user's collected items in a tabbed list, working in one of two modes chosen by the
 * boolean "send" extra of the launching intent. In browse mode a tap opens the detail screen and a
 * long press offers deletion. In send mode a confirmed tap returns the item to the caller as the
 * activity result. Tab changes clear the adapter and ask the view model for one type, and the view
 * model's collectList and deleteCollectData LiveData then refill or trim the adapter. The search
 * screen is started for a result, and whatever it picks is passed back to the caller as if picked
 * here.
 */
package com.zenvatro.kschat.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.tabs.TabLayout
import com.zenvatro.kschat.CollectItemData
import com.zenvatro.kschat.MessageType
import com.zenvatro.kschat.R
import com.zenvatro.kschat.adapter.CollectListAdapter
import com.zenvatro.kschat.fillIntentArguments
import com.zenvatro.kschat.getResColor
import com.zenvatro.kschat.leftDrawable
import com.zenvatro.kschat.toast
import com.zenvatro.kschat.ui.custom.ConfirmOrCancelDialog
import com.zenvatro.kschat.ui.custom.LongTouchFloatMenuPop
import com.zenvatro.kschat.util.RecyclerViewDivider
import com.zenvatro.kschat.util.allHeight
import com.zenvatro.kschat.util.allWidth
import com.zenvatro.kschat.util.clickWithTrigger
import com.zenvatro.kschat.util.dip
import com.zenvatro.kschat.vm.BaseViewModel
import com.zenvatro.kschat.vm.CollectViewModel
import kotlinx.android.synthetic.main.activity_collect_list.*

class CollectListActivity : BaseLoadingActivity() {
    // Created on first use, and it is also the view model that getLoadingViewModel hands to the
    // base class.
    val collectViewModel by lazy {
        ViewModelProvider(this).get(CollectViewModel::class.java)
    }
    override fun getLoadingViewModel(): BaseViewModel {
        return collectViewModel
    }

    // Request code for the search screen, checked again in onActivityResult.
    val REQUEST_SEARCH = 1

    // Defaults to false when the extra is absent; it is also forwarded to the search screen so
    // both lists behave alike.
    val isSendMode by lazy {
        intent.getBooleanExtra("send",false)
    }

    private val confirmOrCancelDialog by lazy {
        ConfirmOrCancelDialog(this)
    }
    private val confirmSendDialog by lazy {
        ConfirmOrCancelDialog(this)
    }

    private val menuPopLongTouchFloatMenuPop by lazy {
        LongTouchFloatMenuPop(this)
    }

    // Starts empty; the first lambda handles taps and the second handles long presses.
    val collectListAdapter by lazy {
        CollectListAdapter(arrayListOf(),{

            if (isSendMode) {
                //若为单条语音的收藏数据，则不能作为转发消息，应提示。
                if (it.likeList != null && it.likeList!!.size == 1 && it.likeList!![0].msgType.toInt() == MessageType.MESSAGE_TYPE_AUDIO) {
                    toast("不能发送语音消息")
                } else {
                    confirmSendDialog.setContent("确认发送此信息？")
                    confirmSendDialog.setOnClick {
                        // The activity's own launching intent is reused as the result, with the
                        // chosen item under "collect".
                        intent.putExtra("collect",it)
                        setResult(Activity.RESULT_OK,intent)
                        finish()
                    }
                    confirmSendDialog.show()
                }
            } else {
                val detailIntent = Intent(this, CollectDetailActivity::class.java)
                fillIntentArguments(detailIntent, arrayOf("info" to it))
                startActivity(detailIntent)
            }
        },{ collectItemData, view ->
            if (!isSendMode) {
                //长按弹窗删除
                menuPopLongTouchFloatMenuPop.setItemList(listOf("删除")) {
                    confirmOrCancelDialog.setContent("删除后，该收藏的内容将无法恢复。")
                    confirmOrCancelDialog.setOnClick {
                        // A delete request is sent only for items that have a uid; the row
                        // disappears once deleteCollectData emits.
                        collectItemData.uid?.let {
                            collectViewModel.delCollectList(collectItemData)
                        }
                    }
                    confirmOrCancelDialog.show()
                }
                // Measuring with unspecified specs fills in measuredWidth and measuredHeight
                // before the popup is shown, and the offsets below depend on them.
                menuPopLongTouchFloatMenuPop.contentView.measure(0,0)
                // Only pos[1] is used. Example: anchor height 100 and popup height 40 give offSetY
                // = -70, which centres the popup vertically on the row.
                val pos = calculatePopWindowPos(
                    view,
                    menuPopLongTouchFloatMenuPop.contentView,
                    0,
                    -view.height / 2 - menuPopLongTouchFloatMenuPop.contentView.measuredHeight / 2
                )
                // x is half the anchor's width minus half the popup's width; a 1080-wide row and a
                // 200-wide popup give 440.
                menuPopLongTouchFloatMenuPop.showAtLocation(
                    findViewById<LinearLayout>(R.id.acl_mainLayout),
                    Gravity.START or Gravity.TOP,
                    view.measuredWidth / 2 - menuPopLongTouchFloatMenuPop.contentView.measuredWidth / 2,
                    pos[1]
                )
            }

        })
    }

    // Puts the popup below the anchor if it fits and above it if not. Example: screen height 2000,
    // anchor top 1800, anchor height 100, popup height 40, offSetY -70. The space below is 100 and
    // 110 is needed, so y = 1800 - 40 + 70 = 1830; the below branch would also give 1800 + 100 -
    // 70 = 1830.
    private fun calculatePopWindowPos(anchorView: View, contentView: View, offSetX: Int, offSetY: Int): IntArray {
        //1.得到锚点view在屏幕上的位置
        val pos = IntArray(2)
        val anchorPos = IntArray(2)
        anchorView.getLocationOnScreen(anchorPos)
        //获取锚点View的高
        val anchorHeight = anchorView.height
        val scrrenHeight = allHeight(1f)
        val scrrenWidth = allWidth(1f)
        contentView.measure(0,0)
        val contentHeight = contentView.measuredHeight
        val contentWidth = contentView.measuredWidth
        // Space from the anchor's bottom edge to the bottom of the screen.
        val windowHeight = scrrenHeight - anchorPos[1] - anchorHeight
        if (windowHeight < contentHeight - offSetY) {
            pos[0] = scrrenWidth - contentWidth + offSetX
            pos[1] = anchorPos[1] - contentHeight - offSetY
        } else {
            pos[0] = scrrenWidth - contentWidth + offSetX
            pos[1] = anchorPos[1] + anchorHeight + offSetY
        }
        return pos
    }

    // Tab position maps to the requested type: position 0 sends none, and positions 1, 2 and 3
    // send 0, 1 and 2.
    private val tabTitles = arrayOf(
        "全部",
        "聊天记录",
        "图片与视频",
        "文件"

    )
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_collect_list)
        setLightBar()
        ct_titleView.text = "我的收藏"
        ct_okView.leftDrawable(R.mipmap.icon_input_search)
        ct_okView.clickWithTrigger {
            val searchIntent = Intent(this, SearchCollectListActivity::class.java)
            fillIntentArguments(searchIntent, arrayOf("send" to isSendMode))
            startActivityForResult(searchIntent, REQUEST_SEARCH)
        }
        acl_tabLayout.setSelectedTabIndicator(R.drawable.indicator_collect)
        acl_recyclerView.setHasFixedSize(true)
        acl_recyclerView.layoutManager = LinearLayoutManager(this)
        acl_recyclerView.addItemDecoration(
            RecyclerViewDivider(
                this,
                0, dip(10), getResColor(R.color.gray_split_line)
            )
        )
        acl_recyclerView.adapter = collectListAdapter
        // The first added tab is selected automatically, but the listener is not attached yet, so
        // no load fires here.
        for (tabTitle in tabTitles) {
            acl_tabLayout.addTab(acl_tabLayout.newTab().setText(tabTitle))
        }

        acl_tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // 首个标签不传类型，其余标签以位置减一作为类型
                collectListAdapter.clearData()
                // Example: selecting "文件" at position 3 requests type 2.
                collectViewModel.getCollectList(if(tab?.position == 0) {
                    null
                } else {
                    tab?.position!!-1
                })
            }

        })

        collectViewModel.deleteCollectData.observe(this, Observer {
            // Removal depends on the emitted item being equal to an entry already in dataSource.
            collectListAdapter.dataSource.remove(it)
            collectListAdapter.notifyDataSetChanged()
        })
        collectViewModel.collectList.observe(this, Observer {
            collectListAdapter.setData(it)
        })
        // The initial load has no type, which matches the "全部" tab selected at start.
        collectViewModel.getCollectList()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_SEARCH && resultCode == Activity.RESULT_OK) {
            // A pick made in search is relayed to the caller under the same "collect" key, so the
            // caller handles one result either way.
            val collectItemData = data?.getSerializableExtra("collect") as CollectItemData
            intent.putExtra("collect",collectItemData)
            setResult(Activity.RESULT_OK,intent)
            finish()
        }
    }
}
