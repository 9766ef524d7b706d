/*
 * An empty abstract base type that declares no members.
 */
package com.velrevik.printer.core.entity

abstract class DriverApi
