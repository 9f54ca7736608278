/*
 * Lets the user pick one member from a group member list that the launching intent carries, and
 * hands the pick back to the caller. In onCreate the list is read, the logged-in user is removed,
 * and the rest is handed to the adapter. Tapping a row stores it in selectedUser and redraws every
 * row. The confirm button returns selectedUser with RESULT_OK.
 */
package com.zenvatro.kschat.ui

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenvatro.kschat.GroupDetailUser
import com.zenvatro.kschat.MyApp
import com.zenvatro.kschat.R
import com.zenvatro.kschat.adapter.BaseRecyclerAdapter
import com.zenvatro.kschat.loadUrlWithRoundLoadDrawable
import com.zenvatro.kschat.util.RecyclerViewDivider
import com.zenvatro.kschat.util.clickWithTrigger

/**
 * 群用户选择--转让群主
 */
class GroupUserChooseActivity : BaseActivity() {
    companion object {
        /**
         * One key serves both ways: it carries the incoming ArrayList and, in the result, the
         * single chosen member.
         */
        val GROUP_USER_LIST = "GROUP_USER_LIST"
    }

    /**
     * The intent is read on first access; the cast expects an ArrayList of GroupDetailUser under
     * GROUP_USER_LIST.
     */
    val userList: ArrayList<GroupDetailUser> by lazy { intent.getSerializableExtra(GROUP_USER_LIST) as ArrayList<GroupDetailUser> }

    val baseRecyclerAdapter: BaseRecyclerAdapter<GroupDetailUser> by lazy {
        // The adapter starts empty and gets its rows from setData in onCreate.
        BaseRecyclerAdapter(R.layout.item_choose_friend, ArrayList<GroupDetailUser>()) { convertView, itemInfo, _ ->
            convertView.findViewById<TextView>(R.id.icf_letterView).visibility = View.GONE
            convertView.findViewById<TextView>(R.id.icf_contentView).visibility = View.GONE
            convertView.findViewById<TextView>(R.id.icf_nameView).text = itemInfo.userName
            // Only one row is checked at a time: it is the one equal to selectedUser.
            convertView.findViewById<CheckBox>(R.id.icf_checkBox).isChecked = selectedUser == itemInfo
            // Every row is rebound so the previous row's checkbox clears.
            convertView.setOnClickListener {
                selectedUser = itemInfo
                refreshAdapter()
            }
            (itemInfo.pic ?: "").apply {
                convertView.findViewById<ImageView>(R.id.icf_headView).loadUrlWithRoundLoadDrawable(this, R.mipmap.icon_head_default)
            }
        }
    }

    var selectedUser: GroupDetailUser? = null

    private fun refreshAdapter() {
        baseRecyclerAdapter.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_user_del)
        setLightBar()

        findViewById<TextView>(R.id.ct_titleView).text = "转移群主"
        findViewById<TextView>(R.id.ct_okView).text = "转让"

        findViewById<RecyclerView>(R.id.agud_recyclerView).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.agud_recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.agud_recyclerView).addItemDecoration(RecyclerViewDivider(this, LinearLayoutManager.HORIZONTAL, 1, Color.parseColor("#eeeeee")))
        findViewById<RecyclerView>(R.id.agud_recyclerView).adapter = baseRecyclerAdapter
        // 列表中去掉当前登录用户自己
        userList.remove(userList.find { MyApp.userInfo?.uid == it.userUid })
        baseRecyclerAdapter.setData(userList)


        //提交
        findViewById<TextView>(R.id.ct_okView).clickWithTrigger {
            // With nothing selected, the tap is ignored and the screen stays open.
            if (selectedUser != null) {
                // The launching intent is reused, and this put replaces the list with the single
                // chosen member.
                intent.putExtra(GROUP_USER_LIST, selectedUser)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }
}
