/*
 * A marker for payload types; it adds nothing beyond Parcelable.
 */
package com.velrevik.printer.core.entity

import android.os.Parcelable

interface Payload : Parcelable
