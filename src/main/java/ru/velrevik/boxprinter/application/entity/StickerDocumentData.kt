/*
 * Holds the text and font sizes for one box sticker as Barber document data, so a sticker template
 * can fill its fields from these values.
 */
package ru.velrevik.boxprinter.application.entity

import app.cash.barber.models.DocumentData

data class StickerDocumentData(

    val orderNumber: String,
    val orderNumberFontSize: Long,

    val orderType: String,

    val productName: String,
    val productNameFontSize: Long,

    val ingredients: String,

    val sauces: String,

    val productionDateAndWeight: String,

    val additionalInformationFontSize: Long,
    val additionalInformation: String

) : DocumentData
