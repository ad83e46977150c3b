/*
 * Stand-in for the ESPTouch smart-config library (not served by any registry): the result of one
 * smart-config attempt. Only the members the app calls.
 */
package com.espressif.iot.esptouch;

public interface IEsptouchResult {
    /** Whether a device took the Wi-Fi settings and answered. */
    boolean isSuc();
}
