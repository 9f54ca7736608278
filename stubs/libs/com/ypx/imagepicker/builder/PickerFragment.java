// Stand-in for the YImagePicker library: a headless Fragment that opens the system's media picker and copies the picked items into the app's cache as files.
package com.ypx.imagepicker.builder;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ypx.imagepicker.bean.ImageItem;
import com.ypx.imagepicker.data.OnImagePickCompleteListener;
import com.ypx.imagepicker.presenter.IPickerPresenter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class PickerFragment extends Fragment {

    private static final int REQUEST_CODE = 1501;

    private IPickerPresenter presenter;
    private List<String> mimeTypes;
    private List<String> excluded;
    private int maxCount;
    private long minVideoDuration;
    private long maxVideoDuration;
    private OnImagePickCompleteListener listener;

    static void start(FragmentActivity activity, IPickerPresenter presenter, List<String> mimeTypes, List<String> excluded,
                      int maxCount, long minVideoDuration, long maxVideoDuration, OnImagePickCompleteListener listener) {
        PickerFragment fragment = new PickerFragment();
        fragment.presenter = presenter;
        fragment.mimeTypes = mimeTypes;
        fragment.excluded = excluded;
        fragment.maxCount = maxCount;
        fragment.minVideoDuration = minVideoDuration;
        fragment.maxVideoDuration = maxVideoDuration;
        fragment.listener = listener;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (listener == null) {
            // Recreated by the system after the pick was lost.
            remove();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (mimeTypes.size() == 1) {
            intent.setType(mimeTypes.get(0));
        } else {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toArray(new String[0]));
        }
        if (maxCount > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        try {
            startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            presenter.tip(requireContext(), "没有可选择图片的应用");
            remove();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || listener == null) {
            return;
        }
        final Context context = requireContext().getApplicationContext();
        final IPickerPresenter presenter = this.presenter;
        final OnImagePickCompleteListener listener = this.listener;
        this.listener = null;
        remove();
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        final List<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        // The library's own grid stops the user once maxCount items are chosen, but the system's
        // picker sets no such limit, so any extra items are cut here after the pick and the user
        // gets a tip.
        if (uris.size() > maxCount) {
            presenter.tip(context, "最多只能选择" + maxCount + "个文件");
            uris.subList(maxCount, uris.size()).clear();
        }
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<ImageItem> items = new ArrayList<>();
                boolean skippedVideo = false;
                for (Uri uri : uris) {
                    ImageItem item = copy(context, uri);
                    if (item == null || excluded.contains(item.mimeType)) {
                        continue;
                    }
                    if (item.isVideo() && !durationAllowed(item.path)) {
                        skippedVideo = true;
                        continue;
                    }
                    items.add(item);
                }
                final boolean tipVideo = skippedVideo;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (tipVideo) {
                            presenter.tip(context, "视频时长需在" + minVideoDuration / 1000 + "秒到" + maxVideoDuration / 1000 + "秒之间");
                        }
                        if (!items.isEmpty()) {
                            listener.onImagePickComplete(items);
                        }
                    }
                });
            }
        }, "ImagePicker").start();
    }

    private boolean durationAllowed(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration == null) {
                return true;
            }
            long millis = Long.parseLong(duration);
            return millis >= minVideoDuration && millis <= maxVideoDuration;
        } catch (RuntimeException e) {
            return true;
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
            }
        }
    }

    /** Copies the picked content into the app's cache dir, since the app works with file paths. */
    private static ImageItem copy(Context context, Uri uri) {
        String name = uri.getLastPathSegment();
        String mimeType = context.getContentResolver().getType(uri);
        if (mimeType == null && name != null) {
            mimeType = URLConnection.guessContentTypeFromName(name);
        }
        String extension = mimeType != null ? MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType) : null;
        if (extension == null && name != null && name.lastIndexOf('.') >= 0) {
            extension = name.substring(name.lastIndexOf('.') + 1);
        }
        File dir = new File(context.getCacheDir(), "imagepicker");
        dir.mkdirs();
        File file = new File(dir, UUID.randomUUID() + (extension != null ? "." + extension : ""));
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException | RuntimeException e) {
            file.delete();
            return null;
        }
        return new ImageItem(file.getPath(), mimeType);
    }

    private void remove() {
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
