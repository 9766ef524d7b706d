/*
 * A Throwable subclass that carries only a message, passed to Throwable's message parameter.
 */
package com.velrevik.foregroundprinter.application.ui.settings

class OwnException(message:String) : Throwable(message = message) {

}
