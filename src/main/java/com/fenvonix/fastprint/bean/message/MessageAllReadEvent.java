package com.fenvonix.fastprint.bean.message;

/**
 * All messages were marked read.
 */
public class MessageAllReadEvent {
}
