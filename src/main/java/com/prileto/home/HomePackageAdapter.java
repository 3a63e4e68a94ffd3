/*
 * Binds a list of packages to RecyclerView rows that show each package's name and image, and
 * reports taps by adapter position to one listener. The listener is passed to each row holder when
 * the holder is created. It must therefore be set before the RecyclerView creates its rows,
 * because holders made earlier keep the listener that was set at that time.
 */
package com.prileto.home;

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

public class HomePackageAdapter extends RecyclerView.Adapter<HomePackageAdapter.ItemRowHolder> {

    private OnItemClickListener listener;
    private final List<PackageTable> dataList;
    private final Context mContext;

    public HomePackageAdapter(Context context, List<PackageTable> dataList) {
        this.dataList = dataList;
        mContext = context;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View listView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_row_package, parent, false);

        // The holder captures the listener current at this moment; later calls to
        // setOnItemClickListener do not reach holders that already exist.
        return new ItemRowHolder(listView, listener);
    }

    public static class ItemRowHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView title;

        private ItemRowHolder(View view, final OnItemClickListener listener) {

            super(view);

            image = view.findViewById(R.id.image);
            title = view.findViewById(R.id.title);

            view.setOnClickListener(v -> {
                if (listener != null) {
                    int pos = getAdapterPosition();
                    // NO_POSITION occurs while the row is being removed or a layout is pending,
                    // and such taps are dropped.
                    if (pos != RecyclerView.NO_POSITION) {
                        listener.onItemClick(pos);
                    }
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(final ItemRowHolder holder, final int position) {

        PackageTable packageTable = dataList.get(position);

        holder.title.setText(packageTable.getName());

        // Glide shows the loading drawable until the image arrives and caches on disk with its
        // automatic strategy.
        Glide.with(mContext)
                .load(packageTable.getImage())
                .placeholder(R.drawable.loading)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(holder.image);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, which lets the fragments hide a section.
        return (null != dataList ? dataList.size() : 0);
    }
}
