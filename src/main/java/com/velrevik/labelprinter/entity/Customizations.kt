/*
 * The Parcelable code writes ingredients, then sauces, and CREATOR reads them back in the same
 * order to rebuild the object.
 */
package com.velrevik.labelprinter.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * Parcelable entity that describes how a pizza was customised:
 * its ingredients and sauces.
 */
class Customizations(val ingredients: String, val sauces: String) : Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(ingredients)
        out.writeString(sauces)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Customizations> = object : Parcelable.Creator<Customizations> {
            override fun createFromParcel(parcel: Parcel): Customizations {
                // Reads must follow the write order; a null string read here throws
                // NullPointerException from !!.
                return Customizations(parcel.readString()!!, parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<Customizations?> {
                return arrayOfNulls(size)
            }
        }
    }
}
