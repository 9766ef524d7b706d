package com.velrevik.http2bitmap.content

internal interface ProgressChangedListener
{
    // Callers that omit measureTime pass 100.
    fun progressChanged(isDone: Boolean, measureTime: Long = 100)
}
