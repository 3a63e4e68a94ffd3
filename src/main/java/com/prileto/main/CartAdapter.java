/*
 * Shows the cart's packages as RecyclerView rows and reports row taps and remove taps back to the
 * host through OnItemClickListener. The adapter keeps the list it is given and reads it at bind
 * time and at click time, so the list's order is the row order. Each holder receives the listener
 * when it is created, so the listener must be set before the RecyclerView creates rows.
 * getCartValue sums the same list to give the cart total.
 */
package com.prileto.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.prileto.R;
import com.prileto.database.tables.PackageTable;

import java.text.MessageFormat;
import java.util.List;

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.ItemRowHolder> {

    private final List<PackageTable> packageTables;
    private final Context context;
    private OnItemClickListener listener;

    public CartAdapter(Context context, List<PackageTable> packageTables) {
        this.context = context;
        this.packageTables = packageTables;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_cart_package, viewGroup, false);
        return new ItemRowHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(final ItemRowHolder holder, final int position) {

        final PackageTable packageTable = packageTables.get(position);

        // Glide shows the loading drawable until the image arrives, and
        // DiskCacheStrategy.AUTOMATIC lets Glide choose what to keep on disk for each image.
        Glide.with(context).load(packageTable.getImage()).placeholder(R.drawable.loading).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(holder.image);
        holder.name.setText(packageTable.getName());
        holder.type.setText(String.format("Type : %s",packageTable.getType()));
        holder.validity.setText(MessageFormat.format("Validity : {0} Days",packageTable.getValidity()));
        // MessageFormat groups the digits of a numeric price by locale, so a price of 1250 shows
        // as "Price 1,250/-" in an English locale.
        holder.price.setText(MessageFormat.format("Price {0}/-",packageTable.getPrice()));
    }

    @Override
    public int getItemCount() {
        return (packageTables != null ? packageTables.size() : 0);
    }

    /**
     * Adds every price into an int, so prices 499 and 299 give 798, and an empty list gives 0.
     */
    public int getCartValue(){
        int amount=0;
        for (PackageTable packageTable : packageTables){
            amount = amount + packageTable.getPrice();
        }
        return amount;
    }

    public String getPackageId(int position){
        return packageTables.get(position).getId();
    }


    /**
     * Non-static so the click lambdas can read packageTables at the holder's current position when
     * a tap happens.
     */
    public class ItemRowHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name,type,validity,price,remove_package;

        private ItemRowHolder(View itemView, final OnItemClickListener listener) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            name = itemView.findViewById(R.id.name);
            type = itemView.findViewById(R.id.type);
            validity = itemView.findViewById(R.id.validity);
            price = itemView.findViewById(R.id.price);
            remove_package = itemView.findViewById(R.id.remove_package);
            itemView.setOnClickListener(view -> {
                if (listener != null) {
                    // getAbsoluteAdapterPosition returns NO_POSITION while a row is being removed
                    // or is not yet laid out, and the check keeps get(-1) from being called.
                    final int position = getAbsoluteAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onItemClick(packageTables.get(position));
                    }
                }
            });
            remove_package.setOnClickListener(view -> {
                if (listener != null) {
                    final int position = getAbsoluteAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onItemRemoveClick(packageTables.get(position));
                    }
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(PackageTable item);
        void onItemRemoveClick(PackageTable item);
    }
}
