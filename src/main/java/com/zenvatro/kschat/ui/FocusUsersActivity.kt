/*
 * Shows the signed-in user's followed users in a list, and opens a chat with whichever one is
 * tapped. onCreate sets up the RecyclerView, attaches the lazily built adapter and observes the
 * view model's focusUserList. Only then does it call getFocusUsers, so each list that is loaded
 * replaces the adapter's rows.
 */
package com.zenvatro.kschat.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.zenvatro.kschat.FocusUserInfo
import com.zenvatro.kschat.FriendInfo
import com.zenvatro.kschat.R
import com.zenvatro.kschat.adapter.BaseRecyclerAdapter
import com.zenvatro.kschat.fillIntentArguments
import com.zenvatro.kschat.loadUrlWithRoundLoadDrawable
import com.zenvatro.kschat.util.CommonUtil
import com.zenvatro.kschat.util.clickWithTrigger
import com.zenvatro.kschat.util.dip
import com.zenvatro.kschat.vm.BaseViewModel
import com.zenvatro.kschat.vm.UserOperateViewModel
import kotlinx.android.synthetic.main.item_depart.view.*

class FocusUsersActivity : BaseLoadingActivity() {

    // Built on first access through ViewModelProvider, which scopes it to this activity.
    val userOperateViewModel: UserOperateViewModel by lazy {
        ViewModelProvider(this).get(UserOperateViewModel::class.java)
    }
    // Assigned in onCreate, before the adapter is attached or any data arrives.
    lateinit var recyclcerView: RecyclerView

    // Starts with an empty list, and the binder below runs for each row as it is bound.
    val adapter: BaseRecyclerAdapter<FocusUserInfo> by lazy {
        BaseRecyclerAdapter(
            R.layout.item_depart,
            arrayListOf()
        ) { itemView, item, _ ->
            // Chat target built from the followed user's picture, name and uid
            val friend = FriendInfo(
                null, item.focusPic, item.focusName, item.focusUid,
                null, null, null, null, null, ""
            )
            // Rows are recycled, so the checkbox is hidden and its listener cleared on every bind,
            // which keeps a stale listener from an earlier item out of this row.
            val idCheckBox = itemView.findViewById<CheckBox>(R.id.id_checkBox)
            idCheckBox.visibility = View.GONE
            itemView.id_checkBox.setOnCheckedChangeListener(null)
            // A null picture becomes an empty string, so the default head icon shows; the 8 dp
            // corner radius is converted to pixels for this context.
            itemView.id_iconView.loadUrlWithRoundLoadDrawable(
                item.focusPic ?: "",
                R.mipmap.icon_head_default,
                MultiTransformation(CenterCrop(), RoundedCorners(itemView.context.dip(8)))
            )
            itemView.id_nameView.text = item.focusName
            itemView.id_countView.text =
                CommonUtil.stringAdds(item.majorOrgName, item.majorDeptName)
            // The click captures this bind's friend, so tapping opens the chat for the row's
            // current user.
            itemView.clickWithTrigger {
                val intent = Intent(this@FocusUsersActivity, ChatActivity::class.java)
                fillIntentArguments(intent, arrayOf("param_friend_info" to friend))
                this@FocusUsersActivity.startActivity(intent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_depart)
        setLightBar()
        recyclcerView = findViewById(R.id.ad_recyclcerView)
        recyclcerView.layoutManager = LinearLayoutManager(this)
        recyclcerView.setHasFixedSize(true)
        findViewById<TextView>(R.id.ct_titleView).text = "我的关注"
        findViewById<TextView>(R.id.ad_tipView).visibility = View.GONE

        recyclcerView.adapter = adapter
        // Observation follows the activity's lifecycle, and each emitted list replaces the
        // adapter's data.
        userOperateViewModel.focusUserList.observe(this, Observer { adapter.setData(it) })
        userOperateViewModel.getFocusUsers()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    // Returns null, so no view model is supplied to BaseLoadingActivity.
    override fun getLoadingViewModel(): BaseViewModel? = null
}
