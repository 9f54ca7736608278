package com.zenvatro.kschat.hw.agent.push.handler;

import com.zenvatro.kschat.hw.agent.common.handler.ICallbackCode;

/**
 * 获取token接口
 */
public interface GetTokenHandler extends ICallbackCode {
}
