/*
 * Builds the About screen: a titled page with a list of tappable rows, a version label and a line
 * of two link spans. Rows are made by addItem, which inflates an item layout, fills it and appends
 * it to the container followed by a one-pixel divider, so row order follows call order. Each row
 * or link that navigates opens WebActivity with a url under BuildConfig.BasePageUrl and a title
 * passed through fillIntentArguments.
 */
package com.zenvatro.kschat.ui

import com.zenvatro.kschat.BuildConfig
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zenvatro.kschat.R
import com.zenvatro.kschat.fillIntentArguments
import com.zenvatro.kschat.createColorPressDrawable
import com.zenvatro.kschat.getResColor
import com.zenvatro.kschat.util.CommonUtil
import com.zenvatro.kschat.util.clickWithTrigger
import com.shrek.klib.colligate.span.setText
import com.shrek.klib.colligate.span.style

class AboutActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        setLightBar()

        findViewById<TextView>(R.id.ct_titleView).text = "关于昆政信"

        val container = findViewById<LinearLayout>(R.id.aa_container)
        addItem(container, null, "关于昆政信", null, true) {
            val intent = Intent(this, WebActivity::class.java)
            fillIntentArguments(intent, arrayOf("url" to BuildConfig.BasePageUrl + "/about/", "title" to "关于昆政信"))
            startActivity(intent)
        }
        addItem(container, null, "版本更新", null, true) {
            val intent = Intent(this, WebActivity::class.java)
            fillIntentArguments(intent, arrayOf("url" to BuildConfig.BasePageUrl + "/blog/", "title" to "更新日志"))
            startActivity(intent)
        }
        // This row passes no onClick, so its click handler runs but does nothing.
        addItem(container, null, "注销账户", null, true)

        val versionView = findViewById<TextView>(R.id.aa_versionView)
        // The name and version sit on two lines; a version name of 1.2.0 shows as "Version
        // 1.2.0-release" on the second line.
        versionView.text = "昆政信\nVersion " + CommonUtil.getAppVersionName(this) + "-release"

        val protocolView = findViewById<TextView>(R.id.aa_protocolView)
        protocolView.setText(
            style("隐私政策") {
                // The first block sets how the span is drawn: link blue, no underline, no shadow.
                // The second runs on tap and gets the view, cast here to TextView.
                click({
                        clearShadowLayer()
                        color = Color.parseColor("#317ED0")
                        isUnderlineText = false
                    },
                {
                    (it as TextView).highlightColor = Color.TRANSPARENT
                    val intent = Intent(this@AboutActivity, WebActivity::class.java)
                    fillIntentArguments(intent, arrayOf("url" to BuildConfig.BasePageUrl + "/private/", "title" to "隐私政策"))
                    this@AboutActivity.startActivity(intent)
                })
                // The foreground colour matches the paint colour above; the second link below sets
                // only the paint colour.
                foregroundColor(Color.parseColor("#317ED0"))
            } + "  " +
                    style("服务条款") {
                        click({
                                clearShadowLayer()
                                color = Color.parseColor("#317ED0")
                                isUnderlineText = false
                            },
                        {
                            (it as TextView).highlightColor = Color.TRANSPARENT
                            val intent = Intent(this@AboutActivity, WebActivity::class.java)
                            fillIntentArguments(intent, arrayOf("url" to BuildConfig.BasePageUrl + "/agreement/", "title" to "服务条款"))
                            this@AboutActivity.startActivity(intent)
                        })
                    } + "\n示例机构"
        )

        // A transparent highlight keeps a tapped span from showing a selection tint.
        protocolView.highlightColor = Color.TRANSPARENT
    }

    /**
     * resid, when given, becomes a left drawable on the name; desc may be null to leave the
     * description empty.
     */
    private fun addItem(
        parent: ViewGroup,
        resid: Int?,
        name: String,
        desc: String?,
        isArrow: Boolean,
        onClick: (() -> Unit)? = null) {
        // Inflating with no root means the parent applies its own default layout params to the
        // row.
        val child = View.inflate(parent.context, R.layout.item_personal, null)
        val nameView = child.findViewById<TextView>(R.id.ip_nameView)
        val arrowView = child.findViewById<ImageView>(R.id.ip_arrowView)
        val descView = child.findViewById<TextView>(R.id.ip_descView)
        nameView.text = name
        descView.text = desc
        // INVISIBLE rather than GONE keeps the arrow's space, so rows with and without arrows line
        // up.
        arrowView.visibility = if (isArrow) View.VISIBLE else View.INVISIBLE
        if (resid != null) {
            nameView.setCompoundDrawables(
                CommonUtil.getDrawable(parent.context!!, resid),
                null, null, null)
        }
        parent.addView(child)

        // Each row gets its own divider, added after it, so the container always ends with a
        // divider.
        val lineView = View(parent.context)
        lineView.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, 1
        )
        lineView.setBackgroundColor(Color.parseColor("#F2F2F6"))

        // The background shows white at rest and the split-line colour while pressed.
        child.background = createColorPressDrawable(parent.context,
            Color.WHITE, getResColor(R.color.gray_split_line))
        child.clickWithTrigger {
            onClick?.invoke()
        }
        parent.addView(lineView)
    }
}
