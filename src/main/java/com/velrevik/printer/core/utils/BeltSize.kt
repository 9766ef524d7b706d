/*
 * Stores a belt's height, width and gap as three ints and writes them to an Android Parcel and
 * reads them back.
 */
package com.velrevik.printer.core.utils

import android.os.Parcel
import android.os.Parcelable

data class BeltSize(
    val beltHeight: Int,
    val beltWidth: Int,
    val beltGap: Int
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * The fields are written in the order height, width, gap, and createFromParcel reads them back
     * by position, so any change to one order must be made to the other.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(beltHeight)
        writeInt(beltWidth)
        writeInt(beltGap)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BeltSize> = object : Parcelable.Creator<BeltSize> {
            override fun createFromParcel(source: Parcel): BeltSize = BeltSize(
                source.readInt(),
                source.readInt(),
                source.readInt()
            )

            override fun newArray(size: Int): Array<BeltSize?> = arrayOfNulls(size)
        }
    }
}
