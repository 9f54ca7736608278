// Stand-in for the Tencent X5 (TBS) SDK: no X5 core, so web pages use Android's WebView and files open in the system's viewer.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class QbSdk {

    /** The FileProvider authority the app declares for sharing its files: the package name + this suffix. */
    private static final String FILE_PROVIDER_SUFFIX = ".fileprovider";

    private static final Map<String, Object> settings = new HashMap<>();
    private static TbsListener tbsListener;
    private static boolean downloadWithoutWifi;

    public interface PreInitCallback {

        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5Core);
    }

    public static void initTbsSettings(Map<String, Object> map) {
        // Only stored, unlike the real SDK, which applies them to its X5 core.
        settings.putAll(map);
    }

    public static void setTbsListener(TbsListener listener) {
        tbsListener = listener;
    }

    /** There is no X5 core to load: reports the init as finished with the system WebView. */
    public static void initX5Environment(Context context, PreInitCallback callback) {
        // Both run at once on the caller's thread, unlike the real SDK, which calls them later
        // when its core load ends.
        callback.onCoreInitFinished();
        callback.onViewInitFinished(false);
    }

    public static void setDownloadWithoutWifi(boolean enable) {
        downloadWithoutWifi = enable;
    }

    /** Hands the file to the system's viewer for its type; throws when no app can open it. */
    public static int openFileReader(Context context, String filePath, HashMap<String, String> extraParams, ValueCallback<String> callback) {
        File file = new File(filePath);
        String name = file.getName();
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + FILE_PROVIDER_SUFFIX, file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType != null ? mimeType : "*/*");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
        return 0;
    }
}
