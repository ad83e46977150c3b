/*
 * Lays out a category grid as one flat RecyclerView. Every fourth position is a category header,
 * the last position is a footer, and the rest are album tiles drawn from a list of maps. Headers
 * and tiles find their category by position / 4, which indexes the string resources in categorys
 * and the numeric ids in categoryIds. A header's more link records an event and opens the more
 * screen for that category id when LifeUtil.getNetworkStatus returns true, and otherwise shows a
 * network error toast. A tile records an event and opens the detail screen with the album's
 * fields. setLayout switches the footer's two sections once a footer exists.
 */
package com.veldevel.sanlink.app.main.life.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldevel.lib.util.ToastUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.life.LifeUtil;
import com.veldevel.sanlink.app.main.life.ximalaya.detail.XimalayaDetailActivity;
import com.veldevel.sanlink.app.main.life.ximalaya.more.XimalayaMoreActivity;
import com.veldevel.sanlink.manager.GlideApp;

import java.util.List;
import java.util.Map;

public class XimalayaRecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<Map<String, Object>> listItem;
    private View view;
    private LinearLayout layoutHead;
    private LinearLayout layoutFooter;
    private LayoutInflater mLayoutInflater;
    private Context context;
    /**
     * String resource ids for category names, one per group of four positions.
     */
    private int[] categorys;
    /**
     * Numeric category ids in the same order as categorys; its eight entries cover headers at
     * positions 0 to 28.
     */
    private int[] categoryIds;


    public XimalayaRecycleViewAdapter(Context context, List<Map<String, Object>> listItem, int[]
            categorys) {
        this.context = context;
        this.listItem = listItem;
        this.categorys = categorys;
        mLayoutInflater = LayoutInflater.from(context);
        categoryIds = new int[]{3, 4, 12, 2, 9, 15, 6, 22};
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;

        if ((position + 1) == getItemCount()) {
            viewType = ITEM_TYPE.ITEM3.ordinal();
        } else if (position % 4 == 0) {
            viewType = ITEM_TYPE.ITEM1.ordinal();
        } else {
            viewType = ITEM_TYPE.ITEM2.ordinal();
        }
        return viewType;
    }

    @Override
    public int getItemCount() {
        // One extra position holds the footer, but an empty list shows nothing at all, not even
        // the footer.
        return listItem.size() == 0 ? 0 : listItem.size() + 1;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        //create different view depending on different view type
        if (viewType == ITEM_TYPE.ITEM1.ordinal()) {
            // The view field is overwritten on each header or tile creation and keeps only the
            // last inflated view.
            view = mLayoutInflater.inflate(R.layout.header_1, parent, false);
            viewHolder = new HeaderViewHolder(view);
        } else if (viewType == ITEM_TYPE.ITEM2.ordinal()) {
            view = mLayoutInflater.inflate(R.layout.item_1, parent, false);
            viewHolder = new ItemViewHolder(view);

        } else if (viewType == ITEM_TYPE.ITEM3.ordinal()) {
            // The footer's two sections are kept in fields so setLayout can switch them later;
            // only the latest footer created is kept.
            View view = LayoutInflater.from(context).inflate(R.layout.item_foot1, parent, false);
            layoutHead = (LinearLayout) view.findViewById(R.id.ll_foot);
            layoutFooter = (LinearLayout) view.findViewById(R.id.ll_ximalaya_icon);
            viewHolder = new FootViewHolder(view);

        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

        if (viewHolder instanceof HeaderViewHolder) {
            // The position < 32 bound keeps position / 4 within the eight entries of categoryIds.
            if (position % 4 == 0 && position < 32) {
                ((HeaderViewHolder) viewHolder).categoryName.setText(categorys[position / 4]);
                ((HeaderViewHolder) viewHolder).more.setText(R.string.more);
                ((HeaderViewHolder) viewHolder).more.setOnClickListener(new View
                        .OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The event is recorded before the network check, so it is logged even
                        // when only the toast appears. The header at position 8 uses
                        // categoryIds[2] = 12, records event 782 and passes "12" as categoryId.
                        recordAppEventById(categoryIds[position / 4]);
                        if (LifeUtil.getNetworkStatus(context)) {
                            Intent intent = new Intent(context, XimalayaMoreActivity.class);
                            intent.putExtra("categoryId", String.valueOf(categoryIds[position / 4]));
                            context.startActivity(intent);
                        } else {
                            ToastUtil.show(context, context.getString(R.string.network_error));
                        }
                    }
                });

            }
        }
        if (viewHolder instanceof ItemViewHolder) {
            // Tiles read the map at position - 1, and headers take every fourth position, so the
            // maps at indexes 3, 7 and so on are never shown; position 5 reads map 4.
            final Map<String, Object> map = listItem.get(position - 1);
            String img = (String) map.get("albumURL");
            // With no URL, any pending Glide load is cleared before the launcher icon is set, so a
            // recycled tile does not later show an earlier album's image.
            if (!TextUtils.isEmpty(img)) {
                GlideApp.with(context).load(img).placeholder(R.mipmap.ic_launcher).into(((ItemViewHolder) viewHolder).img);

            } else {
                GlideApp.with(context).clear(((ItemViewHolder) viewHolder).img);
                ((ItemViewHolder) viewHolder).img.setImageResource(R.mipmap.ic_launcher);
            }
            ((ItemViewHolder) viewHolder).title.setText(map.get("albumTitle").toString());
            ((ItemViewHolder) viewHolder).img.setId(categorys[position / 4]);
            ((ItemViewHolder) viewHolder).img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    recordAppEvent(context.getString(categorys[position / 4]));
                    Intent intent = new Intent(context, XimalayaDetailActivity.class);
                    // The intro is sent as albumInfo, falling back to the title when the map has
                    // no intro.
                    intent.putExtra("albumInfo", String.valueOf(map.get("albumIntro") == null ? map.get("albumTitle")
                            : map.get("albumIntro")));
                    intent.putExtra("albumName", String.valueOf(map.get("albumTitle")));
                    intent.putExtra("albumImg", String.valueOf(map.get("albumURL")));
                    intent.putExtra("albumId", String.valueOf(map.get("albumId")));
                    intent.putExtra("albumTag", String.valueOf(map.get("albumTag")));
                    intent.putExtra("categoryName", categorys[position / 4]);
                    context.startActivity(intent);
                }
            });

        }
    }

    /**
     * Does nothing until a footer holder has been created, since both sections are set only in
     * onCreateViewHolder.
     */
    public void setLayout() {
        if (layoutHead != null && layoutFooter != null) {
            layoutHead.setVisibility(View.GONE);
            layoutFooter.setVisibility(View.VISIBLE);
        }
    }


    public static class FootViewHolder extends RecyclerView.ViewHolder {

        public FootViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView categoryName;
        private TextView more;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            categoryName = (TextView) itemView.findViewById(R.id.tv_tag_name_item1);
            more = (TextView) itemView.findViewById(R.id.tv_more_item1);
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView img;
        private TextView title;

        public ItemViewHolder(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.itemImage);
            title = (TextView) itemView.findViewById(R.id.itemText);


        }
    }

    public enum ITEM_TYPE {
        ITEM1,
        ITEM2,
        ITEM3
    }


    /**
     * Matches the resolved category name against each known string and records that category's
     * tile event, with 3 as the first argument and the current time. The checks are independent,
     * so a name that equals none of them records nothing.
     */
    public void recordAppEvent(String categoryName) {

        if (categoryName.equals(context.getString(R.string.keeper_listen_novel))) { //听小说
            LifeUtil.recordAppEvent(3, 777, LifeUtil.getCurrTime(), context);
        }
        if (categoryName.equals(context.getString(R.string.keeper_talkshow_1))) { //脱口秀
            LifeUtil.recordAppEvent(3, 781, LifeUtil.getCurrTime(), context);
        }
        if (categoryName.equals(context.getString(R.string.keeper_music_1))) { //音乐
            LifeUtil.recordAppEvent(3, 783, LifeUtil.getCurrTime(), context);
        }
        if (categoryName.equals(context.getString(R.string.keeper_history_1))) { //历史
            LifeUtil.recordAppEvent(3, 785, LifeUtil.getCurrTime(), context);
        }
        if (categoryName.equals(context.getString(R.string.keeper_boardcast_1))) {
            LifeUtil.recordAppEvent(3, 787, LifeUtil.getCurrTime(), context);
        }
        if (categoryName.equals(context.getString(R.string.keeper_kid_story_1))) { //儿童故事
            LifeUtil.recordAppEvent(3, 789, LifeUtil.getCurrTime(), context);
        }
        if (categoryName.equals(context.getString(R.string.keeper_travel_1))) { //旅游
            LifeUtil.recordAppEvent(3, 791, LifeUtil.getCurrTime(), context);
        }
        if (categoryName.equals(context.getString(R.string.keeper_amuesment))) { //娱乐
            LifeUtil.recordAppEvent(3, 779, LifeUtil.getCurrTime(), context);
        }
    }

    /**
     * Maps each of the eight ids in categoryIds to its own event code for header clicks, separate
     * from the codes recordAppEvent uses for tiles; an unknown id records nothing.
     */
    public void recordAppEventById(int categoryId) {

        if (categoryId == 3) {
            LifeUtil.recordAppEvent(3, 778, LifeUtil.getCurrTime(), context);
        }
        if (categoryId == 4) {
            LifeUtil.recordAppEvent(3, 780, LifeUtil.getCurrTime(), context);
        }
        if (categoryId == 12) {
            LifeUtil.recordAppEvent(3, 782, LifeUtil.getCurrTime(), context);
        }
        if (categoryId == 2) {
            LifeUtil.recordAppEvent(3, 784, LifeUtil.getCurrTime(), context);
        }
        if (categoryId == 9) {
            LifeUtil.recordAppEvent(3, 786, LifeUtil.getCurrTime(), context);
        }
        if (categoryId == 15) {
            LifeUtil.recordAppEvent(3, 788, LifeUtil.getCurrTime(), context);
        }
        if (categoryId == 6) {
            LifeUtil.recordAppEvent(3, 790, LifeUtil.getCurrTime(), context);
        }
        if (categoryId == 22) {
            LifeUtil.recordAppEvent(3, 792, LifeUtil.getCurrTime(), context);
        }
    }
}
