/*
 * Message-only exception raised when a token refresh cannot even be attempted.
 */
package com.fenvonix.fastprint.manager.token

class RefreshTokenFailException: Exception {
    constructor(msg: String): super(msg)
}
