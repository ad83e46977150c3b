/*
 * Lists FriendUser entries in a single text view per row, using the remark or the name when no
 * remark is set. The user whose id matches the value given to setUID is drawn in the small text
 * color, and all others in the normal text color; before setUID is called, the id to match is -1.
 * setData replaces the list with the caller's list as is.
 */
package com.veldevel.sanlink.app.main.life.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.life.devicefriends.frienddetail.FriendUser;

import java.util.ArrayList;
import java.util.List;

public class VeldevelAdapter extends LifeBaseAdapter {
    private List<FriendUser> list = new ArrayList<>();

    private CompoundButton.OnCheckedChangeListener checkListner;

    public CompoundButton.OnCheckedChangeListener getCheckListner() {
        return checkListner;
    }

    public void setCheckListner(CompoundButton.OnCheckedChangeListener checkListner) {
        this.checkListner = checkListner;
    }



    public void setData(List<FriendUser> list) {
        this.list = list;
    }

    private View.OnClickListener listener;

    public View.OnClickListener getListener() {
        return listener;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Id of the user drawn in the small text color; it stays -1 until setUID is called.
     */
    private int UID = -1;

    private Context context;

    public VeldevelAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public FriendUser getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(getItem(position)!=null){
            // A new row is inflated on every call, so convertView is never reused.
            convertView=LayoutInflater.from(context).inflate(R.layout.veldevel_list_item,null);
            TextView mName = (TextView) $(convertView,R.id.title);
            if (mName != null) {
                FriendUser item = getItem(position);
                if (item != null) {
                    String name = item.getName();
                    // A non-empty remark wins over the name: with name A and remark B the row
                    // shows B, and with an empty remark it shows A.
                    if (!TextUtils.isEmpty(item.getRemarks())) {
                        name = item.getRemarks();
                    }
                    mName.setText(name);
                }
                if (item!=null&&item.getUserId() == UID) {
                    mName.setTextColor(context.getResources().getColor(R.color.small_text_color));
                } else {
                    mName.setTextColor(context.getResources().getColor(R.color.text_color));
                }
            }
            // Every row view gets id 0, whatever its position.
            convertView.setId(0);
        }
        return convertView;
    }

    public void setUID(int UID) {
        this.UID = UID;
    }
}
