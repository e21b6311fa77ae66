package com.fenvonix.fastprint.bean.response

/**
 * The backticks only escape the name; the property is still data, holding ImageReportData.
 */
data class ImageReportBean(
    val code: Int,
    val `data`: ImageReportData,
    val msg: String
)
