/*
 * Shows the chat home tab: a list of chat sessions and friend-request entries, a connection
 * banner, the user's avatar, and search and add buttons. Session data flows from
 * ChatViewModel.chatSessions into MessageAdapter, and the list is reloaded on every resume and
 * whenever a ChatMessage is posted on EventBus. EventBus registration in onViewCreated and
 * unregistration in onDestroyView bracket the subscribers, which update the banner from socket and
 * login events and reload the avatar. Long-pressing an entry opens a pop-up that pins or deletes
 * it, first writing through ChatViewModel and then changing the adapter's list in place.
 */
package com.zenvatro.kschat.ui.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.zenvatro.kschat.EventMessage
import com.zenvatro.kschat.FriendInfo
import com.zenvatro.kschat.MyApp
import com.zenvatro.kschat.R
import com.zenvatro.kschat.adapter.MessageAdapter
import com.zenvatro.kschat.socket.ChatLoginSuccessEvent
import com.zenvatro.kschat.socket.SocketConnectionEvent
import com.zenvatro.kschat.socket.orm.entity.ChatMessage
import com.zenvatro.kschat.ui.ChatActivity
import com.zenvatro.kschat.ui.FriendInfoActivity
import com.zenvatro.kschat.ui.SearchActivity
import com.zenvatro.kschat.ui.ValiFriendActivity
import com.zenvatro.kschat.ui.custom.LongTouchFloatMenuPop
import com.zenvatro.kschat.util.RecyclerViewDivider
import com.zenvatro.kschat.util.dip
import com.zenvatro.kschat.util.clickWithTrigger
import com.zenvatro.kschat.vm.BaseViewModel
import com.zenvatro.kschat.vm.ChatViewModel
import com.zenvatro.kschat.vm.FriendsViewModel
import com.zenvatro.kschat.fillIntentArguments
import com.zenvatro.kschat.leftDrawable
import com.zenvatro.kschat.loadUrlWithRoundLoadDrawable

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** Starts activity [T] with the given pairs put into the intent extras. */
private inline fun <reified T : Any> Fragment.startActivity(vararg params: Pair<String, Any?>) {
    val intent = Intent(context, T::class.java)
    fillIntentArguments(intent, params)
    startActivity(intent)
}

class IndexFragment : BaseTabFragment() {

    /**
     * Scoped to this fragment, so its search results are not shared with other screens.
     */
    val friendsViewModel by lazy { ViewModelProvider(this).get(FriendsViewModel::class.java) }

    /**
     * Scoped to the host activity, so other fragments of that activity share the same instance;
     * the first access throws if the fragment is not attached.
     */
    val chatViewModel by lazy { ViewModelProvider(this!!.activity!!).get(ChatViewModel::class.java) }

    /**
     * Created on the first long press; requires an attached context at that point.
     */
    val menuPopLongTouchFloatMenuPop by lazy { LongTouchFloatMenuPop(context!!) }

    lateinit var recyclerView: RecyclerView

    lateinit var pcStateView: TextView

    lateinit var searchView: ImageView

    lateinit var addView: ImageView

    lateinit var headView: ImageView

    /**
     * Starts with an empty list that setSessionData fills later; the first lambda handles taps and
     * the second handles long presses.
     */
    val messageAdapter: MessageAdapter by lazy {
        MessageAdapter(ArrayList(),
            {
                // 1 and 2 are chat sessions (1 = group), 3 is a friend request
                if (arrayOf(
                        1,
                        2
                    ).contains(it.msgType)
                ) {
                    // Types 1 and 2 open the same chat screen, and the group flag is true only for
                    // type 1; any other type except 3 does nothing on tap.
                    startActivity<ChatActivity>(
                        "param_friend_info" to FriendInfo(
                            it.id,
                            it.headPic,
                            it.sessionName,
                            it.id
                        ), "param_group_id" to (it.msgType == 1)
                    )
                } else if (it.msgType == 3) {
                    // A missing extendObjJson is passed as an empty string rather than null.
                    startActivity<ValiFriendActivity>(
                        "VALI_FRIEND_INFO" to (it.extendObjJson ?: "")
                    )
                }
            }, { sessionRecord, view ->
                run {
                    // The first label depends on whether the session is pinned, and the callback
                    // index matches the list position: 0 toggles pinning and 1 deletes.
                    menuPopLongTouchFloatMenuPop.setItemList(
                        listOf(
                            if (sessionRecord.setTopTime > 0) "取消置顶" else "置顶聊天",
                            "删除聊天"
                        )
                    ) {
                        when (it) {
                            0 -> {
                                // setTopTime is both the pinned flag and the sort key: 0 means
                                // unpinned, and any positive timestamp means pinned.
                                if (sessionRecord.setTopTime > 0) {
                                    sessionRecord.setTopTime = 0
                                } else {
                                    sessionRecord.setTopTime = System.currentTimeMillis()
                                }
                                // The new time is persisted first, then sortSessionMsgs reorders
                                // the in-memory list, which was already changed in place through
                                // sessionRecord.
                                chatViewModel.updateSessionTime(sessionRecord.id, sessionRecord.setTopTime)
                                messageAdapter.sortSessionMsgs()
                            }
                            1 -> {
                                chatViewModel.deleteSessionRecord(sessionRecord.id)
                                // The entry is matched by id rather than by object identity, so
                                // the removal still works if the adapter holds a different
                                // instance of the same session.
                                messageAdapter.dataSource.remove(messageAdapter.dataSource.find { item -> item.id == sessionRecord.id })
                                messageAdapter.notifyDataSetChanged()
                            }
                        }
                    }
                    // The pop-up is anchored below the pressed row and shifted 50dp to the right.
                    menuPopLongTouchFloatMenuPop.showAsDropDown(view, context!!.dip(50), 0)
                }
            })
    }

