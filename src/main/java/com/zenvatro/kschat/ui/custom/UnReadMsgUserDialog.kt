/*
 * Bottom dialog listing which group members have and have not read a message, split across two
 * tabs over one RecyclerView. Construction builds the window, the list and the tabs. Selecting a
 * tab swaps which of the two lazily built adapters the list uses. Call initData after construction
 * to fill both adapters, put the counts into the tab titles and return to the unread tab.
 */
package com.zenvatro.kschat.ui.custom

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout
import com.zenvatro.kschat.GroupReadAndUnReadUser
import com.zenvatro.kschat.GroupReadUserInfo
import com.zenvatro.kschat.R
import com.zenvatro.kschat.adapter.BaseRecyclerAdapter
import com.zenvatro.kschat.loadUrlForRoundHeader
import com.zenvatro.kschat.socket.orm.entity.UnReadMsgUser
import com.zenvatro.kschat.util.CommonUtil
import com.zenvatro.kschat.util.RecyclerViewDivider
import com.zenvatro.kschat.util.allHeight
import com.zenvatro.kschat.util.clickWithTrigger
import com.zenvatro.kschat.util.dip
import kotlinx.android.synthetic.main.item_unread_msg_user.view.*

public class UnReadMsgUserDialog(context: Context) : Dialog(context, R.style.comment_dialog) {
    // Adapter for the unread tab; it binds the nickname and round head image, passing an empty
    // string when the head URL is null.
    val baseRecyclerAdapter by lazy {
        BaseRecyclerAdapter(R.layout.item_unread_msg_user, ArrayList<UnReadMsgUser>()) { item, _ ->
            nameView.text = item.userNickName
            headView.loadUrlForRoundHeader(item.userHeadUrl ?: "")
        }
    }
    // Adapter for the read tab, using the same item layout, so the same view ids bind here; it
    // also fills the read time, shown empty when null.
    val readRecyclerAdapter by lazy {
        BaseRecyclerAdapter(R.layout.item_unread_msg_user, ArrayList<GroupReadUserInfo>()) { item, _ ->
            nameView.text = item.receiveUserName
            timeView.text = item.readTime ?: ""
            headView.loadUrlForRoundHeader(item.receiveUserPic ?: "")
        }
    }
    // Non-null without lateinit because init assigns both views before anything else can use them.
    var recyclerView: RecyclerView
    var tabLayout: TabLayout

    init {
        setContentView(R.layout.dialog_unread_msg_user)
        window?.attributes?.width = LinearLayout.LayoutParams.MATCH_PARENT
        window?.attributes?.height = context.allHeight(0.7f)
        // A default ColorDrawable is transparent, so only the mainLayout background set below
        // shows as the dialog's surface.
        window?.setBackgroundDrawable(ColorDrawable())
        window?.setGravity(Gravity.BOTTOM)
        findViewById<LinearLayout>(R.id.mainLayout).background =
            CommonUtil.createGradientDrawable(-1, context.dip(10).toFloat(), 0f, context.dip(10).toFloat(), 0f)
        recyclerView = findViewById(R.id.recyclerView)
        tabLayout = findViewById(R.id.tabLayout)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.setHasFixedSize(true)
        recyclerView.addItemDecoration(RecyclerViewDivider(context, 0, 1, Color.parseColor("#EDEDED")))
        // The unread adapter is shown first, matching tab position 0 added below.
        recyclerView.adapter = baseRecyclerAdapter
        tabLayout.addTab(tabLayout.newTab().apply { text = "未读" })
        tabLayout.addTab(tabLayout.newTab().apply { text = "已读" })
        tabLayout.addOnTabSelectedListener(object :TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            // Position 0 shows the unread adapter; any other position, including a null tab, falls
            // to the read adapter.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab?.position == 0){
                    recyclerView.adapter = baseRecyclerAdapter
                }else{
                    recyclerView.adapter = readRecyclerAdapter
                }
            }
        })
        findViewById<ImageView>(R.id.closeView).clickWithTrigger {
            dismiss()
        }
    }

    fun initData(list: GroupReadAndUnReadUser) {
        baseRecyclerAdapter.setData(list.unReadList ?: emptyList())
        readRecyclerAdapter.setData(list.readList ?: emptyList())
        // Counts come from the adapters after setData, e.g. 3 unread and 5 read give titles 未读(3)
        // and 已读(5).
        tabLayout.getTabAt(0)?.text = "未读(${baseRecyclerAdapter.itemList.size})"
        tabLayout.getTabAt(1)?.text = "已读(${readRecyclerAdapter.itemList.size})"
        // Switches back to the unread list if the read tab was showing; if tab 0 is already
        // selected, only the empty reselect callback fires, and the unread adapter is already in
        // place.
        tabLayout.selectTab(tabLayout.getTabAt(0))
    }
}
