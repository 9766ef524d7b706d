/*
 * Enumerates printer states, each paired with a fixed Russian-language description exposed through
 * message, from ready to unknown error.
 */
package ru.velrevik.gprinter.domain.core

enum class PrinterState(val message: String) {
    READY("готов, ошибок нет"), OFFLINE("нет связи"),
    BUSY("занят обработкой другой команды"),
    TIMEOUT("не отвечает"),
    HEAD_OPENED("открыта крышка"), PAPER_JAM("замятие"),
    OUT_OF_PAPER("нет бумаги"),
    PAUSE("пауза на устройстве"), PRINTING("в процессе печати"),
    UNKNOWN_ERROR("неизвестная ошибка");
}
