/*
 * Converts print tasks into printer payloads. A Label becomes a StickerEntity with derived texts
 * and font sizes, a ShelfLifeLabel passes through unchanged, and any other task type throws. For a
 * Label, the ingredients and sauces are folded into an optional Customizations, and length
 * thresholds choose font sizes so that longer texts get smaller fonts.
 */
package com.velrevik.labelprinter

import com.velrevik.labelprinter.entity.Customizations
import com.velrevik.labelprinter.entity.StickerEntity
import com.velrevik.printer.core.entity.Payload
import kotlin.math.max

/**
 * In the Label branch the smart cast picks the more specific Label extension, so this is a
 * dispatch rather than recursion.
 */
fun LabelTask.toStickerEntity(): Payload =
    when (this) {
        is Label -> this.toStickerEntity()
        is ShelfLifeLabel -> this
        else -> throw Exception("unsupported entity $this")
    }

/**
 * A Label gives the order number and the product name separated by two spaces. A ShelfLifeLabel
 * with a null name gives an empty string.
 */
val LabelTask.stickerInfo: String
    get() = when (this) {
        is Label -> "$orderNumber  $clientProductName"
        is ShelfLifeLabel -> accountingItemName.orEmpty()
        else -> throw Exception("unsupported entity $this")
    }

fun Label.toStickerEntity() =
    run {
        // Customizations is null when both strings are empty, and its longer part sets the product
        // name font size.
        val customizations = getCustomizations(
            getIngredients(
                addedIngredients,
                removedIngredients
            ), getSauces(sauces)
        )
        // The arguments are positional and must follow the StickerEntity constructor order. For
        // order 12 with 3 boxes the text is "12-3", four characters, which gives font size 46.
        StickerEntity(
            getOrderNumber(orderNumber, boxQuantity),
            getOrderNumberFontSize(getOrderNumber(orderNumber, boxQuantity)),
            orderType,
            getProductNameFontSize(
                clientProductName,
                max(customizations?.ingredients?.length ?: 0, customizations?.sauces?.length ?: 0)
            ),
            clientProductName,
            customizations,
            "$productionDate. $weight",
            getAdditionalInformationFontSize(this),
            getAdditionalInformation(this),
            feedback,
            qualityControlHeader,
            qrCodeSvgSize,
            qrCodeSvgPath,
            qrCodeCaption,
            productionDateLabel,
            productionDateValue,
            expirationDateLabel,
            expirationDateValue,
            weightLabel,
            weightValue,
            eacMark
        )
    }

private fun getCustomizations(ingredients: String, sauces: String) =
    if (ingredients.isEmpty() && sauces.isEmpty()) {
        null
    } else {
        Customizations(ingredients, sauces)
    }

/**
 * Added [a, b] and removed [c] give "+a +b -c". When there is nothing removed, the last added item
 * gets no trailing space.
 */
private fun getIngredients(addedIngredients: Array<String>, removedIngredients: Array<String>?): String {
    var result = ""
    if (removedIngredients.isNullOrEmpty()) {
        for ((index, i) in addedIngredients.withIndex()) {
            result += "+$i"
            if (index != addedIngredients.lastIndex) {
                result += " "
            }
        }
    } else {
        for (i in addedIngredients) {
            result += "+$i "
        }
        for ((index, i) in removedIngredients.withIndex()) {
            result += "-$i"
            if (index != removedIngredients.lastIndex) {
                result += " "
            }
        }
    }
    return result
}

private fun getAdditionalInformationFontSize(label: Label): Long {
    val additionalInfo = getAdditionalInformation(label).length
    return if (additionalInfo in 0..2100) 14 else 13
}

private fun getAdditionalInformation(label: Label): String {
    val additionalInfoList = listOf(
        label.composition,
        label.productionPlace,
        label.shelfLife,
        label.nutritionFacts,
        label.allergens,
        label.legalEntity,
        label.legalAddress
    )
    // Empty fields are dropped, so no doubled separators appear; "A" and "B" give "A. B".
    return additionalInfoList.filterNot { it.isEmpty() }.joinToString(separator = ". ")
}

/**
 * The ranges overlap at 3, and the first match wins. Lengths 0 to 3 give 56, 4 to 5 give 46, and
 * longer give 36.
 */
private fun getOrderNumberFontSize(orderNumber: String): Long {
    return when (orderNumber.length) {
        in 0..3 -> 56
        in 3..5 -> 46
        else -> 36
    }
}

/**
 * Boundary lengths 7, 14 and 21 match the earlier row with the larger font, so a 14-character name
 * with no customizations gets 52. Names over 26 characters with customizations over 20 fall
 * through to 18.
 */
private fun getProductNameFontSize(productName: String, customizationsLength: Int): Long {
    return when {
        productName.length in 0..7 && customizationsLength == 0 -> 56
        productName.length in 0..7 && customizationsLength in 1..20 -> 48
        productName.length in 0..7 && customizationsLength > 20 -> 40
        productName.length in 7..14 && customizationsLength == 0 -> 52
        productName.length in 7..14 && customizationsLength in 1..20 -> 42
        productName.length in 7..14 && customizationsLength > 20 -> 34
        productName.length in 14..21 && customizationsLength == 0 -> 42
        productName.length in 14..21 && customizationsLength in 1..20 -> 32
        productName.length in 14..21 && customizationsLength > 20 -> 24
        productName.length in 21..26 && customizationsLength == 0 -> 36
        productName.length in 21..26 && customizationsLength in 1..20 -> 30
        productName.length in 21..26 && customizationsLength > 20 -> 24
        productName.length > 26 && customizationsLength == 0 -> 30
        productName.length > 26 && customizationsLength in 1..20 -> 22
        else -> 18
    }
}

private fun getOrderNumber(orderNumber: Int, boxQuantity: Int) = "$orderNumber-$boxQuantity"

/**
 * An empty array gives an empty string, which counts as no sauces.
 */
private fun getSauces(sauces: Array<String>) = sauces.joinToString(", ")
