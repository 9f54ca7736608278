// Stand-in for the Huawei HMS agent (the HMSAgent source kit that wraps HMS push 2.x): init and Push.getToken over the HuaweiPush stand-in.
package com.zenvatro.kschat.hw.agent;

import android.app.Application;

import com.huawei.hms.support.api.push.HuaweiPush;
import com.zenvatro.kschat.hw.agent.push.handler.GetTokenHandler;

/**
 * HMS Agent 入口：先在 Application.onCreate 里 init，之后才可以申请推送 token。
 */
public final class HMSAgent {

    /** 操作成功 */
    private static final int RESULT_SUCCESS = 0;
    /** 没有调用 init 就使用了 agent */
    private static final int RESULT_NOT_INIT = -1000;

    /**
     * Static and null until init, so every later getToken call, from any class, uses the one
     * application stored there.
     */
    private static Application application;

    /**
     * The private constructors leave only the static members usable.
     */
    private HMSAgent() {
    }

    /**
     * Keeps the application for later requests. Call it once from Application.onCreate.
     */
    public static void init(Application app) {
        application = app;
    }

    /**
     * 推送相关接口
     */
    public static final class Push {

        private Push() {
        }

        /**
         * Asks for the push token. The handler only learns whether the request was made; the token
         * itself arrives later in the app's PushReceiver.onToken.
         */
        public static void getToken(GetTokenHandler handler) {
            // Without init the handler gets -1000 and no token request goes out.
            if (application == null) {
                handler.onResult(RESULT_NOT_INIT);
                return;
            }
            HuaweiPush.getToken(application);
            // 0 is reported right after the request call returns, on the calling thread, whatever
            // later becomes of the token.
            handler.onResult(RESULT_SUCCESS);
        }
    }
}
