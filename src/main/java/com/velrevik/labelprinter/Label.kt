/*
 * Holds every value printed on one food label: order and box data, product names, ingredient
 * changes, sauces, legal and nutrition text, a QR code SVG and its caption, and date and weight
 * captions with their values. It passes labelId and templateId up to the LabelTask constructor and
 * overrides LabelTask's labelId, templateId and isFakePrint members.
 */
package com.velrevik.labelprinter

import java.util.Date

/**
 * The three nullable date fields default to Date().toString(), evaluated at each construction, so
 * an omitted one holds that moment in Date's default text form. The accountingItemName and
 * manufacturer fields default to their own field names as literal text.
 */
data class Label(
    override var labelId: String,
    override var templateId: String,
    val orderNumber: Int,
    val boxQuantity: Int,
    val orderType: String,
    val clientProductName: String,
    val trackerProductName: String,
    val addedIngredients: Array<String>,
    val removedIngredients: Array<String>,
    val sauces: Array<String>,
    val composition: String,
    val productionPlace: String,
    val shelfLife: String,
    val nutritionFacts: String,
    val allergens: String,
    val legalEntity: String,
    val legalAddress: String,
    val feedback: String,
    val productionDate: String,
    val weight: String,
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
    override val isFakePrint: Boolean = false,
    val accountingItemName: String = "accountingItemName",
    val manufacturer: String = "manufacturer",
    val createdDateTime: String? = Date().toString(),
    val defrostEndDateTime: String? = Date().toString(),
    val expirationDateTime: String? = Date().toString(),
) : LabelTask(labelId, templateId)
