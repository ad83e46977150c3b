/*
 * Binds class members to rows showing a name, an avatar and a delete icon, and reports row and
 * delete taps to the listeners held by BaseAdapter. Each bind first chooses an avatar source.
 * Members whose account is present and not 32 characters long use CommonUtil.showAvatar. All other
 * members load through NewBitmapManager, but only while isIdle is true. setDeleteShow only stores
 * a flag that each bind reads, so rows already on screen keep their old state until they are bound
 * again.
 */
package com.veldevel.sanlink.app.main.life.kindergarten.school.classes.add;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.entity.DBMember;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.NewBitmapManager;
import com.veldevel.sanlink.util.CommonUtil;

import java.util.List;

/**
 * Lists class members. Delete icons appear only after setDeleteShow(true), and the bind step hides
 * them otherwise.
 */
public class MemberAdapter extends BaseAdapter<DBMember> {
	/**
	 * Public, and read on every bind. While it is false, rows that would use NewBitmapManager skip
	 * loading and keep the image the recycled view already held.
	 */
	public boolean isIdle = true;
	private boolean deleteShow = false;

	public MemberAdapter(List<DBMember> list) {
		super(list);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MemberViewHolder(createView(parent, R.layout.team_department_list_item));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof MemberViewHolder) {
			MemberViewHolder memberHolder = (MemberViewHolder) holder;
			DBMember dbMember = get(position);
			memberHolder.nameTv.setText(dbMember.getName());
			memberHolder.adminTv.setVisibility(View.GONE);
			//加载请本地的用户头像资源
			int logoResId = dbMember.getLogoResId();
			UserInfo userInfo = dbMember.getUserInfo();
			// Stores the isIdle value in force at bind time on the avatar view, under the
			// R.id.app_name key.
			memberHolder.avatarIv.setTag(R.id.app_name, isIdle);
			//加载网络用户头像资源
			if (userInfo != null && userInfo.getAccount() != null && userInfo.getAccount().length() != 32) {
				CommonUtil.showAvatar(mContext, memberHolder.avatarIv, userInfo);
			} else if (isIdle) {
				// A logoResId of 0 means the member has no local logo, so the default avatar is
				// used instead.
				int defaultRes = logoResId == 0 ? R.mipmap.icon_default_avatar : logoResId;
				NewBitmapManager.loadBitmap(mContext, dbMember.getAvrId(), defaultRes, 1, memberHolder.avatarIv);
			}
			// Both branches set the visibility, so a recycled row never keeps the delete state of
			// the member it showed before.
			if (deleteShow) {
				memberHolder.deleteIv.setVisibility(View.VISIBLE);
			} else {
				memberHolder.deleteIv.setVisibility(View.GONE);
			}
		}
	}

	public boolean isDeleteShow() {
		return deleteShow;
	}

	public void setDeleteShow(boolean deleteShow) {
		this.deleteShow = deleteShow;
	}

	private class MemberViewHolder extends RecyclerView.ViewHolder {
		ImageView avatarIv;
		TextView nameTv;
		TextView adminTv;
		ImageView deleteIv;

		private MemberViewHolder(View itemView) {
			super(itemView);
			avatarIv = (ImageView) itemView.findViewById(R.id.iv_logo);
			deleteIv = (ImageView) itemView.findViewById(R.id.deleteBtn);
			nameTv = (TextView) itemView.findViewById(R.id.tv_name);
			adminTv = (TextView) itemView.findViewById(R.id.is_admin_tv);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						// The position is read at click time rather than at bind time, so the item
						// passed on matches the row as currently laid out.
						mListener.onItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
					}
				}
			});
			adminTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
			deleteIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// mClickListener receives only the view, so the member is attached as its tag
					// to let the handler tell which member to delete.
					v.setTag(mList.get(getLayoutPosition()));
					if (mClickListener != null) {
						mClickListener.onClick(v);
					}
				}
			});

		}
	}
}
