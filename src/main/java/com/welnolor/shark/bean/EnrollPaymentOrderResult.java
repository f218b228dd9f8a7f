package com.welnolor.shark.bean;

/**
 * Data of a processed enrollment; nothing in it is read.
 */
public class EnrollPaymentOrderResult {
}
