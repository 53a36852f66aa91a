/*
 * Holds one tooltip page, made of two texts, an image path and an ordering number, and lets it
 * pass through a Bundle as a Parcelable. writeToParcel and CREATOR must keep the same field order,
 * three strings and then an int, or a restored screen reads the wrong values. The two preset
 * screens supply default values.
 */
package com.talnotec.app.dialogs.version

import android.os.Parcel
import android.os.Parcelable

data class ToolTipScreen(
    val title: String,
    val description: String,
    val image: String,
    val sortOrder: Int
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeString(image)
        parcel.writeInt(sortOrder)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        val FIRST_SCREEN = ToolTipScreen(
            title = "",
            description = "",
            image = "version1/01.jpg",
            sortOrder = 1
        )
        val SECOND_SCREEN = ToolTipScreen(
            title = "",
            description = "",
            image = "version1/02.jpg",
            sortOrder = 2
        )

        @JvmField
        val CREATOR = object : Parcelable.Creator<ToolTipScreen> {
            // Reads the fields back in the order writeToParcel wrote them. The non-null assertions
            // hold because every string field is non-null when it is written.
            override fun createFromParcel(parcel: Parcel): ToolTipScreen {
                return ToolTipScreen(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<ToolTipScreen?> {
                return arrayOfNulls(size)
            }
        }
    }
}
