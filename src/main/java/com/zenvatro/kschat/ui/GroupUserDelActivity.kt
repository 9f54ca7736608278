/*
 * Shows the group members passed in through the intent, minus the current user, managers and
 * owners, and lets the user tick the ones to remove. Ticks come from the checkbox or from a tap on
 * the row, and both end in selectUsers. After each change, refreshData updates the title bar's ok
 * view. Pressing that view writes the selection back into the intent under GROUP_USER_LIST and
 * finishes with RESULT_OK.
 */
package com.zenvatro.kschat.ui

import android.annotation.SuppressLint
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

class GroupUserDelActivity : BaseActivity() {
    companion object {
        val GROUP_USER_LIST="GROUP_USER_LIST"
    }
    /**
     * Read once, on first access; the unchecked cast throws if the extra is missing or holds
     * another type.
     */
    val userList:ArrayList<GroupDetailUser> by lazy {
        intent.getSerializableExtra(GROUP_USER_LIST) as ArrayList<GroupDetailUser>
    }
    /**
     * Duplicates and removals are decided by GroupDetailUser equality, through contains and
     * remove.
     */
    val selectUsers:ArrayList<GroupDetailUser> by lazy {
        arrayListOf<GroupDetailUser>()
    }

    // the item view is the receiver of this lambda
    val baseRecyclerAdapter by lazy {
        BaseRecyclerAdapter<GroupDetailUser>(R.layout.item_choose_friend, arrayListOf())  { itemData, position ->
            findViewById<TextView>(R.id.icf_letterView).visibility = View.GONE
            findViewById<TextView>(R.id.icf_contentView).visibility = View.GONE
            findViewById<TextView>(R.id.icf_nameView).text = itemData.userName
            // A recycled row still holds its previous user's listener; it is dropped before
            // isChecked is set, so that listener can't add or remove that user.
            findViewById<CheckBox>(R.id.icf_checkBox).setOnCheckedChangeListener(null)
            findViewById<CheckBox>(R.id.icf_checkBox).isChecked = selectUsers.contains(itemData)
            findViewById<CheckBox>(R.id.icf_checkBox).setOnCheckedChangeListener{ buttonView, isChecked ->
                if (isChecked) {
                    // Setting isChecked to true again must not add the same user a second time.
                    if (!selectUsers.contains(itemData)) {
                        selectUsers.add(itemData)
                    }
                } else {
                    selectUsers.remove(itemData)
                }
                // Keeps the ok view's visibility and count in step with every tick and untick.
                refreshData()
            }
            // A row tap only flips the checkbox, which fires the listener above, so both ways of
            // selecting share one update path.
            setOnClickListener {
                findViewById<CheckBox>(R.id.icf_checkBox).isChecked = !findViewById<CheckBox>(R.id.icf_checkBox).isChecked
            }
            (itemData.pic ?: "").apply {
                findViewById<ImageView>(R.id.icf_headView).loadUrlWithRoundLoadDrawable(this, R.mipmap.icon_head_default)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_user_del)
        setLightBar()
        findViewById<TextView>(R.id.ct_titleView).text="选择要删除的人"
        findViewById<RecyclerView>(R.id.agud_recyclerView).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.agud_recyclerView).layoutManager = LinearLayoutManager(this)
        //分隔线
        findViewById<RecyclerView>(R.id.agud_recyclerView).addItemDecoration(
            RecyclerViewDivider(
                this,
                LinearLayoutManager.HORIZONTAL,
                1,
                Color.parseColor("#eeeeee")
            )
        )
        findViewById<RecyclerView>(R.id.agud_recyclerView).adapter = baseRecyclerAdapter
        // The manager and owner checks use != true, so a null flag counts as a plain member. For
        // example, an owner, a manager=true member and a manager=null member show only the last
        // one.
        baseRecyclerAdapter.setData(userList.filter { it.userUid!=MyApp.userInfo?.uid&&it.manager!=true&&it.owner!=true })
        findViewById<TextView>(R.id.ct_okView).clickWithTrigger{
            // This overwrites the incoming list under the same key, so the caller reads the
            // selected users from GROUP_USER_LIST.
            intent.putExtra(GROUP_USER_LIST,selectUsers)
            setResult(RESULT_OK,intent)
            finish()
        }
    }

    @SuppressLint("SetTextI18n")
    fun refreshData() {
        if (selectUsers.isEmpty()){
            findViewById<TextView>(R.id.ct_okView).visibility =View.INVISIBLE
        }else{
            findViewById<TextView>(R.id.ct_okView).visibility =View.VISIBLE
        }
        // With two users selected, the count in the label reads 2.
        findViewById<TextView>(R.id.ct_okView).text = "确定("+selectUsers.size+")人"
    }


}
