package com.fenvonix.fastprint.bean.message;

/**
 * The file screens' toolbar goes back to its normal state.
 */
public class ResetToolbarEvent {
}
