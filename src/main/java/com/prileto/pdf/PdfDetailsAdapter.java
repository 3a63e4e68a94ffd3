/*
 * Lists PDFTable rows by title and offers two actions per row. Tapping the row passes its URL to
 * onItemClick, and tapping the download view passes the title and URL to onDownloadClick. Both
 * handlers read the row from the adapter's list at click time, using the holder's current adapter
 * position.
 */
package com.prileto.pdf;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prileto.R;
import com.prileto.database.tables.PDFTable;

import java.util.List;

public class PdfDetailsAdapter extends RecyclerView.Adapter<PdfDetailsAdapter.ItemRowHolder> {

    private final List<PDFTable> pdfTables;

    public PdfDetailsAdapter(List<PDFTable> dataList) {
        this.pdfTables = dataList;
    }

    public interface OnItemClickListener {
        void onItemClick(String url);
        void onDownloadClick(String title,String url);
    }
    private PdfDetailsAdapter.OnItemClickListener listener;
    public void setOnItemClickListener(PdfDetailsAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_pdf, parent, false);
        return new ItemRowHolder(v, listener);
    }

    @Override
    public void onBindViewHolder(final ItemRowHolder holder, final int position) {
        PDFTable item = pdfTables.get(position);
        // Only the title is bound; the URL is read from the list when a click happens.
        holder.title.setText(item.getTitle());
    }

    @Override
    public int getItemCount() {
        return (pdfTables != null ? pdfTables.size() : 0);
    }

    public class ItemRowHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView pdf_download;

        /**
         * The listener is fixed per holder at creation; a listener set later reaches only holders
         * made after it.
         */
        private ItemRowHolder(View itemView, final PdfDetailsAdapter.OnItemClickListener listener) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            pdf_download = itemView.findViewById(R.id.pdf_download);

            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onItemClick(pdfTables.get(position).getUrl());
                    }
                }
            });
            // The download view has its own listener, so a tap on it is handled there and does not
            // also fire the row click.
            pdf_download.setOnClickListener(view -> {
                if (listener != null) {
                    int position = getAdapterPosition();
                    // Skips clicks on rows in transition, when no adapter position exists.
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onDownloadClick(pdfTables.get(position).getTitle(),pdfTables.get(position).getUrl());
                    }
                }
            });
        }
    }
}
