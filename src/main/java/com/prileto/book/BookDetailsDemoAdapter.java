/*
 * Lists package books in a RecyclerView, each row showing its 1-based number, its title and a
 * download icon. Taps on the row and on the icon are passed by position to the single
 * OnItemClickListener given through setOnItemClickListener.
 */
package com.prileto.book;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prileto.R;
import com.prileto.database.tables.PackageBookTable;

import java.text.MessageFormat;
import java.util.List;

public class BookDetailsDemoAdapter extends RecyclerView.Adapter<BookDetailsDemoAdapter.ItemRowHolder> {
    /**
     * Kept as passed in, not copied; null is allowed and counts as zero items in getItemCount.
     */
    private final List<PackageBookTable> dataList;
    private OnItemClickListener listener;

    public BookDetailsDemoAdapter(List<PackageBookTable> dataList) {
        this.dataList = dataList;
    }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_book_details_demo, parent, false);
        return new ItemRowHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ItemRowHolder holder, final int position) {
        PackageBookTable item = dataList.get(position);
        // The row number is position plus one; for example, position 0 shows "1.".
        holder.sl_no.setText(MessageFormat.format("{0}.", position + 1));
        holder.title.setText(item.getTitle());
        // The position is captured at bind time. A listener must be set before any tap, since it
        // is called without a null check.
        holder.view.setOnClickListener(v -> listener.onItemClick(position));
        holder.download.setOnClickListener(v -> listener.onDownloadClick(position));
    }

    @Override
    public int getItemCount() {
        return dataList != null ? dataList.size() : 0;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * onItemClick is for a tap on the whole row, onDownloadClick for the download icon; both get
     * the adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);

        void onDownloadClick(int position);
    }

    public static class ItemRowHolder extends RecyclerView.ViewHolder {
        TextView sl_no;
        TextView title;
        View view;
        ImageView download;

        private ItemRowHolder(View itemView) {
            super(itemView);
            this.sl_no = itemView.findViewById(R.id.sl_no);
            this.title = itemView.findViewById(R.id.title);
            this.view = itemView;
            this.download = itemView.findViewById(R.id.download);
        }
    }
}
