package com.veldevel.sanlink.app.main.life.adapter;

public abstract class LifeBaseAdapter extends android.widget.BaseAdapter {
}
