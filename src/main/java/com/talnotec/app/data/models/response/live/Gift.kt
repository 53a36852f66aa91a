package com.talnotec.app.data.models.response.live

import android.os.Parcel
import android.os.Parcelable

/** A live-stream gift: its index on the server (giftIdx), name, price in coins and Lottie animation asset. */
class Gift(val index: Int, val name: String, val price: Int, val animationResource: String) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(index)
        dest.writeString(name)
        dest.writeInt(price)
        dest.writeString(animationResource)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Gift> {
            override fun createFromParcel(source: Parcel) =
                Gift(source.readInt(), source.readString() ?: "", source.readInt(), source.readString() ?: "")

            override fun newArray(size: Int): Array<Gift?> = arrayOfNulls(size)
        }
    }
}
