/*
 * Gallery grid adapter whose selection is a list of picture paths, kept in mSelectList. The
 * selection list passed in is used as-is, so the caller sees every change. Binding marks a row
 * selected when its path is in that list. Tapping the mark toggles the path, up to mMaxCount, and
 * reports the new count through OnSelectListener. Tapping the row goes to the plain item listener.
 * Row 0 always draws the camera icon, so the list's first Picture is never displayed.
 */
package com.veldevel.sanlink.app.common.picture;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.entity.Picture;
import com.veldevel.sanlink.manager.NewBitmapManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Gallery grid of PictureActivity. Item 0 is the camera entry; every other item shows its image
 * with a mark that selects it, up to the maximum count.
 */
public class PictureAdapter extends BaseAdapter<Picture> {

    /**
     * Gets the number of selected pictures after each change of the selection.
     */
    public interface OnSelectListener {
        /**
         * The second argument receives mSelectList.size(), the selected count after the change,
         * not a row position.
         */
        void onSelect(View view, int position);
    }

    /**
     * Set from the constructor, so it is available before createView sets BaseAdapter's own
     * mContext, which it hides.
     */
    private Context mContext;
    /**
     * Selection is kept by path, so two Pictures with the same path share one selected state.
     */
    private List<String> mSelectList;
    private int mMaxCount;
    private OnSelectListener mSelectListener;

    public PictureAdapter(Context context, List<Picture> list, List<String> selectList, int maxCount) {
        super(list);
        mContext = context;
        // A non-null list is kept without copying; a null one becomes a private empty list.
        mSelectList = selectList == null ? new ArrayList<String>() : selectList;
        mMaxCount = maxCount;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mSelectListener = listener;
    }

    public List<String> getSelectList() {
        return mSelectList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PictureViewHolder(createView(parent, R.layout.item_picture));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PictureViewHolder viewHolder = (PictureViewHolder) holder;
        // Both branches set the mark's visibility because holders are recycled; a holder reused at
        // row 0 could otherwise keep a visible mark.
        if (position == 0) {
            viewHolder.imageView.setImageResource(android.R.drawable.ic_menu_camera);
            viewHolder.selectView.setVisibility(View.GONE);
        } else {
            String path = mList.get(position).getPath();
            NewBitmapManager.loadBitmap(mContext, path, R.mipmap.icon_chat_default_image, 0, viewHolder.imageView);
            viewHolder.selectView.setVisibility(View.VISIBLE);
            // Selected state is recomputed on every bind, so a recycled holder never shows another
            // row's mark.
            viewHolder.selectView.setSelected(mSelectList.contains(path));
        }
    }

    private class PictureViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView selectView;

        private PictureViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.item_picture_iv);
            selectView = (ImageView) itemView.findViewById(R.id.item_picture_select_iv);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        // A tap on row 0 passes mList.get(0), so listeners tell the camera entry
                        // apart by position.
                        mListener.onItemClick(view, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                }
            });
            selectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Example with mMaxCount 9: at 9 selected, tapping an unselected mark toasts
                    // and returns with nothing changed, while tapping a selected one still removes
                    // it, leaving 8.
                    String path = mList.get(getLayoutPosition()).getPath();
                    if (mSelectList.contains(path)) {
                        mSelectList.remove(path);
                    } else if (mSelectList.size() >= mMaxCount) {
                        // The limit is formatted into the qh_select_only string; the early return
                        // skips both the state change and the listener call.
                        Toast.makeText(mContext, String.format(Locale.getDefault(),
                                mContext.getString(R.string.qh_select_only), mMaxCount), Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        mSelectList.add(path);
                    }
                    // Only this view is updated, with no notifyItemChanged, so the row is not
                    // rebound.
                    view.setSelected(mSelectList.contains(path));
                    if (mSelectListener != null) {
                        mSelectListener.onSelect(view, mSelectList.size());
                    }
                }
            });
        }
    }
}
