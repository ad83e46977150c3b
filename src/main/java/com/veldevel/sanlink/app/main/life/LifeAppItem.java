package com.veldevel.sanlink.app.main.life;

public class LifeAppItem {
}
