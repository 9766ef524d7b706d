package com.velrevik.labelprinter

/**
 * Templates of the older pipeline, which has no template store: every label prints with the
 * built-in vertical layout, a Mustache HTML template over StickerEntity's fields with the QR code
 * drawn from its SVG path.
 */
object Templates {

    const val VERTICAL_QR_TEMPLATE = """<html><body style="margin:0;font-family:sans-serif;color:#000;background:#fff">
<div style="font-size:{{orderNumberFontSize}}px;font-weight:bold">{{orderNumber}} {{orderType}}</div>
<div style="font-size:{{productNameFontSize}}px">{{productName}}</div>
{{#customizations}}<div>{{ingredients}}</div><div>{{sauces}}</div>{{/customizations}}
<div>{{productionDateAndWeight}}</div>
<div style="font-size:{{additionalInformationFontSize}}px">{{additionalInformation}}</div>
<div>{{qualityControlHeader}}</div>
<svg viewBox="0 0 {{qrCodeSvgSize}} {{qrCodeSvgSize}}" width="120" height="120"><path d="{{qrCodeSvgPath}}" stroke="#000"/></svg>
<div>{{qrCodeCaption}}</div>
<div>{{productionDateLabel}} {{productionDateValue}}</div>
<div>{{expirationDateLabel}} {{expirationDateValue}}</div>
<div>{{weightLabel}} {{weightValue}}</div>
<div>{{feedback}}</div>
</body></html>"""

    fun getTemplate(label: Label): String = VERTICAL_QR_TEMPLATE
}
