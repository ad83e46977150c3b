package com.veldevel.sanlink.app.main.life.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row holder of an image and a text, found in the row by their ids. A given click listener is
 * set on the row.
 */
public class ViewHolder extends RecyclerView.ViewHolder {
    private final ImageView imageView;
    private final TextView textView;

    public ViewHolder(View itemView, int imageViewId, int textViewId, View.OnClickListener listener) {
        super(itemView);
        imageView = (ImageView) itemView.findViewById(imageViewId);
        textView = (TextView) itemView.findViewById(textViewId);
        if (listener != null) {
            itemView.setOnClickListener(listener);
        }
    }

    public ImageView getImageView() {
        return imageView;
    }

    public TextView getTextView() {
        return textView;
    }
}