    /**
     * Redraws the list each time this tab becomes visible.
     */
    override fun onViewDisplay() {
        messageAdapter.notifyDataSetChanged()
    }

    override fun getLoadingViewModel(): BaseViewModel? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_index, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        EventBus.getDefault().register(this)
        recyclerView = view.findViewById(R.id.fi_recyelerView)
        pcStateView = view.findViewById(R.id.fi_pcStateView)
        headView = view.findViewById(R.id.fi_headView)
        addView = view.findViewById(R.id.fi_addView)
        searchView = view.findViewById(R.id.fi_searchView)

        // The posted value is the window y-coordinate of the top bar's bottom edge; for example, a
        // bar at y=72 with height 120 yields 192, which whoever handles INDEX_MENU_EVENT can use
        // to place its menu.
        addView.clickWithTrigger {
            val loc = IntArray(2)
            requireView().findViewById<RelativeLayout>(R.id.fi_topLayout).getLocationInWindow(loc)
            EventBus.getDefault().post(
                EventMessage(
                    "INDEX_MENU_EVENT",
                    loc[1] + requireView().findViewById<RelativeLayout>(R.id.fi_topLayout).measuredHeight
                )
            )
        }
        searchView.clickWithTrigger {
            startActivity<SearchActivity>("searchType" to SearchActivity.PARAMS_SEARCH_ALL)
        }
        headView.clickWithTrigger {
            // Does nothing when no user or uid is known; otherwise the result arrives through
            // searchUserInfos below.
            MyApp.userInfo?.uid?.let {
                friendsViewModel.queryFriendByUid(it)
            }
        }
        // The banner shows this until a socket or login event replaces it.
        pcStateView!!.text = "连接中..."
        pcStateView.leftDrawable(R.mipmap.icon_pc, context!!.dip(10))

        recyclerView.setHasFixedSize(true)
        recyclerView.addItemDecoration(
            RecyclerViewDivider(
                context,
                0,
                1,
                Color.parseColor("#cdcdcd")
            )
        )

        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = messageAdapter

        // Tied to viewLifecycleOwner, so the observers are removed when the view is destroyed,
        // while the fragment itself may live on.
        chatViewModel.chatSessions.observe(viewLifecycleOwner, Observer {
            messageAdapter.setSessionData(it)
        })

        friendsViewModel.searchUserInfos.observe(viewLifecycleOwner, Observer {
            // A null result is ignored; a non-null result is marked as the user's own before their
            // profile opens.
            it?.self = true
            it?.let { info ->
                startActivity<FriendInfoActivity>(
                    "info" to info
                )
            }
        })

        // Loads the avatar once here; later changes arrive through INDEX_REFRESH_PERSONAL_INFO.
        setHeadView()
    }

    @Subscribe
    fun onEventMessage(msg: EventMessage) {
        // CLOSE_CHAT_ACTIVITY has no effect here, and unknown tags are ignored.
        when (msg.tag) {
            "CLOSE_CHAT_ACTIVITY" -> {}
            "INDEX_REFRESH_PERSONAL_INFO" -> {
                setHeadView()
            }
        }
    }

    /**
     * Nothing is loaded when the user or picture is null; otherwise a default head is shown while
     * loading, and the image is center-cropped with 8dp corners.
     */
    fun setHeadView() {
        val url = MyApp.userInfo?.pic
        url?.let {
            headView.loadUrlWithRoundLoadDrawable(
                (it).toString(),
                R.mipmap.icon_head_default,
                MultiTransformation(CenterCrop(), RoundedCorners(context!!.dip(8)))
            )
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun socketState(socketConnectState: SocketConnectionEvent) {
        // Only states 1 and 2 change the banner, and both make it visible; other states leave it
        // as it is.
        when (socketConnectState.state) {
            1 -> {
                pcStateView!!.text = "正在同步数据"
                pcStateView.visibility = View.VISIBLE
            }
            2 -> {
                pcStateView!!.text = "网络连接已断开"
                pcStateView.visibility = View.VISIBLE
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginState(success: ChatLoginSuccessEvent) {
        // Only a successful login (state 1) hides the banner; it reappears on the next socket
        // state 1 or 2.
        when (success.state) {
            1 -> {
                pcStateView.visibility = View.GONE
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading on each resume means returning from a chat shows its latest message and order.
        getSession(null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Matches the registration in onViewCreated, so each recreated view registers again
        // without a duplicate.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun getSession(chatMessage: ChatMessage?) {
        chatViewModel.getChatSession()
    }

}
