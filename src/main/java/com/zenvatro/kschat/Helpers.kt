/*
 * Gathers small extensions used across the app: logging, toasts, launching activities with extras,
 * resource lookups, state backgrounds, timestamp parsing, paired null checks and the base field
 * map for socket commands. Both launch helpers build an explicit Intent for the reified class,
 * fill it through fillIntentArguments, then call the Context or Activity member. baseTcpMap reads
 * MyApp.userInfo on each call, so it reflects whoever is signed in at that moment.
 */
package com.zenvatro.kschat

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.os.Parcelable
import android.util.Log
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.zenvatro.kschat.util.CommonUtil
import java.io.Serializable
import java.util.Date
import java.util.UUID

/** Logs msg at info level, tagged with the caller's class name. */
fun Any.JLogI(msg: String) {
    // The tag is the receiver's runtime class, so a subclass logs under its own name rather than
    // the declaring class.
    Log.i(javaClass.simpleName, msg)
}

/** Logs msg at info level under tag. */
fun Any.JLogI(tag: String, msg: String) {
    Log.i(tag, msg)
}

/** A short Toast. */
fun Context.toast(message: CharSequence) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

/**
 * Puts each pair into the intent's extras under its key, by the value's type. Lists go in as
 * ArrayList (copied when they are another kind of list), because the receivers read them back with
 * getSerializableExtra and cast to ArrayList.
 */
fun fillIntentArguments(intent: Intent, params: Array<out Pair<String, Any?>>) {
    // Pairs are applied in order, so a repeated key keeps its last value.
    for ((key, value) in params) {
        // Branch order matters: String before CharSequence, ArrayList before List, and specific
        // types before Serializable, since these values also match the later types; boxed Float or
        // Double fall through to Serializable.
        when (value) {
            // The cast picks one putExtra overload; a bare null would match several and not
            // compile.
            null -> intent.putExtra(key, null as Serializable?)
            is String -> intent.putExtra(key, value)
            is Int -> intent.putExtra(key, value)
            is Long -> intent.putExtra(key, value)
            is Boolean -> intent.putExtra(key, value)
            is CharSequence -> intent.putExtra(key, value)
            is Parcelable -> intent.putExtra(key, value)
            is ArrayList<*> -> intent.putExtra(key, value)
            is List<*> -> intent.putExtra(key, ArrayList(value))
            is Serializable -> intent.putExtra(key, value)
            else -> throw IllegalArgumentException("Intent extra $key has an unsupported type ${value.javaClass.name}")
        }
    }
}

/** Starts activity T with params as intent extras. */
inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) {
    // The inline reified T gives a real class literal at runtime; e.g. startActivity<T>("id" to 5,
    // "tags" to listOf("a")) puts an Int extra and an ArrayList extra.
    val intent = Intent(this, T::class.java)
    fillIntentArguments(intent, params)
    // With an Intent argument this resolves to the Context member, not back to this extension,
    // because members win.
    startActivity(intent)
}

/** Starts activity T for a result with params as intent extras. */
inline fun <reified T : Activity> Activity.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) {
    val intent = Intent(this, T::class.java)
    fillIntentArguments(intent, params)
    startActivityForResult(intent, requestCode)
}

/** The colour resource id as a colour value. */
fun Context.getResColor(id: Int): Int = ContextCompat.getColor(this, id)

/** The drawable resource id. */
fun Context.createDrawable(id: Int): Drawable = ContextCompat.getDrawable(this, id)!!

/**
 * Puts the drawable resId left of the text at its own size, paddingSize px away from the text.
 * The other compound drawables stay.
 */
fun TextView.leftDrawable(resId: Int, paddingSize: Int = 0) {
    val drawable = ContextCompat.getDrawable(context, resId)
    // setCompoundDrawables draws nothing without bounds, so they are set to the intrinsic size; a
    // null drawable skips this and clears the left slot.
    drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
    // compoundDrawables is left, top, right, bottom, so indices 1 to 3 keep the existing top,
    // right and bottom.
    val drawables = compoundDrawables
    setCompoundDrawables(drawable, drawables[1], drawables[2], drawables[3])
    compoundDrawablePadding = paddingSize
}

