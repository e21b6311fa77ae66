/*
 * Immutable user profile record; UserSearchBean wraps it as its data payload.
 */
package com.fenvonix.fastprint.bean.response

data class Data(
    val mobile: String, //账号
    val nickname: String, //昵称
    val userImg: String, //头像
    val uuid: Int
)
