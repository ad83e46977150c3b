/*
 * Binds a mixed list of team entries into a RecyclerView: DBMember items become member rows and
 * every other item becomes a department row, both built from the same row layout. getItemViewType
 * picks the type from the item's class, onCreateViewHolder builds the matching holder, and
 * onBindViewHolder fills it, adding an administrator badge for members whose permission is 1. The
 * public isIdle flag controls avatar loading for members without UserInfo, so a caller can hold
 * those loads back. Both holders report taps to the base adapter's listener with the tapped
 * position and item.
 */
package com.veldevel.sanlink.app.main.message.company.member;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.entity.DBDepart;
import com.veldevel.sanlink.entity.DBMember;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.NewBitmapManager;
import com.veldevel.sanlink.util.CommonUtil;
import com.veldevel.sanlink.util.CompanyUtil;

import java.util.List;

class TeamManagerAdapter extends BaseAdapter<Object> {
    /**
     * When false, onBindViewHolder skips the NewBitmapManager load for members that have no
     * UserInfo; the value in effect at bind time is also stored as a tag on the avatar view.
     */
    public boolean isIdle = true;
    /**
     * Type codes returned by getItemViewType and compared in onCreateViewHolder; they only need to
     * differ from each other.
     */
    private  int TYPE_GROUP = 1;
    private  int TYPE_MEMBER = 2;

    public TeamManagerAdapter(List<Object> list) {
        super(list);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the class decides the type: a DBMember, including robots wrapped as DBMember, is a
        // member row; anything else, even null, is a group row, which onBindViewHolder then casts
        // to DBDepart.
        Object obj = get(position);
        if (obj instanceof DBMember) {
            return TYPE_MEMBER;
        } else {
            return TYPE_GROUP;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == TYPE_GROUP) {//组
            return new DepartViewHolder(createView(parent, R.layout.team_department_list_item));
        } else if (viewType == TYPE_MEMBER) {//人
            return new MemberViewHolder(createView(parent, R.layout.team_department_list_item));
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MemberViewHolder) {
            MemberViewHolder viewHolder = (MemberViewHolder) holder;
            DBMember dBMember = (DBMember) get(position);
            viewHolder.nameTv.setText(dBMember.getName());
            viewHolder.adminTv.setVisibility(View.GONE);
            // Permission 1 puts the badge to the right of the name. setBounds is needed because
            // setCompoundDrawables draws with the drawable's own bounds. The else branch clears
            // the badge so a recycled row doesn't keep a previous member's badge.
            if (dBMember.getPermission() == 1) {//管理员
                Drawable rightDrawable = mContext.getResources().getDrawable(R.mipmap.guanliyuan);
                rightDrawable.setBounds(0, 0, rightDrawable.getIntrinsicWidth(), rightDrawable.getIntrinsicHeight());
                viewHolder.nameTv.setCompoundDrawables(null, null, rightDrawable, null);
            } else {
                viewHolder.nameTv.setCompoundDrawables(null, null, null, null);
            }

            int defaultIcon = dBMember.getLogoResId();
            UserInfo userInfo = dBMember.getUserInfo();
            viewHolder.avatarIv.setTag(R.id.app_name, isIdle);
            if (userInfo != null) {
                CommonUtil.showAvatar(mContext, viewHolder.avatarIv, userInfo);
            } else {
                if (isIdle) {
                    // Falls back to the default avatar resource when the member's logoResId is 0;
                    // robot rows carry a logoResId chosen from their type.
                    NewBitmapManager.loadBitmap(mContext, dBMember.getAvrId(), defaultIcon == 0 ? R.mipmap.icon_default_avatar : defaultIcon, 1, viewHolder.avatarIv);
                }
            }
        } else if (holder instanceof DepartViewHolder) {
            DepartViewHolder viewHolder = (DepartViewHolder) holder;
            viewHolder.adminTv.setVisibility(View.GONE);
            // Non-member items must be DBDepart or null, or this cast throws. A null department
            // gets an empty name and no icon load.
            DBDepart depart = (DBDepart) get(position);
            viewHolder.nameTv.setText(depart == null ? "" : depart.getName());
            if (depart != null) {
                NewBitmapManager.loadBitmap(mContext, CompanyUtil.getDeptIcon(depart.getDepartId()), viewHolder.avatarIv);
            }
        }
    }

    private class MemberViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarIv;
        TextView nameTv;
        TextView adminTv;

        private MemberViewHolder(View convertView) {
            super(convertView);
            avatarIv = (ImageView) convertView.findViewById(R.id.iv_logo);
            nameTv = (TextView) convertView.findViewById(R.id.tv_name);
            adminTv = (TextView) convertView.findViewById(R.id.is_admin_tv);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        // getLayoutPosition is read at click time, so the reported item matches
                        // the row's current position rather than the one it was bound at.
                        mListener.onItemClick(view, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                }
            });
            adminTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

        }


    }

    private class DepartViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarIv;
        TextView nameTv;
        TextView adminTv;

        private DepartViewHolder(View convertView) {
            super(convertView);
            avatarIv = (ImageView) convertView.findViewById(R.id.iv_logo);
            nameTv = (TextView) convertView.findViewById(R.id.tv_name);
            adminTv = (TextView) convertView.findViewById(R.id.is_admin_tv);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onItemClick(view, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                }
            });
            adminTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }


    }
}
