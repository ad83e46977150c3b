/*
 * Grid adapter for a bottom popup of choices, where each item is drawn either as a text-only cell
 * or as an image-plus-name cell, depending on whether it carries an image resource. The view type
 * follows that same test, so a recycled cell is only reused for an item of the same layout. Every
 * cell is one fifth of the screen width less 10dp wide, and 45dp tall for text cells or 62dp tall
 * for image cells.
 */
package com.veldevel.sanlink.app.main.robot.newrobot.robotsms.editsms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.entity.ImojiBean;

import java.util.ArrayList;
import java.util.List;

public class ObjectAdapter extends BaseAdapter {

    private Context mContext;
    private List<ImojiBean> mDataList;
    /**
     * Computed once in the constructor; for example, a 1080px screen with dip2px(10) giving 30
     * yields 1080/5 - 30 = 186px.
     */
    private int mWidth;

    public ObjectAdapter(Context context){
        mDataList=new ArrayList<ImojiBean>();
        mContext=context;
        mWidth= ScreenUtil.getScreenWidth(mContext) /5 - ScreenUtil.dip2px(10);
    }
    /**
     * Clears the current list, which empties that list object for anyone else holding it, then
     * keeps a reference to the given list rather than a copy, so later changes the caller makes to
     * it show up here.
     */
    public void setDataList(ArrayList<ImojiBean> dates){
        mDataList.clear();
        notifyDataSetChanged();
        mDataList=dates;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // A null list counts as empty, so passing null to setDataList leaves the grid blank.
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public ImojiBean getItem(int position) {
        // Returns null only for a null list; an out-of-range position still throws from List.get.
        return mDataList == null ? null : mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every id is 0; item clicks are resolved by position instead.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Must match the inflate branch in getView (0 for no image, 1 otherwise) and the count of
        // 2 above, or a recycled view would come with the wrong holder fields.
        return getItem(position).mImojiImage == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ImojiBean robotSMS = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            if (robotSMS.mImojiImage == 0) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_handpage_adapter, parent,
                        false);
                holder.imojiName = (TextView) convertView.findViewById(R.id.hand_name);
            } else {
                // Inflated without a parent, so the root's XML layout params are dropped; the
                // params set at the end of getView replace them.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_imoji_page_adapter,
                        null);
                holder.imojiImage = (ImageView) convertView.findViewById(R.id.imoji_image);
                holder.imojiName = (TextView) convertView.findViewById(R.id.imoji_name);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both views are hidden first and only those with a positive resource id are shown again,
        // so a recycled cell never keeps the previous item's image or text; an exception here is
        // printed rather than allowed to crash the grid.
        try {
            if (holder.imojiImage != null) {
                holder.imojiImage.setVisibility(View.GONE);
            }
            if (holder.imojiName != null) {
                holder.imojiName.setVisibility(View.GONE);
            }
            if (robotSMS.mImojiImage > 0) {
                holder.imojiImage.setImageResource(robotSMS.mImojiImage);
                holder.imojiImage.setVisibility(View.VISIBLE);
            }
            if (robotSMS.mImojiName > 0) {
                holder.imojiName.setText(mContext.getString(robotSMS.mImojiName));
                holder.imojiName.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        //设置宽
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
        param.width = mWidth;

        // 设置高
        param.height = ScreenUtil.dip2px(robotSMS.mImojiImage == 0 ? 45 : 62);
        convertView.setLayoutParams(param);
        return convertView;
    }

    class ViewHolder {

        /**
         * 表情自身
         */
        public ImageView imojiImage;
        /**
         * 表情表述
         */
        public TextView imojiName;
    }
}
