/*
 * Has TemplateEntity's fields except content, and every field is required.
 */
package com.velrevik.foregroundprinter.application.service.template

data class TemplateMetadata(
    val id: String,
    val name: String,
    val hash: String,
    val width: Int,
    val height: Int,
    val gap: Int
)
