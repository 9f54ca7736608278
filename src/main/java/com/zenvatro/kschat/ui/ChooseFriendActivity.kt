/*
 * Lets the user pick contacts from the chat session list and hands the picks back to the screen
 * that launched it. Sessions from ChatViewModel become FriendInfo rows, which FriendsViewModel
 * sorts by letter; they are shown with letter headers, a side letter bar and a name filter.
 * Checking a row edits selectUsers, and every change runs refreshCheckData to redraw the list, the
 * strip of chosen users and the confirm button. Three entry views open other pickers with the
 * current selection, and their result replaces it. Confirming puts selectUsers under "users" and
 * finishes with RESULT_OK.
 */
package com.zenvatro.kschat.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.zenvatro.kschat.FriendInfo
import com.zenvatro.kschat.R
import com.zenvatro.kschat.adapter.BaseRecyclerAdapter
import com.zenvatro.kschat.fillIntentArguments
import com.zenvatro.kschat.loadUrl
import com.zenvatro.kschat.loadUrlForRoundHeader
import com.zenvatro.kschat.toast
import com.zenvatro.kschat.util.CommonUtil
import com.zenvatro.kschat.util.allHeight
import com.zenvatro.kschat.util.clickWithTrigger
import com.zenvatro.kschat.util.dip
import com.zenvatro.kschat.vm.ChatViewModel
import com.zenvatro.kschat.vm.FriendsViewModel
import kotlinx.android.synthetic.main.activity_choose_friend.*
import kotlinx.android.synthetic.main.item_choose_friend.view.*
import java.util.ArrayList
import java.util.Locale

class ChooseFriendActivity : BaseActivity() {

    /**
     * All three pickers use this one request code, so onActivityResult handles their results the
     * same way.
     */
    val REQUEST_CHOOSE_BY_ORG = 1

    val friendsViewModel by lazy { ViewModelProvider(this).get(FriendsViewModel::class.java) }
    val chatViewModel by lazy { ViewModelProvider(this).get(ChatViewModel::class.java) }

    /**
     * The chosen rows, shared by the adapter, refreshCheckData, the pickers and onActivityResult;
     * contains and remove match rows by FriendInfo equality, and the check guard below keeps
     * duplicates out.
     */
    val selectUsers by lazy { ArrayList<FriendInfo>() }
    /**
     * The full, unfiltered row list: search results are filtered from it, and each session
     * emission rebuilds it.
     */
    val dataSource: MutableList<FriendInfo> = ArrayList()
    /**
     * Ids of type 1 sessions, passed to GroupsActivity under "GROUP_SORT_GUIDS".
     */
    val groupSortGuid: MutableList<String> = ArrayList()
    val showGroup by lazy { intent.getBooleanExtra("showGroup", true) }
    val directBack by lazy { intent.getBooleanExtra("directBack", true) }
    /**
     * Joins the ids passed under "selectedUsers" into one comma-separated string, e.g. ["a","b"]
     * gives "a,b". It is empty when the extra is missing or is not an ArrayList. Rows whose
     * friendUid is in it are shown checked and locked.
     */
    val disableSelectUsers by lazy {
        (intent.getSerializableExtra("selectedUsers") as? ArrayList<String>)?.let {
            StringBuilder().apply {
                it.forEach {
                    if (length > 0) {
                        append(",")
                    }
                    append(it)
                }
            }.toString()
        } ?: ""
    }

