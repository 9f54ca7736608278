// Stand-in for the droidninja FilePicker library: opens the system's document picker; the caller gets the picked Uris under "SELECTED_DOCS".
package droidninja.filepicker;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public class FilePickerBuilder {

    private int maxCount = 9;

    public static FilePickerBuilder getInstance() {
        return new FilePickerBuilder();
    }

    public FilePickerBuilder setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    /** Files to show as already chosen; the system's picker cannot preselect, so they are not used. */
    public FilePickerBuilder setSelectedFiles(ArrayList<String> selectedFiles) {
        return this;
    }

    /** The result reaches activity.onActivityResult(requestCode) as RESULT_OK with the Uris under "SELECTED_DOCS". */
    public void pickFile(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, FilePickerActivity.class);
        intent.putExtra(FilePickerActivity.EXTRA_MAX_COUNT, maxCount);
        activity.startActivityForResult(intent, requestCode);
    }
}
