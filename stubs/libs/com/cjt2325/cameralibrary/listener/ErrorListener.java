// Stand-in for the CJT camera library: told when the camera cannot be used.
package com.cjt2325.cameralibrary.listener;

public interface ErrorListener {

    void onError();

    void AudioPermissionError();
}
