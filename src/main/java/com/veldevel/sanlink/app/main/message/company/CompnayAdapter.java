/*
 * Binds DBCompanyInfo rows to the team_department_list_item layout, showing the name and, for
 * admins, an admin label. A row click is passed to the listener held by BaseAdapter, with the
 * layout position and the item at that position. A click on the admin label opens EditTeamActivity
 * in edit mode for the company stored in the label's tag.
 */
package com.veldevel.sanlink.app.main.message.company;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.entity.DBCompanyInfo;

import java.util.List;

public class CompnayAdapter extends BaseAdapter<DBCompanyInfo> {

    public CompnayAdapter(List<DBCompanyInfo> list) {
        super(list);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The same view holder type is used for every view type.
        return new CompanyViewHolder(createView(parent , R.layout.team_department_list_item));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CompanyViewHolder) {
            CompanyViewHolder companyViewHolder = (CompanyViewHolder) holder;
            DBCompanyInfo dbCompanyInfo = get(position);
            companyViewHolder.nameTv.setText(dbCompanyInfo.getName());
            // Permission 1 shows the admin label. Any other value, for example 0 or 2, hides it,
            // and a hidden label cannot be clicked.
            companyViewHolder.adminTv.setVisibility(dbCompanyInfo.getPermission()== 1?View.VISIBLE:View.GONE);
            // The holder's click handler is set only once, when the holder is created. Storing the
            // current item in the tag lets a recycled row open the company it shows now, not the
            // one it was first bound to.
            companyViewHolder.adminTv.setTag(dbCompanyInfo);
        }
    }

    private class CompanyViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarIv;
        TextView  nameTv;
        TextView adminTv;

        private CompanyViewHolder(View itemView) {
            super(itemView);
            avatarIv = (ImageView) itemView.findViewById(R.id.iv_logo);
            nameTv = (TextView) itemView.findViewById(R.id.tv_name);
            adminTv = (TextView) itemView.findViewById(R.id.is_admin_tv);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener !=null) {
                        // mListener and mList come from BaseAdapter. The item is read from mList
                        // at the holder's layout position at click time.
                        mListener.onItemClick(v , getLayoutPosition() , mList.get(getLayoutPosition()));
                    }
                }
            });
            adminTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DBCompanyInfo info = (DBCompanyInfo) v.getTag();
                    if (info !=null) {
                        // Passing true as the admin flag turns on editing in EditTeamActivity. The
                        // context comes from BaseAdapter's mContext.
                        EditTeamActivity.startActivity(mContext , info , true);
                    }
                }
            });
        }
    }
}
