package com.veldevel.sanlink.app.main.me.mps.entity;

public class Page {
}
