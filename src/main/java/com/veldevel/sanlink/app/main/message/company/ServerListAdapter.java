/*
 * Shows each DBMember as a row with its name and avatar, using the list and click listener held by
 * BaseAdapter. A tap on a row's layout passes the view, the row's layout position and that member
 * to the listener, if one is set.
 */
package com.veldevel.sanlink.app.main.message.company;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.entity.DBMember;
import com.veldevel.sanlink.manager.NewBitmapManager;

import java.util.List;

public class ServerListAdapter extends BaseAdapter<DBMember> {
    private Activity mActivity;

    public ServerListAdapter(Activity activity, List<DBMember> list) {
        super(list);
        this.mActivity = activity;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ServerViewHolder(createView(parent, R.layout.team_added_robot_list_item));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof ServerViewHolder) {
            ServerViewHolder holder = (ServerViewHolder) viewHolder;
            // A null entry is skipped, so a recycled holder keeps the name and image it showed
            // before.
            DBMember robot = mList.get(position);
            if (robot == null) {
                return;
            }

            int resId = robot.getLogoResId();
            holder.mName.setText(robot.getName());

            // A logo resource id of 0 falls back to the default avatar, which loadBitmap receives
            // along with the member's avatar id and the target view.
            if (resId == 0) {
                resId = R.mipmap.icon_default_avatar;
            }
            NewBitmapManager.loadBitmap(mContext, robot.getAvrId(), resId,
                    1, holder.mLogo);
        }
    }


    private class ServerViewHolder extends RecyclerView.ViewHolder {

        ImageView mLogo;
        TextView mName;
        RelativeLayout relativeLayout;

        public ServerViewHolder(View view) {
            super(view);
            relativeLayout = (RelativeLayout) view.findViewById(R.id.add_team_robot_layout);
            mLogo = (ImageView) view.findViewById(R.id.iv_logo);
            mName = (TextView) view.findViewById(R.id.tv_name);
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // getLayoutPosition is read at click time, so the member passed matches
                        // the row's current position rather than its position at bind time.
                        mListener.onItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }

                }
            });
        }
    }
}
