package com.velrevik.infrastructure.api

/**
 * Data transfer object describing a label to print.
 */
@Suppress("LongParameterList")
data class LabelDto(
        val labelId: String?,
        val templateId: String?,
        val orderNumber: Int,
        val boxQuantity: Int,
        val orderType: String?,
        val clientProductName: String?,
        val trackerProductName: String?,
        val addedIngredients: Array<String>?,
        val removedIngredients: Array<String>?,
        val sauces: Array<String>?,
        val composition: String?,
        val productionPlace: String?,
        val shelfLife: String?,
        val nutritionFacts: String?,
        val allergens: String?,
        val legalEntity: String?,
        val legalAddress: String?,
        val feedback: String?,
        val productionDate: String?,
        val weight: String?,
        val qualityControlHeader: String?,
        val qrCodeSvgSize: Int,
        val qrCodeSvgPath: String?,
        val qrCodeCaption: String?,
        val productionDateLabel: String?,
        val productionDateValue: String?,
        val expirationDateLabel: String?,
        val expirationDateValue: String?,
        val weightLabel: String?,
        val weightValue: String?,
        val eacMark: Boolean?
)
