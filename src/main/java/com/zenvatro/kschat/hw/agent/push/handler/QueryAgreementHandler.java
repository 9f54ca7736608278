package com.zenvatro.kschat.hw.agent.push.handler;

import com.zenvatro.kschat.hw.agent.common.handler.ICallbackCode;

/**
 *  查询推送服务隐私声明状态接口
 */
public interface QueryAgreementHandler extends ICallbackCode {
}
