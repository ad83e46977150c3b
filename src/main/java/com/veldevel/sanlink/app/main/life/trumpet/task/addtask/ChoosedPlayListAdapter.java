/*
 * Shows the activity's chosen play list. Each TaskContentChooseBean entry is a numbered row with
 * move and delete buttons, and a String entry is the row holding the add control. The list is the
 * activity's own instance, so changes show only after a notify call. Clicks go through
 * onPlayListClickListener, which the activity implements by passing each action and position to
 * the presenter.
 */
package com.veldevel.sanlink.app.main.life.trumpet.task.addtask;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.entity.TaskContentChooseBean;

import java.util.ArrayList;

/**
 *  已选择的播放列表
 */

public class ChoosedPlayListAdapter extends RecyclerView.Adapter {

    private Context mContext;
    /**
     * Shared with the owner rather than copied. getItemViewType recognises String and
     * TaskContentChooseBean entries.
     */
    private ArrayList<Object> mDataList;
    private onPlayListClickListener mListener;

    public final static int TYPE_CONTENT = 1;
    public final static  int TYPE_ADD_BTN = 2;

    @Override
    public int getItemViewType(int position) {
        // A null or empty list counts as the add row. Other entry classes fall back to the default
        // type, which onCreateViewHolder treats as content because it is not TYPE_ADD_BTN.
        if(mDataList == null || mDataList.size() == 0){
            return TYPE_ADD_BTN;
        }

        if(mDataList.get(position) instanceof String){
            return TYPE_ADD_BTN;
        }

        if(mDataList.get(position) instanceof TaskContentChooseBean){
            return TYPE_CONTENT;
        }
        return super.getItemViewType(position);
    }

    public void setPlayListClickListener(onPlayListClickListener listener){
        mListener = listener;
    }

    public ChoosedPlayListAdapter(Context mContext, ArrayList<Object> list) {
        this.mContext = mContext;
        this.mDataList = list;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only TYPE_ADD_BTN inflates the add row; every other view type inflates a content row.
        return viewType == TYPE_ADD_BTN ? new FootAddViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_taskadd_playlist_toadd, parent, false)) :
        new ContentViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_taskadd_choosed_playlist, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder == null){
            return;
        }

        if(holder instanceof ContentViewHolder){
            ContentViewHolder viewHolder = (ContentViewHolder)holder;
            // Rows are numbered from 1, so position 0 with content "A" reads "1、A". The move
            // button is hidden on the first row with INVISIBLE, so the row keeps its layout.
            viewHolder.mName.setText(position + 1 + "、"+((TaskContentChooseBean)mDataList.get(position)).mContent);
            viewHolder.mMoveBtn.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return mDataList == null? 0 : mDataList.size();
    }

    private class FootAddViewHolder extends RecyclerView.ViewHolder{

        RelativeLayout mAddLayout;

        public FootAddViewHolder(View root) {
            super(root);
            // The add row needs no binding. Its click goes straight to onClickAdd when a listener
            // is set.
            mAddLayout = (RelativeLayout) root.findViewById(R.id.add_layout);
            mAddLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mListener == null){
                        return;
                    }

                    mListener.onClickAdd();
                }
            });
        }

    }

    private class ContentViewHolder extends RecyclerView.ViewHolder{

        TextView mName;
        ImageView mMoveBtn;
        ImageView mDeleteBtn;

        public ContentViewHolder(View root) {
            super(root);

            mName = (TextView) root.findViewById(R.id.name_text);
            mMoveBtn = (ImageView) root.findViewById(R.id.move_image);
            mDeleteBtn = (ImageView) root.findViewById(R.id.delete_image);

            mMoveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mListener == null){
                        return;
                    }

                    // getLayoutPosition gives the row's place in the current layout, which the
                    // listener uses as the index into the list.
                    mListener.onClickMove(getLayoutPosition());
                }
            });

            mDeleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mListener == null){
                        return;
                    }

                    mListener.onClickDelete(getLayoutPosition());
                }
            });
        }

    }


   /**
    * Implemented by AddTaskActivity. Positions are list indexes as laid out at click time.
    */
   public interface onPlayListClickListener{
        void onClickAdd();
        void onClickMove(int pos);
        void onClickDelete(int pos);
    }
}
