/*
 * RecyclerView adapter that shows each ReceptionReply's text in a row with a delete button. In
 * edit mode the delete button is made visible, and tapping the text opens
 * ReceptionEditVoiceActivity with that reply. Delete taps go to OnDeleteItemClickListener with the
 * row's position and reply. Replies are read from the base class's mList at the moment of the
 * click.
 */
package com.veldevel.sanlink.app.main.life.reception.addvoice;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.net.ReceptionReply;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.app.main.life.reception.edit.ReceptionEditVoiceActivity;

import java.util.List;

public class ReceptionVoiceAdapter extends BaseAdapter<ReceptionReply> {

    private static final String TAG = "ReceptionVoiceAdapter";

    /**
     * Only ever switches the delete button to visible. A row bound while this is false keeps the
     * layout's own visibility.
     */
    private Boolean isEdit = false;
    private OnDeleteItemClickListener mDeleteListener;

    public ReceptionVoiceAdapter(List<ReceptionReply> list, Boolean isEdit) {
        super(list);
        this.isEdit = isEdit;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ReceptionVoiceViewHolder(createView(parent, R.layout.reception_voice_list_item));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ReceptionVoiceViewHolder viewHolder = (ReceptionVoiceViewHolder) holder;
        ReceptionReply reply = mList.get(position);
        viewHolder.mDescription.setText(reply.getText());
        if(isEdit){
            viewHolder.mDeleteBtn.setVisibility(View.VISIBLE);
        }
    }

    private class ReceptionVoiceViewHolder extends RecyclerView.ViewHolder {
        TextView mDescription;
        ImageView mDeleteBtn;

        private ReceptionVoiceViewHolder(View itemView) {
            super(itemView);
            mDescription = (TextView)itemView.findViewById(R.id.description_text);
            mDeleteBtn = (ImageView) itemView.findViewById(R.id.btn_delete);
            mDescription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is read at click time, so the reply matches the row as it
                    // is currently laid out.
                    ReceptionReply reply = mList.get(getLayoutPosition());
                    String text = reply.getText();
                    int seq = reply.getSeq();
                    int type = reply.getType();
                    // Opens the editor only in edit mode and only when the base class's mListener
                    // is unset.
                    if(mListener == null && isEdit){
                        // Passes the reply's text, seq and type so the editor works on this entry.
                        ReceptionEditVoiceActivity.startActivity(mContext, true, text, seq, type);
                    }
                }
            });
            mDeleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no registered listener the tap does nothing.
                    if(mDeleteListener != null){
                        mDeleteListener.onDelete(v,getLayoutPosition(),mList.get(getLayoutPosition()));
                    }
                }
            });

        }
    }

    public interface OnDeleteItemClickListener {
        void onDelete(View view, int position, ReceptionReply receptionReply);
    }

    public void setOnDeleteItemClickListener(OnDeleteItemClickListener onDeleteItemClickListener) {
        this.mDeleteListener = onDeleteItemClickListener;
    }
}
