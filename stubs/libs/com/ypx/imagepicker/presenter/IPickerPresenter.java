// Stand-in for the YImagePicker library: what the app supplies to the picker (here only how to show the user a short message).
package com.ypx.imagepicker.presenter;

import android.content.Context;

public interface IPickerPresenter {

    /** Shows the user a short message from the picker, e.g. that too many items were picked. */
    void tip(Context context, String msg);
}
