// Stand-in for the CombineBitmap library: WeChat's group-avatar layout, 1 to 9 tiles in rows of up to 3, the short row on top, centred.
package com.othershe.combinebitmap.layout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class WechatLayoutManager implements ILayoutManager {

    @Override
    public int getSubSize(int size, int gap, int count) {
        int columns = columns(count);
        return (size - (columns + 1) * gap) / columns;
    }

    @Override
    public Bitmap combineBitmap(int size, int subSize, int gap, int gapColor, Bitmap[] bitmaps) {
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(gapColor);
        int count = bitmaps.length;
        int columns = columns(count);
        int rows = (count + columns - 1) / columns;
        int firstRow = count % columns == 0 ? columns : count % columns;
        int top = (size - rows * subSize - (rows - 1) * gap) / 2;
        int index = 0;
        for (int row = 0; row < rows; row++) {
            int inRow = row == 0 ? firstRow : columns;
            int left = (size - inRow * subSize - (inRow - 1) * gap) / 2;
            int y = top + row * (subSize + gap);
            for (int i = 0; i < inRow; i++) {
                int x = left + i * (subSize + gap);
                Bitmap bitmap = bitmaps[index++];
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, null, new Rect(x, y, x + subSize, y + subSize), null);
                }
            }
        }
        return result;
    }

    private static int columns(int count) {
        if (count <= 1) {
            return 1;
        }
        return count <= 4 ? 2 : 3;
    }
}
