package com.velrevik.http2bitmap.content

internal interface ProgressChangedListener
{
    // Callers that omit mesureTime pass 100.
    fun progressChanged(isDone: Boolean, mesureTime: Long = 100)
}
