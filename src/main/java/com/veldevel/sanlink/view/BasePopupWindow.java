package com.veldevel.sanlink.view;

public class BasePopupWindow extends android.widget.PopupWindow {
}
