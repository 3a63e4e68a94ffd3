/*
 * Shows packages as rows with an image, a name and an exam count, and passes row taps to a
 * listener as the tapped row's adapter position. Each row holder keeps the listener it was given
 * when it was created. So setOnItemClickListener must be called before the list creates its rows,
 * and holders made earlier keep the earlier listener.
 */
package com.prileto.test.adaptor;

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

import java.util.List;

public class TestAllAdapter extends RecyclerView.Adapter<TestAllAdapter.ItemRowHolder> {
    private final List<PackageTable> dataList;
    private final Context mContext;
    /**
     * Set only through setOnItemClickListener and handed to each holder in onCreateViewHolder; it
     * may stay null, and then taps do nothing.
     */
    private OnItemClickListener listener;

    public TestAllAdapter(Context context, List<PackageTable> dataList) {
        this.dataList = dataList;
        this.mContext = context;
    }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_test_all, parent, false);
        return new ItemRowHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(final ItemRowHolder holder, final int position) {
        PackageTable packageTable = dataList.get(position);

        holder.test_title.setText(packageTable.getName());
        // The exam count is turned into text and placed into the row_test_count resource string.
        String textPackageExam = mContext.getResources().getString(R.string.row_test_count, String.valueOf(packageTable.getExams()));
        holder.test_exams.setText(textPackageExam);

        // Glide shows the loading drawable until the image arrives, and AUTOMATIC lets Glide pick
        // the disk caching strategy for each source.
        Glide.with(mContext).load(packageTable.getImage()).placeholder(R.drawable.loading).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(holder.test_image);

    }


    @Override
    public int getItemCount() {
        // A null list yields zero rows, so onBindViewHolder never indexes into it.
        return (null != dataList ? dataList.size() : 0);
    }

    public static class ItemRowHolder extends RecyclerView.ViewHolder {
        ImageView test_image;
        TextView test_title;
        TextView test_exams;

        private ItemRowHolder(View view, final OnItemClickListener listener) {
            super(view);

            test_image = view.findViewById(R.id.test_image);
            test_title = view.findViewById(R.id.test_title);
            test_exams = view.findViewById(R.id.test_exams);

            view.setOnClickListener(v -> {
                if (listener != null) {
                    // The position is read at tap time, not captured at bind time, so it stays
                    // correct after items move. NO_POSITION means the holder no longer maps to an
                    // item, and that tap is ignored.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onItemClick(position);
                    }
                }
            });
        }

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
