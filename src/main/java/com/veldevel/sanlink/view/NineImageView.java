/*
 * Lays out up to nine square image children in a centered grid and loads one image into each, from
 * entries that are resource ids, "sid#fileId" strings or plain strings handed to NewBitmapManager.
 * The setters replace mList and call resetImageView, which creates or reuses one ImageView per
 * entry by index and starts its load. requestLayout then leads to onLayout, where layoutView sizes
 * and places the children. Children are never removed: surplus ones are hidden with GONE and
 * reused later. Loading waits while the view is not VISIBLE and runs when setVisibility shows it
 * again.
 */
package com.veldevel.sanlink.view;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.veldevel.lib.util.AppUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.manager.NewBitmapManager;
import com.veldevel.sanlink.util.FileUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NineImageView extends ViewGroup {
    public static final String TAG = NineImageView.class.getSimpleName();

    private Context mContext;
    private int mWidth, mHeight;
    /**
     * Entries are Integers or Strings from the setters; resetImageView picks the load call by each
     * entry's runtime type.
     */
    private List<Object> mList = new ArrayList<Object>();
    private int mItemLength;// 每张照片的宽度和高度
    private int mPaddingY;// y方向最顶部的间距
    private int mPadding;
    private boolean isIdle = true;// 是否不在滑动中，可以加载图片
    private Object mObject;// 使用的对象

    public NineImageView(Context context) {
        this(context, null);
    }

    public NineImageView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public NineImageView(Context context, AttributeSet attrs, int def) {
        super(context, attrs, def);
        this.mContext = context;
        mPadding = ScreenUtil.dip2px(1);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mWidth = r - l;
        mHeight = b - t;

        layoutView();
    }

    /**
     * The measured size ignores children and subtracts the padding after resolving. Under an
     * EXACTLY spec of 300 with 10 padding on each side, the width set is 280. Under wrap_content
     * (AT_MOST) with no minimum size, the desired size is just the padding, so the view measures
     * to zero.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 自定义获取 width
        int desiredWidth = 0;
        int widthSize = desiredWidth + getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth();
        widthSize = resolveSizeAndState(widthSize, widthMeasureSpec, 0);

        // 自定义获取 height
        int desiredHeight = 0;
        int heightSize = desiredHeight + getPaddingTop() + getPaddingBottom() + getSuggestedMinimumHeight();
        heightSize = resolveSizeAndState(heightSize, heightMeasureSpec, 0);

        widthSize = widthSize - getPaddingLeft() - getPaddingRight();
        heightSize = heightSize - getPaddingBottom() - getPaddingTop();

        setMeasuredDimension(widthSize, heightSize);
    }

    public boolean isIdle() {
        return isIdle;
    }

    // 滑动状态下不加载照片，通过tag标记到每张图片上
    public void setIdle(boolean idle) {
        isIdle = idle;
        // Re-tags the children already present so they carry the new flag.
        setFlag();
    }

    /**
     * Tags only children at indexes below mList.size(), under key R.id.app_name. Hidden surplus
     * children keep their old tag, and children created later by resetImageView get none until
     * setIdle runs again.
     */
    private void setFlag() {
        int count = mList.size();
        for (int i = 0; i < count; i++) {
            ImageView imageView = (ImageView) getChildAt(i);
            if (imageView != null)
                imageView.setTag(R.id.app_name, isIdle);
        }
    }

    private void layoutView() {
        // Entries past the ninth still get a child and a load in resetImageView, but only the
        // first nine are positioned here.
        int size = mList.size();
        if (size > 9)
            size = 9;
        // Grid shape by count: 1 gives 1x1, 2 gives one row of two, 3 to 4 give two rows of two, 5
        // to 6 give two rows of three, and 7 to 9 give three rows of three. A count of 0 falls
        // into the 3x3 case but places nothing.
        int rows = 0;
        int columns = 0;
        // 确定宫格的列数
        if (size == 1)
            columns = 1;
        else if (size >= 2 && size <= 4)
            columns = 2;
        else
            columns = 3;

        // 确定宫格的行数
        if (size >= 1 && size <= 2)
            rows = 1;
        else if (size >= 3 && size <= 6)
            rows = 2;
        else
            rows = 3;

        // Cells are square, and the larger grid dimension is fitted to the shorter side. For five
        // images in a 300x300 view the grid is 2x3, so mItemLength = 300 / 3 = 100 and mPaddingY =
        // (300 - 2 * 100) / 2 = 50.
        int length = Math.max(rows, columns);
        int aLength = Math.min(mWidth, mHeight);
        mItemLength = aLength / length;
        mPaddingY = (mHeight - mItemLength * rows) / 2;
        for (int i = 0; i < size; i++) {
            ImageView imageView = (ImageView) getChildAt(i);
            if (imageView == null)
                continue;
            // Turns back on a child that resetImageView hid with GONE under an earlier, longer
            // list.
            imageView.setVisibility(View.VISIBLE);
            Point point = getPoint(i, size, rows, columns);
            imageView.layout(point.x, point.y, point.x + mItemLength, point.y + mItemLength);
        }
    }

    /**
     * The first row takes the remainder, maxRowNum = size - (rows - 1) * columns, and is centered
     * horizontally; later rows are full and start at x = 0. Continuing the five-image example,
     * maxRowNum = 5 - 3 = 2, so items 0 and 1 sit at x = 50 and x = 150 with y = 50. Item 2 (pos
     * 0) sits at x = 0, y = 1 * 100 + 50 = 150.
     */
    private Point getPoint(int index, int size, int rows, int columns) {
        int x = 0, y = 0;
        int maxRowNum = size - (rows - 1) * columns;
        if (maxRowNum > index) {
            // 第一排
            int aPaddingX = (mWidth - maxRowNum * mItemLength) / 2;
            x = aPaddingX + mItemLength * index;
            y = mPaddingY;
        } else {
            int pos = index - maxRowNum;
            x = (pos % columns) * mItemLength;
            y = (pos / columns + 1) * mItemLength + mPaddingY;
        }
        return new Point(x, y);
    }

    private ImageView createView() {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(R.mipmap.icon_default_avatar);
        imageView.setPadding(mPadding, mPadding, mPadding, mPadding);
        return imageView;
    }

    // 只使用单张图片
    public void setId(Object object, int sid, long id) {
        Log.i(TAG, "setList, fileId=" + id);
        mObject = object;
        setBackground(null);
        mList.clear();
        // Stored as "sid#id", for example sid 3 and id 42 give "3#42", which resetImageView splits
        // back into the two values for loadBitmapForAvatar.
        mList.add(sid + "#" + id);
        resetImageView();
        requestLayout();
    }

    // 只使用单张图片
    public void setResId(Object object, int resId) {
        Log.i(TAG, "setList, resId=" + resId);
        mObject = object;
        setBackground(null);
        mList.clear();
        // An Integer entry goes to the int overload of loadBitmap in resetImageView.
        mList.add(resId);
        resetImageView();
        requestLayout();
    }

    /**
     * 多张布局时传入图片id
     *
     * @param object
     * @param fileIdText 图片id，多个时以“|”分隔
     */
    public void setList(Object object, String fileIdText) {
        Log.i(TAG, "setList, fileIdText=" + fileIdText);
        mObject = object;
        if (TextUtils.isEmpty(fileIdText)) {
            // The empty list hides the existing children; the background is left unchanged.
            mList.clear();
            resetImageView();
            requestLayout();
            return;
        }

        mList.clear();
        // A non-empty list here gets the gray backdrop, while setId and setResId clear the
        // background.
        setBackgroundResource(R.drawable.bg_gray_avatar);
        if (fileIdText.contains("|")) {
            // The bar is escaped because split takes a regex. Trailing empty pieces are dropped,
            // so "a|b|" gives two entries, while "a||b" keeps an empty middle entry that is loaded
            // as a plain string.
            String[] idS = fileIdText.split("\\|");
            Collections.addAll(mList, idS);
        } else {
            mList.add(fileIdText);
        }

        resetImageView();
        requestLayout();
    }

    @Override
    public void setVisibility(int visibility) {
        // Read before super changes it, so that a switch from hidden to visible can be detected.
        boolean hidden = getVisibility() != View.VISIBLE;
        super.setVisibility(visibility);
        // A list set while hidden is loaded into the children once the view is shown again.
        if (hidden && visibility == View.VISIBLE) {
            resetImageView();
        }
    }

    private void resetImageView() {
        // While not VISIBLE, no children are created or loaded, but the list is already replaced;
        // setVisibility loads them when the view is shown.
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        int size = mList.size();
        for (int i = 0; i < size; i++) {
            Object object = mList.get(i);
            // Children are matched to entries by index and created only when missing, so a longer
            // list adds views and a shorter one reuses the first ones.
            ImageView imageView = (ImageView) getChildAt(i);
            if (imageView == null) {
                imageView = createView();
                addView(imageView, i);
            }

            if (object instanceof Integer) {
                int resId = (int) object;
                NewBitmapManager.loadBitmap(mObject, resId, imageView);
            } else if (object instanceof Long) {
                long fileId = (long) object;
                String path = FileUtil.getAvatarPath(getContext(), fileId);
                NewBitmapManager.loadBitmap(mObject, path, fileId, R.mipmap.icon_default_avatar, 1, imageView);
            } else if (object instanceof String) {
                String fileStr = (String) object;
                if (fileStr.contains("#")) {
                    String[] strings = fileStr.split("#");
                    // A string such as "3#" splits into a single piece and is skipped, so that
                    // child keeps its earlier image, or the default avatar if it was just created.
                    if (strings.length > 1) {
                        int sid = AppUtil.parseInt(strings[0]);
                        long fileId = AppUtil.parseLong(strings[1]);
                        NewBitmapManager.loadBitmapForAvatar(mObject, sid, fileId, R.mipmap.icon_default_avatar, imageView);
                    }
                } else {
                    // Strings without '#' are passed whole to loadBitmap.
                    NewBitmapManager.loadBitmap(mObject, fileStr, R.mipmap.icon_default_avatar, 1, imageView);
                }
            }
        }

        // Surplus children are hidden rather than removed, so a later, longer list reuses their
        // ImageViews; layoutView makes them VISIBLE again.
        int childCount = getChildCount();
        if (childCount > mList.size()) {
            for (int i = mList.size(); i < childCount; i++) {
                ImageView childAt = (ImageView) getChildAt(i);
                childAt.setVisibility(GONE);
            }
        }
    }
}
