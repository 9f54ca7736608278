/*
 * Builds the app center screen: a banner pager holding one local image, and a paged grid of app
 * entries loaded through AppCenterViewModel. onViewCreated sizes the banner, attaches both pagers
 * and observes appInfos. onViewDisplay asks the view model to load. Each list it emits goes to
 * createAppInfoAdapter, which splits the entries into four-column pages of up to eight cells and
 * passes them to appInfoAdapter.
 */
package com.zenvatro.kschat.ui.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager

import com.zenvatro.kschat.AppInfo
import com.zenvatro.kschat.MyApp
import com.zenvatro.kschat.R
import com.zenvatro.kschat.adapter.ViewsViewPagerAdapter
import com.zenvatro.kschat.fillIntentArguments
import com.zenvatro.kschat.loadUrl
import com.zenvatro.kschat.ui.WebActivity
import com.zenvatro.kschat.util.allWidth
import com.zenvatro.kschat.util.clickWithTrigger
import com.zenvatro.kschat.util.dip
import com.zenvatro.kschat.vm.AppCenterViewModel
import com.zenvatro.kschat.vm.BaseViewModel

/**
 * @Description: 应用中心
 */
class AppCenterFragment : BaseTabFragment() {

    /**
     * Scoped to this fragment by ViewModelProvider(this) and created on first access, so every
     * call reuses the same instance.
     */
    private val appCenterViewModel: AppCenterViewModel by lazy {
        ViewModelProvider(this).get(AppCenterViewModel::class.java)
    }

    /**
     * 应用数据的Adapter
     */
    val appInfoAdapter: ViewsViewPagerAdapter by lazy {
        // Starts with no pages, so the app pager shows nothing until createAppInfoAdapter passes
        // pages to setData.
        ViewsViewPagerAdapter(ArrayList())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_appcenter, null)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //应用数据布局， 菜单服务初始化
        val appViewPager = requireView().findViewById<ViewPager>(R.id.fa_appViewPager)
        appViewPager.adapter = appInfoAdapter

        //设置一个高度为2.2 宽度的banner布局
        requireView().findViewById<RelativeLayout>(R.id.fa_bannerLayout).apply {
            // The height is the allWidth(1f) value minus 30 dip, divided by 2.2; for example, 1080
            // px and 90 px give 990 / 2.2 = 450 px.
            layoutParams.height = ((context.allWidth(1f) - context.dip(30)) / 2.2).toInt()
        }

        //设置Banner数据。
        val bannerIv = ImageView(context)
        bannerIv.setImageResource(R.mipmap.test_banner)
        val bannerViewpager = requireView().findViewById<ViewPager>(R.id.fa_bannerViewPager)
        bannerViewpager.adapter = ViewsViewPagerAdapter(mutableListOf(bannerIv))

        //订阅请求应用列表。
        appCenterViewModel.appInfos.observe(viewLifecycleOwner, Observer {
            //处理应用详情布局
            createAppInfoAdapter(it)
        })

    }

    private fun createAppInfoAdapter(appInfos: List<AppInfo>) {
        val gridLayouts = mutableListOf<View>()
        var gridLayout = GridLayout(context).apply { columnCount = 4 }
        appInfos.forEachIndexed { index, appInfo ->
            if (gridLayout.childCount == 8) {
                gridLayouts.add(gridLayout)
                gridLayout = GridLayout(context).apply { columnCount = 4 }
            }
            val layout = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                // The two flags share no bits, so xor combines them the same way or would.
                gravity = Gravity.CENTER_HORIZONTAL xor Gravity.CENTER_VERTICAL
                gridLayout.addView(this)
            }
            layout.layoutParams =
                GridLayout.LayoutParams().apply {

                    width = context!!.allWidth(0.25f)

                    //非第四排设置布局间距
                    if ((index / 4 + 1) < 4)
                        // The index runs over the whole list, so only indices 0 to 11 get this
                        // margin: index 11 gives 11/4+1 = 3, and index 12 gives 4.
                        bottomMargin = context!!.dip(10)
                }

            val icon = ImageView(context)
            icon.loadUrl(appInfo.icon ?: "")
            // The icon is a square half the cell width, for example 135 px in a 270 px cell.
            icon.layoutParams =
                LinearLayout.LayoutParams(
                    (layout.layoutParams.width * 0.5).toInt(),
                    (layout.layoutParams.width * 0.5).toInt()
                )


            val nameTv = TextView(context)
            nameTv.text = appInfo.name
            nameTv.textSize = 14f
            nameTv.setLines(1)
            nameTv.setTextColor(Color.BLACK)
            nameTv.setPadding(
                requireContext().dip(5), 0, requireContext().dip(5), 0
            )
            nameTv.gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
            nameTv.layoutParams =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    topMargin = requireContext().dip(10)
                }
            layout.addView(icon)
            layout.addView(nameTv)
            //打开特定页面
            appInfo.url?.run {
                // Entries with a null url get no click handler. The token is joined with & when
                // the url already contains ?, and with ? otherwise.
                val url = if (contains("?")) "$this&token=${MyApp.token?.token}" else "$this?token=${MyApp.token?.token}"
                layout.clickWithTrigger {
                    val intent = Intent(context, WebActivity::class.java)
                    fillIntentArguments(intent, arrayOf<Pair<String, Any?>>("url" to url, "title" to (appInfo.name ?: "")))
                    startActivity(intent)
                }
            }
        }
        // Adds the last, partly filled page. An empty list adds no page at all, so setData
        // receives an empty list.
        if (gridLayout.childCount > 0) {
            gridLayouts.add(gridLayout)
        }

        //添加布局
        appInfoAdapter.setData(gridLayouts)
    }


    override fun onViewDisplay() {
        // Only requests the load; the result reaches the screen through the appInfos observer set
        // in onViewCreated, which rebuilds every page.
        appCenterViewModel.getAppInfos()
    }

    /**
     * Returns null, so this fragment names no view model for loading state.
     */
    override fun getLoadingViewModel(): BaseViewModel?
        = null

}
