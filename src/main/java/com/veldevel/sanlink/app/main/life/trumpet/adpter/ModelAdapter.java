/*
 * Lists ModelInfo entries by name in a ListView-style adapter and highlights the entry whose uid
 * matches the current uid. setImageId sets both the marker image and which uid counts as current.
 * setData replaces the list without notifying, so callers refresh the view themselves. getView
 * inflates a fresh horn_model_list_item row on each call.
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
import com.veldevel.sanlink.app.main.life.trumpet.util.ModelInfo;

import java.util.ArrayList;
import java.util.List;

public class ModelAdapter extends BaseAdapter {

    private int imageId;
    private int currentUid;
    private Context context;
    private List<ModelInfo> list = new ArrayList<>();
    private int UID = -1;
    private View.OnClickListener listener;
    private CompoundButton.OnCheckedChangeListener checkListner;

    public ModelAdapter( Context context) {
        this.context = context;
    }

    public int getImageId() {
        return imageId;
    }

    /**
     * getView reads both values, so calling this and then refreshing moves the highlight and the
     * marker to the new uid.
     */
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

    public void setData(List<ModelInfo> list) {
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
    public ModelInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItem(position) != null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.horn_model_list_item, null);
            TextView title = (TextView) convertView.findViewById(R.id.title);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.arrowImg);
            if (title != null) {
                ModelInfo  modelInfo= getItem(position);
                if (modelInfo != null) {
                    String name = modelInfo.getName();
                    title.setText(name);
                }
                    // The matching row uses small_text_color, and every other row uses text_color.
                    title.setTextColor(context.getResources().getColor(modelInfo.getUid() == currentUid ? R.color.small_text_color : R.color.text_color));

                // Only the matching row gets the marker image. Each row is freshly inflated, so no
                // marker from an earlier bind carries over to other rows.
                if(currentUid == modelInfo.getUid()){
                    imageView.setImageResource( imageId);
                }
            }
            // Tags each row view with the model_id id.
            convertView.setId(R.id.model_id);

        }
        return convertView;
    }


    public void setUID(int UID) {
        this.UID = UID;
    }
}
