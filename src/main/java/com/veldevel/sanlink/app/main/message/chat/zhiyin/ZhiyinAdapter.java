/*
 * ListView adapter that shows the question of each ZhiyinResult as one text row, reusing rows
 * through a ViewHolder kept in each row's tag.
 */
package com.veldevel.sanlink.app.main.message.chat.zhiyin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.entity.ZhiyinResult;

import java.util.List;

public class ZhiyinAdapter extends BaseAdapter {
    private static final String TAG="ZhiyinAdapter";
    private Context mContext;
    private List<ZhiyinResult> mList;
    public ZhiyinAdapter(Context context,List<ZhiyinResult> list){
        mContext=context;
        mList=list;
    }
    /**
     * Replaces the list reference and redraws; a null list shows no rows.
     */
    public void setList(List<ZhiyinResult> list){
        mList=list;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return mList==null?0:mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Only reached for positions below getCount, which is 0 for a null list.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it does not follow an item when setList changes the order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView==null){
            holder=new ViewHolder();
            // Inflated with the parent for its layout params but not attached, since the ListView
            // adds the row itself.
            convertView= LayoutInflater.from(mContext).inflate(R.layout.item_zhiyin,parent,false);
            holder.textView=(TextView)convertView.findViewById(R.id.item_zhiyin_text_tv);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        ZhiyinResult zhiyinResult=(ZhiyinResult)getItem(position);
        holder.textView.setText(zhiyinResult.getQuestion());
        return convertView;
    }
    class ViewHolder{
        TextView textView;//弹出文字
    }
}
