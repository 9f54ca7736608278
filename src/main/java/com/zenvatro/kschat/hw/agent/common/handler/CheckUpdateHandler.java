package com.zenvatro.kschat.hw.agent.common.handler;

/**
 * 检测版本回调接口
 */
public interface CheckUpdateHandler extends ICallbackCode {
}
