/*
 * Shows a directory listing in a RecyclerView, one row per File. Folders get a folder icon, with
 * size and date hidden. Files get an icon that FileUtil picks from the file name, plus a formatted
 * size and last-modified date. A row tap reports the position and the File at that position to the
 * listener held by BaseAdapter.
 */
package com.veldevel.sanlink.app.common.file;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.lib.util.DateUtil;
import com.veldevel.lib.util.FileUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseAdapter;

import java.io.File;
import java.util.Date;
import java.util.List;

public class FileSystemAdapter extends BaseAdapter<File> {
    public FileSystemAdapter(List<File> list) {
        super(list);
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FileSystemViewHolder(createView(parent, R.layout.item_file_system));
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        File file = mList.get(position);
        FileSystemViewHolder viewHolder = (FileSystemViewHolder) holder;
        viewHolder.nameView.setText(file.getName());
        // Visibility is set in both branches because rows are recycled: a folder row reused for a
        // file must show its size and date views again.
        if (file.isDirectory()) {
            viewHolder.imageView.setImageResource(R.mipmap.icon_folder);
            viewHolder.sizeView.setVisibility(View.GONE);
            viewHolder.dateView.setVisibility(View.GONE);
        } else {
            viewHolder.imageView.setImageResource(FileUtil.getFileResId(file.getName()));
            viewHolder.sizeView.setVisibility(View.VISIBLE);
            viewHolder.dateView.setVisibility(View.VISIBLE);
            viewHolder.sizeView.setText(FileUtil.fileSizeToString(file.length()));
            // lastModified gives milliseconds since the epoch, the unit that Date expects.
            viewHolder.dateView.setText(DateUtil.getText(new Date(file.lastModified())));
        }
    }
    
    private class FileSystemViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView nameView;
        TextView sizeView;
        TextView dateView;
    
        private FileSystemViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.item_file_system_iv);
            nameView = (TextView) itemView.findViewById(R.id.item_file_system_name_tv);
            sizeView = (TextView) itemView.findViewById(R.id.item_file_system_size_tv);
            dateView = (TextView) itemView.findViewById(R.id.item_file_system_date_tv);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        // getLayoutPosition is read at click time rather than captured at bind
                        // time, so the reported index matches the row's current place in the list.
                        mListener.onItemClick(view, getLayoutPosition(),mList.get(getLayoutPosition()));
                    }
                }
            });
        }
    }
}
