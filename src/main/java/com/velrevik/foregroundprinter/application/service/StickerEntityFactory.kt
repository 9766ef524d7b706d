/*
 * Builds a sample Label from constant data. StickerEntityFactory is a singleton that is also a
 * no-argument function returning a Label, so callers invoke it like a function. Every field is
 * hard-coded. These include the template, order number and quantity, the product names, the added
 * and removed ingredients and sauces, and the long text blocks for composition, production,
 * nutrition, allergens and the legal entity. There are also label and value pairs for the
 * production date, expiry date and weight, a QR path with its size, and the eacMark flag. It is
 * internal, so only code in the same module can use it.
 */
package com.velrevik.foregroundprinter.application.service

import com.velrevik.labelprinter.Label
import com.velrevik.labelprinter.Templates

/**
 * Because it implements the function type () -> Label, the object itself can be passed wherever a
 * label supplier is expected, with no wrapper lambda.
 */
internal object StickerEntityFactory: () -> Label {
    /**
     * Each call builds a new Label and new ingredient and sauce arrays through arrayOf. If one
     * caller changes those arrays, later calls are not affected, and every call returns the same
     * content. The QR data is given as a literal path string with size 33 and is not computed
     * here.
     */
    override fun invoke() = Label(
        labelId = "1",
        templateId = Templates.VERTICAL_QR_TEMPLATE,
        orderNumber = 161,
        boxQuantity = 1,
        orderType = "Д",
        clientProductName = "Пепперони Фреш с томатами 35Т",
        trackerProductName = "Пепперони Фреш с томатами 35Т",
        addedIngredients = arrayOf("Бн", "Ог", "Х"),
        removedIngredients = arrayOf("Ш", "Л", "Пц"),
        sauces = arrayOf("Барбх2"),
        composition = "Состав: сахар-песок, масло сливочное, яйцо куриное, шоколад горький (какао тёртое, сахар, какао-порошок с пониженным содержанием жира, эмульгатор: соевые лецитин, натуральный ароматизатор: ваниль), глазурь шоколадная молочная (сахар, эквивалент масла какао (фракции масел растительных (средняя фракция пальмового масла, стеарин ши), масло иллипе, антиокислитель концентрат смеси токоферолов (Е306), регулятор кислотности (Е330), сухое цельное молоко, тёртое какао, сухая молочная сыворотка, масло какао, какао-порошок лецитин соевый (Е322), ароматизатор \"Ванилин\"), мука пшеничная",
        productionPlace = "Место изготовления и упаковки: 100000, Город, ул. Примерная, 1",
        shelfLife = "Хранить 12 ч при t=(4+\\\\-2)°C. Употребить до 30.08.2019 6:03",
        nutritionFacts = "207,5 ккал/868,18 кДж, пищевая ценность на 100 г: белки - 9,8 г, жиры - 9,1 г, углеводы - 21,1 г",
        allergens = "Содержит аллергены: аспартам, горчица, диоксид серы и сульфиты, кунжут, моллюски, молоко",
        legalEntity = "ООО \\\"Ромашка\\\"",
        legalAddress = "100001, Область, город Примерск, улица Образцовая, 2",
        feedback = "Претензии направлять на feedback@shop.example",
        productionDate = "Изготовлено и упаковано: 18:03 29.08.2019",
        weight = "Вес: 730 г",
        qualityControlHeader = "КОНТРОЛЬ КАЧЕСТВА",
        qrCodeSvgSize = 33,
        qrCodeSvgPath =
        "M4,4h7m1,0h1m4,0h1m1,0h2m1,0h7M4,5h1m5,0h1m1,0h1m2,0h4m1,0h1m1,0h1m5,0h1M4,6h1m1,0h3m1,0h1m1,0h2m2,0h1m5,0h1m1,0h3m1,0h1M4,7h1m1,0h3m1,0h1m1,0h3m2,0h2m1,0h1m1,0h1m1,0h3m1,0h1M4,8h1m1,0h3m1,0h1m2,0h2m1,0h1m1,0h3m1,0h1m1,0h3m1,0h1M4,9h1m5,0h1m1,0h3m2,0h2m3,0h1m5,0h1M4,10h7m1,0h1m1,0h1m1,0h1m1,0h1m1,0h1m1,0h7M14,11h1m1,0h1m1,0h2M4,12h2m2,0h3m3,0h3m6,0h1m1,0h4M4,13h5m2,0h2m2,0h2m2,0h2m3,0h2m1,0h1M4,14h1m1,0h2m1,0h2m1,0h6m1,0h1m2,0h1m1,0h3M5,15h1m5,0h1m1,0h1m2,0h1m5,0h1m3,0h2M5,16h2m1,0h3m4,0h2m2,0h1m1,0h3m1,0h4M4,17h1m1,0h4m1,0h1m2,0h2m3,0h2m3,0h1m2,0h1M8,18h4m1,0h1m1,0h1m1,0h1m1,0h2m1,0h5M6,19h2m1,0h1m1,0h3m2,0h1m2,0h1m2,0h3m1,0h2M4,20h4m1,0h2m1,0h1m3,0h1m3,0h7M12,21h2m1,0h1m1,0h2m1,0h1m3,0h1M4,22h7m3,0h2m4,0h1m1,0h1m1,0h1M4,23h1m5,0h1m1,0h2m2,0h1m1,0h1m1,0h1m3,0h4M4,24h1m1,0h3m1,0h1m1,0h1m1,0h3m1,0h1m1,0h8M4,25h1m1,0h3m1,0h1m3,0h2m2,0h1m1,0h4m2,0h3M4,26h1m1,0h3m1,0h1m2,0h1m1,0h4m2,0h2m2,0h1m1,0h1M4,27h1m5,0h1m1,0h2m1,0h1m3,0h1m1,0h7M4,28h7m1,0h1m2,0h2m4,0h1m4,0h3",
        qrCodeCaption = "Мы всегда хотим стать лучше. Дайте знать, если что-то не так",
        productionDateLabel = "Изготовлено:",
        productionDateValue = "18:03 29.08.2019",
        expirationDateLabel = "Употребить до:",
        expirationDateValue = "6:03 30.08.2019",
        weightLabel = "Вес:",
        weightValue = "730 г",
        eacMark = true
    )
}
