// Stand-in for the CombineBitmap library: told on the main thread when combining starts and gets the finished picture.
package com.othershe.combinebitmap.listener;

import android.graphics.Bitmap;

public interface OnProgressListener {

    void onStart();

    void onComplete(Bitmap bitmap);
}
