package com.veldevel.sanlink.app.main.life.view;

public class WheelView<T> extends android.widget.ListView {
}
