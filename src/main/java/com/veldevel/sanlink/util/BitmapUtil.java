package com.veldevel.sanlink.util;

/** The same helpers as com.veldevel.lib.util.BitmapUtil, under this package's name. */
public class BitmapUtil extends com.veldevel.lib.util.BitmapUtil {
}
