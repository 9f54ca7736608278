/*
 * Builds a modal notice dialog that shows a long fixed text in a scrolling view and keeps its
 * confirm button disabled and grey until the scroll view reports that it has reached the bottom.
 * All setup runs once in the init block. It inflates the layout, sizes and styles the window,
 * colours the two buttons, then wires the clicks and the bottom listener. The optional onClick
 * callback runs only from the confirm button, just before the dialog dismisses; the cancel button
 * dismisses without calling it.
 */
package com.zenvatro.kschat.ui.custom

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.widget.TextView
import com.zenvatro.kschat.R
import com.zenvatro.kschat.util.CommonUtil
import com.zenvatro.kschat.util.allHeight
import com.zenvatro.kschat.util.allWidth
import com.zenvatro.kschat.util.dip

class TipAgreeDialog(context: Context, onClick: (() -> Unit)?=null): Dialog(context) {

    /**
     * Fixed body text placed into dt_contentView. Its length is what makes the scroll view
     * scrollable, so the confirm button depends on the bottom event that scrolling produces.
     */
    val content = "学习一门技术或者看一篇文章最好的方式就是带着问题去学习，这样才能在过程中有茅塞顿开、灯火阑珊的感觉，记忆也会更深刻。\n" +
            "\n" +
            "五层网络协议的体系结构分别是什么？每一层都有哪些协议？\n" +
            "为何有MAC地址还要IP地址？\n" +
            "网络协议五层模型\n" +
            "对于网络的分层，有的分为七层，有的分为四层，而我认为五层模型是最容易理解的网络模型。\n" +
            "\n" +
            "\n" +
            "\n" +
            "作者：SampleWriter\n" +
            "链接：https://articles.example/p/sample\n" +
            "来源：简书\n" +
            "著作权归作者所有。商业转载请联系作者获得授权，非商业转载请注明出处。协议\n" +
            "大家都遵守的规则，就叫做\"协议\"（protocol）。\n" +
            "\n" +
            "互联网的每一层，都定义了很多协议。这些协议的总称，就叫做\"互联网协议\"（Internet Protocol Suite），它们是互联网的核心。\n" +
            "\n" +
            "实体层（Physical Layer）\n" +
            "我们从最下面一层开始分析，电脑要联网，第一件事要做什么？就是用电缆、光缆、双绞线等方式将电脑连接起来，这就是实体层。\n" +
            "\n" +
            "实体层就是就是把电脑连接起来的物理手段。它主要规定了网络的一些电气特性，作用是负责传送 0 和 1 的电信号。\n" +
            "\n" +
            "链接层（Link Layer）\n" +
            "\"链接层\"在\"实体层\"的上方，确定了 0 和 1 的分组方式。（多少个电信号算一组？每个信号位有何意义？）\n" +
            "\n" +
            "以太网协议\n" +
            "以太网规定，一组电信号构成一个数据包，叫做\"帧\"（Frame）。每一帧分成两个部分：标头（Head）和数据（Data）。\n" +
            "\n" +
            "\"标头\"包含数据包的一些说明项，比如发送者、接受者、数据类型等等；\"数据\"则是数据包的具体内容。\n" +
            "\n" +
            "\"标头\"的长度，固定为 18 字节。\"数据\"的长度，最短为 46 字节，最长为 1500 字节。因此，整个\"帧\"最短为 64 字节，最长为 1518 字节。如果数据很长，就必须分割成多个帧进行发送。\n" +
            "\n" +
            "MAC 地址\n" +
            "以太网规定，连入网络的所有设备，都必须具有\"网卡\"接口。数据包必须是从一块网卡，传送到另一块网卡。网卡的地址，就是数据包的发送地址和接收地址，这叫做 MAC 地址。\n" +
            "\n" +
            "每块网卡出厂的时候，都有一个全世界独一无二的 MAC 地址，长度是 48 个二进制位，通常用 12 个十六进制数表示。\n" +
            "\n" +
            "前 6 个十六进制数是厂商编号，后 6 个是该厂商的网卡流水号。有了 MAC 地址，就可以定位网卡和数据包的路径了。\n" +
            "\n" +
            "广播\n" +
            "以太网采用了一种很\"原始\"的方式，它不是把数据包准确送到接收方，而是向本网络内所有计算机发送，让每台计算机自己判断，是否为接收方。\n" +
            "\n" +
            "同一个子网络的计算机都会收到这个包。它们读取这个包的\"标头\"，找到接收方的 MAC 地址，然后与自身的 MAC 地址相比较，如果两者相同，就接受这个包，做进一步处理，否则就丢弃这个包。这种发送方式就叫做\"广播\"（broadcasting）。\n" +
            "\n" +
            "有了数据包的定义、网卡的 MAC 地址、广播的发送方式，\"链接层\"就可以在多台计算机之间传送数据了。\n" +
            "\n" +
            "网络层（Network Layer）\n" +
            "以太网协议，依靠 MAC 地址发送数据。这样做有一个重大的缺点。以太网采用广播方式发送数据包，如果两台计算机不在同一个子网络，广播是传不过去的。这种设计是合理的，否则互联网上每一台计算机都会收到所有包，那会引起灾难。\n" +
            "\n" +
            "因此，必须找到一种方法，能够区分哪些 MAC 地址属于同一个子网络，哪些不是。如果是同一个子网络，就采用广播方式发送，否则就采用\"路由\"方式发送。（\"路由\"的意思，就是指如何向不同的子网络分发数据包）\n" +
            "\n" +
            "作用\n" +
            "“网络层”的作用是引进一套新的地址，使得我们能够区分不同的计算机是否属于同一个子网络。这套地址就叫做\"网络地址\"，简称\"网址\"。\n" +
            "\n" +
            "\"网络层\"出现以后，每台计算机有了两种地址，一种是 MAC 地址，另一种是网络地址。网络地址帮助我们确定计算机所在的子网络，MAC 地址则将数据包送到该子网络中的目标网卡。因此，从逻辑上可以推断，必定是先处理网络地址，然后再处理 MAC 地址。\n" +
            "\n" +
            "作者：SampleWriter\n" +
            "链接：https://articles.example/p/sample\n" +
            "来源：简书\n" +
            "著作权归作者所有。商业转载请联系作者获得授权，非商业转载请注明出处。"
    init {
        // With a null root the layout's own root layout params are dropped, so the dialog size
        // comes only from the window attributes set below.
        val inflate = LayoutInflater.from(context).inflate(R.layout.dialog_tipsagree, null)
        setContentView(inflate)

        // This one radius value is reused for the content background and for both button
        // backgrounds, so the button corners line up with the card.
        val dp = context.dip(7)
        inflate.background = CommonUtil.createGradientDrawable(Color.WHITE, dp.toFloat())

        val window = this.window
        // Attributes are read, changed and written back because the changes only take effect on
        // assignment to window.attributes. A null window simply skips the sizing.
        val attrs = window?.attributes
        attrs?.width = context.allWidth(0.8f)
        attrs?.height = context.allHeight(0.6f)
        window?.attributes = attrs
        // An empty BitmapDrawable draws nothing, so the platform's default dialog frame no longer
        // hides the rounded white background set on the inflated view.
        window?.setBackgroundDrawable(BitmapDrawable())

        val scrollView = inflate.findViewById<PageScrollView>(R.id.dt_scrollView)
        val titleView = inflate.findViewById<TextView>(R.id.dt_titleView)
        val okView = inflate.findViewById<TextView>(R.id.dt_okView)
        val cancelView = inflate.findViewById<TextView>(R.id.dt_cancelView)
        val contentView = inflate.findViewById<TextView>(R.id.dt_contentView)

        // A disabled view does not deliver clicks, so onClick cannot fire until onBottom enables
        // the button.
        okView.isEnabled = false
        okView.setTextColor(Color.parseColor("#555555"))
        // The two buttons pass the radius in different slots of the four-value overload, so each
        // one rounds a different corner.
        okView.background = CommonUtil.createGradientDrawable(Color.parseColor("#aaaaaa"), 0f, dp.toFloat(), 0f, 0f)
        cancelView.background = CommonUtil.createGradientDrawable(Color.parseColor("#66c872"), 0f, 0f, 0f, dp.toFloat())

        contentView.text = content
        cancelView.setOnClickListener {
            dismiss()
        }
        // The callback runs before dismiss(). With a null onClick the button only closes the
        // dialog.
        okView.setOnClickListener {
            onClick?.invoke()
            dismiss()
        }

        // The OK button only becomes usable once the content has been scrolled to the bottom
        scrollView.setOnRefreshListener(object : PageScrollView.OnRefreshListener {
            // This sets absolute state and does not toggle it, so repeated bottom events leave the
            // button white, green-texted and enabled.
            override fun onBottom() {
                okView.background = CommonUtil.createGradientDrawable(Color.WHITE, 0f, dp.toFloat(), 0f, 0f)
                okView.setTextColor(Color.parseColor("#66c872"))
                okView.isEnabled = true
            }
        })

        // The title is fixed text and does not depend on the content string or the constructor
        // arguments.
        titleView.text = "房源预选功能使用须知"

    }
}
