/*
 * Models analytics events as a sealed hierarchy of user-action, printer and service cases, each
 * building its own event name and optional string parameters through getEvent. Most names are a
 * fixed prefix joined to a screen, click, message, status or class name. Parameters carry ids, a
 * token, template lists or a confirmation status. AnalyticsHandler.sendEvent copies the returned
 * pair into a Bundle, so a null map and an empty map both log with no parameters.
 */
package com.velrevik.foregroundprinter.util

import com.velrevik.labelprinter.LabelTask
import com.velrevik.printer.core.STATUS
import com.velrevik.printer.core.TaskStatus

sealed interface AnalyticsEvents {
    /**
     * Returns the event name first and its parameters second; null means the event has no
     * parameters.
     */
    fun getEvent(): Pair<String, Map<String, String>?>

    sealed interface UserActionEvent : AnalyticsEvents {
        data class ScreenShown(val screenName: String) : UserActionEvent {
            override fun getEvent(): Pair<String, Map<String, String>?> = "ScreenShown_$screenName" to null
        }

        data class UserClick(val clickAction: String) : UserActionEvent {
            override fun getEvent(): Pair<String, Map<String, String>?> = "UserClick_$clickAction" to null
        }
    }

    sealed class Printer : AnalyticsEvents {
        data class SwitchPrinterStateEvent(val state: String) : Printer() {
            /**
             * Unlike the other cases, the raw state string is the whole event name with no prefix,
             * paired with an empty rather than null map.
             */
            override fun getEvent(): Pair<String, Map<String, String>?> = state to emptyMap()
        }

        data class PrinterMessageEvent(val message: PrinterMessage) : Printer() {
            override fun getEvent(): Pair<String, Map<String, String>?> {
                // The when has no else branch, so a new PrinterMessage case stops compilation
                // until it gets a name here; plain cases match by equality, the others by type.
                val name = when (message) {
                    PrinterMessage.CONNECTED -> "CONNECTED"
                    PrinterMessage.CONNECTING -> "CONNECTING"
                    PrinterMessage.DISCONNECTED -> "DISCONNECTED"
                    PrinterMessage.NOT_READY -> "NOT_READY"
                    PrinterMessage.PRINTING -> "PRINTING"
                    is PrinterMessage.PRINT_FAKE_STICKER -> "PRINT_FAKE_STICKER"
                    PrinterMessage.RECONNECTING -> "RECONNECTING"
                    PrinterMessage.REQUEST_BLUETOOTH -> "REQUEST_BLUETOOTH"
                    PrinterMessage.REQUEST_WIFI -> "REQUEST_WIFI"
                    is PrinterMessage.SHOW_TOAST_INFO -> "SHOW_TOAST_INFO"
                    is PrinterMessage.Unsupported -> "Unsupported"
                }
                // For example, CONNECTED logs as PrinterMessage_CONNECTED, with whatever
                // parameters the message's getParams supplies.
                return "PrinterMessage_$name" to message.getParams()
            }
        }

        data class PrinterTaskStatusEvent(val taskStatus: TaskStatus) : Printer() {
            override fun getEvent(): Pair<String, Map<String, String>?> =
                "TaskStatus_${taskStatus.getName()}" to mapOf("id" to taskStatus.taskId)

            private fun TaskStatus.getName(): String {
                return when (status) {
                    STATUS.RECEIVED -> "RECEIVED"
                    STATUS.PRINTING -> "PRINTING"
                    STATUS.PRINTED -> "PRINTED"
                    STATUS.FAILED -> "FAILED"
                }
            }
        }
    }

    sealed interface ServiceIS : AnalyticsEvents {
        data class TokenChanged(val maskedToken: String) : ServiceIS {
            /**
             * The token string is logged exactly as given under the token key.
             */
            override fun getEvent(): Pair<String, Map<String, String>?> = "TokenChanged" to mapOf("token" to maskedToken)
        }

        data class TemplatesLoaded(val templateNames: List<String>) : ServiceIS {
            /**
             * Templates [a, b] give size "2" and templates "a,b"; an empty list gives size "0" and
             * an empty string.
             */
            override fun getEvent(): Pair<String, Map<String, String>?> = "TemplatesLoaded" to mapOf(
                "size" to templateNames.size.toString(),
                "templates" to templateNames.joinToString(",")
            )
        }

        data class RequestReceived(val request: LabelTask) : ServiceIS {
            override fun getEvent(): Pair<String, Map<String, String>?> =
                "RequestReceived_${request.getName()}" to mapOf(
                    "id" to request.labelId,
                    "templateId" to request.templateId
                )
        }

        data class ConfirmLabel(
            val id: String, val status: String
        ) : ServiceIS {
            override fun getEvent(): Pair<String, Map<String, String>?> = "ConfirmLabel" to mapOf(
                "id" to id,
                "status" to status
            )
        }
    }
}
