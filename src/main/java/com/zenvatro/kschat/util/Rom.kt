/*
 * Identifies the vendor system from a system property read by reflection, or failing that from
 * Build.MANUFACTURER. getPhoneFactory checks EMUI before MIUI, so a device that matches both
 * reports the first.
 */
package com.zenvatro.kschat.util

import android.os.Build

/**
 * Tells which vendor system the phone runs, to pick the push service.
 */
object Rom {

    /**
     * The manufacturer check ignores case.
     */
    fun isEmui(): Boolean =
        !getProp("ro.build.version.emui").isNullOrEmpty() || Build.MANUFACTURER.equals("HUAWEI", true)

    fun isMiui(): Boolean =
        !getProp("ro.miui.ui.version.name").isNullOrEmpty() || Build.MANUFACTURER.equals("Xiaomi", true)

    /**
     * "HUAWEI" on EMUI, "XIAOMI" on MIUI, otherwise the maker as the phone reports it.
     */
    fun getPhoneFactory(): String = when {
        isEmui() -> "HUAWEI"
        isMiui() -> "XIAOMI"
        else -> Build.MANUFACTURER
    }

    /**
     * A system property through the hidden android.os.SystemProperties, or null when it is not set
     * or cannot be read.
     */
    private fun getProp(name: String): String? = try {
        // invoke receives null as its target because SystemProperties.get is static. Any failure,
        // including a missing class, yields null.
        Class.forName("android.os.SystemProperties")
            .getMethod("get", String::class.java)
            .invoke(null, name) as String?
    } catch (e: Exception) {
        null
    }
}
