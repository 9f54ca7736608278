// Stand-in for the YImagePicker library: receives the picked images and videos.
package com.ypx.imagepicker.data;

import com.ypx.imagepicker.bean.ImageItem;

import java.util.ArrayList;

public interface OnImagePickCompleteListener {

    void onImagePickComplete(ArrayList<ImageItem> items);
}
