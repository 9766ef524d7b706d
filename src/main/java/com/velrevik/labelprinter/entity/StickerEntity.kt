/*
 * Holds every text, font size and flag needed to print one sticker, and carries it across Android
 * component or process boundaries as a Parcelable Payload. writeToParcel flattens the fields in a
 * fixed order, and CREATOR.createFromParcel reads them back in that same order through the primary
 * constructor, so the two lists must always change together. The optional Customizations block is
 * framed by an int presence flag and written by its own writeToParcel.
 */
package com.velrevik.labelprinter.entity

import android.os.Parcel
import android.os.Parcelable
import com.velrevik.printer.core.entity.Payload
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date

data class StickerEntity(
    val orderNumber: String,
    val orderNumberFontSize: Long,
    val orderType: String,
    val productNameFontSize: Long,
    val productName: String,
    val customizations: Customizations?,
    val productionDateAndWeight: String,
    val additionalInformationFontSize: Long,
    val additionalInformation: String,
    val feedback: String,
    val qualityControlHeader: String,
    val qrCodeSvgSize: Int,
    val qrCodeSvgPath: String,
    val qrCodeCaption: String,
    val productionDateLabel: String,
    val productionDateValue: String,
    val expirationDateLabel: String,
    val expirationDateValue: String,
    val weightLabel: String,
    val weightValue: String,
    val eacMark: Boolean,
    val accountingItemName: String = "SELL",
    val manufacturer: String = "garage CALL",
    val createdDateTime: String? = time,
    val defrostEndDateTime: String? = time,
    val expirationDateTime: String? = time
) : Payload {

    /**
     * Declared in the body rather than the constructor, so data-class equals, copy and toString
     * ignore it and it is never parceled; a sticker rebuilt from a parcel gets the hour and minute
     * of that rebuild.
     */
    val time: String = SimpleDateFormat("HH:mm").format(Date())

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // run makes parcel the receiver, so the bare write calls below all go to it.
        parcel.run {
            writeString(orderNumber)
            writeLong(orderNumberFontSize)
            writeString(orderType)
            writeLong(productNameFontSize)
            writeString(productName)
            // A presence flag goes first: 1 followed by the Customizations fields, or only 0 when
            // it is null; the reader checks for 0.
            customizations?.let { customizationsNotNull ->
                writeInt(1)
                // Writes into the same parcel, so the nested fields sit inline between productName
                // and productionDateAndWeight.
                customizationsNotNull.writeToParcel(parcel, flags)
            } ?: writeInt(0)
            writeString(productionDateAndWeight)
            writeLong(additionalInformationFontSize)
            writeString(additionalInformation)
            writeString(feedback)
            writeString(qualityControlHeader)
            writeInt(qrCodeSvgSize)
            writeString(qrCodeSvgPath)
            writeString(qrCodeCaption)
            writeString(productionDateLabel)
            writeString(productionDateValue)
            writeString(expirationDateLabel)
            writeString(expirationDateValue)
            writeString(weightLabel)
            writeString(weightValue)
            // The boolean is stored as an int; the reader treats any non-zero value as true.
            writeInt(if (eacMark) 1 else 0)
            writeString(accountingItemName)
            writeString(manufacturer)
            // These three may be null; writeString accepts null and the reader keeps it without a
            // null assertion.
            writeString(createdDateTime)
            writeString(defrostEndDateTime)
            writeString(expirationDateTime)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, the form Android looks up when unparceling.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<StickerEntity> {
            override fun createFromParcel(parcel: Parcel): StickerEntity {
                // Reads must mirror the write order exactly; each !! throws NullPointerException
                // if a null string arrives where a required field was expected.
                return StickerEntity(
                    parcel.readString()!!, // orderNumber
                    parcel.readLong(), // orderNumberFontSize
                    parcel.readString()!!, // orderType
                    parcel.readLong(), // productNameFontSize
                    parcel.readString()!!, // productName
                    if (parcel.readInt() == 0) null else Customizations.CREATOR.createFromParcel(
                        parcel
                    ),
                    parcel.readString()!!, // productionDateAndWeight
                    parcel.readLong(), // additionalInformationFontSize
                    parcel.readString()!!, // additionalInformation
                    parcel.readString()!!, // feedback
                    parcel.readString()!!, // qualityControlHeader
                    parcel.readInt(), // qrCodeSvgSize
                    parcel.readString()!!, // qrCodeSvgPath
                    parcel.readString()!!, // qrCodeCaption
                    parcel.readString()!!, // productionDateLabel
                    parcel.readString()!!, // productionDateValue
                    parcel.readString()!!, // expirationDateLabel
                    parcel.readString()!!, // expirationDateValue
                    parcel.readString()!!, // weightLabel
                    parcel.readString()!!, // weightValue
                    parcel.readInt() != 0, // eacMark
                    parcel.readString()!!, // accountingItemName
                    parcel.readString()!!, // manufacturer
                    parcel.readString(), // createdDateTime
                    parcel.readString(), // defrostEndDateTime
                    parcel.readString() // expirationDateTime
                )
            }

            // Lets the framework allocate arrays of stickers; every slot starts as null.
            override fun newArray(size: Int): Array<StickerEntity?> = arrayOfNulls(size)
        }
    }
}

/**
 * Evaluated on each read, so every default-built sticker carries the short date-time of its own
 * construction.
 */
val time: String get() = DateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT).format(Date())
