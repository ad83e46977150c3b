package com.veldevel.lib.util;

import android.widget.ImageView;

import com.veldevel.net.RobotPositionBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** State shared across screens for the app's life. */
public class CacheUtil {

    /** The camera's output file and the picture picked for upload. */
    public File photoFile;
    public String photoPath;
    /** Runs background work such as uploads. */
    public ExecutorService executor = Executors.newCachedThreadPool();
    /** Image views waiting for a file, by file id. */
    public Map<Object, Set<ImageView>> mViewMap = new ConcurrentHashMap<>();
    /** The robot's map positions. */
    public List<RobotPositionBean> positionList = new ArrayList<>();
    /** Set when a permission setting was changed, so the list reloads. */
    public boolean isPermissionModify;

    public static CacheUtil getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final CacheUtil INSTANCE = new CacheUtil();
    }
}
