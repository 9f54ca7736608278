/*
 * Shows the user's organisations as a list with each one's member count, filled from
 * FriendsViewModel's myEmps once getMyEmps loads it. Tapping a row opens DepartsActivity for that
 * organisation. The choose-mode flag, current selection and disabled users read from this
 * activity's own intent are passed along unchanged. When that screen returns RESULT_OK, its
 * selection is written into this activity's intent, which is sent back as the result before the
 * activity finishes, so a choice made deeper down travels back up to the caller.
 */
package com.zenvatro.kschat.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenvatro.kschat.EmpInfo
import com.zenvatro.kschat.FriendInfo
import com.zenvatro.kschat.R
import com.zenvatro.kschat.adapter.BaseRecyclerAdapter
import com.zenvatro.kschat.fillIntentArguments
import com.zenvatro.kschat.util.clickWithTrigger
import com.zenvatro.kschat.vm.BaseViewModel
import com.zenvatro.kschat.vm.FriendsViewModel

/**
 * <功能描述>  部门分组
 */
class EmpsActivity : BaseLoadingActivity() {
    lateinit var recyclcerView: RecyclerView
    val chooseMode by lazy { intent.getBooleanExtra("DEPARTS_CHOOSE_MODE", false) }
    val disableSelectUsers by lazy { intent.getStringExtra("DEPARTS_CHOOSE_DISABLE_SELECTUSERS") ?: "" }
    /**
     * A missing extra gives an empty list, so the selection forwarded to DepartsActivity is never
     * null.
     */
    val selectUsers by lazy { intent.getSerializableExtra("DEPARTS_CHOOSE_SELECTUSERS") as ArrayList<FriendInfo>? ?: ArrayList<FriendInfo>() }
    val adapter by lazy {
        BaseRecyclerAdapter<EmpInfo>(R.layout.item_depart, ArrayList()) { itemView, empInfo, position ->
            itemView.findViewById<TextView>(R.id.id_nameView).run { text = empInfo.orgName }
            itemView.findViewById<TextView>(R.id.id_countView).run { text = empInfo.count.toString() }

            itemView.clickWithTrigger {
                val intent = Intent(this@EmpsActivity, DepartsActivity::class.java)
                // The same keys are used for the child screen, so nested screens read these values
                // exactly as this one does.
                fillIntentArguments(intent, arrayOf<Pair<String, Any?>>(
                    "info" to empInfo,
                    "DEPARTS_CHOOSE_MODE" to chooseMode,
                    "DEPARTS_CHOOSE_SELECTUSERS" to selectUsers,
                    "DEPARTS_CHOOSE_DISABLE_SELECTUSERS" to disableSelectUsers
                ))
                startActivityForResult(intent, REQUEST_CHOOSE_BY_ORG)
            }
        }
    }
    val friendsViewModel by lazy {
        ViewModelProvider(this)[FriendsViewModel::class.java]
    }
    /**
     * Only results that arrive with this request code are passed on in onActivityResult.
     */
    val REQUEST_CHOOSE_BY_ORG = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_depart)
        setLightBar()
        recyclcerView = findViewById(R.id.ad_recyclcerView)
        recyclcerView.run {
            layoutManager = LinearLayoutManager(this@EmpsActivity)
            setHasFixedSize(true)
        }
        findViewById<TextView>(R.id.ct_titleView).run { text = "我的单位" }
        findViewById<TextView>(R.id.ad_tipView).run { visibility = View.GONE }

        //绑定布局
        recyclcerView.adapter = adapter

        //注册监听
        friendsViewModel.myEmps.observe(this, Observer {
            // Each emission replaces the whole list shown by the adapter.
            adapter.setData(it)
        })

        //获取数据
        friendsViewModel.getMyEmps()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CHOOSE_BY_ORG && resultCode == Activity.RESULT_OK) {
            // The incoming intent is reused as the result, so the caller's other extras go back
            // with only the selection replaced. If the child returned no selection, null is
            // stored.
            intent.putExtra(
                "DEPARTS_CHOOSE_SELECTUSERS",
                data?.getSerializableExtra("DEPARTS_CHOOSE_SELECTUSERS")
            )
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    /**
     * Returns null, so no loading view model is supplied for this screen.
     */
    override fun getLoadingViewModel(): BaseViewModel? {
        return null
    }
}
