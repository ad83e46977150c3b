/*
 * Shows a list of ProductItem in RecyclerView rows, all built from the product_item layout, with
 * each product's name, price, description and first cover image. The list, context and click
 * listeners come from BaseAdapter. Binding greys out the text of any product whose state is not 0.
 * Each row's click and long-click handlers look up the item at the row's current layout position
 * and pass it to whichever listener is set.
 */
package com.veldevel.sanlink.app.main.life.retail;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.manager.GlideApp;
import com.veldevel.sanlink.manager.NewBitmapManager;

import java.util.List;

import org.json.JSONArray;

/**
 * 描述：零售商品列表适配器
 */
public class RetailAdapter extends BaseAdapter<ProductItem> {
    /**
     * Returned as the view type for every row whose item is a non-null ProductItem.
     */
    public static final int TYPE_SEARCH=100;
    private Object mObject;

    public RetailAdapter(Object object,List<ProductItem> list) {
        super(list);
        mObject = object;

    }

    @Override
    public int getItemViewType(int position) {
        // The list holds only ProductItem, so this is false only for a null entry, which then gets
        // the base class's view type.
        if(mList.get(position) instanceof ProductItem) {
            return TYPE_SEARCH;
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses the same layout and holder type.
        return new ProductViewHolder(createView(parent, R.layout.product_item));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ProductItem productItem = mList.get(position);
        if(holder instanceof ProductViewHolder) {
            ProductViewHolder dragHolder = (ProductViewHolder) holder;
            dragHolder.nameTv.setText(productItem.getName());
            // A price of "12.5" is shown as the retail_products_price string, then a colon, then
            // "¥12.5".
            dragHolder.priceTv.setText(String.format("%s:¥%s",mContext.getString(R.string.retail_products_price),productItem.getPrice()));
            dragHolder.contentTv.setText(productItem.getDescrib());
            int state=productItem.getState();
            // Rows are rebound with other products, so both colors must be set here each time to
            // undo the previous product's look.
            dragHolder.nameTv.setTextColor(mContext.getResources().getColor(state == 0? R.color.blueText : R.color.bg_selected));
            dragHolder.priceTv.setTextColor(mContext.getResources().getColor(state == 0? R.color.text_color : R.color.grey1));
            dragHolder.contentTv.setTextColor(mContext.getResources().getColor(state == 0? R.color.text_color : R.color.grey1));
            // If the cover is empty, not a JSON array, or has no entries, logoIv keeps the default
            // image and the exception is only logged. A load still pending for the row's previous
            // product is cancelled first, so it can't replace the default later.
            GlideApp.with(mContext).clear(dragHolder.logoIv);
            dragHolder.logoIv.setImageResource(R.mipmap.default_feature);
            try {
                // 封面为 JSON 数组，取第一张作为商品图
                String cover = productItem.getCover();
                JSONArray jsonArray=new JSONArray(cover);
                if (jsonArray != null&&jsonArray.length()>0){
                    Object object=jsonArray.get(0);
                    // A null first entry becomes an empty path, which is still passed to the
                    // loader along with the default image.
                    if (object==null){
                        object="";
                    }
                    // Passes the same default image as a fallback; the other int argument is
                    // passed through to the loader as 0.
                    NewBitmapManager.loadBitmap(this.mContext, object.toString(), R.mipmap.default_feature, 0, dragHolder.logoIv);
                }
            } catch (Exception e) {
                // Errors here stop only the image load, after the text has already been bound.
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    private class ProductViewHolder extends RecyclerView.ViewHolder {
        ImageView logoIv;
        TextView nameTv;
        TextView priceTv;
        TextView contentTv;
        private ProductViewHolder(View itemView) {
            super(itemView);
            logoIv=itemView.findViewById(R.id.item_iv);
            nameTv=itemView.findViewById(R.id.item_name_tv);
            priceTv=itemView.findViewById(R.id.item_price_tv);
            contentTv=itemView.findViewById(R.id.item_describ_tv);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // getLayoutPosition is read at click time, so the item matches the row's
                        // current position rather than its position at bind time.
                        mListener.onItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mLongListener != null) {
                        // Returning true tells the view the long click was handled.
                        return mLongListener.onLongItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                    return false;
                }
            });
        }


    }
}
