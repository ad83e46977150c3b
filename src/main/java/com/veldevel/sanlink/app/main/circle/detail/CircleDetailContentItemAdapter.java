/*
 * Renders the setting rows of the device detail screen and turns a tap on a row into one of five
 * listener callbacks. Each row shows a title and a value, plus either an arrow or a spacer. The
 * erweima icon appears only on a row whose title equals the erweima_text string. Taps are routed
 * by comparing the row title with localized string resources, so titles must be built from those
 * same resources for clicks to reach the listener. The list is held by reference, so the owner
 * changes it in place and then calls a notify method.
 */
package com.veldevel.sanlink.app.main.circle.detail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.entity.CircleDetailItemBean;
import com.veldevel.sanlink.util.LogUtils;

import java.util.ArrayList;

/**
 * 设备列表中的最常用
 */
public class CircleDetailContentItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The only view type. getItemViewType returns it for every position, so onCreateViewHolder
     * never reaches its null return through this adapter's own types.
     */
    public static final int ITEM_TYPE_CONTENT = 1;
    private Context mContext;
    private ArrayList<CircleDetailItemBean> mDataList;
    /**
     * Receives all five row callbacks. Each click helper returns quietly while it is null.
     */
    private onContentItemClickListener mListener;

    //查看二维码的监听类
    public void setLookErWeiMaListener(onContentItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Keeps the caller's list object itself. A null list gives zero rows through getItemCount.
     */
    public CircleDetailContentItemAdapter (Context context, ArrayList<CircleDetailItemBean> list) {
        this.mContext = context;
        this.mDataList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
        switch (viewType) {
            case ITEM_TYPE_CONTENT:
                View item = LayoutInflater.from(mContext).inflate(R.layout.activity_circledetail_content_item, parent, false);
                return new ContentItemViewHolder(item);
        }
        return null;
    }

    @Override
    public void onBindViewHolder (RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder != null) {
            if (viewHolder instanceof ContentItemViewHolder) {
                ContentItemViewHolder itemViewHolder = (ContentItemViewHolder) viewHolder;
                itemViewHolder.contentTitle.setText(mDataList.get(position).getContentTitle());
                itemViewHolder.contentValue.setText(mDataList.get(position).getContentValue());
                // Arrow and spacer are always opposite: isHasArrow true gives arrow VISIBLE and
                // spacer GONE, and false gives arrow GONE and spacer VISIBLE.
                itemViewHolder.arrowImage.setVisibility(mDataList.get(position).isHasArrow() ? View.VISIBLE : View.GONE);
                itemViewHolder.marginView.setVisibility(mDataList.get(position).isHasArrow() ? View.GONE : View.VISIBLE);
                // The erweima icon depends on exact, case-sensitive equality with the localized
                // resource text, so a title with extra spaces will not show it.
                String content = mDataList.get(position).getContentTitle();
                //是二维码
                boolean isErweima = mContext.getString(R.string.erweima_text).equals(content);
                //设置二维码
                itemViewHolder.erweimaIcon.setVisibility(isErweima ? View.VISIBLE : View.GONE);

            }
        }
    }

    private void onClickErweima () {
        LogUtils.e(null, "onClickErweima");
        if (mListener == null) {
            return;
        }
        mListener.onLookErWeiMa();
    }

    /**
     * 点击进入通讯录
     */
    private void onClickContacts () {
        LogUtils.e(null, "onClickContacts");
        if (mListener == null) {
            return;
        }
        mListener.onLookContacts();
    }

    /**
     * 权限管理
     */
    private void onClickPermission () {
        LogUtils.e(null, "onClickPermission");
        if (mListener == null) {
            return;
        }
        mListener.onPermissionManage();
    }

    /**
     * 点击机器人密码
     */
    private void onRobotPassword () {
        if (mListener == null) {
            return;
        }
        mListener.onRobotPassword();
    }

    /**
     * 修改昵称
     */
    private void onClickName () {
        if (mListener == null) {
            return;
        }
        mListener.onClickName();
    }

    @Override
    public int getItemCount () {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public int getItemViewType (int position) {
        return ITEM_TYPE_CONTENT;
    }

    private class ContentItemViewHolder extends RecyclerView.ViewHolder {
        public TextView contentTitle;
        public TextView contentValue;
        public ImageView arrowImage;
        public View marginView;
        public ImageView erweimaIcon;
        public RelativeLayout itemLayout;

        public ContentItemViewHolder (View itemView) {
            super(itemView);
            contentTitle = (TextView) itemView.findViewById(R.id.content_title);
            contentValue = (TextView) itemView.findViewById(R.id.content_value);
            arrowImage = (ImageView) itemView.findViewById(R.id.arrow_image);
            marginView = itemView.findViewById(R.id.margin_view_id);
            erweimaIcon = (ImageView) itemView.findViewById(R.id.erweima_icon);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.circle_content_item_layout);
            // The listener is set once per holder, so it reads the position at click time instead
            // of capturing the position from bind time.
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View v) {
                    //根据标题分发点击事件
                    int position = getLayoutPosition();
                    // getLayoutPosition returns NO_POSITION when the holder has no laid-out
                    // position, and using that value as a list index would throw.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    CircleDetailItemBean mData = mDataList.get(position);
                    if (mData == null) {
                        return;
                    }
                    LogUtils.e(null, "mPosition=" + position + "，title=" + mData.getContentTitle());
                    String content = mData.getContentTitle();
                    //是二维码
                    boolean isErweima = mContext.getString(R.string.erweima_text).equals(content);
                    //是通讯录
                    boolean isContacts = mContext.getString(R.string.contacts).equals(content);
                    //是权限管理
                    boolean isPermission = mContext.getString(R.string.mycenter_my_permissions).equals(content);
                    //是机器人密码
                    boolean isRobotPassWord = mContext.getString(R.string.robot_password_title).equals(content);
                    //修改昵称
                    boolean isModifyName = mContext.getString(R.string.modify_remark).equals(content);
                    // The erweima and contacts cases return at once, while permission, robot
                    // password and name are separate ifs. A title equal to one resource string
                    // still fires just one callback unless two of those strings share the same
                    // text.
                    if (isErweima) {
                        //二维码
                        onClickErweima();
                        return;
                    } else if (isContacts) {
                        onClickContacts();
                        return;
                    } else if (isPermission) {
                        onClickPermission();
                    }
                    if (isRobotPassWord) {
                        onRobotPassword();
                    }
                    if (isModifyName) {
                        onClickName();
                    }
                }
            });
        }

    }

    /**
     * Callbacks fired by row taps, one per recognized title; the activity implements all five.
     */
    public interface onContentItemClickListener {
        //查看二维码
        void onLookErWeiMa ();

        void onLookContacts ();

        //权限管理
        void onPermissionManage ();

        void onRobotPassword ();

        void onClickName ();
    }
}
