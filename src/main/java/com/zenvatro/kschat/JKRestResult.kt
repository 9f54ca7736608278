/*
 * Serializable response wrapper holding a code, count, payload and message; success means code
 * equals 0.
 */
package com.zenvatro.kschat

import java.io.Serializable

/**
 *
 * Description : kschat
 */
open class JKRestResult<T>(
    val code: Int? = 200,
    val count: Int? = 0,
    var data: T? = null,
    val msg: String? = "") :Serializable{
    //判断请求是否成功
    fun isRequestSuccess(): Boolean {
        return  0 == code
    }
}
