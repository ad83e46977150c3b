package com.veldevel.lib.view.pullrefreshlayout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The list inside a {@link PullRefreshLayout}: it says whether pulling refreshes it and whether
 * reaching its end loads more.
 */
public class XRecyclerView extends RecyclerView {

    private boolean mLoad = true;
    private boolean mRefresh = true;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoad(boolean load) {
        mLoad = load;
    }

    public void setRefresh(boolean refresh) {
        mRefresh = refresh;
    }

    public boolean isLoadEnabled() {
        return mLoad;
    }

    public boolean isRefreshEnabled() {
        return mRefresh;
    }
}
