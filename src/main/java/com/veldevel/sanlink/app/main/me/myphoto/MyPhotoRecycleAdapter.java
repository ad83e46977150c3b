/*
 * Shows a mixed list in which String entries become date header rows and ScreenShot entries become
 * thumbnail cells. getItemViewType picks the row kind from each entry's runtime type,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it and attaches tap
 * and long-press listeners that capture the bound position. A long press puts the adapter into
 * delete mode: every check flag is cleared, the pressed cell is checked, and the host listener is
 * told. In delete mode a tap toggles a cell's check flag on the ScreenShot object inside the
 * caller's list. Otherwise a tap opens playback for recorded items, or a picture browser over only
 * the ScreenShot entries.
 */
package com.veldevel.sanlink.app.main.me.myphoto;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;


import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.common.picture.browse.PictureBrowseActivity;
import com.veldevel.sanlink.app.main.me.myphoto.recordplayback.RecordPlayBackActivity;
import com.veldevel.sanlink.entity.ScreenShot;
import com.veldevel.sanlink.manager.NewBitmapManager;
import com.veldevel.sanlink.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 截图适配器
 */
public class MyPhotoRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType; any other entry type yields -1.
     */
    public static final int ITEM_TYPE_TITLE = 1;
    public static final int ITEM_TYPE_CONTENT = 2;
    /**
     * Host callback: switchDeleteMode fires when a long press enters delete mode, and
     * checkDeleteItem fires after each check toggle made in delete mode.
     */
    public interface onPhotoDeleteModeListener{
        void switchDeleteMode(boolean isDeleteMode);
        void checkDeleteItem();
    }
    //是否处于删除模式
    private boolean mIsDeleteMode = false;
    /**
     * String entries are section titles and ScreenShot entries are cells; the list is kept by
     * reference, so the caller's list is the one read and whose items are modified.
     */
    private List<Object> mDataList;
    private Context mContext;
    /**
     * Set as a tag under R.id.image_cache_key on every thumbnail view before its bitmap is loaded.
     */
    private String mCacheKey;
    private onPhotoDeleteModeListener mModeListener;

    public MyPhotoRecycleAdapter(List<Object> data,Context context){
        this.mDataList = data;
        this.mContext = context;
    }

    public void setCacheKey(String key){
        this.mCacheKey = key;
    }

    public boolean isInDeleteMode(){
        return this.mIsDeleteMode;
    }

    /**
     * Only stores the flag; it neither calls the listener nor rebinds rows, so the caller has to
     * refresh the list for check overlays to change.
     */
    public void setInDeleteMode(boolean isdeleteMode){
        this.mIsDeleteMode = isdeleteMode;
    }

    public void setOnPhotoDeleteMode(onPhotoDeleteModeListener listener){
        this.mModeListener = listener;
    }

    /**
     * Holds the adapter position from the bind that created it; a fresh instance is attached on
     * every bind, so the position follows rebinds.
     */
    private class OnPhotoClickListener implements View.OnClickListener{
        private int mPosition;
        public OnPhotoClickListener(int position){
            this.mPosition = position;
        }

        @Override
        public void onClick(View view) {
            onGridViewItemClick(mPosition);
        }
    }

    private class OnPhotoLongClickListener implements View.OnLongClickListener{
        private int mPosition;
        public OnPhotoLongClickListener(int position){
            this.mPosition = position;
        }

        @Override
        public boolean onLongClick(View view) {
            onGridViewItemLongClick(mPosition);
            // Returning true consumes the long press, so the click listener does not also fire for
            // the same gesture.
            return true;
        }
    }

    private class PhotoTitleViewHolder extends RecyclerView.ViewHolder{
        public TextView mTitle;
        public PhotoTitleViewHolder(View view) {
            super(view);
            mTitle = (TextView) view.findViewById(R.id.date_id);
        }
    }

    private class PhotoContentViewHolder extends RecyclerView.ViewHolder{
        public ImageView photo;
        public View playBtn;
        public TextView timeText;
        public View checkBtn;
        public View clickView;

        public PhotoContentViewHolder(View view) {
            super(view);
            this.photo = (ImageView) view.findViewById(R.id.photo_id);
            this.playBtn = view.findViewById(R.id.play_btn);
            this.timeText = (TextView) view.findViewById(R.id.time_length);
            this.checkBtn = view.findViewById(R.id.check_bg);
            this.clickView = view.findViewById(R.id.click_id);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // An empty or absent list gives -1; getItemCount reports 0 in that case, so RecyclerView
        // asks for no rows.
        if(mDataList == null || mDataList.size() == 0){
            return -1;
        }
        Object data = mDataList.get(position);
        // Example: the list ["date", shotA, shotB] gives types 1, 2, 2.
        if(data instanceof String){
            return ITEM_TYPE_TITLE;
        }else if(data instanceof ScreenShot){
            return ITEM_TYPE_CONTENT;
        }
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view = null;
        switch (viewType){
            case ITEM_TYPE_TITLE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_myphoto_date,parent,false);
                viewHolder = new PhotoTitleViewHolder(view);
                break;
            case ITEM_TYPE_CONTENT:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_myphoto_content,parent,false);
                viewHolder = new PhotoContentViewHolder(view);
                break;
            default:
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object data = mDataList.get(position);
        // Both the holder kind and the data type are checked, so a mismatched pair binds nothing.
        if(holder instanceof PhotoTitleViewHolder){
            if(data != null && data instanceof String){
                ((PhotoTitleViewHolder)holder).mTitle.setText((String)data);
            }
        }else if(holder instanceof PhotoContentViewHolder){
            if(data != null && data instanceof ScreenShot){
                ScreenShot shot = (ScreenShot) data;
                PhotoContentViewHolder contentHolder = (PhotoContentViewHolder) holder;
                //注册点击、长按事件
                contentHolder.clickView.setOnClickListener(new OnPhotoClickListener(position));
                contentHolder.clickView.setOnLongClickListener(new OnPhotoLongClickListener(position));

                contentHolder.timeText.setText(shot.getRecordTotalTime());
                // hasRecord and checked are int flags where only 1 shows the icon; INVISIBLE keeps
                // the icon's space in the layout.
                contentHolder.playBtn.setVisibility(shot.getHasRecord() == 1 ? View.VISIBLE : View.INVISIBLE);
                contentHolder.checkBtn.setVisibility(shot.isChecked() == 1 ? View.VISIBLE : View.INVISIBLE);
                // The tag is attached before loadBitmap is called, so it is already on the view
                // when NewBitmapManager receives it.
                contentHolder.photo.setTag(R.id.image_cache_key, mCacheKey);
                NewBitmapManager.loadBitmap(mContext,shot.getFilePath(), R.mipmap.icon_chat_default_image,0,contentHolder.photo);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mDataList == null ? 0 : mDataList.size();
    }

    private void onGridViewItemClick(int position){
        // The cast relies on only content rows having these listeners, so the position always
        // points at a ScreenShot.
        ScreenShot shot = (ScreenShot) mDataList.get(position);
        LogUtils.e(null, "path="+shot.getFilePath());
        if(mIsDeleteMode){
            // Toggle: any nonzero value becomes 0, and 0 becomes 1.
            int check = shot.isChecked() != 0 ? 0 : 1;
            shot.setChecked(check);
            // Rebinds only this cell so that its check overlay updates.
            notifyItemChanged(position);
            if(mModeListener != null){
                mModeListener.checkDeleteItem();
            }
        }else{
            // A recorded item opens RecordPlayBackActivity with the ScreenShot passed as a
            // Parcelable under "video_record".
            if(shot.getHasRecord() == 1){
                Intent intent = new Intent(mContext, RecordPlayBackActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("video_record", shot);
                intent.putExtras(bundle);
                LogUtils.e(null,"play btn click position 1="+position);
                mContext.startActivity(intent);
            }else{
                //截图时放大查看
                enterPhotoDetail(position);
            }
        }
    }

    /**
     * Adapter positions count title rows, so the index is remapped into a list of ScreenShot
     * entries only. The list is built on an io thread, and PictureBrowseActivity is started on the
     * main thread.
     */
    private void enterPhotoDetail(final int position){
        new CompositeDisposable().add(Flowable
                .just(1)
                .map(new Function<Integer, Object[]>() {
                    @Override
                    public Object[] apply(Integer integer) throws Exception {
                        // Taken before filtering so that the same object can be found again by
                        // reference.
                        Object oldObj = mDataList.get(position);
                        int newPosition = 0;
                        Object[] ret = new Object[2];
                        List newList = new ArrayList<ScreenShot>();
                        for (Object object : mDataList) {
                            // instanceof is already false for null.
                            if(object == null || !(object instanceof ScreenShot)){
                                continue;
                            }
                            newList.add((ScreenShot) object);
                        }
                        ret[0] = newList;
                        //处理放大的位置
                        int newSize = newList.size();
                        // Identity search for the tapped object. Example: ["d1", A, B, "d2", C]
                        // tapped at position 4 gives newList [A, B, C] and newPosition 2; if the
                        // object is not found, the index stays 0.
                        for(int i=0;i<newSize;i++){
                            Object object = newList.get(i);
                            if(oldObj == object){
                                newPosition = i;
                                break;
                            }
                        }
                        // ret[0] is the filtered list and ret[1] is the boxed index; the consumer
                        // casts both back.
                        ret[1] = newPosition;
                        LogUtils.e(null,"newdataSize="+newSize+"，newPosition="+newPosition);
                        return ret;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object[]>() {
                    @Override
                    public void accept(Object[] data) throws Exception {
                        PictureBrowseActivity.startActivity(mContext, (List<Object>) data[0],(int)data[1], R.mipmap.icon_chat_default_image);
                    }
                })
        );
    }

    private void onGridViewItemLongClick(int position){
        LogUtils.e(null, "onItemLongClick position="+position);
        // A second long press while already in delete mode leaves the current selection untouched.
        if(mIsDeleteMode){
            return;
        }
        mIsDeleteMode = true;
        mModeListener.switchDeleteMode(mIsDeleteMode);
        // Clears every earlier check so that only the long-pressed cell starts selected.
        for(Object obj : mDataList){
            if(obj instanceof ScreenShot){
                ((ScreenShot) obj).setChecked(0);
            }
        }
        Object obj = mDataList.get(position);
        if(obj != null && obj instanceof ScreenShot){
            ((ScreenShot) obj).setChecked(1);
        }
        // A full refresh, because any cell's check overlay may have changed.
        notifyDataSetChanged();

    }
}
