// Stand-in for the YImagePicker library: the media types a pick can ask for or leave out.
package com.ypx.imagepicker.bean;

public enum MimeType {
    JPEG("image/jpeg"),
    GIF("image/gif"),
    MP4("video/mp4");

    private final String mimeTypeName;

    MimeType(String mimeTypeName) {
        this.mimeTypeName = mimeTypeName;
    }

    public String getMimeTypeName() {
        return mimeTypeName;
    }
}