/** A background in normalColor that turns pressedColor while pressed, corners rounded by radius px. */
fun createColorPressDrawable(context: Context, normalColor: Int, pressedColor: Int, radius: Int = 0): StateListDrawable =
    createPressDrawable(
        context,
        CommonUtil.createGradientDrawable(pressedColor, radius),
        CommonUtil.createGradientDrawable(normalColor, radius)
    )

/**
 * A background in normalColor that turns pressedColor while pressed, each corner rounded on its
 * own; the corners come in the order of CommonUtil.createGradientDrawable: top-left, bottom-right,
 * top-right, bottom-left.
 */
fun createColorPressDrawable(
    context: Context, normalColor: Int, pressedColor: Int,
    leftTop: Float, rightBottom: Float, rightTop: Float, leftBottom: Float
): StateListDrawable =
    createPressDrawable(
        context,
        CommonUtil.createGradientDrawable(pressedColor, leftTop, rightBottom, rightTop, leftBottom),
        CommonUtil.createGradientDrawable(normalColor, leftTop, rightBottom, rightTop, leftBottom)
    )

/** Shows pressed while pressed or selected, normal otherwise. */
fun createPressDrawable(context: Context, pressed: Drawable, normal: Drawable): StateListDrawable {
    val drawable = StateListDrawable()
    drawable.addState(intArrayOf(android.R.attr.state_pressed), pressed)
    drawable.addState(intArrayOf(android.R.attr.state_selected), pressed)
    // StateListDrawable uses the first matching state set in the order added, so this empty
    // catch-all must come last; added first, it would hide pressed.
    drawable.addState(intArrayOf(), normal)
    return drawable
}

/** A CompoundButton image: checkedResId when checked, uncheckedResId otherwise. */
fun createCheckDrawable(context: Context, checkedResId: Int, uncheckedResId: Int): StateListDrawable {
    val drawable = StateListDrawable()
    drawable.addState(intArrayOf(android.R.attr.state_checked), ContextCompat.getDrawable(context, checkedResId))
    // The empty set comes after checked for the same first-match reason.
    drawable.addState(intArrayOf(), ContextCompat.getDrawable(context, uncheckedResId))
    return drawable
}

/** Epoch milliseconds as text to a Date; null when the text is not a number. */
fun String.convertDateFromTimeStamp(): Date? = toLongOrNull()?.let { Date(it) }

/** Calls block with both values and whether both are non-null. */
fun <A, B> bothNullOrNot(a: A?, b: B?, block: (A?, B?, Boolean) -> Unit) {
    // block always runs; e.g. (1, null) passes false.
    block(a, b, a != null && b != null)
}

/** Calls block only when both values are non-null. */
fun <A : Any, B : Any> bothAllNotNull(a: A?, b: B?, block: (A, B) -> Unit) {
    // The check smart-casts both values, so block gets non-null types; nothing runs when either is
    // null.
    if (a != null && b != null) {
        block(a, b)
    }
}

/**
 * A new map with the fields every TCP command from this user starts with: a new guid, the
 * sender's uid, login name (sendname) and display name (sendnc), and the time as
 * "yyyy-MM-dd HH:mm:ss". Callers add their own fields and may replace the guid.
 */
fun Context.baseTcpMap(): MutableMap<String, Any> = mutableMapOf(
    "guid" to randomUUid(),
    "sendUid" to (MyApp.userInfo?.uid ?: ""),
    "sendname" to (MyApp.userInfo?.loginName ?: ""),
    "sendnc" to (MyApp.userInfo?.name ?: ""),
    "rectime" to CommonUtil.getNowTime("yyyy-MM-dd HH:mm:ss")
)

/** A new random UUID string, used as message and command guid. */
fun Any.randomUUid(): String = UUID.randomUUID().toString()

