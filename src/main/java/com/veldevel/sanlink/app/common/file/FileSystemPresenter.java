/*
 * Loads directory contents for the file browser and remembers the folder it listed last.
 * loadFileList checks the path, reports problems through the view's onFailed, and passes entries
 * to setAdapter with folders first and names in order. next uses the remembered folder to step up
 * toward the SD root.
 */
package com.veldevel.sanlink.app.common.file;

import android.content.Context;
import android.text.TextUtils;

import com.veldevel.lib.util.FileUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileSystemPresenter extends BasePresenter {
    private static final String TAG = FileSystemPresenter.class.getSimpleName();
    
    private IFileSystemView mIFileSystemView;
    private String mPath;
    
    
    public FileSystemPresenter(Context context, IFileSystemView IFileSystemView) {
        super(context);
        this.mIFileSystemView = IFileSystemView;
    }
    
    public void loadFileList(String path) {
        if (TextUtils.isEmpty(path)) {
            mIFileSystemView.onFailed(R.string.qh_the_file_path_is_empty);
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            mIFileSystemView.onFailed(R.string.qh_the_file_not_exist);
            return;
        }
        
        // A path to an existing plain file gets no reply: nothing is sent to the view and mPath
        // keeps its old value.
        if (file.isDirectory()) {
            mPath = path;
            File[] files = file.listFiles();
            // listFiles gives null when the folder can't be read, and the view then gets no new
            // list.
            if (files == null) {
                return;
            }
            // Arrays.asList wraps the array without copying, so the sort reorders the array in
            // place.
            List<File> list = Arrays.asList(files);
            Collections.sort(list, new ComparatorFile());
            mIFileSystemView.setAdapter(list);
        }
    }
    
    
    /**
     * Folders sort before files. Within each group, names compare ignoring case, so "a.txt" comes
     * before "B.txt", and "b" and "B" tie.
     */
    public static class ComparatorFile implements Comparator<File> {
        @Override
        public int compare(File lhs, File rhs) {
            if (lhs == null || rhs == null) {
                return 0;
            }
            if ((lhs.isDirectory() && rhs.isFile())) {
                return -1;
            }
            if (lhs.isFile() && rhs.isDirectory()) {
                return 1;
            }
            return lhs.getName().compareToIgnoreCase(rhs.getName());
        }
    }
    
    
    public boolean next() {
        if (TextUtils.isEmpty(mPath) || mPath.equals(FileUtil.getSDPath())) {
            return false;
        }
        loadFileList(new File(mPath).getParent());
        return true;
    }
}
