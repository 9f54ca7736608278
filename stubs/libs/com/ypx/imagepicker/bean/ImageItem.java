// Stand-in for the YImagePicker library: one picked image or video, as a file path.
package com.ypx.imagepicker.bean;

public class ImageItem {

    public String path;
    public String mimeType;

    public ImageItem(String path, String mimeType) {
        this.path = path;
        this.mimeType = mimeType;
    }

    public boolean isVideo() {
        return mimeType != null && mimeType.startsWith("video/");
    }
}
