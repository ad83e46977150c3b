/*
 * ViewPager adapter that shows CardItems as rounded cards with a title, an icon, a section label
 * and a play button. mViews is kept parallel to mData: each slot holds a card's live CardView
 * while its page exists and null otherwise, and CardAdapter callers read those slots. Button state
 * comes from currentItem, the item id treated as playing, and from isClassOn. Because
 * getItemPosition returns POSITION_NONE, notifyDataSetChanged rebuilds every page, so those flags
 * should be set before notifying.
 */
package com.veldevel.sanlink.app.main.life.kindergarten;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.life.kindergarten.course.ClassItemInfo;
import com.veldevel.sanlink.app.main.life.robottheader.CardAdapter;
import com.veldevel.sanlink.app.main.life.robottheader.CardItem;
import com.veldevel.sanlink.manager.NewBitmapManager;

import java.util.ArrayList;
import java.util.List;

public class TeachPagerAdapter extends PagerAdapter implements CardAdapter {

    /**
     * Same length as mViews at all times, one slot per card.
     */
    private List<CardItem> mData;
    private List<CardView> mViews;
    private float mBaseElevation;
    private int currentItem = 0;
    private boolean isClassOn = false;

    public TeachPagerAdapter() {
        mData = new ArrayList<>();
        mViews = new ArrayList<>();
    }

    public void addCardItem(CardItem item) {
        // Reserves an empty view slot so the two lists stay index-aligned.
        mViews.add(null);
        mData.add(item);
    }

    public void addCardItems(List<CardItem> cardItems) {
        // Drops the old view references, then adds one null slot per new item so that sizes match.
        for (int i = 0; i < mViews.size(); ++i) {
            mViews.set(i, null);
        }
        mViews.clear();
        mData.clear();
        for (CardItem item : cardItems) {
            mViews.add(null);
        }
        mData.addAll(cardItems);
    }

    private View.OnClickListener onClickListener;

    /**
     * Stores the listener for play buttons; bind attaches it when a page is built, so it must be
     * set before pages are instantiated.
     */
    public void OnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public float getBaseElevation() {
        return mBaseElevation;
    }

    @Override
    public CardView getCardViewAt(int position) {
        return mViews.get(position);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    public CardItem getItem(int pos) {
        return mData.get(pos);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext())
                .inflate(R.layout.class_adapter, container, false);
        container.addView(view);
        CardItem item = mData.get(position);
        // The 1-based index feeds the section label in bind.
        item.setIndex(position + 1);
        bind(item, view);
        CardView cardView = (CardView) view.findViewById(R.id.cardView);
        float radius = 15;
        cardView.setRadius(radius);

        // The base elevation is taken once from the first card's layout elevation; the maximum is
        // set to three times it. For example, a base of 4 gives a maximum of 12.
        if (mBaseElevation == 0) {
            mBaseElevation = cardView.getCardElevation();
        }

        cardView.setMaxCardElevation(mBaseElevation * 3);
        // The bounds check keeps a position beyond mViews from throwing.
        if (position < mViews.size()) {
            mViews.set(position, cardView);
        }
        return view;
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setClipViewCornerRadius(View view, final int radius) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (view == null) {
            return;
        }
        if (radius <= 0) {
            return;
        }
        ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        };
        view.setOutlineProvider(viewOutlineProvider);
        view.setClipToOutline(true);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Clears the slot so getCardViewAt returns null for pages that no longer exist.
        if (position < mViews.size()) {
            mViews.set(position, null);
        }
    }

    private void bind(CardItem item, View view) {
        // The page carries its CardItem, and the button carries the item's object, so the click
        // listener can tell which class was pressed.
        view.setTag(item);
        TextView titleTextView = (TextView) view.findViewById(R.id.class_item_title);

        Button playBtn = (Button) view.findViewById(R.id.class_item_play);
        playBtn.setTag(item.getObject());
        playBtn.setOnClickListener(onClickListener);
        titleTextView.setText(item.getTitle());
        ImageView iconIV = (ImageView) view.findViewById(R.id.robot_icon_iv);
        iconIV.setImageResource(item.getmImageResource());
        playBtn.setVisibility(item.isShowPlay() ? View.VISIBLE : View.INVISIBLE);
        Object obj = item.getObject();
        if (obj instanceof ClassItemInfo) {
            ClassItemInfo classItemInfo = (ClassItemInfo) obj;
            // Shows the paused label when this item's id equals currentItem. When the class is
            // off, the button is disabled and forced back to play.
            playBtn.setText(currentItem == classItemInfo.getItemId() ? R.string.paused : R.string.play);
            playBtn.setEnabled(isClassOn());
            if (!isClassOn()) {
                playBtn.setText(R.string.play);
            }
            String thumb = classItemInfo.getMediaUrl();
            // Loads the media thumbnail, with the item's image resource as the placeholder.
            if (thumb != null && !TextUtils.isEmpty(thumb)) {
                NewBitmapManager.loadBitmap(view.getContext(), thumb,
                        item.getmImageResource(), 0, iconIV);
            }
        }
        TextView section = (TextView) view.findViewById(R.id.class_item_section);
        if (section != null) {
            section.setText(view.getContext().getString(R.string
                    .baby_teacher_section, item.getIndex() + ""));
            // Only an empty title hides both the section and the title; otherwise their layout
            // visibility is left as it is.
            if (TextUtils.isEmpty(item.getTitle())) {
                section.setVisibility(TextUtils.isEmpty(item.getTitle()) ? View.GONE : View.VISIBLE);
                titleTextView.setVisibility(!TextUtils.isEmpty(item.getTitle()) ? View.VISIBLE : View
                        .GONE);
            }

        }
    }


    @Override
    public int getItemPosition(Object object) {
        // Marks every page as changed, so notifyDataSetChanged recreates all of them and re-binds
        // the play state.
        return PagerAdapter.POSITION_NONE;
    }

    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public boolean isClassOn() {
        return isClassOn;
    }

    public void setClassOn(boolean classOn) {
        isClassOn = classOn;
    }

    /**
     * Returns the last index whose ClassItemInfo id equals currentItem, or 0 if none matches. For
     * example, ids 3, 7, 9 with currentItem 7 give 1.
     */
    public int getCurrentPosition() {
        int pos = 0;
        for (int i = 0; i < mData.size(); i++) {
            CardItem item = mData.get(i);
            Object obj = item.getObject();
            if (obj instanceof ClassItemInfo) {
                ClassItemInfo classItemInfo = (ClassItemInfo) obj;
                if (currentItem == classItemInfo.getItemId()) {
                    pos = i;
                }
            }
        }
        return pos;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself, so each view is its own key.
        return view == o;
    }
}
