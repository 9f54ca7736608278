// Stand-in for the rockerhieu emojicon library: a TextView for text with emoji (Android draws emoji itself).
package io.github.rockerhieu.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiconTextView extends TextView {

    public EmojiconTextView(Context context) {
        super(context);
    }

    /**
     * The library reads its emoji size attributes from attrs and draws emoji from its own images;
     * here attrs go straight to TextView, which ignores those attributes and draws emoji with the
     * system font.
     */
    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
