/*
 * Fills leaderboard rows straight from a JSONArray, one object per row, each giving a rank, a
 * name, an image address and marks. The image loads through Glide with a loading placeholder and
 * automatic disk caching. Marks show against the exam total kept in MainConstant. Each entry is
 * read at bind time, and a failure is logged.
 */
package com.prileto.test.adaptor;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.prileto.R;
import com.prileto.util.MainConstant;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestResultLeaderBoardAdapter extends RecyclerView.Adapter<TestResultLeaderBoardAdapter.ItemRowHolder> {

    private final JSONArray leaderBoard;
    /**
     * Used as the context for Glide image requests.
     */
    private final Context mContext;

    public TestResultLeaderBoardAdapter(Context context, JSONArray leaderBoard) {
        this.leaderBoard = leaderBoard;
        this.mContext = context;
    }

    @NonNull
    @Override
    public ItemRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_test_result_leaderboard, parent, false);
        return new ItemRowHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemRowHolder holder, final int position) {
        // A missing key gives an empty value rather than skipping the remaining fields, so a
        // recycled row keeps nothing of a previous bind.
        try {
            // getJSONObject throws when the entry is not an object, which ends this bind before
            // any view is set, so the row keeps whatever it showed before.
            JSONObject jsonObject = leaderBoard.getJSONObject(position);
            holder.rank.setText(jsonObject.optString("RANK"));
            // The placeholder drawable stands in until the image at the given address has loaded.
            Glide.with(mContext)
                    .load(jsonObject.optString("IMAGE"))
                    .placeholder(R.drawable.loading)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(holder.image);
            holder.name.setText(jsonObject.optString("NAME"));
            // E.g. MARKS "42" with an exam total of 50 shows "42/50"; a missing MARKS shows "/50".
            holder.marks.setText(jsonObject.optString("MARKS") + "/" + MainConstant.Exam_Marks);
        } catch (Exception e) {
            Log.e("TESTANGLE", Objects.requireNonNull(e.getMessage()));
        }
    }

    @Override
    public int getItemCount() {
        // A null array counts as empty.
        return (leaderBoard != null) ? leaderBoard.length() : 0;
    }

    public static class ItemRowHolder extends RecyclerView.ViewHolder {
        TextView rank;
        TextView name;
        TextView marks;
        CircleImageView image;

        private ItemRowHolder(View itemView) {
            super(itemView);
            this.rank = itemView.findViewById(R.id.rank);
            this.name = itemView.findViewById(R.id.name);
            this.marks = itemView.findViewById(R.id.marks);
            this.image = itemView.findViewById(R.id.image);
        }
    }
}
