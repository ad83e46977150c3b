/*
 * Adapts a caller-owned list of items to a RecyclerView. Each item exposes a name and a thumbnail
 * link, and the layout and child view ids come from the constructor. Each bound row shows the
 * name, loads the thumbnail through Glide with a default icon, and passes taps to an optional
 * listener along with that row's item. The list is held by reference, so changes to it appear only
 * after the usual RecyclerView notify calls.
 */
package com.veldevel.sanlink.app.main.life.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.life.view.ViewHolder;
import com.veldevel.sanlink.manager.GlideApp;

import java.util.List;

public class DataAdapter<T extends DataAdapter.AdapterData> extends RecyclerView.Adapter<ViewHolder> {
    private List<T> dataList;
    private Context context;

    private int layoutId;
    private int imageViewId;
    private int textViewId;
    private Resources resources;
    private OnClickListener<T> listener;

    public DataAdapter(Context context, List<T> dataList,
                       int layoutId, int imageViewId, int textViewId, int defaultResId,
                       Resources resources) {
        this.context = context;
        this.dataList = dataList;
        this.layoutId = layoutId;
        this.imageViewId = imageViewId;
        this.textViewId = textViewId;
        this.resources = resources;
    }

    public void setOnClickListener(OnClickListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row its layout params from the
        // RecyclerView without adding it to the parent twice.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ViewHolder(view, imageViewId, textViewId, null);
    }

    // 替换当前显示的图片
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final T data = dataList.get(position);
        final AdapterData data2 = dataList.get(position);
        // The listener field is read at click time, so setOnClickListener may be called after rows
        // are already bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClicks(data);
                }
            }
        });
        holder.getTextView().setText(data.getAppName());
        //加载封面
        try {
            String link = data.getThumbnailUrl();
            if (!TextUtils.isEmpty(link)) {
                GlideApp.with(context).load(link).placeholder(R.mipmap.default_icon).into(holder.getImageView());
            } else {
                // With no link, a load of a bare file URI is still issued. That request replaces
                // any earlier one on this recycled ImageView, and the error drawable makes the
                // default icon show.
                GlideApp.with(context).load("file://").placeholder(R.mipmap.default_icon).error(R.mipmap.default_icon).into(holder.getImageView());
            }
        }catch (Exception e){

        }

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public interface AdapterData {
        String getAppName();

        String getThumbnailUrl();
    }

    public interface OnClickListener<T> {
        void onClicks(T data);
    }
}
