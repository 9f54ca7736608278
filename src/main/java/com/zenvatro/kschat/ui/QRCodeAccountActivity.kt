/*
 * Shows a QR card either for the signed-in user or for a group, depending on whether a
 * GroupInfoDetail arrived under the "info" extra. With no extra, the header, name, subtitle and QR
 * payload come from MyApp.userInfo. With an extra, they come from the group's picture, name,
 * notice and uid, and a join tip is also set. The QR payload is built by
 * QRCodeFactory.createGroupOrFriendQrData, with true for a group and false for the user. It is
 * then drawn into a square bitmap sized from allWidth(0.68f).
 */
package com.zenvatro.kschat.ui

import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.zenvatro.kschat.GroupInfoDetail
import com.zenvatro.kschat.MyApp
import com.zenvatro.kschat.QRCodeFactory
import com.zenvatro.kschat.R
import com.zenvatro.kschat.loadUrlForRoundHeader
import com.zenvatro.kschat.util.CommonUtil
import com.zenvatro.kschat.util.allWidth
import com.zenvatro.kschat.util.dip
import com.zenvatro.kschat.util.QRCodeUtil

class QRCodeAccountActivity : BaseActivity() {
    /**
     * The cast is nullable, so starting the activity without the extra is a valid case and not a
     * crash; lazy reads the intent once, on its first use in onCreate.
     */
    val groupInfoDetail by lazy {
        intent.getSerializableExtra("info") as GroupInfoDetail?
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qrcode_account)
        setLightBar()

        if (groupInfoDetail == null) {
            findViewById<TextView>(R.id.ct_titleView).text = "我的二维码"

            // A missing picture URL or uid is passed as an empty string instead of null, both here
            // and in the group branch.
            findViewById<ImageView>(R.id.aqa_headView).loadUrlForRoundHeader(
                MyApp.userInfo?.pic ?: ""
            )
            findViewById<TextView>(R.id.aqa_nameView).text = MyApp.userInfo?.name
            findViewById<TextView>(R.id.aqa_descView).text = MyApp.userInfo?.deptName
            // Width and height use the same allWidth(0.68f) value, so the generated QR bitmap is
            // always square.
            findViewById<ImageView>(R.id.aqa_qrCodeView).setImageBitmap(
                QRCodeUtil.generateBitmap(
                    QRCodeFactory.createGroupOrFriendQrData(
                        false,
                        MyApp.userInfo?.uid ?: ""
                    ),
                    allWidth(0.68f),
                    allWidth(0.68f)
                )
            )
        } else {
            findViewById<TextView>(R.id.ct_titleView).text = "群二维码"

            findViewById<ImageView>(R.id.aqa_headView).loadUrlForRoundHeader(
                groupInfoDetail?.pic ?: ""
            )
            findViewById<TextView>(R.id.aqa_nameView).text = groupInfoDetail?.name
            findViewById<TextView>(R.id.aqa_descView).text = groupInfoDetail?.notice
            findViewById<ImageView>(R.id.aqa_qrCodeView).setImageBitmap(
                QRCodeUtil.generateBitmap(
                    QRCodeFactory.createGroupOrFriendQrData(
                        true,
                        groupInfoDetail?.uid ?: ""
                    ),
                    allWidth(0.68f),
                    allWidth(0.68f)
                )
            )
            // Only the group branch sets this tip, so the personal card keeps whatever text the
            // layout declares.
            findViewById<TextView>(R.id.aqa_tipView).text = "扫一扫进群"
        }
        // This runs after either branch, giving the QR container a white background with dip(6)
        // corner radius in both modes.
        findViewById<RelativeLayout>(R.id.aqa_qrCodeLayout).background =
            CommonUtil.createGradientDrawable(Color.WHITE, dip(6))
    }
}
