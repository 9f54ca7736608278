/*
 * Generic callback that delivers a result code together with a typed result value.
 */
package com.zenvatro.kschat.hw.agent.common.handler;

/**
 * 返回能力相关结果的接口
 */
public interface ICallbackResult<R> {
    void onResult(int resultCode, R result);
}
