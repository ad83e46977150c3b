package com.veldevel.sanlink.app.main.life.adapter;

import android.view.View;
import android.widget.BaseAdapter;

/** The list adapters of the life apps: a BaseAdapter with a typed view lookup. */
public abstract class LifeBaseAdapter extends BaseAdapter {

    /** The view of the id inside the row, as the type the caller wants. */
    @SuppressWarnings("unchecked")
    protected <T extends View> T $(View view, int id) {
        return (T) view.findViewById(id);
    }
}
