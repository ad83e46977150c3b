/*
 * Declares an empty public class with no fields, methods or state.
 */
package com.veldevel.net;

public class Mp {
}
