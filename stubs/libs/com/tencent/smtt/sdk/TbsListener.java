// Stand-in for the Tencent X5 (TBS) SDK: the listener for X5 core download/install progress (never fired: there is no core to fetch).
package com.tencent.smtt.sdk;

public interface TbsListener {

    void onDownloadFinish(int errorCode);

    void onInstallFinish(int errorCode);

    void onDownloadProgress(int percent);
}
