/*
 * Shows one text field filled from the launching intent's extras, with the title and hint taken
 * from extras or from defaults. On confirm, it writes the edited text back into that same intent
 * under the result key and returns it with RESULT_OK.
 */
package com.zenvatro.kschat.ui

import android.app.Activity
import android.os.Bundle

import com.zenvatro.kschat.R
import com.zenvatro.kschat.util.clickWithTrigger
import com.zenvatro.kschat.vm.BaseViewModel
import kotlinx.android.synthetic.main.activity_modify_edit.*

/**
 * @desc 修改编辑 Activity
 */
class ModifyEditActivity : BaseLoadingActivity() {

    // Null when the caller passed no value; setText(null) then leaves the field empty.
    val initValue : String? by lazy {
        intent.getStringExtra(MODIFY_RESULT)
    }

    val initHint : String by lazy {
        intent.getStringExtra(MODIFY_HINT) ?: "请填写内容"
    }

    val initTitle : String by lazy {
        intent.getStringExtra(MODIFY_TITLE) ?: "修改"
    }

    // No view model backs this screen, so the base class gets nothing to track loading for.
    override fun getLoadingViewModel(): BaseViewModel? = null

    companion object{
        const val MODIFY_TITLE = "title"
        const val MODIFY_HINT = "hint"
        const val MODIFY_RESULT = "result"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_edit)
        setLightBar()
        ct_okView.text = "确定"
        ct_okView.clickWithTrigger{
            val result = ame_editView.text.toString()
            // Reuses the launching intent, so the title and hint extras are returned too, and the
            // old result value is overwritten.
            intent.putExtra(MODIFY_RESULT,result)
            setResult(Activity.RESULT_OK,intent)
            finish()
        }
        ame_editView.setText(initValue)
        ct_titleView.text = initTitle
        ame_editView.hint = initHint
    }
}
