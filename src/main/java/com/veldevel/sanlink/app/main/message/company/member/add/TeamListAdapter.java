/*
 * A ListView adapter that draws one of several row layouts, picked by a type code fixed at
 * construction. The layouts are plain string rows with a check mark on the row equal to a chosen
 * title, multi-select rows for UserInfo or DBMember items, search rows with a join button, and
 * confirmation rows that flag some names in red. getView builds each row once with a view holder
 * and reuses it. Each holder keeps one click listener that is pointed at the row's current
 * position on every bind and passes clicks to callbacks the caller registers. Row data lives in
 * the adapter's own list. The selection lists are the caller's own list objects, held by reference
 * and only read here.
 */
package com.veldevel.sanlink.app.main.message.company.member.add;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.lib.util.KeyboardUtil;
import com.veldevel.lib.util.StringUtil;
import com.veldevel.lib.util.ToastUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.entity.DBMember;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.util.CommonUtil;
import com.veldevel.sanlink.view.EllipsizeTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * T is not fixed: each getView branch checks the item with instanceof (String, UserInfo or
 * DBMember). An item of another type is skipped, so a recycled row keeps the text it had before.
 */
public class TeamListAdapter<T> extends BaseAdapter {
    private Context mContext;

    private List<T> dataList;

    /**
     * Chooses the getView branch. It never changes after construction, so every recycled
     * convertView carries the holder class of that same branch and the getTag casts match. A code
     * with no case in getView goes to the default branch.
     */
    private int dataType;

    public static final int TYPE_ROBOT_LIST = -1;          //机器人列表更新
    public static final int TYPE_TEAM_MEMBER_LIST = -2;    //团队人员列表更新
    public static final int TYPE_TEAM_POSITION_LIST = -3;     //职位列表
    public static final int TYPE_TEAM_CHOOSE_MEMBER = -4;     //团队人员选择列表
    public static final int TYPE_TEAM_DEPT_LIST = -5;     //部门列表
    public static final int TYPE_TEAM_CHOOSE_COMPANY_MEMBER = -6;     //公司人员选择列表
    public static final int TYPE_TEAM_CONFIRM_MEMBER = -7;     //团队人员信息确认列表
    public static final int TYPE_TEAM_SEARCH_MEMBER = -8;     //搜索人员


    private OnEditClickListener<T> mClickListener;
    private OnSelectClickListener<T> mSelectListener;
    private OnLongClickListener<T> mLongClickListener;

    /**
     * Both selection lists are swapped by their setters for the caller's own list object, so
     * changes the caller makes show up on the next redraw.
     */
    private ArrayList<UserInfo> mSelectList = new ArrayList<>();          //团队选中列表
    private ArrayList<DBMember> mCompanySelectList =new ArrayList<>();    //公司选中列表

    private int selectDeptId;
    /**
     * Compared with each row's string in the member and position lists to decide which row shows
     * its check mark. setSelectTitle keeps it non-null by replacing null with "".
     */
    private String selectTitle;

    public TeamListAdapter(Context context, int dataType) {
        selectDeptId = 0;
        selectTitle = "";
        mContext = context;
        this.dataType = dataType;
        dataList = new ArrayList<>();
    }

    /**
     * Keeps the given list itself, not a copy. A null list is read as "nothing selected" by
     * containUserInfo.
     */
    public void setSelectList(ArrayList<UserInfo> list) {
        this.mSelectList = list;
        this.notifyDataSetChanged();
    }

    public void setCompanySelectList(ArrayList<DBMember> list) {
        this.mCompanySelectList = list;
        this.notifyDataSetChanged();
    }
    /**
     * A null argument leaves the current rows as they are. Otherwise the items are copied into the
     * adapter's own list, so later changes to the argument do not affect the rows.
     */
    public void setDataList(List<T> list) {
        if (list == null) {
            return;
        }
        dataList.clear();
        dataList.addAll(list);
        notifyDataSetChanged();
    }

