/*
 * Lists coupons as RecyclerView rows showing the code, the discount and the minimum order, and
 * passes the chosen coupon to OnApplyClickListener when a row's apply button is pressed. Each
 * holder captures the listener at creation, so it must be set before rows exist. At click time the
 * coupon is read from the shared list at the holder's current position.
 */
package com.prileto.main;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prileto.R;
import com.prileto.database.item.CouponItem;

import java.text.MessageFormat;
import java.util.List;

public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.ItemRowHolder> {

    private final List<CouponItem> couponItems;
    private OnApplyClickListener listener;

    public CouponAdapter(List<CouponItem> couponItems) {
        this.couponItems = couponItems;
    }

    public void setOnItemClickListener(OnApplyClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_coupons, viewGroup, false);
        return new ItemRowHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(final ItemRowHolder holder, final int position) {

        final CouponItem couponItem = couponItems.get(position);

        holder.code.setText(couponItem.getCode());

        String msg = "";
        // An amount of 10 reads "GET 10% OFF" for a percent coupon and "GET RS 10/- OFF"
        // otherwise, and plain concatenation adds no digit grouping.
        if (couponItem.isPercent()){
            msg = "GET "+couponItem.getAmount()+"% OFF";
        } else {
            msg = "GET RS "+couponItem.getAmount()+"/- OFF";
        }
        holder.description.setText(msg);
        // Unlike the description, MessageFormat groups a numeric value, so a minimum of 1000 shows
        // as "Rs 1,000/-" in an English locale.
        holder.minOrder.setText(MessageFormat.format("Minimum Order Rs {0}/-", couponItem.getMinAmount()));

    }

    @Override
    public int getItemCount() {
        return (couponItems != null ? couponItems.size() : 0);
    }

    public class ItemRowHolder extends RecyclerView.ViewHolder {
        TextView code,description,minOrder,apply;

        private ItemRowHolder(View itemView, final OnApplyClickListener listener) {
            super(itemView);
            code = itemView.findViewById(R.id.code);
            description = itemView.findViewById(R.id.description);
            minOrder = itemView.findViewById(R.id.minOrder);
            apply = itemView.findViewById(R.id.apply);
            apply.setOnClickListener(view -> {
                if (listener != null) {
                    // When the position is NO_POSITION, during a removal or before layout, the
                    // callback is skipped instead of reading index -1.
                    final int position = getAbsoluteAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onApplyClick(couponItems.get(position));
                    }
                }
            });
        }
    }

    public interface OnApplyClickListener {
        void onApplyClick(CouponItem item);
    }
}
