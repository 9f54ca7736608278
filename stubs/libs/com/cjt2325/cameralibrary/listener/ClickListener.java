// Stand-in for the CJT camera library: the listener of the camera view's left (back) button.
package com.cjt2325.cameralibrary.listener;

public interface ClickListener {

    void onClick();
}