    public void clearData() {
        if (dataList != null) {
            dataList.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live internal list, so changing it changes the rows without notifyDataSetChanged
     * being called.
     */
    public List<T> getDataList() {
        if (dataList == null) {
            return new ArrayList<>();
        }
        return dataList;
    }

    /**
     * Duplicates are only detected for UserInfo items, matched on getAccount with equals; any
     * other item type is always added. mContext is cast to Activity to hide the keyboard, so the
     * adapter must be built with an Activity before this is called. On a duplicate it shows a
     * toast and hides the keyboard but does not redraw. A null argument does nothing.
     */
    public void addList(T accountBean) {
        if (accountBean != null) {
            for (T obj : dataList) {
                if (obj instanceof UserInfo && accountBean instanceof UserInfo) {  //如果是人员信息
                    if (((UserInfo) obj).getAccount().equals(((UserInfo) accountBean).getAccount())) {
                        ToastUtil.show(mContext, "已经添加，无需重复添加");
                        KeyboardUtil.hideSoftInput((Activity) mContext);
                        return;
                    }
                }
            }
            dataList.add(accountBean);
        } else {
            return;
        }
        KeyboardUtil.hideSoftInput((Activity) mContext);
        notifyDataSetChanged();
    }

    public void setSelectDeptId(int deptId) {
        this.selectDeptId = deptId;
    }

    public void setSelectTitle(String title) {
        this.selectTitle = title;
        if (TextUtils.isEmpty(title)) {
            this.selectTitle = "";
        }
    }

    /**
     * Matches with equals through contains and remove, so only the first equal item is removed.
     * Returns true only when something was removed and the list was redrawn. A null item or an
     * empty list returns false.
     */
    public boolean removeList(T accountBean) {
        if (accountBean != null && !dataList.isEmpty()) {
            if (dataList.contains(accountBean)) {
                dataList.remove(accountBean);
            } else {
                return false;
            }
        } else {
            return false;
        }
        notifyDataSetChanged();
        return true;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public T getItem(int position) {
        // Returns null for any position at or past the end of the list. The click listeners and
        // the confirm branch rely on this when a stale position outlives a shrinking list.
        return dataList != null && position < dataList.size() ? dataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id, so ids are not stable when items are added or
        // removed.
        return position;
    }

    private class RobotViewHolder {
        RelativeLayout addRobotLayout;
        EllipsizeTextView mName;
        ImageView mLogo;
        RobotClickListener listener;
    }

    private class StringViewHolder {
        TextView mName;
        ImageView mLogo;
        ImageView mCheck;
    }

    private class ConfirmViewHolder {

        RelativeLayout confirmLayout;

        ConfirmClickListener listener;
        /**
         * 姓名
         */
        EllipsizeTextView nameTv;
        /**
         * 头像
         */
        ImageView avatarIv;
        /**
         * 描述
         */
        TextView descTv;
        /**
         * 修改按钮
         */
        ImageView editIv;
    }

    private class SearchViewHolder {
        EllipsizeTextView nameTv;
        ImageView avatarIv;
        Button joinTv;
        ConfirmClickListener listener;
    }

    /**
     * Shared by the team and company multi-choose branches; both inflate the same item layout.
     */
    private class MulitChooseViewHolder {
        /**
         * 选中按钮
         */
        ImageView selectIv;
        /**
         * 头像
         */
        ImageView avatarIv;
        /**
         * 姓名
         */
        TextView nameTv;
        LinearLayout itemLayout;

        MultiClickListener listener;
    }


    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View view;
        switch (dataType) {
            // Example: with selectTitle "Sales" and rows ["HR", "Sales"], only the second row
            // shows its check. INVISIBLE rather than GONE keeps the check's space, so names stay
            // aligned.
            case TYPE_TEAM_MEMBER_LIST:
                StringViewHolder holder;
                if (convertView == null) {
                    holder = new StringViewHolder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.team_string_list_item, null);
                    holder.mName = convertView.findViewById(R.id.tv_name);
                    holder.mCheck = convertView.findViewById(R.id.team_item_check);
                    convertView.setTag(holder);
                } else {
                    holder = (StringViewHolder) convertView.getTag();
                }
                if (dataList != null) {
                    if (getItem(position) instanceof String) {
                        String name = (String) getItem(position);
                        holder.mName.setText(name);
                        if (selectTitle != null && selectTitle.equals(name)) {
                            holder.mCheck.setVisibility(View.VISIBLE);
                        } else {
                            holder.mCheck.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                view = convertView;
                break;

            // Same binding as the member list: string rows, with the check shown on the row equal
            // to selectTitle.
            case TYPE_TEAM_POSITION_LIST:
                StringViewHolder friendholder;
                if (convertView == null) {
                    friendholder = new StringViewHolder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.team_string_list_item, null);
                    friendholder.mName = convertView.findViewById(R.id.tv_name);
                    friendholder.mCheck = convertView.findViewById(R.id.team_item_check);
                    convertView.setTag(friendholder);
                } else {
                    friendholder = (StringViewHolder) convertView.getTag();
                }
                if (dataList != null) {
                    if (getItem(position) instanceof String) {
                        String name = (String) getItem(position);
                        friendholder.mName.setText(name);
                        if (selectTitle != null && selectTitle.equals(name)) {
                            friendholder.mCheck.setVisibility(View.VISIBLE);
                        } else {
                            friendholder.mCheck.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                view = convertView;
                break;

            case TYPE_TEAM_CHOOSE_MEMBER:

                MulitChooseViewHolder mulitHolder;
                if (convertView == null) {
                    mulitHolder = new MulitChooseViewHolder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.team_mulit_choose_item, null);
                    mulitHolder.itemLayout = convertView.findViewById(R.id.user_select_layout);
                    mulitHolder.selectIv = convertView.findViewById(R.id.team_item_select_icon);
                    mulitHolder.avatarIv = convertView.findViewById(R.id.team_item_avatar_icon);
                    mulitHolder.nameTv = convertView.findViewById(R.id.team_item_name_tv);
                    mulitHolder.listener = new MultiClickListener(position, mulitHolder);
                    mulitHolder.itemLayout.setOnClickListener(mulitHolder.listener);
                    convertView.setTag(mulitHolder);
                } else {
                    mulitHolder = (MulitChooseViewHolder) convertView.getTag();
                }
                mulitHolder.listener.setPosition(position);
                if (dataList != null) {
                    if (getItem(position) instanceof UserInfo) {
                        UserInfo userInfo = (UserInfo) this.dataList.get(position);
                        if (userInfo != null) {
                            // The remark is shown when present; TextUtils.isEmpty also treats a
                            // null remark as empty, so the nickname is used then.
                            String name = userInfo.getRemark();
                            if (TextUtils.isEmpty(name)) {
                                if (userInfo != null) {
                                    name = userInfo.getNickname();
                                }
                            }
                            mulitHolder.nameTv.setText(name);
                            CommonUtil.showAvatar(mContext, mulitHolder.avatarIv, userInfo);
                            // Selection is matched by uid through containUserInfo, not by equals,
                            // so a separate UserInfo object with the same uid still shows as
                            // selected.
                            mulitHolder.selectIv.setImageResource(containUserInfo(userInfo) ? R.mipmap.item_selected : R.mipmap.item_unselected);
                        }
                    }
                }
                view = convertView;
                break;

            case TYPE_TEAM_SEARCH_MEMBER:
                SearchViewHolder searchViewHolder;
                if (convertView == null) {
                    searchViewHolder = new SearchViewHolder();
                    // Unlike the other branches, this inflates against parent without attaching.
                    // That way the row layout's own root layout params are applied; the branches
                    // that pass a null root drop them.
                    view = LayoutInflater.from(mContext).inflate(R.layout.team_search_member_item, parent, false);
                    searchViewHolder.avatarIv = view.findViewById(R.id.iv_logo);
                    searchViewHolder.nameTv = view.findViewById(R.id.tv_name);
                    searchViewHolder.joinTv = view.findViewById(R.id.tv_join_team);
                    // The join button reuses ConfirmClickListener, so a tap reaches the caller
                    // through onEditClick with the row's position and item.
                    searchViewHolder.listener = new ConfirmClickListener(position);
                    searchViewHolder.joinTv.setOnClickListener(searchViewHolder.listener);
                    view.setTag(searchViewHolder);
                } else {
                    searchViewHolder = (SearchViewHolder) convertView.getTag();
                    view = convertView;
                }
                // The recycled listener is pointed at the current row before binding.
                searchViewHolder.listener.setPosition(position);
                if (getItem(position) != null && getItem(position) instanceof UserInfo) {
                    UserInfo userInfo = (UserInfo) getItem(position);
                    String name = userInfo.getRemark();
                    if (TextUtils.isEmpty(name)) {
                        name = userInfo.getNickname();
                    }
                    searchViewHolder.nameTv.setText(name);
                    CommonUtil.showAvatar(mContext, searchViewHolder.avatarIv, userInfo);
                }
                break;
            case TYPE_TEAM_CHOOSE_COMPANY_MEMBER:
                MulitChooseViewHolder companyMulitHolder;
                if (convertView == null) {
                    companyMulitHolder = new MulitChooseViewHolder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.team_mulit_choose_item, null);
                    companyMulitHolder.itemLayout = convertView.findViewById(R.id.user_select_layout);
                    companyMulitHolder.selectIv = convertView.findViewById(R.id.team_item_select_icon);
                    companyMulitHolder.avatarIv = convertView.findViewById(R.id.team_item_avatar_icon);
                    companyMulitHolder.nameTv = convertView.findViewById(R.id.team_item_name_tv);
                    companyMulitHolder.listener = new MultiClickListener(position, companyMulitHolder);
                    companyMulitHolder.itemLayout.setOnClickListener(companyMulitHolder.listener);
                    convertView.setTag(companyMulitHolder);
                } else {
                    companyMulitHolder = (MulitChooseViewHolder) convertView.getTag();
                }
                companyMulitHolder.listener.setPosition(position);
                if (dataList != null) {
                    // Company rows take the name from DBMember. The avatar comes from its embedded
                    // UserInfo, and the selected state from mCompanySelectList.contains, which
                    // uses equals.
                    if (getItem(position) instanceof DBMember) {
                        DBMember userInfo = (DBMember) this.dataList.get(position);
                        if (userInfo != null) {
                            String name = userInfo.getName();
                            companyMulitHolder.nameTv.setText(name);
                            CommonUtil.showAvatar(mContext, companyMulitHolder.avatarIv, userInfo.getUserInfo());
                            companyMulitHolder.selectIv.setImageResource(mCompanySelectList.contains(userInfo) ? R.mipmap.item_selected : R.mipmap.item_unselected);
                        }
                    }
                }
                view = convertView;
                break;
            case TYPE_TEAM_CONFIRM_MEMBER:
                ConfirmViewHolder confirmViewHolder;
                if (convertView == null) {
                    confirmViewHolder = new ConfirmViewHolder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.team_confirm_member_item, null);
                    confirmViewHolder.confirmLayout = convertView.findViewById(R.id.confirm_member_item_layout);
                    confirmViewHolder.avatarIv = convertView.findViewById(R.id.team_confirm_avatar_icon);
                    confirmViewHolder.nameTv = convertView.findViewById(R.id.team_confirm_name_tv);
                    confirmViewHolder.descTv = convertView.findViewById(R.id.team_confirm_desx_tv);
                    confirmViewHolder.editIv = convertView.findViewById(R.id.team_confirm_right_iv);
                    // The whole row layout, not only the edit icon, sends clicks to onEditClick.
                    confirmViewHolder.listener = new ConfirmClickListener(position);
                    confirmViewHolder.confirmLayout.setOnClickListener(confirmViewHolder.listener);
                    convertView.setTag(confirmViewHolder);
                } else {
                    confirmViewHolder = (ConfirmViewHolder) convertView.getTag();
                }
                confirmViewHolder.listener.setPosition(position);
                // A null item returns the recycled row as it is, still showing the colours and
                // description of whatever it displayed last.
                if (getItem(position) == null) {
                    return convertView;
                }
                if (getItem(position) instanceof UserInfo) {
                    UserInfo userInfo = (UserInfo) getItem(position);
                    if (userInfo != null) {
                        String nickname = userInfo.getRemark();
                        if (TextUtils.isEmpty(nickname)) {
                            if (userInfo != null) {
                                nickname = userInfo.getNickname();
                            }
                        }
                        confirmViewHolder.nameTv.setText(userInfo.getNickname());
                        CommonUtil.showAvatar(mContext, confirmViewHolder.avatarIv, userInfo);
                    }
                } else if (getItem(position) instanceof DBMember) {
                    DBMember userInfo = (DBMember) getItem(position);
                    if (userInfo != null) {
                        String returnStr = userInfo.getName();
                        confirmViewHolder.nameTv.setText(returnStr);
                        CommonUtil.showAvatar(mContext, confirmViewHolder.avatarIv, userInfo.getUserInfo());
                    }
                } else if (getItem(position) instanceof UserInfo) {
                    UserInfo userInfo = (UserInfo) getItem(position);
                    String returnStr = userInfo.getRemark();
                    if (TextUtils.isEmpty(returnStr)) {
                        returnStr = userInfo.getNickname();
                    }
                    confirmViewHolder.nameTv.setText(returnStr);
                    CommonUtil.showAvatar(mContext, confirmViewHolder.avatarIv, userInfo);
                }
                // The name turns red and the description shows when StringUtil.isOnlyChinese
                // returns false for the trimmed text, or when the text is longer than four
                // characters. Example: a five-character name is flagged whatever its characters; a
                // name of two characters is flagged only if isOnlyChinese rejects it.
                if (!StringUtil.isOnlyChinese(confirmViewHolder.nameTv.getText().toString().trim()) || confirmViewHolder.nameTv.getText().toString().trim().length() > 4) {
                    // Both branches set the colour and the visibility every time, so a recycled
                    // row never keeps the red state from an earlier item.
                    confirmViewHolder.nameTv.setTextColor(mContext.getResources().getColor(R.color.color_ff3030));
                    confirmViewHolder.descTv.setVisibility(View.VISIBLE);

                } else {
                    confirmViewHolder.nameTv.setTextColor(mContext.getResources().getColor(R.color.text_color));
                    confirmViewHolder.descTv.setVisibility(View.GONE);
                }
                view = convertView;
                break;

            default:
                // No row is built here; whatever convertView was passed in is returned.
                view = convertView;
        }
        return view;
    }

    /**
     * 判断可选择用户是否被包含
     */
    public boolean containUserInfo(UserInfo userInfo) {
        boolean isExist = false;
        // A null user, or a null or empty selection list, counts as not contained.
        if (userInfo == null || mSelectList == null || mSelectList.isEmpty()) {
            return isExist;
        }
        // Linear scan that matches on getUid; the first match returns true.
        for (UserInfo tempUserInfo : mSelectList) {
            if (tempUserInfo.getUid() == userInfo.getUid()) {
                return true;
            }
        }
        return isExist;
    }

    /**
     * 监听铅笔按钮点击事件
     */

    private class ConfirmClickListener implements View.OnClickListener {
        private int position;

        public ConfirmClickListener(int position) {
            super();
            this.position = position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (mClickListener != null) {
                mClickListener.onEditClick(v, position, getItem(position));
            }

        }

    }

    /**
     * Keeps its holder so the selection icon can change at once on a tap, without waiting for a
     * redraw.
     */
    private class MultiClickListener implements View.OnClickListener {

        private int position;
        private MulitChooseViewHolder holder;
        /**
         * A field, not a local, so if the item is neither UserInfo nor DBMember the value from
         * this listener's previous click is reused.
         */
        private boolean isSelect;

        public MultiClickListener(int position, MulitChooseViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The new state is the opposite of the current membership. Example: an unselected
            // UserInfo gives isSelect true, so the icon turns selected and the callback gets true.
            if (getItem(position) instanceof UserInfo) {
                UserInfo userInfo = (UserInfo) getItem(position);
                isSelect = !containUserInfo(userInfo);
            } else if (getItem(position) instanceof DBMember) {
                DBMember dbMember = (DBMember) getItem(position);
                isSelect = !mCompanySelectList.contains(dbMember);
            }
            // Only the icon changes here; neither selection list is touched. The next getView
            // redraws from the lists, so the icon keeps its new state only if the callback updates
            // them.
            holder.selectIv.setImageResource(isSelect ? R.mipmap.item_selected : R.mipmap.item_unselected);
            if (mSelectListener != null) {
                mSelectListener.onSelectClick(v, position, getItem(position), isSelect);
            }

        }

    }

    /**
     * Used by both confirm rows and search rows; t is the item at the reported position.
     */
    public interface OnEditClickListener<T> {
        void onEditClick(View v, int position, T t);
    }

    public void setOnEditClickListener(OnEditClickListener<T> listener) {
        this.mClickListener = listener;
    }

    /**
     * isSelect is the state the row was just switched to, not the state before the tap.
     */
    public interface OnSelectClickListener<T> {
        void onSelectClick(View v, int position, T t, boolean isSelect);
    }

    public void setOnSelectClickListener(OnSelectClickListener<T> listener) {
        this.mSelectListener = listener;
    }



    /**
     * Sends long presses to mLongClickListener, tracking a position that setPosition can move, in
     * the same way as the other listeners.
     */
    private class RobotClickListener implements View.OnLongClickListener {

        private int position;

        public RobotClickListener(int position) {
            this.position = position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
            // instanceof fails on null, so this call is reached only with a non-null UserInfo, and
            // the type passed is therefore 1.
            if (mLongClickListener != null && getItem(position) instanceof UserInfo) {
                UserInfo userInfo = (UserInfo) getItem(position);
                return mLongClickListener.onLongClick(v, position, userInfo == null ? 0 : 1);
            }
            // Returning false marks the long press as not handled, so the view's other handlers
            // still get it.
            return false;
        }


    }

    /**
     * Unlike the other callbacks, this one gets an int type code instead of the item itself.
     */
    public interface OnLongClickListener<T> {
        boolean onLongClick(View v, int position, int type);
    }

    public void setLongClickListener(OnLongClickListener<T> listener) {
        this.mLongClickListener = listener;
    }

}
