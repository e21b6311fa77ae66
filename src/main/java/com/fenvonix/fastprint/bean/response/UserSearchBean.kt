/*
 * Here Data is the top-level user profile class, not TransRecordBean's nested one.
 */
package com.fenvonix.fastprint.bean.response

data class UserSearchBean(
    val code: Int,
    val `data`: Data,
    val msg: String
)
