/*
 * Shows a list of departments, either the current user's or those of an employee passed in the
 * intent, and lets a tap on a row open DepartUsersActivity for that department. Department data
 * flows from the myDeparts LiveData of FriendsViewModel into the adapter. The choose-mode flag,
 * the disabled-user string and the current selection are read once from the launch intent and
 * forwarded to each opened department. When that screen comes back OK, its selection is passed up
 * to this activity's caller and the activity finishes.
 */
package com.zenvatro.kschat.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenvatro.kschat.DepartInfo
import com.zenvatro.kschat.EmpInfo
import com.zenvatro.kschat.FriendInfo
import com.zenvatro.kschat.R
import com.zenvatro.kschat.adapter.BaseRecyclerAdapter
import com.zenvatro.kschat.fillIntentArguments
import com.zenvatro.kschat.util.clickWithTrigger
import com.zenvatro.kschat.vm.BaseViewModel
import com.zenvatro.kschat.vm.FriendsViewModel
import kotlinx.android.synthetic.main.activity_depart.*
import kotlinx.android.synthetic.main.item_depart.view.*

//我的部门，就是一个列表，列表每一项点击，进入到对应部门成员列表中
class DepartsActivity : BaseLoadingActivity() {
    // Request code that onActivityResult uses to recognise results from DepartUsersActivity.
    val REQUEST_CHOOSE_BY_ORG = 1

    lateinit var recyclcerView: RecyclerView
    // Null when no "info" extra was passed, which makes onCreate load the user's own departments
    // instead of an employee's.
    val empInfo by lazy { intent.getSerializableExtra("info") as EmpInfo? }
    val chooseMode by lazy { intent.getBooleanExtra("DEPARTS_CHOOSE_MODE", false) }
    val disableSelectUsers by lazy {
        // Falls back to an empty string so it can always be forwarded as an extra.
        intent.getStringExtra("DEPARTS_CHOOSE_DISABLE_SELECTUSERS") ?: ""
    }
    val selectUsers by lazy {
        (intent.getSerializableExtra("DEPARTS_CHOOSE_SELECTUSERS") as ArrayList<FriendInfo>?)
            ?: ArrayList<FriendInfo>()
    } //已经选择的列表

    // The row binder runs with the row view as receiver, so id_nameView and id_countView resolve
    // to that row's views.
    val adapter by lazy {
        BaseRecyclerAdapter(
            R.layout.item_depart,
            ArrayList<DepartInfo>()
        ) { info: DepartInfo, _: Int ->
            id_nameView.text = info.deptName
            id_countView.text = info.count.toString()
            clickWithTrigger {
                val intent = Intent(this@DepartsActivity, DepartUsersActivity::class.java)
                fillIntentArguments(
                    intent, arrayOf(
                        "info" to info,
                        "DEPARTS_CHOOSE_MODE" to chooseMode,
                        "DEPARTS_CHOOSE_SELECTUSERS" to selectUsers,
                        "DEPARTS_CHOOSE_DISABLE_SELECTUSERS" to disableSelectUsers
                    )
                )
                this@DepartsActivity.startActivityForResult(intent, REQUEST_CHOOSE_BY_ORG)
            }
        }
    }
    val friendsViewModel by lazy { ViewModelProvider(this).get(FriendsViewModel::class.java) }
    override fun getLoadingViewModel(): BaseViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_depart)

        setLightBar()

        recyclcerView = findViewById(R.id.ad_recyclcerView)
        recyclcerView.layoutManager = LinearLayoutManager(this)
        recyclcerView.setHasFixedSize(true)

        ct_titleView.text = "我的部门"
        ad_tipView.visibility = View.GONE

        recyclcerView.adapter = adapter

        // Each emission replaces the whole list shown by the adapter.
        friendsViewModel.myDeparts.observe(this, {
            adapter.setData(it)
        })
        // When an employee was passed, its orgUid is required, and a null orgUid throws here.
        if (empInfo == null) friendsViewModel.getMyDeparts()
        else friendsViewModel.getDepartsByEmp(empInfo?.orgUid!!)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with another request code, or cancelled results, are ignored and this screen
        // stays open.
        if (requestCode == REQUEST_CHOOSE_BY_ORG && resultCode == Activity.RESULT_OK) {
            val info = data?.getSerializableExtra("DEPARTS_CHOOSE_SELECTUSERS")
            //将选择结果回传给调用方
            intent.putExtra("DEPARTS_CHOOSE_SELECTUSERS", info)
            // Returns the launch intent itself, so the caller gets back the extras it sent with
            // the selection replaced.
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

}
