/*
 * Wraps one Retrofit suspend call so its outcome always comes back as a JKRestResult. The token
 * check runs first and posts on EventBus, then the status and body pick the result, and exceptions
 * other than cancellation turn into a -1 failure.
 */
package com.zenvatro.kschat

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import org.greenrobot.eventbus.EventBus
import retrofit2.Response

/** The code of a failed request that never got an answer from the server. */
private const val CODE_NO_RESPONSE = -1

/** The HTTP status and the result code the server gives for a missing or expired token. */
private const val CODE_TOKEN_EXPIRED = 401

/**
 * Runs one Retrofit call and always gives a JKRestResult, so callers only check
 * isRequestSuccess() (code 0) and read data or msg:
 * - an answer with a body: that body, whatever its code;
 * - an HTTP error status or an empty body: a failure with that status as code and a message;
 * - an exception (no network, timeout, bad JSON): a failure with code -1 and a message.
 * Cancelling the coroutine still cancels. A 401 (status or result code) also posts
 * TokenExpireEvent on EventBus. It runs on the caller's dispatcher; Retrofit's suspend calls do
 * their I/O off the main thread themselves.
 */
suspend fun <T> CoroutineScope.requestCommonService(block: suspend () -> Response<JKRestResult<T>>): JKRestResult<T> {
    return try {
        val response = block()
        val body = response.body()
        // Checked before the result is chosen, so a 401 status posts the event and then returns as
        // a failure, while a 200 whose body code is 401 posts and returns the body.
        if (response.code() == CODE_TOKEN_EXPIRED || body?.code == CODE_TOKEN_EXPIRED) {
            EventBus.getDefault().post(TokenExpireEvent())
        }
        when {
            !response.isSuccessful -> JKRestResult(code = response.code(), msg = "请求失败（${response.code()}）")
            body == null -> JKRestResult(code = CODE_NO_RESPONSE, msg = "服务器没有返回数据")
            else -> body
        }
    } catch (e: CancellationException) {
        // Rethrown before the general catch, which would otherwise turn a cancel into a -1 result.
        throw e
    } catch (e: Exception) {
        e.printStackTrace()
        JKRestResult(code = CODE_NO_RESPONSE, msg = "网络连接失败，请稍后重试")
    }
}
