/*
 * Inflates, under the app theme, every layout resource whose name has one of the app's prefixes.
 * Each failure is collected so that one run reports them all.
 */
package com.zenvatro.kschat

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LayoutsTest {
    @Test
    fun everyLayoutInflatesWithTheAppTheme() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val failures = mutableListOf<String>()
        val layouts = R.layout::class.java.fields.filter { it.name.startsWith("activity_") || it.name.startsWith("chat_") || it.name.startsWith("dialog_") || it.name.startsWith("fragment_") || it.name.startsWith("item_") || it.name.startsWith("pop_") || it.name.startsWith("layout_") }
        // A floor on the count, so a change to the prefixes or resources that silently skips
        // layouts fails here.
        assertTrue(layouts.size >= 93)
        for (layout in layouts) {
            try {
                // A throwaway parent with attachToRoot false lets layout params be generated
                // without adding the view anywhere.
                LayoutInflater.from(context).inflate(layout.getInt(null), FrameLayout(context), false)
            } catch (e: Exception) {
                failures += "${layout.name}: $e"
            }
        }
        assertEquals(emptyList<String>(), failures)
    }
}
