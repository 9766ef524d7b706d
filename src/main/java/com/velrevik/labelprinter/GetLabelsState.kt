/*
 * Connection states of the label feed; Recovering may carry the error behind it.
 */
package com.velrevik.labelprinter

sealed class GetLabelsState {
    object Init : GetLabelsState()
    object Connected : GetLabelsState()
    object Disconnected : GetLabelsState()
    class  Recovering(
        val reason: Throwable? = null
    ) : GetLabelsState()
}
