/*
 * Binds RobotItemInfo elements of the base adapter's list into item_robot_pay rows. Each row gets
 * a default robot icon, which a type-specific icon replaces when the item has a UserInfo, plus the
 * nickname and a check box that mirrors the item's check flag. Row taps go to the base adapter's
 * listener along with the tapped element.
 */
package com.veldevel.sanlink.app.main.me.wxpay;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.util.MatchUtil;

import java.util.List;

/**
 * Lists the robots (RobotItemInfo rows) that can be rented in the member and pay centres, each
 * with its icon, name and check mark. setHide hides the check marks.
 */
public class RobotAdapter extends BaseAdapter<Object> {

    private Object mObject;
    private boolean isHide = false;

    public RobotAdapter(Object obj, List<Object> list) {
        super(list);
        this.mObject = obj;
    }

    public boolean isHide() {
        return isHide;
    }

    /**
     * Affects only later binds; call a notify method on the adapter to update rows already on
     * screen.
     */
    public void setHide(boolean hide) {
        isHide = hide;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RobotViewHolder(createView(parent, R.layout.item_robot_pay));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object obj = mList.get(position);
        // Any other element type, or a holder of another class, leaves the row as it was.
        if (!(obj instanceof RobotItemInfo) || !(holder instanceof RobotViewHolder)) return;
        RobotItemInfo item = (RobotItemInfo) obj;
        // Records the current adapter position in the item on every bind, so the item's position
        // follows the list order last drawn.
        item.setPosition(position);
        RobotViewHolder robotViewHolder = (RobotViewHolder) holder;
        // Sets the default icon first, so a row whose item has no UserInfo still gets an icon and
        // an empty name instead of recycled ones.
        robotViewHolder.avatarIv.setImageResource(R.mipmap.a_robot_icon);
        String name = "";
        UserInfo userInfo = item.getUserInfo();
        if (userInfo != null) {
            name = userInfo.getNickname();
            // MatchUtil.getRobotIcon chooses the icon resource from the user's type.
            robotViewHolder.avatarIv.setImageResource(MatchUtil.getRobotIcon(userInfo.getType()));
        }
        robotViewHolder.nameTv.setText(name);
        robotViewHolder.checkBox.setChecked(item.isCheck());
        // INVISIBLE keeps the check box's space, so names stay aligned whether or not the marks
        // are shown.
        robotViewHolder.checkBox.setVisibility(isHide() ? View.INVISIBLE : View.VISIBLE);
    }

    private class RobotViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarIv;
        TextView nameTv;
        CheckBox checkBox;

        private RobotViewHolder(View itemView) {
            super(itemView);
            avatarIv = (ImageView) itemView.findViewById(R.id.item_session_iv);
            nameTv = (TextView) itemView.findViewById(R.id.item_session_name_tv);
            checkBox = (CheckBox) itemView.findViewById(R.id.item_robot_check);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the layout position and the element at that position; the listener
                    // receives a raw Object and must cast it.
                    if (mListener != null) {
                        mListener.onItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                }
            });
        }
    }
}
