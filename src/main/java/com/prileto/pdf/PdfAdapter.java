/*
 * Shows a numbered list of subject names and passes the clicked subject's text, read from the
 * adapter's list at click time, to an OnItemClickListener.
 */
package com.prileto.pdf;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prileto.R;

import java.util.List;

public class PdfAdapter extends RecyclerView.Adapter<PdfAdapter.ItemRowHolder> {

    private final List<String> pdfSubjects;

    public PdfAdapter(List<String> dataList) {
        this.pdfSubjects = dataList;
    }

    public interface OnItemClickListener {
        void onItemClick(String subject);
    }
    private PdfAdapter.OnItemClickListener listener;
    public void setOnItemClickListener(PdfAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_pdf_subject, parent, false);
        return new ItemRowHolder(v, listener);
    }

    @Override
    public void onBindViewHolder(final ItemRowHolder holder, final int position) {
        // Numbering starts at one, so position 0 shows "1.".
        holder.sl_no.setText((position + 1) + ".");
        holder.subject_title.setText(pdfSubjects.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (pdfSubjects != null ? pdfSubjects.size() : 0);
    }

    /**
     * Not static, so the click handler can read pdfSubjects of the enclosing adapter.
     */
    public class ItemRowHolder extends RecyclerView.ViewHolder {

        TextView sl_no;
        TextView subject_title;

        /**
         * The listener is captured here, so one set after holders exist does not reach them.
         */
        private ItemRowHolder(View itemView, final PdfAdapter.OnItemClickListener listener) {
            super(itemView);
            sl_no = itemView.findViewById(R.id.sl_no);
            subject_title = itemView.findViewById(R.id.subject_title);

            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        // The subject string itself is passed rather than the index, after
                        // skipping rows that have no adapter position.
                        listener.onItemClick(pdfSubjects.get(position));
                    }
                }
            });
        }
    }
}
