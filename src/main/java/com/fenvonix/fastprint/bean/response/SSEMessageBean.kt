/*
 * Immutable message value; date is kept as a String and never parsed here.
 */
package com.fenvonix.fastprint.bean.response

data class SSEMessageBean(
    val body: String,
    val date: String,
    val title: String
)
