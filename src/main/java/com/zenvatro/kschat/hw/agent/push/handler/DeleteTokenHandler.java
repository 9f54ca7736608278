package com.zenvatro.kschat.hw.agent.push.handler;

import com.zenvatro.kschat.hw.agent.common.handler.ICallbackCode;

/**
 * 删除token接口
 */
public interface DeleteTokenHandler extends ICallbackCode {
}
