/*
 * Adapter for a selectable member list grouped under letter headers, tracking two sets of uids.
 * mDefaultSet comes from defaultList; those rows are drawn as selected and cannot be toggled.
 * mSelectSet holds the uids the user taps on. Each accepted tap redraws the row and reports the
 * new count through OnSelectItemListener. getSelectList filters a list down to the members in
 * mSelectSet but not mDefaultSet. StringToPosition maps an index letter to a row for scrolling.
 */
package com.veldevel.sanlink.app.main.life.kindergarten.school.classes.select;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.lib.util.Log;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.entity.DBMember;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.NewBitmapManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SelectAdapter extends BaseAdapter<DBMember> {
	private static final String TAG = "SelectFriendAdapter";
	/**
	 * Holds the activity passed in, which is handed to NewBitmapManager.loadBitmapForAvatar.
	 */
	private Object mObject;
	public interface OnSelectItemListener {
		void onSuccess(View v, int selectCount);

		void onError(View v, int selectCount);
	}

	/**
	 * Keyed by uid, so duplicate or repeated members collapse into a single entry.
	 */
	private Set<Integer> mDefaultSet;
	private Set<Integer> mSelectSet;
	private OnSelectItemListener mOnSelectItemListener;
	private int mType;
	private boolean isSingle = false;

	public SelectAdapter(Activity activity, List<DBMember> list, List<DBMember> defaultList, int type) {
		super(list);
		mDefaultSet = new HashSet<>();
		mSelectSet = new HashSet<>();
		mObject = activity;
		mType = type;
		// A null or empty defaultList leaves every row toggleable.
		if (defaultList != null && !defaultList.isEmpty()) {
			for (DBMember member : defaultList) {
				if (member == null) {
					continue;
				}
				int uid = member.getUid();
				mDefaultSet.add(uid);
			}
		}
	}

	/**
	 * Clicks on default uids return before adding anything, so this count never includes
	 * preselected members.
	 */
	public int getSelectCount() {
		return mSelectSet.size();
	}

	public List<DBMember> getSelectList(List<DBMember> list) {
		// A null list returns null rather than an empty list.
		if (list == null || mSelectSet == null) {
			return null;
		}
		List<DBMember> resultList = new ArrayList<>();
		for (DBMember member : list) {
			if (member == null) {
				continue;
			}
			int uid = member.getUid();
			if (!mDefaultSet.contains(uid) && mSelectSet.contains(uid)) {
				resultList.add(member);
			}
		}
		return resultList;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new SelectFriendViewHolder(createView(parent, R.layout.item_select_friend));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		DBMember member = mList.get(position);
		SelectFriendViewHolder viewHolder = (SelectFriendViewHolder) holder;
		// Writes the current adapter position into the member object itself.
		member.setPosition(position);
		String name = member.getName();
		viewHolder.nameIv.setText(name);
		String letter = member.getLetter();
		viewHolder.letterTv.setText(letter);
		viewHolder.letterTv.setText(letter);
		UserInfo userInfo = member.getUserInfo();
		if (userInfo != null) {
			// An account of length 32 uses the member's logoResId as the fallback image, and any
			// other account uses the default avatar. Members without userInfo load nothing, so the
			// avatar keeps its previous image.
			int defaultRes = userInfo.getAccount() != null && userInfo.getAccount().length() == 32 ? member.getLogoResId() : R.mipmap.icon_default_avatar;
			NewBitmapManager.loadBitmapForAvatar(mObject, userInfo.getUid(), userInfo.getAvatarId(), defaultRes, viewHolder.avatarIv);
		}
		// A header shows on row 0, and on any row whose letter is empty or differs from the row
		// above. For example, letters A, A, B show headers on rows 0 and 2 only.
		if (position == 0) {
			viewHolder.letterTv.setVisibility(View.VISIBLE);
		} else {
			String prevLetter = mList.get(position - 1).getLetter();
			if (TextUtils.isEmpty(letter) || !letter.equals(prevLetter)) {
				viewHolder.letterTv.setVisibility(View.VISIBLE);
			} else {
				viewHolder.letterTv.setVisibility(View.GONE);
			}
		}
		// The selected state of the layout marks locked default rows.
		viewHolder.friendLayout.setSelected(mDefaultSet.contains(member.getUid()));
		// The blue check covers both default and user-selected rows; the white check means the row
		// is neither.
		if (!mDefaultSet.contains(member.getUid()) && !mSelectSet.contains(member.getUid())) {
			viewHolder.checkIv.setImageResource(R.mipmap.icon_check_white_n);
		} else {
			viewHolder.checkIv.setImageResource(R.mipmap.icon_check_blue_h);
		}
		if (position > 0) {
			String prevLetter = mList.get(position - 1).getLetter();
			if (TextUtils.isEmpty(letter) || !letter.equals(prevLetter)) {
				viewHolder.letterTv.setVisibility(View.VISIBLE);
			} else {
				viewHolder.letterTv.setVisibility(View.GONE);
			}
		}
	}

	public void setSingle(boolean single) {
		isSingle = single;
	}

	private class SelectFriendViewHolder extends RecyclerView.ViewHolder {
		TextView letterTv;
		ImageView avatarIv;
		TextView nameIv;
		ImageView checkIv;
		RelativeLayout friendLayout;

		private SelectFriendViewHolder(View itemView) {
			super(itemView);
			letterTv = (TextView) itemView.findViewById(R.id.item_select_friend_letter_tv);
			friendLayout = (RelativeLayout) itemView.findViewById(R.id.item_select_friend_layout);
			checkIv = (ImageView) itemView.findViewById(R.id.item_select_friend_check_iv);
			avatarIv = (ImageView) itemView.findViewById(R.id.item_select_friend_avatar_iv);
			nameIv = (TextView) itemView.findViewById(R.id.item_select_friend_name_tv);
			friendLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (null == mOnSelectItemListener) {
						return;
					}
					// The position is read at tap time, so it matches mList after any changes.
					int position = getLayoutPosition();
					int uid = mList.get(position)
							.getUid();
					// Taps on default rows are logged and dropped, so the count and the listener
					// are left untouched.
					if (mDefaultSet.contains(uid)) {
						Log.i(TAG, "默认选中,不可更改");
						return;
					}
					// In single mode the set is cleared first and every row is redrawn. Tapping
					// any row, including the one already chosen, then ends with exactly that row
					// selected.
					if (isSingle) {
						mSelectSet.clear();
						notifyDataSetChanged();
					}
					if (mSelectSet.contains(uid)) {
						mSelectSet.remove(uid);
					} else {
						// Type 4 caps selection at 10. With 10 already chosen, tapping an eleventh
						// row calls onError and leaves the set unchanged.
						if (mType == 4 && getSelectCount() >= 10) {
							mOnSelectItemListener.onError(v, getSelectCount());
							return;
						}
						if (isSingle && !mSelectSet.isEmpty()) {
							mOnSelectItemListener.onError(v, getSelectCount());
							return;
						}
						mSelectSet.add(uid);
					}
					// Only the tapped row is redrawn before the new count is reported.
					notifyItemChanged(position);
					mOnSelectItemListener.onSuccess(v, getSelectCount());
				}
			});
		}
	}

	/**
	 * An empty letter returns 0. Otherwise the method returns the first row whose letter is null
	 * or equal to the given one ignoring case, and -1 if there is none. For example, with rows A,
	 * B, D, "d" gives 2 and "C" gives -1.
	 */
	public int StringToPosition(String letter) {
		if (TextUtils.isEmpty(letter) || mList == null) {
			return 0;
		}
		int count = mList.size();
		for (int i = 0; i < count; i++) {
			DBMember member = mList.get(i);
			String rLetter = member.getLetter();
			if (rLetter == null) {
				return i;
			}
			if (letter.compareToIgnoreCase(rLetter) == 0) {
				return i;
			}
		}
		return -1;
	}

	public void setOnSelectItemListener(OnSelectItemListener listener) {
		mOnSelectItemListener = listener;
	}
}
