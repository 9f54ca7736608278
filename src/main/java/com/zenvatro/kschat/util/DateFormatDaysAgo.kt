package com.zenvatro.kschat.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The time label of a session row, counted in calendar days back from today.
 */
object DateFormatDaysAgo {

    /**
     * Today gives the time ("14:05"), yesterday "昨天", two to six days back "N天前", anything
     * older the date ("2023-05-01"). A null date gives "".
     */
    fun formatAgoNew(date: Date?): String {
        if (date == null) return ""
        val days = daysBetween(date, Date())
        return when {
            days <= 0 -> SimpleDateFormat("HH:mm", Locale.getDefault()).format(date)
            days == 1 -> "昨天"
            days < 7 -> "${days}天前"
            else -> SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date)
        }
    }

    private fun daysBetween(from: Date, to: Date): Int {
        val fromDay = startOfDay(from)
        val toDay = startOfDay(to)
        return ((toDay - fromDay) / (24 * 60 * 60 * 1000L)).toInt()
    }

    private fun startOfDay(date: Date): Long {
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis
    }
}
