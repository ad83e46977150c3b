/*
 * Binds UserInfo rows for the friend picker and tracks selection by uid in two sets: defaults
 * fixed at construction and users toggled by tapping. Default rows cannot be toggled and are drawn
 * checked; whether they appear in getSelectList depends on the mode. Each row shows a remark or
 * nickname, a letter header only where the letter differs from the previous row, and either a
 * robot icon or the user's avatar. Taps report the manual selection count through the listener,
 * which the activity uses for its confirm label.
 */
package com.veldevel.sanlink.app.main.message.friend.select;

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
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.NewBitmapManager;
import com.veldevel.sanlink.util.MatchUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 好友选择用到的适配器
 */
public class SelectFriendAdapter extends BaseAdapter<UserInfo> {

    private static final String TAG = "SelectFriendAdapter";
    /**
     * 默认选中人
     */
    private Set<Integer> mDefaultSet = new HashSet<>();
    /**
     * 手动选择中的人
     */
    private Set<Integer> mSelectSet = new HashSet<>();

    /**
     * 上下文对象
     */
    private Object mObject;

    /**
     * 选择人监听
     */
    private OnSelectItemListener mOnSelectItemListener;

    private int mType;


    public SelectFriendAdapter(Activity object, List<UserInfo> list,
                               List<UserInfo> deleteList, int type) {
        super(list);
        mObject = object;
        mType = type;
        // A null or empty deleteList leaves no defaults, and null entries are skipped.
        if (deleteList != null && !deleteList.isEmpty()) {
            for (UserInfo userInfo : deleteList) {
                if (userInfo == null) {
                    continue;
                }
                mDefaultSet.add(userInfo.getUid());
            }
        }
    }

    /**
     * 获取已选人数
     */
    public int getSelectCount() {
        // Counts manual picks only, so defaults count neither toward the relay cap nor toward the
        // confirm label.
        return mSelectSet.size();
    }

    /**
     * 获取已选人的列表
     */
    public List<UserInfo> getSelectList(List<UserInfo> allList) {
        if (allList == null || mSelectSet == null) {
            return null;
        }
        // Walking allList keeps its order; defaults are added only in create mode, so in the other
        // modes the result holds manual picks alone.
        List<UserInfo> resultList = new ArrayList<>();
        for (UserInfo userInfo : allList) {
            if (userInfo == null) {
                continue;
            }
            int uid = userInfo.getUid();
            if (mSelectSet.contains(uid)) {
                resultList.add(userInfo);
            } else if (mType == SelectFriendActivity.TYPE_CREATE
                    && mDefaultSet.contains(uid)) {
                resultList.add(userInfo);
            }
        }
        return resultList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        return new SelectFriendViewHolder(
                createView(parent, R.layout.item_select_friend));
    }

    @Override
    public void onBindViewHolder(
            RecyclerView.ViewHolder holder,
            int position) {
        // Each bind records the row's current adapter index on the user object through
        // setPosition.
        UserInfo userInfo = mList.get(position);
        SelectFriendViewHolder viewHolder = (SelectFriendViewHolder) holder;
        //设置位置
        userInfo.setPosition(position);
        //设置用户名
        String remark = userInfo.getRemark();
        // A non-empty remark takes precedence over the nickname.
        if (TextUtils.isEmpty(remark)) {
            viewHolder.nameIv.setText(userInfo.getNickname());
        } else {
            viewHolder.nameIv.setText(remark);
        }
        //设置首字母,头像
        String letter = userInfo.getLetter();
        viewHolder.letterTv.setText(letter);
        // A letter containing the robot marker gets a localized header: an exact match uses one
        // string, any other letter containing it uses the shared-robot string, and the icon comes
        // from the user type.
        if (letter != null && letter.contains("机器人")) {
            if ("机器人".equals(letter)) {
                viewHolder.letterTv.setText(R.string.qh_robot);
            } else {
                viewHolder.letterTv.setText(R.string.qh_share_robot);
            }
            /*设置机器人头像*/
            String type = userInfo.getType();
            int resourceId = MatchUtil.getRobotIcon(type);
            //加载头像
            NewBitmapManager.loadBitmap(mObject, resourceId, viewHolder.avatarIv);
        } else {
            viewHolder.letterTv.setText(letter);
            // 好友头像加载
            NewBitmapManager.loadBitmapForAvatar(mObject, userInfo.getUid(), userInfo.getAvatarId(), R.mipmap.icon_default_avatar, viewHolder.avatarIv);
        }
        //display first letter
        if (position == 0) {
            viewHolder.letterTv.setVisibility(View.VISIBLE);
        } else {
            // For example, rows lettered A, A, B show headers on rows 0 and 2 only; an empty
            // letter always shows its header.
            String lastLetter = mList.get(position - 1).getLetter();
            // if current letter is same with last letter,then hide,or show
            if (TextUtils.isEmpty(letter) || !letter.equals(lastLetter)) {
                viewHolder.letterTv.setVisibility(View.VISIBLE);
            } else {
                viewHolder.letterTv.setVisibility(View.GONE);
            }
        }
        //是否被选中
        viewHolder.friendLayout.setSelected(mDefaultSet.contains(userInfo.getUid()));
        //设置右侧选择的按钮
        if (mDefaultSet.contains(userInfo.getUid()) || mSelectSet.contains(userInfo.getUid())) {
            // The check icon reflects both sets, while the layout's selected state set just above
            // reflects defaults only.
            viewHolder.checkIv.setImageResource(R.mipmap.icon_check_blue_h);
        } else {
            viewHolder.checkIv.setImageResource(R.mipmap.icon_check_white_n);
        }
    }

