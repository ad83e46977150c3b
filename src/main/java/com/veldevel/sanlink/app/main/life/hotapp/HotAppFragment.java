/*
 * Shows a horizontally scrolling RecyclerView of image items inside a fragment. The adapter and
 * the click listener come from outside through setters. onCreate hands the listener to the adapter
 * if an adapter is already set, and onCreateView attaches that adapter under a one-row horizontal
 * layout. newInstance packs an item list into the arguments bundle, and a Handler tied to the
 * fragment is cleared in onDestroy.
 */
package com.veldevel.sanlink.app.main.life.hotapp;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.life.adapter.DataAdapter;
import com.veldevel.sanlink.app.main.life.adapter.ImageData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotAppFragment extends Fragment {

    /**
     * Fragment built by newInstance, cached on the object newInstance is called on.
     */
    HotAppFragment instance;

    private static final int SHOW_INFO = 2;
    /**
     * Bundle key under which newInstance stores the parcelable item list.
     */
    private static final String KEY = "key_data_list";
    private ImageData mImageData;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private DataAdapter<ImageData> adapter;
    private List<Map<String, String>> list;
    Map<String, Object> mParams = new HashMap<>();

    private DataAdapter.OnClickListener mOnClickListener;


    public DataAdapter.OnClickListener getOnClickListener() {
        return mOnClickListener;
    }

    /**
     * Set this before onCreate: onCreate is the only place the listener is passed to the adapter,
     * so a later call only updates this field.
     */
    public void setOnClickListener(DataAdapter.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }



    public DataAdapter<ImageData> getAdapter() {
        return adapter;
    }

    /**
     * Set this before onCreateView, which attaches whatever adapter is held at that moment.
     */
    public void setAdapter(DataAdapter<ImageData> adapter) {
        this.adapter = adapter;
    }

    /**
     * Builds the fragment only on the first call for this object. Later calls return the cached
     * one, and their dataList never reaches the bundle.
     */
    public HotAppFragment newInstance( ArrayList<ImageData> dataList) {
        if (instance == null) {
            instance = new HotAppFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList(KEY, dataList);
            instance.setArguments(bundle);
        }

        return instance;
    }

    @Override
    public void onStart() {
        super.onStart();


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without an adapter nothing receives the listener; a later setAdapter does not pass it
        // on.
        if (adapter != null) {
            adapter.setOnClickListener(mOnClickListener);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.hot_fragment_recyclerview, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // Tells RecyclerView that content changes do not alter its own size, so it can skip
        // measuring itself on item updates.
        recyclerView.setHasFixedSize(true);

        // A new layout manager and the adapter are attached to each newly created view, so the
        // adapter must already be set.
        if (recyclerView.getAdapter() == null) {
            // One span with HORIZONTAL orientation lays the items out as a single
            // sideways-scrolling row.
            layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        }


        return view;
    }

    /**
     * Only messages whose what is SHOW_INFO are matched, and they read their index from arg1; any
     * other what is ignored.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_INFO:
                    int index = msg.arg1;
                    break;

            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message, so none is delivered after the
        // fragment is gone.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }

}
