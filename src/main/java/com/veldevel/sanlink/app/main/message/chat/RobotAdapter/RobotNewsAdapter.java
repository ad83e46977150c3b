/*
 * Binds news entries to list rows, each showing the entry's title, its summary and, when the image
 * string is non-empty, its picture. Rows are recycled through a holder kept in the view's tag.
 * setList replaces the data and asks the list to redraw.
 */
package com.veldevel.sanlink.app.main.message.chat.RobotAdapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.message.chat.DuerMsg;
import com.veldevel.sanlink.manager.NewBitmapManager;

import java.util.List;

public class RobotNewsAdapter extends BaseAdapter {
    private static final String TAG = "RobotNewsAdapter";

    /**
     * When this is null, getCount reports zero, so the list asks for no rows.
     */
    private List<DuerMsg.ResultBean.ViewsBean.ListBean> mList;
    private Context mContext;

    public RobotNewsAdapter(Context context, List<DuerMsg.ResultBean.ViewsBean.ListBean> list) {
        mContext = context;
        mList = list;
    }

    public void setList(List<DuerMsg.ResultBean.ViewsBean.ListBean> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public DuerMsg.ResultBean.ViewsBean.ListBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The first use of a row inflates the layout and caches its views on the tag. Reused rows
        // read the holder back instead of searching the views again.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_robot_news, parent, false);
            viewHolder.title = (TextView) convertView.findViewById(R.id.chat_robot_new_title_tv);
            viewHolder.summary = (TextView) convertView.findViewById(R.id.chat_robot_new_content_tv);
            viewHolder.logo = (ImageView) convertView.findViewById(R.id.chat_robot_new_content_iv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        DuerMsg.ResultBean.ViewsBean.ListBean item = getItem(position);
        // Unlike the logo, the title and summary are used without a null check, so the layout must
        // contain both ids.
        viewHolder.title.setText(item.getTitle());
        viewHolder.summary.setText(item.getSummary());
        // Visibility is set in both branches so that a recycled row that showed an image hides it
        // when the new entry has none. The null check on the logo covers a layout without that id.
        if (!TextUtils.isEmpty(item.getImage()) && viewHolder.logo != null) {
            viewHolder.logo.setVisibility(View.VISIBLE);
            NewBitmapManager.loadBitmap(mContext, item.getImage(), R.mipmap.icon_chat_default_image, 0, viewHolder.logo);
        } else if (viewHolder.logo != null) {
            viewHolder.logo.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        TextView title; // 标题
        TextView summary; // 内容介绍
        ImageView logo;// 新闻图
    }

}
