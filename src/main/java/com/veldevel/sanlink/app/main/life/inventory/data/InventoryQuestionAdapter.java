/*
 * Binds the questions configured for one inventory category to ListView rows, reusing the
 * item_inventory layout but hiding its time field. Each row title combines a numbered label with
 * the question type, and the question text goes in the description. When a click listener has been
 * set, each row also shows a delete image tagged with its entry, so the listener can tell which
 * question to remove.
 */
package com.veldevel.sanlink.app.main.life.inventory.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.life.inventory.InventoryInfo;

import java.util.ArrayList;
import java.util.List;

public class InventoryQuestionAdapter extends BaseAdapter {
    private List<InventoryInfo> mList = new ArrayList<>();
    private Context mContext;
    private View.OnClickListener onClickListener;

    public InventoryQuestionAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<InventoryInfo> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public InventoryInfo getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_inventory, null);
        }
        TextView title = (TextView) convertView.findViewById(R.id.inventory_title);
        TextView desc = (TextView) convertView.findViewById(R.id.inventory_desc);
        TextView time = (TextView) convertView.findViewById(R.id.inventory_time);
        ImageView deleteImg=convertView.findViewById(R.id.deleteImg);
        InventoryInfo info = getItem(i);
        // Titles are numbered from one: position 0 gets the title label followed by 1.
        String titleText = String.format("%s%d", mContext.getString(R.string.inventory_add_qestion_title), i + 1);

        // Type 2 adds the count label with its unit, chosen by unit type: 1 picks the jian unit
        // string, and any other value picks the yuan one. All other types add the question label.
        if(info.getQuestionType()==2){
            titleText+=String.format("(%s:%s)",mContext.getString(R.string.inventory_add_qestion_type_count),info.getUnitType()==1?mContext.getString(R.string.inventory_add_qestion_type_count_unit_jian):mContext.getString(R.string.inventory_add_qestion_type_count_unit_yuan));
        }else{
            titleText+=String.format("(%s)",mContext.getString(R.string.inventory_add_qestion_type_question));
        }

        title.setText(titleText);
        title.setTextSize(16);
        title.getPaint().setFakeBoldText(true);
        desc.setText( info.getQuestion());
        desc.setTextSize(14);
        time.setVisibility(View.GONE);
        convertView.setTag(info);
        // Without a listener the delete image keeps whatever visibility the layout gives it.
        if(onClickListener!=null){
            deleteImg.setVisibility(View.VISIBLE);
            deleteImg.setTag(info);
            deleteImg.setOnClickListener(onClickListener);
        }

        return convertView;
    }
}
