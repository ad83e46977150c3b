package com.veldevel.sanlink.util;

public class Util {
}
