/*
 * Shows each welcome item as a grid cell with a thumbnail, upload state icon, progress text and,
 * for some item types, a caption field. It also keeps the typed caption of each position in step
 * with the item itself. getView binds a WelcomeItemInfo to a recycled ViewHolder and picks the
 * image source in a fixed order: remote url, then local path, then a file path built from name and
 * file id. MyTextWatcher reads the row position from the EditText tag that getView refreshes on
 * each bind, and writes edits into the position-keyed cache and the item. removeText rebuilds that
 * cache after a deletion.
 */
package com.veldevel.sanlink.app.main.life.welcome;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldevel.lib.util.FileUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.manager.NewBitmapManager;
import com.veldevel.sanlink.view.LengthLimitTextWatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FileAdapter extends BaseAdapter {
    private Context mContext;
    private List<WelcomeItemInfo> mDataList = new ArrayList<>();
    /**
     * Caption cache keyed by adapter position; getItemString reads it, and MyTextWatcher and
     * removeText write it.
     */
    private HashMap<Integer, String> hashMap = new HashMap<>();


    /**
     * Click handler for the thumbnail; when it is null, getView attaches no thumbnail click.
     */
    private View.OnClickListener OnClickListener;

    public FileAdapter(Context mContext) {
        this.mContext = mContext;
        int width = ScreenUtil.getScreenWidth(mContext);
        int height = width / 4;
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public WelcomeItemInfo getItem(int position) {
        return mDataList == null ? null : mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    public List<WelcomeItemInfo> getDataList() {
        return mDataList;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        OnClickListener = onClickListener;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show after
     * notifyDataSetChanged. The caption cache is cleared only when the new list has at most one
     * entry; otherwise old position keys stay.
     */
    public void setData(List<WelcomeItemInfo> list) {
        if (list.size() <= 1)
            hashMap.clear();
        mDataList = list;
    }

    public String getItemString(int Position) {
        return hashMap.get(Position);
    }

    /**
     * Linear scan that returns the first item whose non-empty path equals the argument, or null
     * when none matches or the path is empty.
     */
    public WelcomeItemInfo getItemFromPath(String path) {
        for (WelcomeItemInfo info : mDataList) {
            if (!TextUtils.isEmpty(info.getPath()) && info.getPath().equals(path)) {
                return info;
            }
        }
        return null;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row inflates the layout and builds its ViewHolder once; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_upload, parent, false);
            holder = new ViewHolder(convertView, position);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final WelcomeItemInfo info = getItem(position);
        // Stores the row index on the item so the click handlers can tell which item a tapped cell
        // holds.
        info.setPosition(position);
        // The tag is set before setText because setText fires MyTextWatcher. The watcher then
        // reads this tag, so the text is written back under this row's position and not under the
        // position the recycled view had before.
        holder.inputEt.setTag(position);
        holder.inputEt.setText(info.getSpeechText());

        int imageDef = info.getType() == 2 ? R.mipmap.shipin_default : R.mipmap.tupian_default;
        // For the add tile the item's file id carries a drawable resource id, so it is used as the
        // default image. Other tiles use the video or picture placeholder chosen by type.
        int defultBitmapId = info.isAdd() ? (int) info.getFileId() : imageDef;//上传加号默认图

        long fileId = info.getFileId();
        // Video items load with file id 0, so the file-id path below cannot pick up a thumbnail
        // and the placeholder is shown.
        if (info.getType() == 2) {//如果 是视频现在不单有封面图用 保证视频有默认图
            fileId = 0l;
        }

        String path = info.getPath();
        String url = info.getUrl();
        // Remote urls come first. For videos the url is blanked, so the loader falls back to
        // defultBitmapId.
        if (url != null && url.startsWith("http")) {
            if (info.getType() == 2)//视频类型
                url = "";
            NewBitmapManager.loadBitmap(mContext, url, defultBitmapId, 0, holder.logoIv);
        } else if (!TextUtils.isEmpty(path)) {
            NewBitmapManager.loadBitmap(mContext, path, defultBitmapId, 0, holder.logoIv);
        } else {
            // When there is neither a url nor a local path, a file path is built from the item
            // name and file id.
            String file_path = FileUtil.getFilePath(mContext, info.getName(), fileId);//视频类型取不到封面默认图；
            Log.i("Adapter", file_path);
            NewBitmapManager.loadBitmap(mContext, file_path, fileId, defultBitmapId, 110, 110, 0, holder.logoIv);
        }
        if (OnClickListener != null) {
            holder.logoIv.setTag(R.string.app_name, info);
            holder.logoIv.setOnClickListener(OnClickListener);
        }

        // State 0 and 3 hide the check icon; any other state shows it, checked for state 1 and
        // unchecked otherwise.
        holder.imageView_state.setVisibility((info.getUploadState() == 3 || info.getUploadState() == 0) ? View.GONE : View.VISIBLE);
        holder.imageView_state.setImageResource(info.getUploadState() == 1 ? R.mipmap.checked_72px : R.mipmap.uncheck_72px);
        holder.progressBar.setVisibility(info.getUploadState() == 3 && !info.isAdd() ? View.VISIBLE : View.GONE);
        // The cover overlay shows only on a real video cell with file id 0, the value set when a
        // file is re-picked from the device.
        holder.cover.setVisibility(info.getType() == 2 && !info.isAdd() && info.getFileId() == 0 ? View.VISIBLE : View.GONE);
        holder.handName.setVisibility(info.getType() == 3 && !info.isAdd() ? View.VISIBLE : View.GONE);
        holder.inputEt.setVisibility(info.getType() == 3 && !info.isAdd() ? View.VISIBLE : View.GONE);
        // A progress of 45 is shown as "45%"; the text is visible only while the upload state is
        // 3.
        holder.progressTv.setText(String.format("%d%s", info.getProgress(), "%"));
        holder.progressTv.setVisibility(info.getUploadState() == 3 ? View.VISIBLE : View.GONE);
        // The item is also stored on the whole row, and the activity's onItemClick reads it under
        // the same key.
        convertView.setTag(R.string.app_name, info);
        return convertView;
    }

    // 删除一项后按新位置重建文本缓存
    public void removeText(int position) {
        // The cache is cleared first so keys past the new list size are dropped. Then each item's
        // caption is stored under its new index and the item is renumbered. For example, after
        // removing index 1 of 4, the old index 2 becomes key 1.
        hashMap.clear();
        for (int i = 0; i < mDataList.size(); i++) {
            hashMap.put(i, getItem(i).getSpeechText());
            getItem(i).setPosition(i);
        }
    }

    /**
     * One watcher per ViewHolder. It follows whichever position the holder's EditText is currently
     * tagged with.
     */
    class MyTextWatcher implements TextWatcher {
        private ViewHolder holder;

        public MyTextWatcher(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text is ignored, so clearing the field leaves the cached and item captions at
            // their previous value.
            if (s == null || "".equals(s.toString())) return;
            // The tag is set as an Integer both in the ViewHolder constructor and in getView, so
            // the unboxing cast holds.
            int position = (int) holder.inputEt.getTag();
            hashMap.put(position, s.toString());
            WelcomeItemInfo item = getItem(position);
            if (item != null)
                item.setSpeechText(s.toString());
            Log.i("Adapter", "position:" + position + " " + s.toString());
        }
    }

    class ViewHolder {
        public TextView handName;
        public TextView progressTv;
        public ImageView logoIv;
        public ImageView cover;
        public ImageView imageView_state;
        public EditText inputEt;
        public ProgressBar progressBar;


        public ViewHolder(View convertView, int position) {
            handName = (TextView) convertView.findViewById(R.id.item_group_name_tv);
            progressTv = (TextView) convertView.findViewById(R.id.progress_tv);
            logoIv = (ImageView) convertView.findViewById(R.id.item_group_avatar_iv);
            cover = (ImageView) convertView.findViewById(R.id.item_cover_avatar_iv);
            imageView_state = (ImageView) convertView.findViewById(R.id.imageView_state);
            inputEt = (EditText) convertView.findViewById(R.id.advertisement);
            progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
            // The 40-character limit watcher is registered before MyTextWatcher.
            inputEt.addTextChangedListener(new LengthLimitTextWatcher(inputEt, 40));
            // Initial tag only; getView overwrites it with the bound position on every bind.
            inputEt.setTag(position);
            inputEt.addTextChangedListener(new MyTextWatcher(this));
            Log.i("Adapter", "position:" + position + " ");

        }
    }
}
