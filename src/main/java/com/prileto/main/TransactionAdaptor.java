/*
 * Renders a JSON array of transaction objects as rows, one object per position, and reads the
 * fields by fixed upper-case keys. Each bind sets the id, package name, amount, reformatted date
 * and a colored status. A shipping block with a track button appears only for BOOK packages. The
 * track button looks up the listener when it is tapped, so the listener can be set after the
 * adapter is attached, as TransactionHistoryFragment does.
 */
package com.prileto.main;

import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prileto.R;
import com.prileto.util.MainConstant;

import java.text.MessageFormat;
import java.util.Date;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransactionAdaptor extends RecyclerView.Adapter<TransactionAdaptor.ItemRowHolder> {

    private final JSONArray jsonArray;
    private OnItemClickListener listener;

    public TransactionAdaptor(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
    }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_transactions, viewGroup, false);
        return new ItemRowHolder(view);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final ItemRowHolder holder, final int position) {

        try {
            JSONObject object = jsonArray.getJSONObject(position);

            holder.txn_id.setText(MessageFormat.format("Txn Id : {0}", object.getString("TXN_ID")));
            holder.package_name.setText(object.getString("PACKAGE_NAME"));
            // AMOUNT is read as a string, so MessageFormat inserts it unchanged: "1250" shows as
            // "1250/-" with no grouping.
            holder.amount.setText(MessageFormat.format("{0}/-", object.getString("AMOUNT")));

            // The server's date text is parsed with one pattern and shown with another. Text that
            // doesn't match the server pattern throws, which ends the bind in the catch.
            Date txndate = MainConstant.serverDateTimeFormat.parse(object.getString("TXN_DATE"));
            holder.txn_date.setText(MainConstant.dateFormat.format(txndate));

            String txn_status = object.getString("STATUS");

            // Any status other than PENDING or SUCCESS, including an unknown one, is shown as
            // Failed in red.
            if (txn_status.equals("PENDING")){
                holder.status.setText("Pending");
                holder.status.setTextColor(Color.parseColor("#FF9800"));
            } else if (txn_status.equals("SUCCESS")){
                holder.status.setText("Success");
                holder.status.setTextColor(Color.parseColor("#4CAF50"));
            } else {
                holder.status.setText("Failed");
                holder.status.setTextColor(Color.parseColor("#F44336"));
            }

            // Both branches set visibility because holders are recycled. Without the GONE branch,
            // a row reused from a BOOK transaction would keep showing its shipping block.
            if (object.getString("PACKAGE_TYPE").equals("BOOK")){
                holder.layout_book.setVisibility(View.VISIBLE);
                final String tracking_id = object.getString("SHIPPING_ID");
                holder.shipping_id.setText(MessageFormat.format("Tracking Number : {0}", tracking_id));
                holder.shipping_status.setText(MessageFormat.format("Shipping Status : {0}", object.getString("SHIPPING_STATUS")));
                // The click listener is replaced on every bind, so a recycled row tracks its own
                // SHIPPING_ID and not the previous row's.
                holder.track.setOnClickListener(view -> listener.onTrackingClick(tracking_id));
            } else {
                holder.layout_book.setVisibility(View.GONE);
            }

        } catch (Exception e){
            // A missing key or a bad date stops binding part-way. Views already set keep their new
            // text, and the rest keep whatever the recycled holder showed before.
            Log.e("TESTANGLE", Objects.requireNonNull(e.getMessage()));
        }
    }

    @Override
    public int getItemCount() {
        return jsonArray.length();
    }

    public interface OnItemClickListener {
        void onTrackingClick(String trackingNumber);
    }

    /**
     * Static because it holds only view references and reads no adapter state.
     */
    public static class ItemRowHolder extends RecyclerView.ViewHolder {
        TextView package_name,txn_id,status,txn_date,amount,shipping_id,shipping_status,track;
        RelativeLayout layout_book;

        private ItemRowHolder(View itemView) {
            super(itemView);
            package_name = itemView.findViewById(R.id.package_name);
            txn_id = itemView.findViewById(R.id.txn_id);
            status = itemView.findViewById(R.id.status);
            txn_date = itemView.findViewById(R.id.txn_date);
            amount = itemView.findViewById(R.id.amount);
            layout_book = itemView.findViewById(R.id.layout_book);
            shipping_id = itemView.findViewById(R.id.shipping_id);
            shipping_status = itemView.findViewById(R.id.shipping_status);
            track = itemView.findViewById(R.id.track);
        }
    }
}
