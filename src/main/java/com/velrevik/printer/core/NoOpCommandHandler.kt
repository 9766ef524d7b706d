package com.velrevik.printer.core

import com.velrevik.printer.core.entity.ServiceCommand

/**
 * Handler for states in which every command, stop included, is dropped.
 */
class NoOpCommandHandler : (ServiceCommand) -> Unit {
    override fun invoke(command: ServiceCommand) {
        // не реагируем ни на одну из команд в этом состоянии
    }
}
