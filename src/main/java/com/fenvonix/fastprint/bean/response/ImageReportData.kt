/*
 * Payload wrapped by ImageReportBean; reportId is typed Any, so callers must check its type.
 */
package com.fenvonix.fastprint.bean.response

data class ImageReportData(
    val id: Int,
    val imgUrl: String,
    val printLogId: Int,
    val reportId: Any
)
