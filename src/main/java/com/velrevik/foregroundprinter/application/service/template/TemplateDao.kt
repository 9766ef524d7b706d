/*
 * Mutable Realm-persisted template record keyed by id, with size and gap.
 */
package com.velrevik.foregroundprinter.application.service.template

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

/**
 * Every constructor parameter has a default, so Kotlin also generates the no-argument constructor
 * Realm needs.
 */
@RealmClass
open class TemplateDao(
    @PrimaryKey
    var id: String? = "",
    var name: String? = "",
    var content: String = "",
    var hash: String = "",
    var width: Int = 0,
    var height: Int = 0,
    var gap: Int = 3
) : RealmObject()
