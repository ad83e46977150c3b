/*
 * Binds horn playback entries into RecyclerView rows, each entry a string map with "name", "state"
 * and "type" keys. onBindViewHolder turns the state into the play button's label and colour, and
 * the type into a format subtitle and a leading icon. Taps on the play button or the info area,
 * and long presses on the info area, are passed with the row's map to the listeners held by the
 * base adapter.
 */
package com.veldevel.sanlink.app.main.life.trumpet.adpter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseAdapter;

import java.util.List;
import java.util.Map;

public class HornListAdapter extends BaseAdapter<Map<String, String>> {
    private static final String TAG = "HornListAdapter";
    Context context;

    public HornListAdapter(List<Map<String, String>> list, Context context) {
        super(list);
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty rather than failing.
        if (mList == null)
            return 0;
        return mList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HornViewHolder(createView(parent, R.layout.horn_list_item));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object data = mList.get(position);
        // Rows whose holder or data has the wrong type are left unbound.
        if (!(holder instanceof HornViewHolder) || !(data instanceof Map)) {
            return;
        }
        HornViewHolder viewHolder = (HornViewHolder) holder;
        Map<String, String> map = mList.get(position);
        viewHolder.name.setText(map.get("name"));

        // parseInt throws if "state" is missing or is not a number, so every map must carry a
        // numeric state.
        int state = Integer.parseInt(map.get("state"));

        // States 0 and -1 both show the play label in grey. State 1 shows playing in the action
        // bar colour, and any other value shows paused in grey.
        if (state == 0 || state == -1) {
            viewHolder.play.setText(context.getString(R.string.play));
            viewHolder.play.setTextColor(ContextCompat.getColor(context, R.color.grey1));
        } else if (state == 1) {
            viewHolder.play.setTextColor(ContextCompat.getColor(context, R.color.activity_actionbar_color));
            viewHolder.play.setText(context.getString(R.string.horn_play_status_playing));
        } else {
            viewHolder.play.setText(context.getString(R.string.horn_play_status_pause));
            viewHolder.play.setTextColor(ContextCompat.getColor(context, R.color.grey1));
        }

        // The subtitle starts with the format label and gains a suffix by type. For example, type
        // "3" yields the label plus " MP3" and the MP3 icon, while an unknown type keeps the bare
        // label and falls back to the text icon.
        String sub = context.getString(R.string.fomart);
        Drawable drawable;
        int type = Integer.valueOf(map.get("type"));
        switch (type) {
            case 4:
                sub += " TXT";
                drawable = ContextCompat.getDrawable(context, R.mipmap.horn_task_txt_icon);
                break;
            case 5:
                sub += context.getString(R.string.textInput);
                drawable = ContextCompat.getDrawable(context, R.mipmap.horn_task_txt_icon);
                break;
            case 3:
                sub += " MP3";
                drawable = ContextCompat.getDrawable(context, R.mipmap.horn_task_mp3_icon);
                break;
            case 1:
                sub += " PPT";
                drawable = ContextCompat.getDrawable(context, R.mipmap.horn_task_ppt_icon);
                break;
            case 2:
                sub += " MP4";
                drawable = ContextCompat.getDrawable(context, R.mipmap.horn_task_vedio_icon);
                break;
            default:
                drawable = ContextCompat.getDrawable(context, R.mipmap.horn_task_txt_icon);
        }

        // setCompoundDrawables draws with the drawable's own bounds, so they are set to the
        // intrinsic size first; with zero bounds the icon would not show.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        viewHolder.name.setCompoundDrawables(drawable, null, null, null);

        // The divider is hidden above the first row only.
        viewHolder.line.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

        if (!TextUtils.isEmpty(sub))
            viewHolder.sub.setText(sub);
    }

    private class HornViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private TextView sub;
        private Button play;
        private LinearLayout info;
        private View line;

        private HornViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_horn_title_info);
            sub = (TextView) itemView.findViewById(R.id.tv_horn_title_sub);
            play = (Button) itemView.findViewById(R.id.horn_play);
            info = (LinearLayout) itemView.findViewById(R.id.horn_info);
            line = itemView.findViewById(R.id.line);
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the tap happens, so a recycled holder reports the
                    // row it shows now rather than the one it was created for.
                    mListener.onItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                }
            });
            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                }
            });
            info.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press, so no ordinary click follows it.
                    mLongListener.onLongItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    return true;
                }
            });
        }
    }
}
