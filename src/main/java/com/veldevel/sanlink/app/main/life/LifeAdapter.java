/*
 * Feeds a RecyclerView from one list that mixes LifeAppItem entries, ZhiyinItem entries and a
 * "search" string marker. getItemViewType maps each entry to a type code, onCreateViewHolder
 * builds the holder for that code, and onBindViewHolder fills it by checking the holder class. The
 * list, context and click listeners come from the base adapter. Every holder looks up its item at
 * click time through getLayoutPosition.
 */
package com.veldevel.sanlink.app.main.life;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.app.main.life.zhiyin.ZhiyinItem;
import com.veldevel.sanlink.manager.GlideApp;
import com.veldevel.sanlink.util.TimeUtils;

import java.util.List;

public class LifeAdapter extends BaseAdapter<Object> {
    private static final String TAG = "SessionAdapter";
    /**
     * The locals named mObject in getItemViewType and onBindViewHolder hide this field and read
     * from mList instead.
     */
    private Object mObject;

    public LifeAdapter(Object obj, List<Object> mList) {
        super(mList);
        mObject = obj;
    }

    /**
     * Kept negative so it cannot clash with the type codes 0 to 3 used for real rows.
     */
    public static final int TYPE_SEARCH = -1;

    @Override
    public int getItemViewType(int position) {
        Object mObject = mList.get(position);
        if (mObject instanceof LifeAppItem) {
            // A LifeAppItem picks its own type. Only 1, 2, 3 or TYPE_SEARCH suit it, because
            // onCreateViewHolder builds a ZhiyinViewHolder for type 0 and that bind casts the item
            // to ZhiyinItem.
            return ((LifeAppItem) mObject).getItemType();
        } else if (mObject instanceof String) {
            // Only the exact string "search" becomes the marker row, and any other string falls
            // through to the base type.
            if ("search".equals((String) mObject)) {
                return TYPE_SEARCH;
            }
        } else if (mObject instanceof ZhiyinItem) {
            // Every ZhiyinItem goes to type 0, so it gets a ZhiyinViewHolder.
            return 0;
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // A type code outside 0 to 3 and TYPE_SEARCH matches no case and leaves viewHolder null.
        switch (viewType) {
            case 0:
                viewHolder = new ZhiyinViewHolder(createView(parent, R.layout.item_zhiyin_life));
                break;
            case 1:
                viewHolder = new AppStatusViewHolder(createView(parent, R.layout.item_app_status));
                break;
            case 2:
                viewHolder = new ProtectViewHolder(createView(parent, R.layout.item_protect_info));
                break;
            case 3:
                viewHolder = new HealthViewHolder(createView(parent, R.layout.item_health_tip));
                break;
            case TYPE_SEARCH:
                // The marker row is an empty View. No branch in onBindViewHolder matches its
                // anonymous holder, so nothing is bound to it.
                viewHolder = new RecyclerView.ViewHolder(new View(parent.getContext())) {
                };
                break;
        }
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object mObject = mList.get(position);
        // The holder class, not the item, decides what to bind. This relies on getItemViewType
        // sending only ZhiyinItem entries to type 0.
        if (holder instanceof ZhiyinViewHolder) {
            ZhiyinItem zhiyinItem = (ZhiyinItem) mObject;
            ((ZhiyinViewHolder) holder).titleTv.setText(zhiyinItem.getQuestion());
            ((ZhiyinViewHolder) holder).contentTv.setText(zhiyinItem.getAnswerText());
            // findViewById returns null when the layout lacks the view, so the arrow and icon are
            // only touched when present. The arrow is hidden for index 0.
            if (((ZhiyinViewHolder) holder).rightArrow != null) {
                ((ZhiyinViewHolder) holder).rightArrow.setVisibility(zhiyinItem.getIndex() == 0 ? View.INVISIBLE : View.VISIBLE);
            }
            if (((ZhiyinViewHolder) holder).logo != null) {
                ((ZhiyinViewHolder) holder).logo.setImageResource(zhiyinItem.getResId());
            }
        }
        if (mObject != null && mObject instanceof LifeAppItem) {
            LifeAppItem lifeItem = (LifeAppItem) mObject;
            // Each bind writes the current adapter position back into the item, so the item knows
            // where it was last shown.
            lifeItem.setPosition(position);
            if (holder instanceof AppStatusViewHolder) {
                ((AppStatusViewHolder) holder).titleTv.setText(lifeItem.getTitle());
                // A non-empty URL is loaded with a default icon as placeholder. Otherwise the
                // local resource id is used.
                if (!TextUtils.isEmpty(lifeItem.getImageUrl())) {
                    GlideApp.with(mContext).load(lifeItem.getImageUrl()).placeholder(R.mipmap.default_icon).into(((AppStatusViewHolder) holder).avatarIv);
                } else {
                    // Clearing Glide first stops an earlier URL load for this recycled view from
                    // replacing the local image later.
                    GlideApp.with(mContext).clear(((AppStatusViewHolder) holder).avatarIv);
                    ((AppStatusViewHolder) holder).avatarIv.setImageResource(lifeItem.getImageResId());
                }
            } else if (holder instanceof ProtectViewHolder) {
                ((ProtectViewHolder) holder).titleTv.setText(lifeItem.getTitle());
                ((ProtectViewHolder) holder).contentTv.setText(lifeItem.getContext());
                ((ProtectViewHolder) holder).descriptionTv.setText(lifeItem.getDescription());
                ((ProtectViewHolder) holder).logo.setImageResource(lifeItem.getImageResId());
                ((ProtectViewHolder) holder).logo.setVisibility(View.VISIBLE);
            } else if (holder instanceof HealthViewHolder) {
                // A positive item id is read as a time and shown as hours and minutes. For
                // example, 1500000000 has 10 digits and becomes 1500000000000 ms, while a 13-digit
                // id is used as is.
                if (lifeItem.getItemId() > 0) {
                    long itemId = lifeItem.getItemId();
                    // ids with 13 digits are already milliseconds, others are seconds
                    long milSec = String.valueOf(itemId).length() == 13 ? itemId : itemId * 1000;
                    ((HealthViewHolder) holder).contentTv.setText(TimeUtils.formatDate("HH:mm", milSec));
                }
                ((HealthViewHolder) holder).contentTv.setVisibility(lifeItem.getItemId() <= 0 ? View.GONE : View.VISIBLE);
                ((HealthViewHolder) holder).descriptionTv.setText(lifeItem.getTitle());
            }
        }
    }

    /**
     * Holder for ZhiyinItem rows. It forwards clicks and long clicks to the base adapter's
     * listeners.
     */
    private class ZhiyinViewHolder extends RecyclerView.ViewHolder {
        TextView titleTv, contentTv, descriptionTv;
        ImageView rightArrow;
        ImageView logo;

        private ZhiyinViewHolder(View itemView) {
            super(itemView);
            titleTv = (TextView) itemView.findViewById(R.id.item_title_tv);
            contentTv = (TextView) itemView.findViewById(R.id.item_text_tv);
            descriptionTv = (TextView) itemView.findViewById(R.id.item_description_tv);
            rightArrow = (ImageView) itemView.findViewById(R.id.right_arrow);
            logo = (ImageView) itemView.findViewById(R.id.zhiyin_icon);
            // The position is read when the click happens rather than captured at bind time, so
            // inserts or removals above the row do not point it at the wrong item.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onItemClick(view, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (mLongListener != null) {
                        // The long-click listener's result decides whether the event is consumed.
                        // With no listener the event is passed on.
                        return mLongListener.onLongItemClick(view, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Holder for LifeAppItem rows of type 1, with an avatar image and a title.
     */
    private class AppStatusViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarIv;
        TextView titleTv;

        private AppStatusViewHolder(View itemView) {
            super(itemView);
            avatarIv = (ImageView) itemView.findViewById(R.id.item_group_avatar_iv);
            titleTv = (TextView) itemView.findViewById(R.id.item_group_name_tv);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onItemClick(view, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (mLongListener != null) {
                        return mLongListener.onLongItemClick(view, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Holder for LifeAppItem rows of type 2. Its logo is made visible on every bind.
     */
    private class ProtectViewHolder extends RecyclerView.ViewHolder {
        TextView titleTv, contentTv, descriptionTv;
        ImageView logo;

        private ProtectViewHolder(View itemView) {
            super(itemView);
            titleTv = (TextView) itemView.findViewById(R.id.item_title_tv);
            contentTv = (TextView) itemView.findViewById(R.id.item_context_tv);
            descriptionTv = (TextView) itemView.findViewById(R.id.item_description_tv);
            logo = (ImageView) itemView.findViewById(R.id.logo_iv);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onItemClick(view, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (mLongListener != null) {
                        return mLongListener.onLongItemClick(view, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Holder for LifeAppItem rows of type 3. contentTv shows the formatted time and descriptionTv
     * shows the title.
     */
    private class HealthViewHolder extends RecyclerView.ViewHolder {
        ImageView logoIv;
        TextView contentTv, descriptionTv;

        private HealthViewHolder(View itemView) {
            super(itemView);
            logoIv = (ImageView) itemView.findViewById(R.id.item_avatar_iv);
            contentTv = (TextView) itemView.findViewById(R.id.item_time_tv);
            descriptionTv = (TextView) itemView.findViewById(R.id.item_desc_tv);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        // Same lookup as the other holders: the item at the current layout
                        // position is handed to the listener.
                        mListener.onItemClick(view, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (mLongListener != null) {
                        return mLongListener.onLongItemClick(view, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                    return false;
                }
            });
        }
    }
}
