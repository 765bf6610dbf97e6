/*
 * Config type that HDPayment fills from JSON with Gson; it adds nothing to PayConfigProducts.
 */
package com.pririzo.paylib.config;

public class HDPaymentConfig extends PayConfigProducts {

}
