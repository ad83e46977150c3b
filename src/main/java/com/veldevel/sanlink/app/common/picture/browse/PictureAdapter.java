/*
 * Pager adapter that turns each item of a mixed list into one page: Integer resource ids, Long
 * avatar ids, String file paths and ScreenShot entries. getView reuses or inflates a page holding
 * two image views and picks a setViewHolder overload by the item's type. It falls back to the
 * default resource when that overload returns false or the type is not handled. The Long overload
 * turns the id into a path and reuses the String overload, which shows big JPEG or PNG files in
 * the LargeImageView and anything else in the ZoomImageView. Any tap on either view finishes the
 * hosting activity.
 */
package com.veldevel.sanlink.app.common.picture.browse;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldevel.lib.entity.Size;
import com.veldevel.lib.util.BitmapUtil;
import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.lib.view.ZoomImageView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.entity.ScreenShot;
import com.veldevel.sanlink.manager.NewBitmapManager;
import com.veldevel.sanlink.util.FileUtil;
import com.veldevel.sanlink.view.largeimage.LargeImageView;
import com.veldevel.sanlink.view.largeimage.adapter.RecyclingPagerAdapter;
import com.veldevel.sanlink.view.largeimage.factory.FileBitmapDecoderFactory;

import java.util.List;

/**
 * 描述：相册页适配器
 */
public class PictureAdapter extends RecyclingPagerAdapter {

    private static final String TAG = "PictureAdapter";

    private List<Object> mList;
    private Activity mActivity;
    /**
     * Shown when an item cannot be displayed, and also passed as the placeholder for path loads.
     */
    private int mDefaultRes;
    /**
     * Screen size is read once at construction, and the 500-pixel margin in setViewHolder(String)
     * is measured against it.
     */
    private int mWidth;
    private int mHeight;


    public PictureAdapter(Activity context, List<Object> list, int defaultRes) {
        super();

        mList = list;
        mActivity = context;
        mDefaultRes = defaultRes;

        mWidth = ScreenUtil.getWidth();
        mHeight = ScreenUtil.getHeight();
    }


