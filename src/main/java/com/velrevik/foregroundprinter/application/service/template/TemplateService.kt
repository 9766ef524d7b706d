/*
 * Retrofit endpoints for all templates, one template by id, and template metadata; each suspends
 * and returns the raw Response, leaving success checks to callers.
 */
package com.velrevik.foregroundprinter.application.service.template

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

interface TemplateService {
    @GET("/mobileApp/templates")
    suspend fun getTemplates(): Response<List<Template>>
    @GET("/mobileApp/templates/{id}")
    suspend fun getTemplate(@Path("id") id: String): Response<Template>
    @GET("/mobileApp/templatesMetadata")
    suspend fun getTemplateMetadata(): Response<List<TemplateMetadata>>
}
