/*
 * Immutable full template record: width, height and gap have no defaults and must be passed.
 */
package com.velrevik.foregroundprinter.application.service.template

data class TemplateEntity(
    val id: String = "",
    val name: String = "missed name",
    val content: String = "",
    val hash: String = "",
    val width: Int,
    val height: Int,
    val gap: Int
)
