package com.talnotec.app

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.res.Resources
import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import androidx.fragment.app.Fragment
import com.android.billingclient.api.Purchase
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.talnotec.app.main.mainActivity.BaseActivity
import com.talnotec.app.utility.Utils
import java.text.NumberFormat

/** Class name used as log and fragment tag; a companion object answers with its class's name. */
fun Any.getTAG(): String {
    val type = this::class.java
    return if (type.simpleName == "Companion" && type.enclosingClass != null) type.enclosingClass.simpleName else type.simpleName
}

@get:JvmName("tagOf")
val Any.TAG: String
    get() = getTAG()

val Fragment.baseActivity: BaseActivity?
    get() = activity as? BaseActivity

/** Whether the app is a debuggable build. */
@get:JvmName("isDebugBuild")
val isDebug: Boolean
    get() = (TalnoTecApp.getInstance().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

fun isDebug(): Boolean = isDebug

/** 12345 -> "12,345" in the user's locale. */
fun Int.getDelimiter(): String = NumberFormat.getIntegerInstance().format(this)

fun getDpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()

/** Play's ISO-8601 billing period of a free phase ("P1W", "P3D", "P1M", "P1Y") as text: "1 week". */
fun getFreeTrialPeriodText(billingPeriod: String): String? {
    val match = Regex("^P(\\d+)([DWMY])$").find(billingPeriod) ?: return null
    val count = match.groupValues[1].toInt()
    val unit = when (match.groupValues[2]) {
        "D" -> "day"
        "W" -> "week"
        "M" -> "month"
        else -> "year"
    }
    return "$count $unit${if (count == 1) "" else "s"}"
}

/** Play's product title "1000 Coins (App)" without the app name, its amount grouped: "1,000 Coins". */
fun String.localizedCoins(): CharSequence {
    val title = substringBefore(" (").trim()
    val amount = title.substringBefore(' ')
    return amount.toIntOrNull()?.let { it.getDelimiter() + title.removePrefix(amount) } ?: title
}

/** A purchase of one of the monthly or yearly subscription products. */
fun Purchase.isSubscription(context: Context): Boolean {
    val subscriptions = Utils.getArrayValue(R.array.monthly_products_identifiers, context) +
        Utils.getArrayValue(R.array.yearly_products_identifiers, context)
    return products.any { it in subscriptions }
}

/** The receipt sent to wallet/setInAppPayment: Play's purchase data and its signature. */
fun Purchase.getTalnoTecFormattedJson(): String {
    val receipt = JsonObject()
    receipt.add("purchaseData", JsonParser().parse(originalJson))
    receipt.addProperty("signature", signature)
    return receipt.toString()
}

/** Rounds only the top corners of [view]. */
fun modifyTopCorners(view: View, radius: Float) {
    view.outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(v: View, outline: Outline) {
            outline.setRoundRect(0, 0, v.width, (v.height + radius).toInt(), radius)
        }
    }
    view.clipToOutline = true
}
