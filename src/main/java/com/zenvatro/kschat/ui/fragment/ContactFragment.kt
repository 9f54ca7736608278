package com.zenvatro.kschat.ui.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenvatro.kschat.EventMessage
import com.zenvatro.kschat.FriendInfo
import com.zenvatro.kschat.R
import com.zenvatro.kschat.adapter.ContactAdapter
import com.zenvatro.kschat.fillIntentArguments
import com.zenvatro.kschat.ui.ChatActivity
import com.zenvatro.kschat.ui.DepartsActivity
import com.zenvatro.kschat.ui.EmpsActivity
import com.zenvatro.kschat.ui.FocusUsersActivity
import com.zenvatro.kschat.ui.FriendRegistsActivity
import com.zenvatro.kschat.ui.FriendsActivity
import com.zenvatro.kschat.ui.GroupsActivity
import com.zenvatro.kschat.ui.SearchActivity
import com.zenvatro.kschat.util.CommonUtil
import com.zenvatro.kschat.util.RecyclerViewDivider
import com.zenvatro.kschat.util.clickWithTrigger
import com.zenvatro.kschat.vm.BaseViewModel
import com.zenvatro.kschat.vm.FriendsViewModel
import org.greenrobot.eventbus.EventBus

class ContactFragment : BaseTabFragment() {
    lateinit var recyclerView: RecyclerView
    lateinit var addView: ImageView
    lateinit var searchView: ImageView
    lateinit var menuLayout: LinearLayout

    /**
     * Scoped to the host activity, so other fragments of that activity share this instance; first
     * access throws if the fragment is detached.
     */
    val friendsViewModel by lazy {
        ViewModelProvider(activity!!).get(FriendsViewModel::class.java)
    }
    /**
     * Starts empty; a tapped row opens a chat using the sender's uid, picture and name.
     */
    val usersAdapter by lazy {
        ContactAdapter(arrayListOf()) {
            val intent = Intent(context, ChatActivity::class.java)
            fillIntentArguments(
                intent,
                arrayOf<Pair<String, Any?>>(
                    "param_friend_info" to FriendInfo(it.sendUid, it.sendPic, it.sendName, it.sendUid)
                )
            )
            startActivity(intent)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_contact, container, false)

    override fun getLoadingViewModel(): BaseViewModel? = null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView = view.findViewById(R.id.fi_recyelerView)
        addView = view.findViewById(R.id.fi_addView)
        searchView = view.findViewById(R.id.fi_searchView)
        menuLayout = view.findViewById(R.id.fi_menuLayout)

        //数据初始化
        friendsViewModel.unReadFriendRegist.observe(viewLifecycleOwner) {
            // Every emission rebuilds the menu from scratch; without clearing, rows would be
            // appended again on each update.
            menuLayout.removeAllViews()
            // Only this row shows a count, the size of the unread request list; the others pass 0
            // and keep their badge hidden.
            addItem(
                R.mipmap.icon_contact_org, "新的朋友", null, it.size, true
            ) {
                startActivity(Intent(context, FriendRegistsActivity::class.java))
            }
            addItem(
                R.mipmap.icon_contact_org, "我的单位", null, 0, true
            ) {
                startActivity(Intent(context, EmpsActivity::class.java))
            }
            addItem(
                R.mipmap.icon_contact_depart, "我的部门", null, 0, true
            ) {
                startActivity(Intent(context, DepartsActivity::class.java))
            }
            addItem(
                R.mipmap.icon_contact_group, "我的群聊", null, 0, true
            ) {
                startActivity(Intent(context, GroupsActivity::class.java))
            }
            addItem(
                R.mipmap.icon_contact_mysub, "我的好友", null, 0, true
            ) {
                startActivity(Intent(context, FriendsActivity::class.java))
            }
            addItem(
                R.mipmap.wx_contacts_tag, "我的关注", null, 0, true
            ) {
                startActivity(Intent(context, FocusUsersActivity::class.java))
            }
        }
        recyclerView.setHasFixedSize(true)
        recyclerView.addItemDecoration(
            RecyclerViewDivider(
                context,
                LinearLayoutManager.HORIZONTAL,
                1,
                Color.parseColor("#cdcdcd")
            )
        )
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = usersAdapter
        // The whole list is replaced on each emission, hence the full refresh rather than
        // item-level notifications.
        friendsViewModel.alwaysChatUser.observe(viewLifecycleOwner) {
            usersAdapter.dataSource.clear()
            usersAdapter.dataSource.addAll(it)
            usersAdapter.notifyDataSetChanged()
        }

        //点击事件
        addView.clickWithTrigger {
            // The menu is anchored just below the top bar: window y of fc_topLayout plus its
            // measured height, e.g. top at 60px and height 120px posts 180.
            val xyArray = IntArray(2)
            requireView().findViewById<RelativeLayout>(R.id.fc_topLayout)
                .getLocationInWindow(xyArray)
            EventBus.getDefault().post(
                EventMessage(
                    "INDEX_MENU_EVENT",
                    xyArray[1] + requireView().findViewById<RelativeLayout>(R.id.fc_topLayout).measuredHeight
                )
            )
        }
        searchView.clickWithTrigger {
            val intent = Intent(context, SearchActivity::class.java)
            fillIntentArguments(
                intent,
                arrayOf<Pair<String, Any?>>("searchType" to SearchActivity.PARAMS_SEARCH_FRIENDS)
            )
            startActivity(intent)
        }
    }

    fun addItem(
        resid: Int, name: String?, desc: String?, unReadCnt: Int,
        isArrow: Boolean, onClick: (() -> Unit)? = null
    ) {
        // Inflated without a parent, so the layout_* attributes on the item's root are not
        // applied.
        val itemView = View.inflate(context, R.layout.item_contact_menu, null)
        val nameView = itemView.findViewById<TextView>(R.id.ip_nameView)
        val arrowView = itemView.findViewById<ImageView>(R.id.ip_arrowView)
        val iconView = itemView.findViewById<ImageView>(R.id.ip_iconView)
        val descView = itemView.findViewById<TextView>(R.id.ip_descView)
        val ovalTipView = itemView.findViewById<TextView>(R.id.ip_ovalTipView)

        nameView.text = name
        descView.text = desc
        // INVISIBLE still reserves the arrow's space, so rows line up whether or not it shows.
        arrowView.visibility = if (isArrow) View.VISIBLE else View.INVISIBLE
        ovalTipView.background = CommonUtil.createOvalDrawable(Color.RED)
        ovalTipView.text = unReadCnt.toString()
        // Visibility is only switched on for a positive count; for zero or less it stays as
        // inflated.
        if (unReadCnt > 0) {
            ovalTipView.visibility = View.VISIBLE
        }
        iconView.setImageResource(resid)
        menuLayout.addView(itemView)
        itemView.clickWithTrigger {
            onClick?.invoke()
        }

    }

    override fun onViewDisplay() {
        friendsViewModel.getAlwaysContact(1)
        friendsViewModel.getUnReadFriendRegist()
    }

    override fun onResume() {
        super.onResume()
        // Refreshed on every resume so the badge updates after returning from another screen, such
        // as the request list.
        friendsViewModel.getUnReadFriendRegist()
    }
}
