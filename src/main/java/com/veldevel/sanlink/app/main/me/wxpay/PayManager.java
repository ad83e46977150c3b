/*
 * Declares an empty public class with no fields or methods.
 */
package com.veldevel.sanlink.app.main.me.wxpay;

public class PayManager {
}
