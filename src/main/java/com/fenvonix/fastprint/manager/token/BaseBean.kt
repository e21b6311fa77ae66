/*
 * Holds a response's integer code, string data and description text.
 */
package com.fenvonix.fastprint.manager.token

data class BaseBean(
    val code: Int,
    val data: String,
    val description: String
)
