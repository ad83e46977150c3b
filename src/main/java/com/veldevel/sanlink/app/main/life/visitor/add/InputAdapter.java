/*
 * Binds a list of InputItem rows to views that each have an EditText and an icon. Every edit is
 * written straight back into the InputItem found through the row's position tag. setData keeps the
 * caller's list rather than a copy, and getData returns that same list, so typed text is visible
 * to whoever owns it. Icon clicks are passed to an outside listener, and this adapter only chooses
 * which icon to draw.
 */
package com.veldevel.sanlink.app.main.life.visitor.add;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.veldevel.lib.util.Log;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.view.LengthLimitTextWatcher;

import java.util.ArrayList;
import java.util.List;

public class InputAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts as an empty list, so getCount returns 0 before setData is called.
     */
    private List<InputItem> inputItems = new ArrayList<>();
    private View.OnClickListener onClickListener;

    public InputAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<InputItem> strings) {
        this.inputItems = strings;
        notifyDataSetChanged();
    }

    public void setOnClickListener(android.view.View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public int getCount() {
        return inputItems.size();
    }

    @Override
    public InputItem getItem(int position) {
        return inputItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Recycled views keep their holder and its watchers, so the position tags must be set
        // again on every bind, below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_input, parent, false);
            viewHolder = new ViewHolder(convertView, position);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final InputItem item = getItem(position);
        item.setPosition(position);
        // The tag is updated before setText, because setText fires MyTextWatcher, which uses this
        // tag to find the item it writes to.
        viewHolder.inputEt.setTag(position);
        viewHolder.cover.setTag(position);
        viewHolder.inputEt.setText(item.getInputText());
        viewHolder.inputEt.setSelection(viewHolder.inputEt.getText().toString().length());
        //修改提示文字的字体大小，true表示单位是 dip
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true);
        SpannableString spannableString = new SpannableString(viewHolder.inputEt.getHint());
        spannableString.setSpan(ass, 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE); // 设置字体大小
        viewHolder.inputEt.setHint(new SpannedString(spannableString));
        // Uses the same test as the activity's click handling. With 3 rows, positions 0 and 1 show
        // red_minus and position 2 shows green_add; with 5 rows, every row shows red_minus.
        viewHolder.cover.setImageResource((position < getCount() - 1) && getCount() > 1 || getCount() == 5 ? R.mipmap.red_minus
                : R.mipmap.green_add);
        return convertView;
    }

    public List<InputItem> getData() {
        return inputItems;
    }

    class ViewHolder {

        public EditText inputEt;
        public ImageView cover;

        public ViewHolder(View view, int index) {
            cover = (ImageView) view.findViewById(R.id.item_avatar_iv);
            inputEt = (EditText) view.findViewById(R.id.inputText);
            // Two watchers are attached: LengthLimitTextWatcher with a limit of 40, then
            // MyTextWatcher, which stores the text.
            inputEt.addTextChangedListener(new LengthLimitTextWatcher(inputEt, 40));
            inputEt.setTag(index);
            inputEt.addTextChangedListener(new MyTextWatcher(this));
            cover.setTag(index);
            // The listener is read when the holder is built, so setOnClickListener must be called
            // before the first getView.
            cover.setOnClickListener(onClickListener);
            Log.i("Adapter", "position:" + index + " ");
        }
    }

    class MyTextWatcher implements TextWatcher {

        private ViewHolder holder;

        public MyTextWatcher(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s != null) {

                // Reads the position from the tag at the moment of the edit, not from construction
                // time, so a recycled view writes to the item it currently shows.
                int position = (int) holder.inputEt.getTag();
                InputItem inputItem = getItem(position);
                if (inputItem != null) {
                    inputItem.setInputText(s.toString());
                }
                Log.i("Adapter", "position:" + position + " " + s.toString());
            }
        }
    }
}