    /**
     * Linear scan that returns the first row whose letter matches ignoring case, so "a" finds a
     * row lettered "A".
     */
    public int StringToPosition(String letter) {
        // if letter is null or mList is null
        if (TextUtils.isEmpty(letter) || mList == null) {
            return 0;
        }
        int count = mList.size();
        for (int i = 0; i < count; i++) {
            if (letter.compareToIgnoreCase(mList.get(i).getLetter()) == 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 设置选择是否要成功监听
     */
    public void setOnSelectItemListener(OnSelectItemListener li) {
        mOnSelectItemListener = li;
    }

    /**
     * 选择好友监听
     */
    public interface OnSelectItemListener {

        /**
         * 选择
         */
        void onSuccess(View v, int selectNum);

        /**
         * error 最多十个人
         */
        void onError(View v, int selectNum);
    }

    /**
     * ViewHolder class
     */
    private class SelectFriendViewHolder extends RecyclerView.ViewHolder {

        /**
         * 首字母所在的布局
         */
        TextView letterTv;

        /**
         * 选择好友的布局
         */
        RelativeLayout friendLayout;

        /**
         * 选择按钮
         */
        ImageView checkIv;

        /**
         * 头像
         */
        ImageView avatarIv;

        /**
         * 用户名
         */
        TextView nameIv;

        private SelectFriendViewHolder(View view) {
            super(view);
            letterTv = (TextView) view.findViewById(R.id.item_select_friend_letter_tv);
            friendLayout = (RelativeLayout) view.findViewById(R.id.item_select_friend_layout);
            checkIv = (ImageView) view.findViewById(R.id.item_select_friend_check_iv);
            avatarIv = (ImageView) view.findViewById(R.id.item_select_friend_avatar_iv);
            nameIv = (TextView) view.findViewById(R.id.item_select_friend_name_tv);
            friendLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnSelectItemListener == null) {
                        return;
                    }
                    // The layout position at click time is used to index mList.
                    int position = getLayoutPosition();
                    int uid = mList.get(position).getUid();
                    // Default users are locked: tapping them neither toggles them nor calls the
                    // listener.
                    if (mDefaultSet.contains(uid)) {
                        Log.i(TAG, "默认选中,不可更改");
                        return;
                    }
                    if (mSelectSet.contains(uid)) { //手动取消
                        mSelectSet.remove(uid);
                    } else { //手动选择
                        // Only relay mode caps picks: with 10 already chosen, an 11th tap reports
                        // onError and leaves the set unchanged, while deselecting is always
                        // allowed.
                        if (mType == SelectFriendActivity.TYPE_RELAY) {
                            if (getSelectCount() >= 10) {
                                mOnSelectItemListener.onError(v, getSelectCount());
                                return;
                            }
                        }
                        mSelectSet.add(uid);
                    }
                    // Redraws only the tapped row, then reports the new manual count.
                    notifyItemChanged(position);
                    mOnSelectItemListener.onSuccess(v, getSelectCount());
                }
            });
        }
    }

}
