/*
 * Stand-in for the ESPTouch smart-config library (not served by any registry): the sending side,
 * which the app only declares.
 */
package com.espressif.iot.esptouch.udp;

public class UDPSocketClient {
}
