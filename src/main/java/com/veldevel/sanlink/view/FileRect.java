package com.veldevel.sanlink.view;

public class FileRect {
}
