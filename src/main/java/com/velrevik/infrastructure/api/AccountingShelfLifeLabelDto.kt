/*
 * Carries one shelf-life label record as a plain data class, with every field nullable and
 * timestamps kept as unparsed strings.
 */
package com.velrevik.infrastructure.api

data class AccountingShelfLifeLabelDto(
    val labelId: String?,
    val accountingTemplateId: String?,
    val accountingItemName: String?,
    val manufacturer: String?,
    val createdDateTime: String?,
    val defrostEndDateTime: String?,
    val expirationDateTime: String?,
    val printsLabelCount: Int?
)
