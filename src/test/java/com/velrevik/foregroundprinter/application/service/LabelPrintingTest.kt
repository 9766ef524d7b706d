package com.velrevik.foregroundprinter.application.service

import com.velrevik.foregroundprinter.LaunchedApp
import com.velrevik.host.AndroidSystem
import com.velrevik.host.LabelServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LabelPrintingTest {
    private val server = LabelServer().start()

    @After
    fun stop() {
        AndroidSystem.reset()
        server.close()
    }

    /** The app with the settings screen's fake printer box ticked, registered as a device of [deviceType]. */
    private fun fakePrintingApp(deviceType: Int) = LaunchedApp().launch().apply {
        useFakePrinter()
        register(server, server.issueToken(deviceType))
    }

    @Test
    fun printLabelIsRenderedPrintedAndConfirmedOnceAndRedeliveryOnlyConfirmed() {
        val app = fakePrintingApp(0)
        val label = mapOf("labelId" to "L1", "templateId" to "sticker", "orderNumber" to 42, "boxQuantity" to 1,
            "clientProductName" to "Pepperoni", "addedIngredients" to listOf("cheese", null, ""), "eacMark" to false)

        server.sendPrint(label)
        // Waiting for the first confirmation before sending again makes sure the duplicate arrives
        // after the original has been handled.
        AndroidSystem.pumpUntil(30_000) { server.confirmedTaskIds == listOf("L1") }
        server.sendPrint(label)
        // a label with only its id and template: the missing fields take their defaults
        server.sendPrint(mapOf("labelId" to "L2", "templateId" to "sticker"))
        // Two printed labels against three confirmations show that the redelivered L1 was
        // confirmed again but not printed a second time.
        AndroidSystem.pumpUntil(30_000) { "L2" in server.confirmedTaskIds && app.fakePrinted.size == 2 }

        assertEquals(listOf("L1", "L1", "L2"), server.confirmedTaskIds)
        // Worked from the fields: orderNumber 42 and clientProductName Pepperoni give "42
        // Pepperoni". L2 has neither field, so its number is 0 and its name is empty.
        assertEquals(listOf("42  Pepperoni", "0  "), app.fakePrinted.map { it.stickerInfo })
        // rendered at the size of their template (sticker: 110 x 40 mm, 8 dots a mm)
        assertEquals(List(2) { 880 to 320 }, app.fakePrinted.map { it.image.width to it.image.height })
    }

    @Test
    fun shelfLifeLabelIsPrintedWithItsTemplateAndConfirmed() {
        // Device type 1 is the one DeviceRegistrationTest shows as Shelf Life Printer.
        val app = fakePrintingApp(1)

        server.sendShelfLifeLabel(mapOf("labelId" to "S1", "accountingTemplateId" to "shelf-life",
            "accountingItemName" to "Mozzarella", "expirationDateTime" to "2024-05-02T10:00"))
        AndroidSystem.pumpUntil(30_000) { server.confirmedTaskIds == listOf("S1") && app.fakePrinted.isNotEmpty() }

        assertEquals("Mozzarella", app.fakePrinted.single().stickerInfo)
        // 464 by 320 dots is 58 by 40 mm at 8 dots a millimetre, the shelf-life size noted in
        // DashboardTest.
        assertEquals(464 to 320, app.fakePrinted.single().image.let { it.width to it.height })
    }
}
