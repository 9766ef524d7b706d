/*
 * Print layout parameters that can be passed between components as a Parcelable. The writes in
 * writeToParcel and the reads in the CREATOR companion must stay in the same field order.
 */
package com.velrevik.printer.coreapi

import android.os.Parcel
import android.os.Parcelable

data class PrintParams(
    val rotationAngle: Float,
    val beltHeight: Int,
    val beltWidth: Int,
    val beltGap: Int,
    val fixedConstHeight: Int = 3
): Parcelable {
    override fun describeContents() = 0

    /**
     * Parcel values are read back by position, so this write order must match the argument order
     * in createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(rotationAngle)
        parcel.writeInt(beltHeight)
        parcel.writeInt(beltWidth)
        parcel.writeInt(beltGap)
        parcel.writeInt(fixedConstHeight)
    }

    /**
     * Android's Parcelable support looks for a static field named CREATOR, which this named
     * companion provides.
     */
    companion object CREATOR : Parcelable.Creator<PrintParams> {
        override fun createFromParcel(parcel: Parcel) = PrintParams(
            parcel.readFloat(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt()
        )

        override fun newArray(size: Int) = arrayOfNulls<PrintParams>(size)
    }
}
