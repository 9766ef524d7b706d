/*
 * Exposes an EditText's text as a Flow that emits the current text when collection starts, then
 * each change until the collector cancels.
 */
package com.velrevik.foregroundprinter.application.ui.settings

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.onStart

fun EditText.textChanges(): Flow<CharSequence?> = callbackFlow<CharSequence> {
    val listener = object : TextWatcher {
        override fun afterTextChanged(s: Editable) = Unit
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
        override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
            // trySend never suspends, so the UI thread is not blocked; if the channel buffer is
            // full, this change is dropped.
            trySend(text)
        }
    }
    addTextChangedListener(listener)
    awaitClose { removeTextChangedListener(listener) }
}.onStart { emit(text) }
