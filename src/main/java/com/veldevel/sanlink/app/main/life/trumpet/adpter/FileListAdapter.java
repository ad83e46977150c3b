/*
 * Supplies a ListView-style adapter that shows File names, one title row per list entry. setData
 * replaces the backing list without refreshing, so callers must notify the adapter afterwards.
 * getView builds each row from the horn_model_list_item layout. The image id, current uid, UID and
 * the two listeners are only stored and returned through their accessors.
 */
package com.veldevel.sanlink.app.main.life.trumpet.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.life.trumpet.util.File;

import java.util.ArrayList;
import java.util.List;

public class FileListAdapter extends BaseAdapter {

    private int imageId;
    private int currentUid;
    private Context context;
    /**
     * Starts empty so getCount returns 0 before setData is called; if null is passed to setData,
     * getCount and getItem throw.
     */
    private List<File> list = new ArrayList<>();
    private int UID = -1;
    private View.OnClickListener listener;
    private CompoundButton.OnCheckedChangeListener checkListner;




    public FileListAdapter( Context context) {
        this.context = context;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId( int imageId,int currentUid) {
        this.imageId = imageId;
        this.currentUid = currentUid;
    }

    public CompoundButton.OnCheckedChangeListener getCheckListner() {
        return checkListner;
    }

    public void setCheckListner(CompoundButton.OnCheckedChangeListener checkListner) {
        this.checkListner = checkListner;
    }

    public void setData(List<File> list) {
        this.list = list;
    }

    public View.OnClickListener getListener() {
        return listener;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public File getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids do not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItem(position) != null) {
            // A new view is inflated on every call, and any recycled convertView is discarded.
            convertView = LayoutInflater.from(context).inflate(R.layout.horn_model_list_item, null);
            TextView title = (TextView) convertView.findViewById(R.id.title);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.arrowImg);
            if (title != null) {
                File fileInfo= getItem(position);
                if (fileInfo != null) {
                    String name = fileInfo.getName();
                    title.setText(name);
                }
            }
            // The row's id is reset to 0. When the item at this position is null, the passed
            // convertView is returned unchanged, and it may be null.
            convertView.setId(0);

        }
        return convertView;
    }


    public void setUID(int UID) {
        this.UID = UID;
    }
}
