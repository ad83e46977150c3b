/*
 * Shows quick phrases as a numbered list followed by one edit or add button row, all taken from a
 * single list of mixed objects. Any String starting with "addbtn:" becomes the button row, and
 * every other entry is bound as a RobotSmsBean phrase. The list is held by reference, so the owner
 * fills it and calls notifyDataSetChanged. Clicks and long clicks on rows, and taps on the button,
 * are forwarded to the OnPhraseClickListener.
 */
package com.veldevel.sanlink.app.main.robot.sanboteye.cmdvoice;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.entity.RobotSmsBean;

import java.util.ArrayList;

public class QuickRecyclerAdapter extends RecyclerView.Adapter {
    /**
     * Shared with the owner rather than copied; only getItemCount tolerates it being null.
     */
    private ArrayList<Object> mQuickList;
    private OnPhraseClickListener mListener;
    private boolean mIsInEdit = false;
    private Context mContext;

    public QuickRecyclerAdapter(ArrayList<Object> quickList, Context context) {
        mQuickList = quickList;
        mContext = context;
    }

    public void setIsInEdit(boolean isInEdit) {
        mIsInEdit = isInEdit;
    }

    public void setListener(OnPhraseClickListener listener) {
        mListener = listener;
    }

    public static final int ITEM_CONTENT_TYPE = 1;
    public static final int ITEM_BTN_TYPE = 2;

    /**
     * Entries that are not Strings, and Strings without the prefix, both map to content rows.
     */
    @Override
    public int getItemViewType(int position) {
        Object obj = mQuickList.get(position);
        if (obj instanceof String) {
            if (((String) obj).startsWith("addbtn:")) {
                return ITEM_BTN_TYPE;
            } else {
                return ITEM_CONTENT_TYPE;
            }
        } else {
            return ITEM_CONTENT_TYPE;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_BTN_TYPE) {
            return new BtnViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_btn_quickedit, parent, false));
        } else {
            return new ContentViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_quick_phrase_max, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Labels are 1-based: position 2 with content "Hi" shows "3.Hi". Content rows cast their
        // entry to RobotSmsBean, so any entry other than the button marker must be of that type.
        // The button reads "add" when it is the only item, meaning there are no phrases yet, and
        // "edit" otherwise.
        if (holder != null && holder instanceof ContentViewHolder) {
            ((ContentViewHolder) holder).mQuickPhrase.setText(String.format("%d.%s", (position + 1), ((RobotSmsBean) mQuickList.get(position)).getContent()));
        } else if (holder != null && holder instanceof QuickRecyclerAdapter.BtnViewHolder) {
            ((QuickRecyclerAdapter.BtnViewHolder) holder).mQuickEdit.setText(mContext.getString(getItemCount() == 1 ? R.string.add : R.string.btn_edit));
        }
    }

    @Override
    public int getItemCount() {
        return mQuickList == null ? 0 : mQuickList.size();
    }

    private class ContentViewHolder extends RecyclerView.ViewHolder {
        public TextView mQuickPhrase;
        public RelativeLayout mQuickLayout;
        public View mDevider;

        public ContentViewHolder(View itemView) {
            super(itemView);
            mQuickPhrase = (TextView) itemView.findViewById(R.id.phrase_text);
            mQuickLayout = (RelativeLayout) itemView.findViewById(R.id.item_quick);
            mDevider = itemView.findViewById(R.id.devider_line);
            mQuickLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener == null){
                        return;
                    }
                    // The position is read when the click happens, so it matches the list as
                    // currently laid out rather than as it was when the row was bound.
                    mListener.onClickPhrase(getLayoutPosition());
                }
            });
            mQuickLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Without a listener the long press is left unconsumed; with one it is
                    // consumed, so no ordinary click follows it.
                    if (mListener == null){
                        return false;
                    }
                    mListener.onLongClickPhrase(getLayoutPosition());
                    return true;
                }
            });
        }
    }

    private class BtnViewHolder extends RecyclerView.ViewHolder {
        public Button mQuickEdit;

        public BtnViewHolder(View itemView) {
            super(itemView);
            mQuickEdit = (Button) itemView.findViewById(R.id.editbtn);
            mQuickEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener == null){
                        return;
                    }
                    mListener.gotoEdit();
                }
            });
        }
    }

    /**
     * Positions index the same list the adapter shows, so the receiver can look entries up
     * directly; gotoEdit comes from the button row.
     */
    public interface OnPhraseClickListener {
        void onClickPhrase(int position);

        void onLongClickPhrase(int position);

        void gotoEdit();
    }

}
