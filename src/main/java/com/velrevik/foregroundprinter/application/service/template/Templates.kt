/*
 * Holds a list of template entities as one value object.
 */
package com.velrevik.foregroundprinter.application.service.template

data class Templates(val templates: List<TemplateEntity>)
