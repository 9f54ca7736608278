/*
 * Backs String properties with one shared preferences file through a lazily opened
 * SharedPreferences. All delegates share FILE_NAME, so two delegates with the same name see one
 * value.
 */
package com.zenvatro.kschat

import android.content.Context
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A String property kept in the app's preferences under name, default when it was never set:
 * `var loginInfo: String by SharedPref(context, "loginInfo", "")`. The preferences are opened on
 * the first read or write, so an Activity can create it as a field initialiser.
 */
class SharedPref(
    private val context: Context,
    private val name: String,
    private val default: String
) : ReadWriteProperty<Any?, String> {

    companion object {
        private const val FILE_NAME = "kschat_pref"
    }

    private val prefs: SharedPreferences by lazy {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
    }

    override fun getValue(thisRef: Any?, property: KProperty<*>): String =
        prefs.getString(name, default) ?: default

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: String) {
        // apply updates memory at once and disk in the background, so the next read already sees
        // the value.
        prefs.edit().putString(name, value).apply()
    }
}
