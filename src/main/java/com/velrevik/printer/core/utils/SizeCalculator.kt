/*
 * Scales belt dimensions to bitmap dimensions by multiplying by eight, so a belt height of 40
 * gives 320.
 */
package com.velrevik.printer.core.utils

class SizeCalculator {

    companion object {
        private const val BITMAP_SIZE_CONST = 8

        fun calculateHeight(beltHeight: Int): Int {
            return beltHeight * BITMAP_SIZE_CONST
        }

        fun calculateWidth(beltWidth: Int): Int {
            return beltWidth * BITMAP_SIZE_CONST
        }
    }

}
