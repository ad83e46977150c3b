/*
 * Loads images into ImageViews through Glide and ties each request to the lifecycle of the owning
 * Activity, Fragment or Context that is passed as object. Files that already exist locally are
 * loaded directly. When a file is missing, the view shows its default image, the request details
 * are stored as view tags, the view is registered under the file id in the shared
 * CacheUtil.mViewMap, and a download is requested through BroadcastManager. When the download
 * result arrives, loadBitmapResponse reads those tags, loads the new file into the views that are
 * still waiting for that id and type, and then unregisters them. Type 1, which the avatar loaders
 * pass, gets circle-style options plus a cache signature taken from Constant.BITMAP_MODIFY_TIME,
 * so a refresh can force Glide to reload.
 */
package com.veldevel.sanlink.manager;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.CacheUtil;
import com.veldevel.lib.util.FileUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.FileInfo;

import java.io.File;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class NewBitmapManager {

    private static final String TAG = "NewBitmapManager";

    /**
     * These are the shared base options for type 1 requests. Every request clones them, so the
     * signature, size and default image it adds never reach this shared instance. RESOURCE caches
     * the transformed result on disk.
     */
    private static RequestOptions iconOptions = new RequestOptions().centerCrop()
            .error(R.mipmap.icon_default_avatar)
            .placeholder(R.mipmap.icon_default_avatar)
            .priority(Priority.HIGH)
            .optionalTransform(new GlideCircleTransform())
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE);


    /**
     * These are the shared base options for every type other than 1, with no transformation; they
     * are cloned per request in the same way.
     */
    private static RequestOptions normalOptions = new RequestOptions()
            .error(R.mipmap.icon_chat_default_image)
            .placeholder(R.mipmap.icon_chat_default_image)
            .priority(Priority.HIGH)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

    /**
     * Shows a drawable resource at its natural size using the normal (type 2) options.
     */
    public static void loadBitmap(Object object, int resId, ImageView imageView) {
        loadBitmap(object, resId, 0, 0, 2, imageView);
    }

    /**
     * Unlike the path loader below, this throws for a null view or owner instead of returning. A
     * finishing Activity or a detached Fragment makes getRequestManager return null, and the load
     * is then skipped without any error.
     */
    public static void loadBitmap(Object object, int resId, int width, int height, @FileInfo.TYPE int imageType, ImageView imageView) {
        if (imageView == null || object == null) {
            throw new NullPointerException("object or imageView is null reference");
        }
        RequestManager requestManager = getRequestManager(object);
        if (requestManager != null) {
            RequestBuilder<Drawable> request = requestManager.load(resId);
            RequestOptions options;
            if (imageType == 1) {
                options = iconOptions.clone();
                // The modify time must not be null before it is unboxed into the signature. Every
                // type 1 request made with the same time shares its cache keys, so after
                // loadBitmapForAvatar with refresh sets a new time, all avatar images miss the
                // cache once.
                checkModifyTime();
                options.signature(new MediaStoreSignature("mime_type", Constant.BITMAP_MODIFY_TIME, 0));
            } else {
                options = normalOptions.clone();
            }

            // A size is forced only when at least one dimension is positive; 0,0 leaves Glide to
            // size the image to the view.
            if (width > 0 || height > 0) {
                options.override(width, height);
            }
            request.apply(options);
            request.into(imageView);
        }
    }

    /**
     * The path is resolved through FileUtil.getDevPath. In both branches the int passed as width
     * ends up in the resource-id slot of the loader it calls, so it serves as the default image.
     * The stored width and height tags are 0, and resId reaches only the download request.
     */
    public static void loadBitmap(Object object, int resId, String fileName, long fileId, @FileInfo.TYPE int imageType, int width, ImageView imageView) {
        if (object == null || TextUtils.isEmpty(fileName) || imageView == null) {
            return;
        }
        String path = FileUtil.getDevPath(imageView.getContext(), fileName, fileId);
        File file = new File(path);
        // A zero-length file counts as missing, so an empty file left by a download triggers a new
        // request.
        if (file.exists() && file.isFile() && file.length() > 0) {
            loadBitmap(object, path, width, imageType, imageView);
        } else {
            loadBitmap(object, width, imageView);
            imageView.setTag(R.id.image_view_object, object);
            imageView.setTag(R.id.image_view_file_id, fileId);
            imageView.setTag(R.id.image_view_default_id, width);
            imageView.setTag(R.id.image_view_file_type, imageType);
            imageView.setTag(R.id.image_view_width, 0);
            imageView.setTag(R.id.image_view_height, 0);

            // Views are grouped by file id in a set, so registering the same view twice for one id
            // keeps only one entry.
            Set<ImageView> set = CacheUtil.getInstance().mViewMap.get(fileId);
            if (set == null) {
                set = new HashSet<>();
                CacheUtil.getInstance().mViewMap.put(fileId, set);
            }
            set.add(imageView);
            // Each request carries a fresh AndroidUtil.getSEQ value; loadBitmapResponse receives
            // it back but only logs it.
            BroadcastManager.fileDownloadRequest(imageView.getContext(), resId, path, fileId, imageType, AndroidUtil.getSEQ());
        }
    }

    public static void loadBitmapForAvatar(Object object, int uid, long avatarId, int imageType, ImageView imageView) {
        loadBitmapForAvatar(object, uid, avatarId, imageType, imageView, false);
    }

    /**
     * A refresh sets a new modify time before deleting the stored avatar, which changes the
     * signature of every type 1 request, not just this user's. The call below passes imageType
     * into the resource-id slot and fixes the type at 1.
     */
    public static void loadBitmapForAvatar(Object object, int uid, long avatarId, int imageType, ImageView imageView, boolean refresh) {
        Log.i(TAG, "loadBitmapForAvatar,uid=" + uid + ",fileId=" + avatarId + ",reset=" + refresh);
        String path = com.veldevel.sanlink.util.FileUtil.getAvatarPath(imageView.getContext(), uid);
        if (refresh) {
            Constant.BITMAP_MODIFY_TIME = new Date().getTime();
            FileUtil.delete(path);
        }
        loadBitmap(object, path, avatarId, imageType, 1, imageView);
    }

    /**
     * The avatar path is built from id, and the same id is used as the file id for any download.
     */
    public static void loadBitmap(Object object, long id, int resId, @FileInfo.TYPE int imageType, ImageView imageView) {
        String path = com.veldevel.sanlink.util.FileUtil.getAvatarPath(imageView.getContext(), id);
        loadBitmap(object, path, id, resId, imageType, imageView);
    }

    public static void loadBitmap(Object object, String fileName, long fileId, int resId, int imageType, ImageView imageView) {
        loadBitmap(object, fileName, fileId, resId, 0, 0, imageType, imageView);
    }

    /**
     * When the file is missing, the default resId is shown at its natural size. The requested
     * width and height go only into the tags, so the load that follows the download can apply
     * them.
     */
    public static void loadBitmap(Object object, String fileName, long fileId, int resId, int width, int height, int imageType, ImageView imageView) {
        if (imageView == null || object == null) {
            throw new NullPointerException("object or imageView is null reference");
        }
        File file = new File(fileName);
        if (file.exists() && file.isFile() && file.length() > 0) {
            loadBitmap(object, fileName, resId, width, height, imageType, imageView);
        } else {
            loadBitmap(object, resId, 0, 0, imageType, imageView);
            imageView.setTag(R.id.image_view_object, object);
            imageView.setTag(R.id.image_view_file_id, fileId);
            imageView.setTag(R.id.image_view_default_id, resId);
            imageView.setTag(R.id.image_view_file_type, imageType);
            imageView.setTag(R.id.image_view_width, width);
            imageView.setTag(R.id.image_view_height, height);

            Set<ImageView> set = CacheUtil.getInstance().mViewMap.get(fileId);
            if (set == null) {
                set = new HashSet<>();
                CacheUtil.getInstance().mViewMap.put(fileId, set);
            }
            set.add(imageView);
            // This overload of fileDownloadRequest takes no resource id, unlike the one in the
            // getDevPath variant.
            BroadcastManager.fileDownloadRequest(imageView.getContext(), file.getPath(), fileId, imageType, AndroidUtil.getSEQ());
        }
    }

    public static void loadBitmap(Object object, String fileName, int resId, @FileInfo.TYPE int imageType, ImageView imageView) {
        loadBitmap(object, fileName, resId, 0, 0, imageType, imageView);
    }

    /**
     * The extension is taken from the last dot, so "a/b.GIF" gives ".GIF" and loads as a GIF,
     * while "dir.v2/photo" gives ".v2/photo" and loads as a bitmap; a path with no dot gives "".
     */
    public static void loadBitmap(Object object, String fileName, int resId, int width, int height, @FileInfo.TYPE int imageType, ImageView imageView) {
        Log.i(TAG, "object=" + object + ",imageView=" + imageView + ",path=" + fileName);
        if (imageView == null || object == null) {
            return;
        }
        RequestManager requestManager = getRequestManager(object);
        if (requestManager != null) {
            RequestBuilder request;
            String ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf("."), fileName.length()) : "";
            if (".gif".equalsIgnoreCase(ext)) {
                request = requestManager.asGif()
                        .load(fileName);
            } else {
                request = requestManager.asBitmap()
                        .load(fileName);
            }
            RequestOptions options;
            if (imageType == 1) {
                options = iconOptions.clone();
                checkModifyTime();
                options.signature(new MediaStoreSignature("mime_type", Constant.BITMAP_MODIFY_TIME, 0));
            } else {
                options = normalOptions.clone();
            }
            // The caller's resId replaces the default image of the cloned options only.
            options.error(resId).placeholder(resId);
            if (width > 0 || height > 0) {
                options.override(width, height);
            }
            request.apply(options);
            request.into(imageView);
        }
    }

    /**
     * Sets the time lazily the first time it is needed, so every type 1 request shares one
     * signature until a refresh replaces it.
     */
    public static void checkModifyTime() {
        if (Constant.BITMAP_MODIFY_TIME == null) {
            Constant.BITMAP_MODIFY_TIME = new Date().getTime();
        }
    }

    /**
     * A failed result or an empty path returns early and leaves the views registered, so a later
     * response for the same id can still fill them.
     */
    public static void loadBitmapResponse(int result, String path, long fileId, int imageType, long SEQ) {
        Log.i(TAG, "loadBitmapResponse,result=" + result + ",path=" + path + ",fileId=" + fileId + ",seq=" + SEQ);
        if (!CacheUtil.getInstance().mViewMap.containsKey(fileId)) {
            return;
        }
        if (result != 0 || TextUtils.isEmpty(path)) {
            return;
        }
        Set<ImageView> set = CacheUtil.getInstance().mViewMap.get(fileId);
        if (set == null) {
            return;
        }
        // The explicit iterator lets views be removed from the set while it is being walked.
        for (Iterator<ImageView> it = set.iterator(); it.hasNext(); ) {
            ImageView imageView = it.next();
            if (imageView == null) {
                continue;
            }
            // A Boolean false under this tag skips that view. It keeps its tags.
            Object tag = imageView.getTag(R.id.app_name);
            if (tag != null && tag instanceof Boolean) {
                boolean visible = (boolean) tag;
                if (!visible) {
                    continue;
                }
            }
            Object object = imageView.getTag(R.id.image_view_object);
            // A view whose owner Activity is finishing or destroyed is dropped without loading. A
            // detached Fragment gives a null context and passes this check, but getRequestManager
            // then skips the load, and the view is still removed below.
            if (isFinishing(getContext(object))) {
                clearTag(imageView);
                it.remove();
                continue;
            }
            // A view can be re-tagged by a newer request while it is still in an older set.
            // Matching both the id and the type ensures that a reused view only gets the image it
            // asked for last; in every other case the view is simply unregistered.
            long imageFileId = (long) imageView.getTag(R.id.image_view_file_id);
            int defaultId = (int) imageView.getTag(R.id.image_view_default_id);
            int type = (int) imageView.getTag(R.id.image_view_file_type);
            int width = (int) imageView.getTag(R.id.image_view_width);
            int height = (int) imageView.getTag(R.id.image_view_height);
            if (imageFileId == fileId && imageType == type) {
                loadBitmap(object, path, defaultId, width, height, type, imageView);
            }
            // Tags are cleared and the view leaves the set.
            clearTag(imageView);
            it.remove();
        }
    }

    /**
     * Resets the tags to zeros of the same boxed types, with 0L for the file id, so the unboxing
     * casts in loadBitmapResponse still succeed if the view is read again.
     */
    public static void clearTag(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        imageView.setTag(R.id.image_view_object, null);
        imageView.setTag(R.id.image_view_file_id, 0L);
        imageView.setTag(R.id.image_view_default_id, 0);
        imageView.setTag(R.id.image_view_file_type, 0);
        imageView.setTag(R.id.image_view_width, 0);
        imageView.setTag(R.id.image_view_height, 0);
    }

    /**
     * Unregisters every view whose owner equals object, across all file ids. The sets that become
     * empty stay in the map, and the views keep their tags.
     */
    public static void removeObject(Object object) {
        if (object == null) {
            return;
        }
        Map<Object, Set<ImageView>> map = CacheUtil.getInstance().mViewMap;
        if (map == null) {
            return;
        }
        for (Map.Entry<Object, Set<ImageView>> entry : map.entrySet()) {
            Set<ImageView> set = entry.getValue();
            Iterator<ImageView> temp = set.iterator();
            while (temp.hasNext()) {
                ImageView iv = temp.next();
                if (iv == null) {
                    continue;
                }
                Object tag = iv.getTag(R.id.image_view_object);
                if (object.equals(tag)) {
                    Log.i(TAG, "removeObject");
                    temp.remove();
                }
            }
        }
    }

    /**
     * Makes the same owner checks as getRequestManager but returns the generated GlideApp request
     * type.
     */
    private static GlideRequests getGlideRequests(Object object) {
        if (object == null) {
            return null;
        }
        if (object instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) object;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return null;
            }
            return GlideApp.with(activity);
        } else if (object instanceof Fragment) {
            Fragment fragment = (Fragment) object;
            if (fragment.getActivity() == null) {
                return null;
            }
            return GlideApp.with(fragment);
        } else if (object instanceof android.support.v4.app.Fragment) {
            android.support.v4.app.Fragment fragment = (android.support.v4.app.Fragment) object;
            if (fragment.getActivity() == null) {
                return null;
            }
            return GlideApp.with(fragment);
        } else if (object instanceof Activity) {
            Activity activity = (Activity) object;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return null;
            }
            return GlideApp.with(activity);
        } else if (object instanceof Context) {
            return GlideApp.with((Context) object);
        }
        return null;
    }

    /**
     * Context is tested last because an Activity is also a Context, and testing it earlier would
     * bypass the finishing checks. A plain Context such as the Application gets a manager that is
     * not tied to any screen.
     */
    private static RequestManager getRequestManager(Object object) {
        if (object == null) {
            return null;
        }
        if (object instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) object;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return null;
            }
            return Glide.with(activity);
        } else if (object instanceof Fragment) {
            Fragment fragment = (Fragment) object;
            if (fragment.getActivity() == null) {
                return null;
            }
            return Glide.with(fragment);
        } else if (object instanceof android.support.v4.app.Fragment) {
            android.support.v4.app.Fragment fragment = (android.support.v4.app.Fragment) object;
            if (fragment.getActivity() == null) {
                return null;
            }
            return Glide.with(fragment);
        } else if (object instanceof Activity) {
            Activity activity = (Activity) object;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return null;
            }
            return Glide.with(activity);
        } else if (object instanceof Context) {
            return Glide.with((Context) object);
        }
        return null;
    }

    /**
     * Maps an owner to a context: a Fragment gives its Activity, which is null once the Fragment
     * is detached, and any other kind of object gives null.
     */
    private static Context getContext(Object object) {
        if (object == null) {
            return null;
        }
        if (object instanceof FragmentActivity) {
            return (FragmentActivity) object;
        } else if (object instanceof Fragment) {
            return ((Fragment) object).getActivity();
        } else if (object instanceof android.support.v4.app.Fragment) {
            return ((android.support.v4.app.Fragment) object).getActivity();
        } else if (object instanceof android.app.Activity) {
            return (Activity) object;
        } else if (object instanceof Context) {
            return (Context) object;
        }
        return null;
    }

    /**
     * Only an Activity can report that it is finishing; a null context and any other kind of
     * Context count as still alive.
     */
    private static boolean isFinishing(Context context) {
        if (context == null) {
            return false;
        }
        boolean destroyed = false;
        if (context instanceof android.app.Activity) {
            android.app.Activity activity = (android.app.Activity) context;
            destroyed = activity.isFinishing() || activity.isDestroyed();
        }
        return destroyed;
    }
}
