package com.fenvonix.fastprint.bean.response

/**
 * The backticks only escape the name; the property is still data, holding Data1.
 */
data class ImageReportBean(
    val code: Int,
    val `data`: Data1,
    val msg: String
)
