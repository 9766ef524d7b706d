/* Replacement for Realm's annotations (see io/realm/Realm.kt): the primary key marks the field the
 * stored objects are keyed by. */
package io.realm.annotations

@Target(AnnotationTarget.CLASS)
annotation class RealmClass

@Target(AnnotationTarget.FIELD)
annotation class PrimaryKey
