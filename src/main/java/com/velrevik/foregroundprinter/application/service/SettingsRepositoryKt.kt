/*
 * Central read helpers for stored printer settings, with defaults of 110, 40, 3 and true.
 */
@file:JvmName("SettingsRepositoryKt")

package com.velrevik.foregroundprinter.application.service

import android.content.SharedPreferences

/**
 * Length is stored under the BELT_WIDTH key, the same key updateBeltLength writes.
 */
fun SharedPreferences.getBeltLength() = getInt("BELT_WIDTH", 110)

fun SharedPreferences.getBeltHeight() = getInt("BELT_HEIGHT", 40)

fun SharedPreferences.getGapSize() = getInt("BELT_GAP", 3)

fun SharedPreferences.getUseDefaultSizes() = getBoolean(SettingsRepository.USE_DEFAULT_SIZE, true)
