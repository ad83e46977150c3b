/*
 * Declares an empty class with no fields or methods in this package.
 */
package com.veldevel.sanlink.manager.net;

public class LiveNetManager {

}
