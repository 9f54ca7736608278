package com.zenvatro.kschat.hw.agent.push.handler;

import com.zenvatro.kschat.hw.agent.common.handler.ICallbackCode;

/**
 * 查询用户是否打开了通知接口
 */
public interface GetPushStateHandler extends ICallbackCode {
}
