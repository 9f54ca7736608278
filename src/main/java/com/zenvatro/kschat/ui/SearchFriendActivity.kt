/*
 * Shows the add-friend screen, where tapping the rounded input area opens a SearchFriendDialog
 * whose submitted text goes to FriendsViewModel.queryFriend. The result returns through the
 * searchUserInfos LiveData observed in onCreate. A null user tells the dialog to show its empty
 * state, and any other value opens AddFriendActivity with that value passed as the "info"
 * argument. The ViewModel and the dialog are both created lazily on first use.
 */
package com.zenvatro.kschat.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.zenvatro.kschat.R
import com.zenvatro.kschat.fillIntentArguments
import com.zenvatro.kschat.ui.custom.SearchFriendDialog
import com.zenvatro.kschat.util.CommonUtil
import com.zenvatro.kschat.util.clickWithTrigger
import com.zenvatro.kschat.util.dip
import com.zenvatro.kschat.vm.BaseViewModel
import com.zenvatro.kschat.vm.FriendsViewModel
import kotlinx.android.synthetic.main.activity_search_friend.*

@Deprecated("没用")
class SearchFriendActivity : BaseLoadingActivity() {
    // The dialog's callback reaches friendsViewModel, which is declared below. Lazy delegation
    // makes this order harmless, because neither object is built until it is first accessed.
    val searchFriendDialog by lazy {
        SearchFriendDialog(this) {
            friendsViewModel.queryFriend(it)
        }
    }

    // Returns null, so this screen gives the loading base class no ViewModel.
    override fun getLoadingViewModel(): BaseViewModel? = null

    val friendsViewModel by lazy {
        ViewModelProvider(this).get(FriendsViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_friend)
        setLightBar()
        ct_titleView.text = "添加好友"
        asf_inputLayout.background =
            CommonUtil.createGradientDrawable(Color.parseColor("#10191F25"), dip(6))

        asf_inputLayout.clickWithTrigger {
            searchFriendDialog.show()
        }

        // With this activity as the owner, each search result delivered while it is started either
        // shows the dialog's empty state or navigates onward.
        friendsViewModel.searchUserInfos.observe(this, Observer {
            if (null == it) {
                searchFriendDialog.setEmptyUser()
            } else {
                val intent = Intent(this, AddFriendActivity::class.java)
                fillIntentArguments(intent, arrayOf("info" to it))
                startActivity(intent)
            }
        })


    }

    // Inflates one row with an icon, name and description into asf_container, so rows appear in
    // call order. When isLine is set, a one-pixel divider inset by 40dp is added below the row.
    private fun addItem(resid: Int, name: String, desc: String, isLine: Boolean, onClick: (() -> Unit)? = null) {
        val baseView = View.inflate(this, R.layout.item_search_friend_menu, null)
        val nameView = baseView.findViewById<TextView>(R.id.ip_nameView)
        val iconView = baseView.findViewById<ImageView>(R.id.ip_iconView)
        val descView = baseView.findViewById<TextView>(R.id.ip_descView)
        nameView.text = name
        descView.text = desc
        iconView.setImageResource(resid)
        asf_container.addView(baseView)
        baseView.setOnClickListener {
            onClick?.invoke()
        }
        if (isLine) {
            val baseLine = View(this)
            val lay = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1)
            lay.leftMargin = dip(40)
            baseLine.layoutParams = lay
            baseLine.setBackgroundColor(Color.parseColor("#F2F2F6"))
            asf_container.addView(baseLine)
        }
    }
}
