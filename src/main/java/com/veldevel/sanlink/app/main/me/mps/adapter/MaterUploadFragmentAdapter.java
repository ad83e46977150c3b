/*
 * Lists local materials for upload. Each row has a thumbnail, title, time and a checkbox whose
 * state lives in the Material's checked flag. Thumbnails load through Glide, and setDataType
 * decides how the logo path is handed to Glide, so it should be set before rows bind. A checkbox
 * click toggles the item and calls the Callback. updateView lets a caller push one changed item
 * into its visible row without rebinding the whole list.
 */
package com.veldevel.sanlink.app.main.me.mps.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import io.reactivex.disposables.CompositeDisposable;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.me.mps.entity.Material;
import com.veldevel.sanlink.app.main.me.mps.MPSConstant;
import com.veldevel.sanlink.manager.GlideApp;

import java.util.ArrayList;
import java.util.List;

public class MaterUploadFragmentAdapter extends BaseAdapter implements View.OnClickListener {
    private Context mContext;
    private List<Material> list = new ArrayList<>();
    protected CompositeDisposable mDisposable;
    /**
     * getView compares this with MPSConstant.TYPE_ALBUM and TYPE_VIDEO. Any other value loads no
     * thumbnail.
     */
    private int dataType;
    /**
     * onClick calls this after each toggle without a null check, so the constructor argument must
     * be non-null.
     */
    private Callback mCallback;

    public MaterUploadFragmentAdapter(Context mContext, Callback callback) {
        this.mContext = mContext;
        mCallback = callback;
        mDisposable = new CompositeDisposable();
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public List<Material> getList() {
        return list;
    }

    public void setList(List<Material> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Material getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * 若position在可见范围内，更新该行的选中状态并替换数据源中的条目
     *
     * @param position
     * @param music
     * @param listView
     */
    public void updateView(int position, Material music, ListView listView) {
        // Child views exist only for the visible window, so a position maps to the child index
        // position minus the first visible position. Example: with positions 10 to 15 visible,
        // position 12 maps to child 2. Position 20 lies outside that range, so neither the row nor
        // the list entry changes.
        int visibleFirstPosi = listView.getFirstVisiblePosition();
        int visibleLastPosi = listView.getLastVisiblePosition();
        if (position >= visibleFirstPosi && position <= visibleLastPosi) {
            View convertView = listView.getChildAt(position - visibleFirstPosi);
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.mCheckBox.setChecked(music.isChecked());
            // Replaces the entry at that index with the given object, and the size stays the same.
            list.set(position, music);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View rowView = convertView;
        if (rowView == null) {
            viewHolder = new ViewHolder();

            rowView = LayoutInflater.from(mContext).inflate(R.layout.mps_material_upload_listview_item, null);
            viewHolder.mLogo = (ImageView) rowView.findViewById(R.id.iv_logo);
            viewHolder.mTitle = (TextView) rowView.findViewById(R.id.tv_title);
            viewHolder.mTime = (TextView) rowView.findViewById(R.id.tv_time);
            viewHolder.mCheckBox = (CheckBox) rowView.findViewById(R.id.ck_box);

            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }
        Material material = getItem(position);
        viewHolder.mTime.setText(material.getTime());
        // The colour is reset on every bind because the row may be recycled.
        viewHolder.mTime.setTextColor(ContextCompat.getColor(mContext, R.color.main_text_grey));
        viewHolder.mTitle.setText(material.getTitle());
        viewHolder.mCheckBox.setChecked(material.isChecked());

        String path = material.getLogo();
        // Clearing the ImageView in Glide cancels any pending load on it. Without this, an image
        // requested for an earlier row could arrive late and overwrite this one. The null drawable
        // then blanks the view before the new load starts.
        GlideApp.with(mContext).clear(viewHolder.mLogo);
        viewHolder.mLogo.setImageDrawable(null);
        // A null or empty path skips loading and leaves the ImageView empty.
        if (!TextUtils.isEmpty(path)) {
            switch (dataType) {
                case MPSConstant.TYPE_ALBUM:
                    GlideApp.with(mContext).load("file://" + path).error(R.mipmap.default_icon).placeholder(R.mipmap.default_icon).override(60, 60).centerCrop().into(viewHolder.mLogo);
                    break;
                case MPSConstant.TYPE_VIDEO:
                    // The video branch passes the path to Glide unchanged, with the same size,
                    // crop and fallback icon.
                    GlideApp.with(mContext).load(path).error(R.mipmap.default_icon).placeholder(R.mipmap.default_icon).override(60, 60).centerCrop().into(viewHolder.mLogo);
                    break;
            }
        }
        viewHolder.mCheckBox.setOnClickListener(this);
        // Tagging the checkbox with the current position lets onClick find the Material this row
        // shows now, even after the view is recycled.
        viewHolder.mCheckBox.setTag(position);
        return rowView;
    }

    @Override
    public void onClick(View v) {
        int index = (int) v.getTag();
        // An empty list means no toggle and no callback.
        if (list != null && list.size() > 0) {
            Material material = getItem(index);
            material.setChecked(!material.isChecked());
            // Removing and reinserting the same object at the same index leaves order and size
            // unchanged.
            list.remove(index);
            list.add(index, material);
            mCallback.onClickCheckBox(v);
        }
    }

    class ViewHolder {
        ImageView mLogo;
        TextView mTitle;
        TextView mTime;
        CheckBox mCheckBox;
    }

    public interface Callback {
        void onClickCheckBox(View v);
    }
}