    val baseRecyclerAdapter by lazy {
        // The bind block runs for each visible row and also on every notifyDataSetChanged from
        // refreshCheckData.
        BaseRecyclerAdapter<FriendInfo>(R.layout.item_choose_friend, ArrayList()) { itemView, itemInfo, position ->
            itemView.icf_nameView.text = itemInfo.friendName
            itemView.icf_contentView.text = itemInfo.majorOrgName
            // The old listener is cleared first, because a recycled view still holds the previous
            // row's listener, and setting isChecked below would otherwise add or remove the wrong
            // row in selectUsers.
            itemView.icf_checkBox.setOnCheckedChangeListener(null)
            // friendUid must be non-null here, or the !! throws.
            if (disableSelectUsers.split(",").contains(itemInfo.friendUid!!)) {
                itemView.icf_checkBox.isEnabled = false
                itemView.icf_checkBox.isChecked = true
                itemView.setOnClickListener(null)
                itemView.alpha = 0.6f
            } else {
                itemView.icf_checkBox.isEnabled = true
                itemView.icf_checkBox.isChecked = selectUsers.contains(itemInfo)
                // Tapping anywhere on the row flips the checkbox, which then runs the listener set
                // below.
                itemView.setOnClickListener {
                    itemView.icf_checkBox.isChecked = !itemView.icf_checkBox.isChecked
                }
                itemView.alpha = 1f
            }
            itemView.icf_checkBox.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    if (isChecked) {
                        if (!selectUsers.contains(itemInfo)) {
                            selectUsers.add(itemInfo)
                        }
                    } else {
                        selectUsers.remove(itemInfo)
                    }
                    // Every check change rebinds all rows and rebuilds the strip of chosen users.
                    refreshCheckData()
                }
            })
            (itemInfo.friendPic ?: "").let {
                itemView.icf_headView.loadUrlForRoundHeader(it)
            }

            // A header shows only on the first row of its letter. For rows A, A, B: position 1 has
            // section 'A', whose first position is 0, so its header is hidden, while positions 0
            // and 2 show A and B.
            val section = getSectionForPosition(position)
            if (getPositionForSection(section) == position) {
                itemView.icf_letterView.visibility = View.VISIBLE
                itemView.icf_letterView.text = itemInfo.sortLetters
            } else {
                itemView.icf_letterView.visibility = View.GONE
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_friend)
        setLightBar()
        ct_titleView.text = "选择联系人"

        // The side letter bar is sized to 0.6 of allHeight, and it writes the touched letter into
        // acf_tagView.
        acf_sideBar.layoutParams.height = allHeight(0.6f)
        acf_tagView.background = CommonUtil.createGradientDrawable(Color.parseColor("#22000000"), dip(10))

        acf_sideBar.setTextView(acf_tagView)

        asf_inputLayout.background = CommonUtil.createGradientDrawable(Color.parseColor("#10191F25"), dip(6))

        searchEdit.addTextChangedListener(object : TextWatcher {
            // Filters by a case-sensitive substring of friendName. filter returns a new list, so
            // dataSource stays whole. Empty or null text restores the full list.
            override fun afterTextChanged(s: Editable?) {
                val searchStr = s?.toString()
                searchStr?.let {
                    if (it.isNotEmpty()) {
                        val resultList = dataSource.filter {
                            it.friendName?.contains(searchStr) ?: false
                        }
                        baseRecyclerAdapter?.setData(resultList)
                        return
                    }
                }
                baseRecyclerAdapter?.setData(dataSource)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })


        // Sets the button to its empty state before any rows arrive.
        refreshCheckData()
        acf_okBtn.clickWithTrigger {
            // With nothing chosen, a toast shows and the screen stays open. Otherwise the
            // selection is put into this activity's own intent, which is returned as the result.
            if (selectUsers.isEmpty()) {
                toast("请选择好友")
            } else {
                intent.putExtra("users", selectUsers)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }

        // showGroup also decides, in the session observer, whether type 1 sessions become rows.
        if (showGroup) {
            acf_chooseByGroupView.visibility = View.VISIBLE
        } else {
            acf_chooseByGroupView.visibility = View.GONE
        }

        acf_chooseByOrgView.clickWithTrigger {
            // Each picker gets the current selection and the locked id string so it can show the
            // same state.
            startActivityForResult(
                Intent(this, EmpsActivity::class.java).apply {
                    fillIntentArguments(this, arrayOf(
                        "DEPARTS_CHOOSE_MODE" to true,
                        "DEPARTS_CHOOSE_SELECTUSERS" to selectUsers,
                        "DEPARTS_CHOOSE_DISABLE_SELECTUSERS" to disableSelectUsers
                    ))
                }, REQUEST_CHOOSE_BY_ORG
            )
        }

        acf_chooseByFriendView.clickWithTrigger {
            startActivityForResult(
                Intent(this, FriendsActivity::class.java).apply {
                    fillIntentArguments(this, arrayOf(
                        "DEPARTS_CHOOSE_MODE" to true,
                        "DEPARTS_CHOOSE_SELECTUSERS" to selectUsers,
                        "DEPARTS_CHOOSE_DISABLE_SELECTUSERS" to disableSelectUsers
                    ))
                }, REQUEST_CHOOSE_BY_ORG
            )
        }

        acf_chooseByGroupView.clickWithTrigger {
            startActivityForResult(
                Intent(this, GroupsActivity::class.java).apply {
                    fillIntentArguments(this, arrayOf(
                        "DEPARTS_CHOOSE_MODE" to true,
                        "DEPARTS_CHOOSE_SELECTUSERS" to selectUsers,
                        "DEPARTS_CHOOSE_DISABLE_SELECTUSERS" to disableSelectUsers,
                        "GROUP_SORT_GUIDS" to groupSortGuid
                    ))
                }, REQUEST_CHOOSE_BY_ORG
            )
        }

        acf_recyclerView.also {
            it.setHasFixedSize(true)
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = baseRecyclerAdapter
        }

        // Each emission replaces the rows. The filter text is not reapplied, so a search in
        // progress is dropped when new sessions arrive.
        chatViewModel.chatSessions.observe(this, Observer {
            // Each emission is the whole session list, so it replaces the rows listed so far.
            dataSource.clear()
            groupSortGuid.clear()
            it.forEach {
                when (it.msgType) {
                    1 -> {
                        // Type 1 rows are added only when showGroup is set; they carry a trailing
                        // true argument, and their ids are kept for the group picker.
                        if (showGroup) {
                            val info =
                                FriendInfo(
                                    null,
                                    it.headPic,
                                    it.sessionName,
                                    it.id,
                                    null,
                                    null,
                                    null,
                                    null,
                                    null,
                                    friendsViewModel.getSortLetter(it.sessionName),
                                    true
                                )
                            dataSource.add(info)
                            groupSortGuid.add(it.id)
                        }
                    }
                    // Type 2 sessions always become rows. Sessions of other types are skipped.
                    2 -> {
                        val info =
                            FriendInfo(
                                null,
                                it.headPic,
                                it.sessionName,
                                it.id,
                                null,
                                null,
                                null,
                                null,
                                null,
                                friendsViewModel.getSortLetter(it.sessionName)
                            )
                        dataSource.add(info)
                    }
                }
            }
            // The letter headers need the rows in letter order.
            friendsViewModel.sortFriendByABC(dataSource)
            baseRecyclerAdapter?.setData(dataSource)
        })
        // Starts the session load; the rows appear when the observer above fires.
        chatViewModel.getChatSession()
    }

    /**
     * Rebuilds the chosen-users strip from scratch on each call, inflating one view per selected
     * user, and sets the button's colour and its count text, e.g. three picks show 3 in the label.
     */
    fun refreshCheckData() {
        baseRecyclerAdapter.notifyDataSetChanged()
        selectUserLayout.removeAllViews()
        if (selectUsers.isNotEmpty()) {
            acf_okBtn.background = CommonUtil.createGradientDrawable(Color.parseColor("#108af1"), dip(6))
            acf_okBtn.text = "确定（${selectUsers.size}）"
            selectUsers.forEach {
                var view = layoutInflater.inflate(R.layout.item_select_user, null)
                view.findViewById<ImageView>(R.id.headView).loadUrl(it.friendPic ?: "")
                view.findViewById<TextView>(R.id.nameView).text = it.friendName
                selectUserLayout.addView(view)
            }
        } else {
            acf_okBtn.background = CommonUtil.createGradientDrawable(Color.parseColor("#6eb7f5"), dip(6))
            acf_okBtn.text = "请选择"
        }
    }

    /**
     * Returns the char code of the first character of the row's sortLetters, or 0 when the row or
     * its letters are null.
     */
    fun getSectionForPosition(position: Int): Int {
        return baseRecyclerAdapter?.itemList?.get(position)?.sortLetters?.get(0)?.code ?: 0
    }

    /**
     * Scans the current adapter items in order and returns the first index whose upper-cased first
     * letter matches the section code, or -1 when none does.
     */
    fun getPositionForSection(section: Int): Int {
        for (i in 0 until (baseRecyclerAdapter?.itemCount ?: 0)) {
            val sortStr = baseRecyclerAdapter?.itemList?.get(i)?.sortLetters ?: ""
            val firstChar = sortStr.toUpperCase(Locale.CHINESE)[0]
            if (firstChar.code == section) {
                return i
            }
        }
        return -1
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CHOOSE_BY_ORG && resultCode == Activity.RESULT_OK) {
            // The cast needs the result extra to be present; the returned list then fully replaces
            // the selection instead of merging with it.
            val tempUser = data?.getSerializableExtra("DEPARTS_CHOOSE_SELECTUSERS") as ArrayList<FriendInfo>
            selectUsers.clear()
            selectUsers.addAll(tempUser)
            refreshCheckData()
            // With directBack the new selection is confirmed at once through the button's click
            // handler. Otherwise the screen stays open, and sortLetters is recomputed for each
            // returned user from its friendName.
            if (directBack) {
                acf_okBtn.callOnClick()
            } else {
                selectUsers.forEach {
                    it.sortLetters = friendsViewModel.getSortLetter(it.friendName)
                }
            }
        }
    }
}
