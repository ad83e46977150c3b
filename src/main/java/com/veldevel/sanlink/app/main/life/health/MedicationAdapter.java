/*
 * Binds medication reminders to a RecyclerView row layout. Only MedicationInfo entries are shown.
 * Each row shows the name, an on/off switch image, and a line made of the repeat cycle label and
 * three times. Row clicks, long clicks and switch taps are forwarded to listeners held by
 * BaseAdapter. Each switch carries its MedicationInfo as a view tag so a tap handler can read it.
 */
package com.veldevel.sanlink.app.main.life.health;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseAdapter;

import java.util.List;

public class MedicationAdapter extends BaseAdapter<Object> {
    private static final String TAG = "SessionAdapter";
    public static final int TYPE_SEARCH = -1;
    private Object mObject;

    private int[] idArray = new int[]{R.string.smartlife_health_remind_every_day, R.string.smartlife_health_remind_tomorrow_day, R.string.smartlife_health_remind_7_days_in_a_row, R.string.smartlife_health_remind_17_days_in_a_row};
    /**
     * Parallel to idArray: selectCycle finds a cycle value here and uses the same index in
     * idArray.
     */
    private int[] valueArray = new int[]{0, 1, 2, 3};

    public MedicationAdapter(Object listener, List<Object> list) {
        super(list);
        this.mObject = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MedicationViewHolder(createView(parent, R.layout.item_medication_info));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        Object object = mList.get(position);
        if (object == null) return;
        // Entries that are not MedicationInfo leave the holder as it is, keeping whatever it last
        // showed.
        if (object instanceof MedicationInfo) {
            MedicationInfo info = (MedicationInfo) object;
            // Each bind writes the adapter position into the item, so the item follows its current
            // row.
            info.setPosition(position);
            if (holder instanceof MedicationViewHolder) {
                MedicationViewHolder viewHolder = (MedicationViewHolder) holder;
                viewHolder.titleTv.setText(info.getName());
                // Only an enabled value of exactly 1 shows the on image. Any other value shows
                // off.
                viewHolder.checkBoxIb.setImageResource(info.getEnabled() == 1 ? R.mipmap.switch_on_controls : R.mipmap.switch_off_controls);
                // The tag lets the switch's click handler get the bound MedicationInfo from the
                // view alone.
                viewHolder.checkBoxIb.setTag(info);
                // For example, cycle 0 with three times gives the every-day label followed by the
                // three times, separated by spaces.
                String result = String.format("%s %s %s %s",selectCycle(info.getCycle()),info.getTime1(),info.getTime2(),info.getTime3());
                viewHolder.contentTv.setText(result);
            }
        }

    }

    public String  selectCycle(int cycle){
        int res = R.string.smartlife_health_remind_select_empty_hint;
        // A linear scan. For example, cycle 2 matches index 2 and gives the 7-days-in-a-row
        // string, while cycle 5 matches nothing and gives the empty-selection hint.
        for (int i = 0; i < idArray.length; i++)
        {
            if(cycle == valueArray[i])
                res = idArray[i];
        }

        return mContext.getString(res);
    }

    private class MedicationViewHolder extends RecyclerView.ViewHolder {
        TextView titleTv;
        TextView contentTv;
        ImageButton checkBoxIb;

        private MedicationViewHolder(final View itemView) {
            super(itemView);
            titleTv = (TextView) itemView.findViewById(R.id.item_title_tv);
            contentTv = (TextView) itemView.findViewById(R.id.item_context_tv);
            checkBoxIb = (ImageButton) itemView.findViewById(R.id.checkRecommandBtn);
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The item is read from mList at the holder's current layout position when
                    // clicked, not at bind time.
                    if (mListener != null) {
                        mListener.onItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (mLongListener != null) {
                        // The long-click listener's return value decides whether the long press is
                        // consumed. With no listener it returns false, leaving the press
                        // unconsumed.
                        return mLongListener.onLongItemClick(view, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                    return false;
                }
            });

            checkBoxIb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Switch taps pass only the view. The receiver reads the item from the tag set
                    // in onBindViewHolder.
                    if (mClickListener != null) {
                        mClickListener.onClick(view);
                    }
                }
            });
        }
    }

}
