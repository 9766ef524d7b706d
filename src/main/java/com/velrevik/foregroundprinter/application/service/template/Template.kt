/*
 * Immutable value holding only a template's id and its content text.
 */
package com.velrevik.foregroundprinter.application.service.template

data class Template(
    val id: String,
    val content: String
)
