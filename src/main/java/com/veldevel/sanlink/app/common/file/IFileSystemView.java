/*
 * View contract that receives the sorted file list to display, alongside what IBaseView provides.
 */
package com.veldevel.sanlink.app.common.file;

import com.veldevel.sanlink.app.base.IBaseView;

import java.io.File;
import java.util.List;

public interface IFileSystemView extends IBaseView {
    
    void setAdapter(List<File> list);
}
