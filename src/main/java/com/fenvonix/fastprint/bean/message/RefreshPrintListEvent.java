package com.fenvonix.fastprint.bean.message;

/**
 * The print list needs to be loaded again.
 */
public class RefreshPrintListEvent {
}
