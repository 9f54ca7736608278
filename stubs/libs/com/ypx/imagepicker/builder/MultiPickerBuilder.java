// Stand-in for the YImagePicker library: the options of a pick; pick() opens the system's media picker.
package com.ypx.imagepicker.builder;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.ypx.imagepicker.bean.MimeType;
import com.ypx.imagepicker.data.OnImagePickCompleteListener;
import com.ypx.imagepicker.presenter.IPickerPresenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MultiPickerBuilder {

    private final IPickerPresenter presenter;
    private int maxCount = 9;
    private final List<MimeType> mimeTypes = new ArrayList<>();
    private final List<MimeType> filterMimeTypes = new ArrayList<>();
    private long maxVideoDuration = Long.MAX_VALUE;
    private long minVideoDuration;

    public MultiPickerBuilder(IPickerPresenter presenter) {
        this.presenter = presenter;
    }

    public MultiPickerBuilder setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public MultiPickerBuilder mimeTypes(MimeType... mimeTypes) {
        this.mimeTypes.clear();
        this.mimeTypes.addAll(Arrays.asList(mimeTypes));
        return this;
    }

    public MultiPickerBuilder filterMimeTypes(MimeType... mimeTypes) {
        this.filterMimeTypes.clear();
        this.filterMimeTypes.addAll(Arrays.asList(mimeTypes));
        return this;
    }

    /** In milliseconds: longer videos are left out of the result. */
    public MultiPickerBuilder setMaxVideoDuration(long duration) {
        this.maxVideoDuration = duration;
        return this;
    }

    /** In milliseconds: shorter videos are left out of the result. */
    public MultiPickerBuilder setMinVideoDuration(long duration) {
        this.minVideoDuration = duration;
        return this;
    }

    // The options below shape the library's own gallery screen; the system's picker has no such settings.

    public MultiPickerBuilder setColumnCount(int columnCount) {
        return this;
    }

    public MultiPickerBuilder showCameraOnlyInAllMediaSet(boolean show) {
        return this;
    }

    public MultiPickerBuilder showCamera(boolean show) {
        return this;
    }

    public MultiPickerBuilder setPreview(boolean preview) {
        return this;
    }

    public MultiPickerBuilder setPreviewVideo(boolean preview) {
        return this;
    }

    public MultiPickerBuilder setVideoSinglePick(boolean singlePick) {
        return this;
    }

    public MultiPickerBuilder setSinglePickImageOrVideoType(boolean singleType) {
        return this;
    }

    public MultiPickerBuilder setSinglePickWithAutoComplete(boolean autoComplete) {
        return this;
    }

    public MultiPickerBuilder setOriginal(boolean original) {
        return this;
    }

    public MultiPickerBuilder setDefaultOriginal(boolean original) {
        return this;
    }

    public MultiPickerBuilder setSelectMode(int selectMode) {
        return this;
    }

    public void pick(Activity activity, OnImagePickCompleteListener listener) {
        List<String> types = new ArrayList<>();
        for (MimeType type : mimeTypes) {
            if (!filterMimeTypes.contains(type)) {
                types.add(type.getMimeTypeName());
            }
        }
        if (types.isEmpty()) {
            types.add("image/*");
            types.add("video/*");
        }
        List<String> excluded = new ArrayList<>();
        for (MimeType type : filterMimeTypes) {
            excluded.add(type.getMimeTypeName());
        }
        // The cast means pick needs a FragmentActivity in this stub, and a plain Activity throws
        // ClassCastException here, while the library accepts any Activity.
        PickerFragment.start((FragmentActivity) activity, presenter, types, excluded, maxCount,
                minVideoDuration, maxVideoDuration, listener);
    }
}
