package com.zenvatro.kschat.request

/**
 * description ：Rest接口获取帮助类
 */
interface RestHelper {
    /**
     * 通过Class获取api接口的API的实现类
     */
    val requestMain: RequestMain
        get() = RetrofitFactory.getInstance().getService(RequestMain::class.java)
}
