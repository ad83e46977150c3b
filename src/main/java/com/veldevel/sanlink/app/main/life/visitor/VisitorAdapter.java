/*
 * Shows visitor records as numbered rows with name, date, avatar and a check icon, and keeps a
 * selection of at most five. The selection is stored twice: as log ids in mSelectSet, which choose
 * each row's icon, and as records in selectInfo. selectTarget changes both together, then redraws
 * the list. setList swaps the data without clearing the selection, so ids picked earlier stay
 * checked if they reappear.
 */
package com.veldevel.sanlink.app.main.life.visitor;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.lib.util.ToastUtil;
import com.veldevel.lib.view.CircleImageView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.manager.NewBitmapManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VisitorAdapter extends BaseAdapter {
    private static final String TAG = "SessionAdapter";
    public boolean isIdle = true;
    public List<VisitorInfo> mList=new ArrayList<VisitorInfo>();
    private Context mObject;
    public static final int TYPE_SEARCH=-1;
    private Set<Integer> mSelectSet=new HashSet<>();

    public VisitorAdapter(Context context){
        mObject=context;
    }
    @Override
    public int getCount() {
        return mList.size();
    }

    public List<VisitorInfo> getList() {
        return mList;
    }


    @Override
    public VisitorInfo getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, final View convertView, ViewGroup parent) {
        final VisitorInfo info = getItem(position);
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(mObject).inflate(R.layout.item_visitor_list, null);
        }

        CircleImageView avatarIv = (CircleImageView) view.findViewById(R.id.item_iv);
        TextView nameTv = (TextView)view.findViewById(R.id.item_name_tv);
        TextView dateTv = (TextView)view.findViewById(R.id.item_date_tv);
        TextView indexTv = (TextView)view.findViewById(R.id.item_index_tv);
        ImageView checkImg = (ImageView)view.findViewById(R.id.checkImg);
        // The tag is reset on every bind, so a recycled icon's click reads the record now shown
        // rather than one from an earlier position.
        checkImg.setTag(info);
        checkImg.setVisibility(View.VISIBLE);
        checkImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VisitorInfo info1 = (VisitorInfo) view.getTag();
                selectTarget(info1);
            }
        });
        // An empty name is replaced in the record itself by its log id, so a record with id 42
        // shows and keeps the name "42".
        if(TextUtils.isEmpty(info.getVisitorName())){
            info.setVisitorName(""+info.getLogId());
        }
        nameTv.setText(info.getVisitorName());
        // Positions start at 0, so the first row reads "1.".
        indexTv.setText(String.format("%d.",position+1));

        dateTv.setText(info.getDateTime());
        String ossUrl = info.getOssUrl();
        // A missing URL is passed to the loader as an empty string rather than null.
        if(ossUrl==null){
            ossUrl="";
        }
        NewBitmapManager.loadBitmap(mObject,ossUrl,R.mipmap.default_feature, 0,avatarIv);

        //设置选中状态
        if(mSelectSet.contains(info.getLogId())){
            // Both branches set the icon because a recycled row may still show the previous row's
            // state.
            checkImg.setImageResource(R.mipmap.icon_check_blue_h);
        }else{
            checkImg.setImageResource(R.mipmap.icon_check_white_n);
        }
        // The screen's item click reads this tag to find the record.
        view.setTag(info);
        return view;
    }

    public List<Integer> getSelected() {
        // Returns a copy of the selected ids, in the set's unspecified iteration order.
        return new ArrayList<>(mSelectSet);
    }
    private List<VisitorInfo> selectInfo=new ArrayList<>();
    /**
     * Returns the live list in the order records were picked, so callers see later toggles.
     */
    public List<VisitorInfo> getSelectInfo(){
        return selectInfo;
    }

    public void selectTarget(VisitorInfo info){
        int deviceId =info.getLogId();
        if(mSelectSet.contains(deviceId)){
            mSelectSet.remove(deviceId);
            selectInfo.remove(info);
        }else{
            // Adding a sixth record is refused with a toast and nothing changes; removing is never
            // limited.
            if(mSelectSet.size()>=5){
                ToastUtil.show(mObject,mObject.getString(R.string.qh_select_only,5));
                return;
            }
            mSelectSet.add(deviceId);
            selectInfo.add(info);
        }
        notifyDataSetChanged();
    }

    public void setList(List<VisitorInfo> list) {
        mList=list;
        notifyDataSetChanged();
    }
}
