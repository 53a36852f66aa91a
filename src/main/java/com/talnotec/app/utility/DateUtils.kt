package com.talnotec.app.utility

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Parts of a date (epoch milliseconds) for the account-deletion banners. */
object DateUtils {

    private fun format(pattern: String, millis: Long): String =
        SimpleDateFormat(pattern, Locale.getDefault()).format(Date(millis))

    /** Day of the month without a leading zero: "1" to "31". */
    @JvmStatic
    fun dayOfMonthDeletion(millis: Long): String = format("d", millis)

    /** Month name: "March". */
    @JvmStatic
    fun month(millis: Long): CharSequence = format("MMMM", millis)

    @JvmStatic
    fun year(millis: Long): CharSequence = format("yyyy", millis)
}
