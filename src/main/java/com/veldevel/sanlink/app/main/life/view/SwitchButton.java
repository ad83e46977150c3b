package com.veldevel.sanlink.app.main.life.view;

public class SwitchButton extends android.view.View {
}
