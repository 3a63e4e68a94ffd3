/*
 * Binds a list of PackageTable rows to RecyclerView rows that show a name, an image loaded with
 * Glide, and a count line whose wording depends on the package type. Row clicks report the adapter
 * position to an OnItemClickListener. Each holder captures the listener given when it is created,
 * so setOnItemClickListener has to be called before the RecyclerView creates its holders.
 */
package com.prileto.packages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.prileto.R;
import com.prileto.database.tables.PackageTable;

import java.util.List;

public class PackageExpandAdapter extends RecyclerView.Adapter<PackageExpandAdapter.ItemRowHolder> {

    /**
     * Kept by reference; changes to the caller's list show up only after the adapter is notified.
     */
    private final List<PackageTable> dataList;
    private final Context mContext;

    public PackageExpandAdapter(Context context, List<PackageTable> dataList) {
        this.dataList = dataList;
        this.mContext = context;
    }

    private PackageExpandAdapter.OnItemClickListener listener;
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
    public void setOnItemClickListener(PackageExpandAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public PackageExpandAdapter.ItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_package_expand, parent, false);
        return new PackageExpandAdapter.ItemRowHolder(v, listener);
    }

    @Override
    public void onBindViewHolder(final PackageExpandAdapter.ItemRowHolder holder, final int position) {
        final PackageTable item = dataList.get(position);

        String row_count;

        // EXAM shows the exam count, BOOK the book count, and any other type falls back to the
        // video count; e.g. type BOOK with 5 books formats row_book_count with "5".
        if (item.getType().equals("EXAM")){
            row_count = mContext.getResources().getString(R.string.row_test_count,String.valueOf(item.getExams()));
        }else if (item.getType().equals("BOOK")){
            row_count = mContext.getResources().getString(R.string.row_book_count,String.valueOf(item.getBooks()));
        }else {
            row_count = mContext.getResources().getString(R.string.row_course_video_count,String.valueOf(item.getVideos()));
        }

        holder.course_videos.setText(row_count);
        holder.course_title.setText(item.getName());

        // The placeholder shows until the image loads; AUTOMATIC lets Glide choose what to keep on
        // disk for this source.
        Glide.with(mContext)
                .load(item.getImage())
                .placeholder(R.drawable.loading)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(holder.course_image);
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty rather than failing.
        return (dataList != null ? dataList.size() : 0);
    }

    public static class ItemRowHolder extends RecyclerView.ViewHolder {

        ImageView course_image;
        TextView course_title;
        TextView course_videos;

        private ItemRowHolder(View itemView, final PackageExpandAdapter.OnItemClickListener listener) {
            super(itemView);
            this.course_image = itemView.findViewById(R.id.course_image);
            this.course_title = itemView.findViewById(R.id.course_title);
            this.course_videos = itemView.findViewById(R.id.course_videos);

            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    int position = getAdapterPosition();
                    // NO_POSITION is returned while the row is being removed or the data changed
                    // before the next layout, so clicks in that state are ignored.
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onItemClick(position);
                    }
                }
            });
        }
    }

}