    @Override
    public int getCount() {
        // A null list gives zero pages.
        return mList != null ? mList.size() : 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        ViewHolder holder;
        final View view;

        // Listeners are attached only when a page is inflated and stay on it through reuse, so
        // every page closes the screen on tap.
        if (convertView == null) {

            holder = new ViewHolder();
            view = LayoutInflater.from(mActivity).inflate(R.layout.item_picture_browse, null);

            holder.largeImageView = (LargeImageView) view.findViewById(R.id.item_picture_browse_large);
            holder.imageView = (ZoomImageView) view.findViewById(R.id.item_picture_browse_iv);

            holder.largeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mActivity.finish();
                }
            });
            holder.imageView.setOnPhotoTapListener(new ZoomImageView.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    mActivity.finish();
                }
            });
            holder.imageView.setOnViewTapListener(new ZoomImageView.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    mActivity.finish();
                }
            });

            // The tag keeps the holder so the reuse branch can get both views back without
            // findViewById.
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        // A null element matches none of the instanceof checks and lands in the final else branch.
        final Object object = mList.get(position);
        // In each branch, false means nothing was shown, so the default resource is loaded into
        // the zoom view instead.
        if (object instanceof Integer) {
            if (!setViewHolder(holder, (Integer) object)) {
                holder.largeImageView.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.VISIBLE);
                NewBitmapManager.loadBitmap(mActivity, mDefaultRes, holder.imageView);
            }
        } else if (object instanceof Long) {
            if (!setViewHolder(holder, (Long) object)) {
                holder.largeImageView.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.VISIBLE);
                NewBitmapManager.loadBitmap(mActivity, mDefaultRes, holder.imageView);
            }
        } else if (object instanceof String) {
            if (!setViewHolder(holder, (String) object)) {
                holder.largeImageView.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.VISIBLE);
                NewBitmapManager.loadBitmap(mActivity, mDefaultRes, holder.imageView);
            }
        } else if (object instanceof ScreenShot) {
            // A ScreenShot follows the same path rules as a String, using its file path.
            if (!setViewHolder(holder, ((ScreenShot) object).getFilePath())) {
                holder.largeImageView.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.VISIBLE);
                NewBitmapManager.loadBitmap(mActivity, mDefaultRes, holder.imageView);
            }
        } else {
            holder.largeImageView.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);
            NewBitmapManager.loadBitmap(mActivity, mDefaultRes, holder.imageView);
        }
        return view;
    }

    /**
     * 设置View
     *
     * @param holder View持有
     * @param resId  图片资源
     * @return 设置结果
     */
    private boolean setViewHolder(ViewHolder holder, Integer resId) {
        // With a non-null holder this overload always returns true, because a null resId just
        // loads the default resource.
        if (holder == null) {
            return false;
        }

        holder.largeImageView.setVisibility(View.GONE);
        holder.imageView.setVisibility(View.VISIBLE);
        if (resId == null) {
            NewBitmapManager.loadBitmap(mActivity, mDefaultRes, holder.imageView);
        } else {
            NewBitmapManager.loadBitmap(mActivity, resId, holder.imageView);
        }

        return true;
    }

    /**
     * 设置View
     *
     * @param holder View持有
     * @param id     头像id
     * @return 设置结果
     */
    private boolean setViewHolder(ViewHolder holder, Long id) {
        if (holder == null) {
            return false;
        }
        // The avatar path comes from the id, and an empty result makes the String overload return
        // false.
        String filePath = FileUtil.getAvatarPath(mActivity, id);
        return setViewHolder(holder, filePath);
    }

    /**
     * 设置View
     *
     * @param holder View持有
     * @param path   图片路径
     * @return 设置结果
     */
    private boolean setViewHolder(ViewHolder holder, String path) {
        // A null or empty path returns false, so the caller shows the default resource.
        if (holder == null || TextUtils.isEmpty(path)) {
            return false;
        }
        String imageType = BitmapUtil.getImageType(path);
        Size size = BitmapUtil.getBitmapSize(path);
        // An unreadable size returns false. Example on a 1080x1920 screen: a 1600x1000 JPEG passes
        // 1080+500=1580 in width and goes to the large view. A 1500x2400 PNG stays in the zoom
        // view, since 1500<=1580 and 2400<=2420. Types other than JPEG and PNG always use the zoom
        // view.
        if (size == null) {
            return false;
        } else if (("image/jpeg".equals(imageType) || "image/png".equals(imageType))
                && (size.getWidth() > mWidth + 500 || size.getHeight() > mHeight + 500)) {
            holder.largeImageView.setVisibility(View.VISIBLE);
            holder.imageView.setVisibility(View.GONE);
            holder.largeImageView.setImage(new FileBitmapDecoderFactory(path));
        } else {
            holder.largeImageView.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);
            boolean isAvatar = isAvatar(path);
            // Option is 1 only for avatar paths while PictureBrowseActivity.isBig is false, and 0
            // in every other case.
            int option = !PictureBrowseActivity.isBig ? (isAvatar ? 1 : 0) : 0;
            NewBitmapManager.loadBitmap(mActivity, path, mDefaultRes, option, holder.imageView);
        }
        return true;
    }

    /**
     * 根据路径判断是否为头像
     *
     * @param path 路径
     * @return true:头像 false:非头像
     */
    public boolean isAvatar(String path) {
        // Checks the name of the parent directory. "/sdcard/app/avatar/12.jpg" splits into five
        // parts, and the second-to-last, "avatar", gives true. "avatar/1.jpg" has only two parts
        // and gives false. The path must be non-null.
        String[] split = path.split("/");
        if(split.length > 2) {
            return split[split.length - 2].equals("avatar");
        }
        return false;
    }

    /**
     * For each page, the setViewHolder overloads and the fallbacks in getView make exactly one of
     * the two views visible.
     */
    private class ViewHolder {
        ZoomImageView imageView;
        LargeImageView largeImageView;
    }
}
