package com.veldevel.sanlink.entity;

public class Constant {
}
