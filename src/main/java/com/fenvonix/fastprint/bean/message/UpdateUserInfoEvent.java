package com.fenvonix.fastprint.bean.message;

/**
 * The user's info changed and should be shown again.
 */
public class UpdateUserInfoEvent {
}
