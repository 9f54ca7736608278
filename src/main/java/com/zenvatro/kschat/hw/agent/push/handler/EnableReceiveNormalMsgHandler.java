package com.zenvatro.kschat.hw.agent.push.handler;

import com.zenvatro.kschat.hw.agent.common.handler.ICallbackCode;

/**
 * 关闭/开启接收透传消息接口
 */
public interface EnableReceiveNormalMsgHandler extends ICallbackCode {
}
