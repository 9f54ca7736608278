/*
 * A full-screen search dialog whose text field drives a single tappable search row. Each edit
 * mirrors the typed text into that row and toggles the clear button and the row. Tapping the row
 * passes the trimmed text to onKeyQuery. setEmptyUser switches to the empty-result tip until the
 * next edit, and clearInput empties the field through the same watcher.
 */
package com.zenvatro.kschat.ui.custom

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.zenvatro.kschat.R
import com.zenvatro.kschat.createColorPressDrawable
import com.zenvatro.kschat.util.CommonUtil
import com.zenvatro.kschat.util.clickWithTrigger
import com.zenvatro.kschat.util.dip

class SearchFriendDialog(context: Context, onKeyQuery: ((key: String) -> Unit)? = null) :
    Dialog(context) {

    init {
        setContentView(R.layout.dialog_search_friend)

        // Setting the window background to an empty drawable removes the default dialog
        // background.
        window?.setBackgroundDrawable(BitmapDrawable())
        window?.attributes?.width = ViewGroup.LayoutParams.MATCH_PARENT
        window?.attributes?.height = ViewGroup.LayoutParams.MATCH_PARENT

        findViewById<TextView>(R.id.dsf_cancelView).clickWithTrigger {
            this.dismiss()
        }

        findViewById<RelativeLayout>(R.id.dsf_inputLayout).background = CommonUtil.createGradientDrawable(Color.parseColor("#10191F25"), context.dip(6))

        val inputEdt = findViewById<EditText>(R.id.dsf_inputEdit)
        inputEdt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Every edit resets these three views, which undoes any earlier setEmptyUser call.
                findViewById<TextView>(R.id.dsf_tipView).visibility = View.VISIBLE
                findViewById<TextView>(R.id.dsf_mainKeyView).visibility = View.VISIBLE
                findViewById<TextView>(R.id.dsf_emptyTipView).visibility = View.GONE

                if (s.toString().isEmpty()) {
                    // INVISIBLE keeps the clear button's space so the field does not shift. GONE
                    // removes the search row from the layout entirely.
                    findViewById<ImageView>(R.id.dsf_clearView).visibility = View.INVISIBLE
                    findViewById<LinearLayout>(R.id.dsf_mainKeySearchLayout).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.dsf_clearView).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.dsf_mainKeySearchLayout).visibility = View.VISIBLE
                }
                // This shows the raw, untrimmed text, so an entry of " ab " appears with its
                // spaces.
                findViewById<TextView>(R.id.dsf_mainKeyView).text = s.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        findViewById<ImageView>(R.id.dsf_clearView).clickWithTrigger {
            // Setting empty text fires the watcher, which hides this button and the search row
            // again.
            findViewById<EditText>(R.id.dsf_inputEdit).setText("")
        }

        findViewById<LinearLayout>(R.id.dsf_mainKeySearchLayout).background = createColorPressDrawable(context, Color.WHITE, Color.parseColor("#eeeeee"))
        findViewById<LinearLayout>(R.id.dsf_mainKeySearchLayout).clickWithTrigger {
            val input = findViewById<EditText>(R.id.dsf_inputEdit).text.toString()
            // Whitespace-only input sends nothing. An entry of "  abc " is sent as "abc".
            if (input.trim().isNotEmpty()) {
                onKeyQuery?.invoke(input.trim())
            }
        }
    }

    fun setEmptyUser() {
        // This state lasts only until the text changes, because afterTextChanged makes these views
        // visible again.
        findViewById<TextView>(R.id.dsf_tipView).visibility = View.GONE
        findViewById<TextView>(R.id.dsf_mainKeyView).visibility = View.GONE
        findViewById<TextView>(R.id.dsf_emptyTipView).visibility = View.VISIBLE
    }

    fun clearInput() {
        // Like the clear button, this goes through the text watcher and resets the views to the
        // empty-input state.
        findViewById<EditText>(R.id.dsf_inputEdit).setText("")
    }

}
