/*
 * Shows a list of PackageVideoTable entries as rows with a title and a Glide-loaded thumbnail, and
 * reports taps back as adapter positions through OnItemClickListener. Each ItemRowHolder gets the
 * listener when onCreateViewHolder builds it. For that reason, setOnItemClickListener has to be
 * called before the RecyclerView creates its rows, because holders made earlier keep the listener
 * they were given, which may be null.
 */
package com.prileto.course.adaptor;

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
import com.prileto.database.tables.PackageVideoTable;

import java.util.List;

public class PlayerPlayListAdapter extends RecyclerView.Adapter<PlayerPlayListAdapter.ItemRowHolder> {

    private final Context mContext;
    private final List<PackageVideoTable> dataList;
    private OnItemClickListener listener;

    public PlayerPlayListAdapter(Context context, List<PackageVideoTable> dataList) {
        this.dataList = dataList;
        mContext = context;
    }

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ItemRowHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_course_player_playlist, parent, false);
        return new ItemRowHolder(v, listener);
    }

    @Override
    public void onBindViewHolder(final ItemRowHolder holder, final int position) {
        PackageVideoTable packageVideoTable = dataList.get(position);
        holder.text.setText(packageVideoTable.getTitle());
        // The loading placeholder shows until the image arrives. Glide ties the request to
        // mContext, and loading into the same ImageView again replaces the request a recycled row
        // had started.
        Glide.with(mContext)
                .load(packageVideoTable.getImage())
                .placeholder(R.drawable.loading)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(holder.image);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is never asked to read from it.
        return (null != dataList ? dataList.size() : 0);
    }


    public static class ItemRowHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView text;

        private ItemRowHolder(View itemView, final OnItemClickListener listener) {
            super(itemView);

            image = itemView.findViewById(R.id.video_image);
            text = itemView.findViewById(R.id.video_title);

            itemView.setOnClickListener(v -> {
                if (listener == null) return;
                // getAdapterPosition returns NO_POSITION while the row is being removed or the
                // adapter has pending changes, and skipping that case keeps -1 from reaching the
                // listener.
                int pos = getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    listener.onItemClick(pos);
                }
            });
        }
    }
}
