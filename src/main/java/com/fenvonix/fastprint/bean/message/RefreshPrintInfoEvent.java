package com.fenvonix.fastprint.bean.message;

/**
 * The print settings need to be loaded again.
 */
public class RefreshPrintInfoEvent {
}
