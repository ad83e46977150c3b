/*
 * Supplies the cells of one expression page's GridView. Each cell shows an ImojiBean's image
 * resource and its name, looked up as a string resource. Every cell is set to a fifth of the
 * screen width and 62dp tall. The adapter reads the list passed to its constructor, which the page
 * fragment refills in place.
 */
package com.veldevel.sanlink.app.main.robot.sanboteye.cmdface.imojipage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.entity.ImojiBean;

import java.util.ArrayList;

public class ImojiPageAdapter extends BaseAdapter {
    private ArrayList<ImojiBean> mDataList;
    private Context mContext;
    private int mWidth;
    public ImojiPageAdapter(ArrayList<ImojiBean> dataList, Context context) {
        mDataList=dataList;
        mContext=context;
        // The width is computed once, when the adapter is built. A 1080px-wide screen, for
        // example, gives 216px per cell.
        mWidth=ScreenUtil.getScreenWidth(mContext)/5;
    }

    @Override
    public int getCount() {

        return mDataList==null?0:mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList==null?null:mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled cells reuse the holder in their tag, so the lookups run only when a cell is
        // first inflated.
        if(convertView==null){
            convertView= LayoutInflater.from(mContext).inflate(R.layout.activity_imoji_page_adapter,null);
            holder=new ViewHolder();
            holder.imojiImage= (ImageView) convertView.findViewById(R.id.imoji_image);
            holder.imojiName= (TextView) convertView.findViewById(R.id.imoji_name);
            convertView.setTag(holder);
        }else{
            holder= (ViewHolder) convertView.getTag();
        }
        // An OutOfMemoryError while setting the image is caught and printed, so the name and size
        // below are still applied.
        try{
            holder.imojiImage.setImageResource(mDataList.get(position).mImojiImage);
        }catch (OutOfMemoryError error){
            error.printStackTrace();
        }
        holder.imojiName.setText(mContext.getString(mDataList.get(position).mImojiName));
        // Cells inflated without a parent have no grid layout params, so fixed width and height
        // are assigned here on every bind.
        AbsListView.LayoutParams layoutParams=new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.width=mWidth;
        layoutParams.height=ScreenUtil.dip2px(62f);
        convertView.setLayoutParams(layoutParams);
        return convertView;
    }

    class ViewHolder{
        public ImageView imojiImage;
        public TextView imojiName;
    }
}
