// Stand-in for the CombineBitmap library: told which tile of a combined picture shown in an ImageView was tapped (no ImageView is used here, so it is only kept).
package com.othershe.combinebitmap.listener;

public interface OnSubItemClickListener {

    void onSubItemClick(int index);
}
