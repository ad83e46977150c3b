/*
 * Binds robot reply views to movie rows in a list, with one row for each view entry. Each row
 * draws only the first entry of that view's inner list: its title on one small line, its summary,
 * and its image when the image string is non-empty. A view with no inner entries falls back to its
 * own content text in the title, shown larger with up to 100 lines, and its summary and image are
 * hidden. setList swaps the data and redraws, and rows are recycled through a holder kept in the
 * view's tag.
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

public class RobotMovieAdapter extends BaseAdapter {
    private static final String TAG = "RobotMovieAdapter";
    public static final int TYPE_TEXT = 100; // 纯文本
    public static final int TYPE_TEXT_IMAGE = 101; // 文本+图片
    /**
     * When this is null, getCount reports zero and the list shows nothing. setList replaces it as
     * a whole.
     */
    private List<DuerMsg.ResultBean.ViewsBean> mList;
    private Context mContext;

    private int TYPE_ITEM_COUNT = 2;

    public RobotMovieAdapter(Context context, List<DuerMsg.ResultBean.ViewsBean> list) {
        mContext = context;
        mList = list;
    }

    public void setList(List<DuerMsg.ResultBean.ViewsBean> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public DuerMsg.ResultBean.ViewsBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DuerMsg.ResultBean.ViewsBean item = getItem(position);
        // Only the first element of the inner list drives the row, and later elements are never
        // shown. A null or empty list leaves firstBean null, which selects the plain-text branch
        // below.
        List<DuerMsg.ResultBean.ViewsBean.ListBean> list = item.getList();
        DuerMsg.ResultBean.ViewsBean.ListBean firstBean = null;
        if (list != null && !list.isEmpty()) {
            firstBean = list.get(0);
        }
        ViewHolder viewHolder;
        // A new row is inflated once and its three child views are cached in a holder on its tag,
        // so recycled rows skip the lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_robot_movie, parent, false);
            viewHolder.summary = (TextView) convertView.findViewById(R.id.chat_robot_movie_content_tv);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.chat_robot_movie_content_iv);
            viewHolder.title = (TextView) convertView.findViewById(R.id.chat_robot_movie_title_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (firstBean != null) {
            // findViewById returns null when the layout lacks an id, so each child is checked
            // before use.
            if (viewHolder.title != null) {
                viewHolder.title.setText(firstBean.getTitle());
                // The line limit and text size are set in both branches because a recycled row may
                // still carry the other branch's settings. For example, a row first drawn as plain
                // text (100 lines, size 14) and reused for a movie must go back to 1 line at size
                // 12.
                viewHolder.title.setMaxLines(1);
                viewHolder.title.setTextSize(12);
            }
            if (viewHolder.summary != null) {
                viewHolder.summary.setText(firstBean.getSummary());
            }
            if (!TextUtils.isEmpty(firstBean.getImage()) && viewHolder.imageView != null) {
                NewBitmapManager.loadBitmap(mContext, firstBean.getImage(), R.mipmap.icon_chat_default_image, 0, viewHolder.imageView);
            }
        } else {
            if (viewHolder.title != null) {
                viewHolder.title.setText(item.getContent());
                viewHolder.title.setMaxLines(100);
                viewHolder.title.setTextSize(14);
            }
        }
        // Visibility is reset on every bind. A recycled row that showed a summary or image then
        // hides them for an item without a first entry. The image also needs a non-empty image
        // string.
        if (viewHolder.summary != null) {
            viewHolder.summary.setVisibility(firstBean != null ? View.VISIBLE : View.GONE);
        }
        if (viewHolder.imageView != null) {
            viewHolder.imageView.setVisibility(firstBean != null && !TextUtils.isEmpty(firstBean.getImage()) ? View.VISIBLE : View.GONE);
        }
        return convertView;
    }

    /**
     * Filled once when the row is inflated and read back from the tag on reuse.
     */
    class ViewHolder {
        TextView summary; // 介绍信息
        ImageView imageView;// 电影图标
        TextView title; // 电影标题
    }

}
