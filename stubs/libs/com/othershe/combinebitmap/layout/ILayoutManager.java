// Stand-in for the CombineBitmap library: how the tiles are laid out in the combined picture.
package com.othershe.combinebitmap.layout;

import android.graphics.Bitmap;

public interface ILayoutManager {

    /** The side of one tile, in px, for count tiles in a size x size picture with gap px between them. */
    int getSubSize(int size, int gap, int count);

    /** Draws the tiles (each subSize x subSize) into one size x size picture filled with gapColor. */
    Bitmap combineBitmap(int size, int subSize, int gap, int gapColor, Bitmap[] bitmaps);
}
