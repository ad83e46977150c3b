/*
 * Binds a mixed list of UserInfo entries and LifeAppItem entries to a list or grid widget, using
 * two view types so each entry gets a matching layout. getItemViewType and getView both test for
 * UserInfo, so a recycled view always matches its row's layout. setData replaces the whole backing
 * list, and getView reads it by position.
 */
package com.veldevel.sanlink.app.main.life;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.util.MatchUtil;

import java.util.ArrayList;
import java.util.List;

public class DataAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Holds UserInfo and LifeAppItem objects side by side, and only setData replaces it.
     */
    private List<Object> dataList = new ArrayList<>();

    public DataAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so row ids cannot tell items apart.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int i) {
        // UserInfo is type 0 and anything else is type 1, matching the count of 2 above and the
        // layout picked in getView.
        return getItem(i) instanceof UserInfo ? 0 : 1;
    }


    public void setData(List<Object> data) {
        dataList.clear();
        // Copies the entries, so later edits to the caller's list are not seen here.
        dataList.addAll(data);
    }

    @Override
    public View getView(int id, View view, ViewGroup parent) {
        Object object = getItem(id);
        //创建缓存
        if (view == null) {
            // The layout is only chosen when nothing is recycled, and the view type keeps a reused
            // view on the same layout.
            int res = object instanceof UserInfo ? R.layout.life_robot_item : R.layout.basic_app_gridview_item;
            view = LayoutInflater.from(mContext).inflate(res, null);
        }
        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        TextView textView = (TextView) view.findViewById(R.id.text);

        if (object instanceof UserInfo) {
            UserInfo companyRobot = (UserInfo) object;
            String nickname = companyRobot.getNickname();
            String nickName = companyRobot.getRemark();
            // an entry carrying this fixed avatar resource shows that image and its remark as is
            if (companyRobot.getAvatarId() == 2131493638L) {
                imageView.setImageResource((int) companyRobot.getAvatarId());
                textView.setText(nickName);
            } else {
                // A non-empty remark wins over the nickname: a null or "" remark falls back to the
                // nickname.
                String name = !TextUtils.isEmpty(nickName) ? nickName : nickname;
                imageView.setImageResource(MatchUtil.getVeldevelIcon(companyRobot.getType()));
                textView.setText(name);
            }
        } else if (object instanceof LifeAppItem) {
            LifeAppItem lifeItem = (LifeAppItem) object;
            imageView.setImageResource(lifeItem.getImageResId());
            textView.setText(lifeItem.getTextResId());
        }
        // The tag keeps the bound entry so click handlers can read it from the view.
        view.setTag(object);
        return view;
    }
}
