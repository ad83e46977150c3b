/*
 * Shows face items in a RecyclerView, each row holding an image resource and a text taken from its
 * Face. Click and long-click pass the row's current position and item to the inherited listeners.
 * A separate touch listener is told when a press on a row ends.
 */
package com.veldevel.sanlink.app.main.message.chat;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.net.Face;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseAdapter;

import java.util.List;

public class FaceAdapter extends BaseAdapter<Face> {

    private static final String TAG = "FaceAdapter";

    /**
     * This listener is optional. When it is null, the adapter ignores touches so that normal click
     * handling applies.
     */
    private onTouchListener mTouchListener;

    public FaceAdapter(List<Face> list) {
        super(list);
    }

    public void setOnTouchListener(onTouchListener touchListener) {
        mTouchListener = touchListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FaceViewHolder(createView(parent, R.layout.chat_face_list_item));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FaceViewHolder faceViewHolder = (FaceViewHolder) holder;
        // The position indexes mList directly, so it must lie within the list the adapter holds.
        Face face = mList.get(position);
        faceViewHolder.faceImage.setImageResource(face.getResId());
        faceViewHolder.textView.setText(face.getText());
    }

    private class FaceViewHolder extends RecyclerView.ViewHolder {
        ImageView faceImage;
        TextView textView;
        RelativeLayout faceRL;

        private FaceViewHolder(View itemView) {
            super(itemView);
            faceImage = (ImageView) itemView.findViewById(R.id.face_item_image_iv);
            textView = (TextView) itemView.findViewById(R.id.face_item_text_tv);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // getLayoutPosition is read at click time, so the reported item matches
                        // the row's current place, not the place it was bound at.
                        mListener.onItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                    Log.i(TAG, "onClick: ");
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mLongListener != null) {
                        // A set long-click listener decides whether the event is consumed. With
                        // none set, returning true still consumes it, so no click follows the long
                        // press.
                        return mLongListener.onLongItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                    Log.i(TAG, "onLongClick: ");
                    return true;
                }
            });
            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // With no touch listener set, the touch is passed on so that click and
                    // long-click handling still runs.
                    if (mTouchListener == null) {
                        return false;
                    }
                    switch (event.getAction()){
                        case MotionEvent.ACTION_DOWN:
                            Log.i(TAG, "onTouch: down");
                            break;
                        case MotionEvent.ACTION_MOVE:
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            // Release and cancel both report true to the listener, while down and
                            // move report nothing. Returning false afterwards keeps click and
                            // long-click handling running.
                            mTouchListener.onTouch(true);
                            break;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Callback fired when a touch on a face row is released or cancelled.
     */
    public interface onTouchListener {
        void onTouch(boolean isPressed);
    }
}
