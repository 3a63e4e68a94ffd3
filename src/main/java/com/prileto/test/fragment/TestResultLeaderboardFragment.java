/*
 * Fills the leaderboard tab of the test result screen from a JSON array cached on the hosting
 * TestResultActivity. One AsyncTask reads the user's obtained marks from MasterDatabase, then
 * fetches the leaderboard over HTTP only while the activity's array is still empty, storing it
 * there so a recreated fragment reuses it. Back on the main thread it fills three parts in order:
 * the top-three card, the full ranked list, and the user's own row. That row takes its rank from
 * the activity's myReport object and its name and photo from MainConstant. The host must be a
 * TestResultActivity, since onCreateView casts to it.
 */
package com.prileto.test.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.prileto.R;
import com.prileto.database.MasterDatabase;
import com.prileto.test.activity.TestResultActivity;
import com.prileto.test.adaptor.TestResultLeaderBoardAdapter;
import com.prileto.util.JsonUtils;
import com.prileto.util.MainConstant;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Objects;

import org.json.JSONObject;

public class TestResultLeaderboardFragment extends Fragment {
    private ProgressBar progressBar;
    private CardView card_topper;
    private RecyclerView rv_leaderBoard;
    private TextView rank_top_1, rank_top_2, rank_top_3;
    private TextView name_top_1, name_top_2, name_top_3;
    private TextView marks_top_1, marks_top_2, marks_top_3;
    private TextView my_rank, my_name, my_marks;
    private CircleImageView image_top_1, image_top_2, image_top_3, image_me;
    private TestResultActivity resultActivity;
    /**
     * Kept so onDestroyView can cancel the task this view started; a cancelled task skips
     * onPostExecute, so no widgets from a destroyed layout are filled.
     */
    private getLeaderBoard leaderBoardLoad;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_test_result_leaderboard, container, false);
        //View Initial
        progressBar = view.findViewById(R.id.progress_bar);
        card_topper = view.findViewById(R.id.card_topper);
        rv_leaderBoard = view.findViewById(R.id.rv_leaderBoard);
        //Top Rank TextView
        rank_top_1 = view.findViewById(R.id.rank_top_1);
        rank_top_2 = view.findViewById(R.id.rank_top_2);
        rank_top_3 = view.findViewById(R.id.rank_top_3);
        //Top Name TextView
        name_top_1 = view.findViewById(R.id.name_top_1);
        name_top_2 = view.findViewById(R.id.name_top_2);
        name_top_3 = view.findViewById(R.id.name_top_3);
        //Top Marks TextView
        marks_top_1 = view.findViewById(R.id.marks_top_1);
        marks_top_2 = view.findViewById(R.id.marks_top_2);
        marks_top_3 = view.findViewById(R.id.marks_top_3);
        // Top Image View
        image_top_1 = view.findViewById(R.id.image_top_1);
        image_top_2 = view.findViewById(R.id.image_top_2);
        image_top_3 = view.findViewById(R.id.image_top_3);
        image_me = view.findViewById(R.id.image_me);
        //My Rank, Name, Marks
        my_rank = view.findViewById(R.id.my_rank);
        my_name = view.findViewById(R.id.my_name);
        my_marks = view.findViewById(R.id.my_marks);

        // Cast once and kept; both the background thread and the setter methods reach leaderBoard
        // and myReport through this reference.
        resultActivity = (TestResultActivity) getActivity();
        //Start Task
        leaderBoardLoad = new getLeaderBoard();
        leaderBoardLoad.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        leaderBoardLoad.cancel(false);
    }

    /* LeaderBoard AsyncTask */
    private class getLeaderBoard extends AsyncTask<Void, Void, String> {
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask orders these two calls,
         * so the main thread sees the value the worker stored.
         */
        private double obtainedMarks;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread before doInBackground, so the spinner covers
            // both the database read and any network call.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(final Void... voids) {
            // Get Marks Which Test user Attempted
            obtainedMarks = new MasterDatabase(getActivity()).getObtainedMarks();
            // Leaderboard already loaded
            if (resultActivity.leaderBoard.length() > 0)
                return "Success";
            //Fetch Json
            final String url = "https://restapi.learning-portal.example/Results/leaderBoard/" + MainConstant.Package_Id + "/" + MainConstant.Exam_Id;
            // The response must be a JSON object holding a LEADERBOARD array; a network error, bad
            // JSON or a missing key all land in the catch, which logs and falls through to return
            // null.
            try {
                //Getting Json
                final String response = JsonUtils.getJSONString(url);
                final JSONObject jsonObject = new JSONObject(response);
                resultActivity.leaderBoard = jsonObject.getJSONArray("LEADERBOARD");
                return "Success";
            } catch (Exception e) {
                Log.e("TESTANGLE", "LeaderBoard Data : " + e.getMessage());
            }

            // A null result makes onPostExecute only hide the spinner, leaving the top card, list
            // and own row unfilled.
            return null;
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            //Checking Data
            if (result != null && result.equals("Success")) {
                //Setting Top Rank
                settingTopperLeaderBoard();
                //Setting All Rank
                settingLeaderBoard();
                //Setting My Rank Information
                settingMyRankInfo(obtainedMarks);
            }
        }
    }

    /* Top 3 Toppers Data Update */
    private void settingTopperLeaderBoard() {
        // length() > 2 is true only for three or more entries; with exactly two, the card is
        // hidden while settingLeaderBoard still lists both. Entries 0, 1 and 2 fill the slots
        // labelled 1, 2 and 3, and the rank text itself comes from each entry's RANK.
        try {
            //Checking at least three entries
            if (resultActivity.leaderBoard.length() > 2) {
                final JSONObject object_1 = resultActivity.leaderBoard.getJSONObject(0);
                final JSONObject object_2 = resultActivity.leaderBoard.getJSONObject(1);
                final JSONObject object_3 = resultActivity.leaderBoard.getJSONObject(2);
                //Set TextView
                //Rank
                rank_top_1.setText(object_1.getString("RANK"));
                rank_top_2.setText(object_2.getString("RANK"));
                rank_top_3.setText(object_3.getString("RANK"));
                //Name
                name_top_1.setText(object_1.getString("NAME").split(" ")[0]);
                name_top_2.setText(object_2.getString("NAME").split(" ")[0]);
                name_top_3.setText(object_3.getString("NAME").split(" ")[0]);
                //Marks
                marks_top_1.setText(object_1.getString("MARKS") + "/" + MainConstant.Exam_Marks);
                marks_top_2.setText(object_2.getString("MARKS") + "/" + MainConstant.Exam_Marks);
                marks_top_3.setText(object_3.getString("MARKS") + "/" + MainConstant.Exam_Marks);
                // Load Image in to ImageView
                Glide.with(requireActivity()).load(object_1.getString("IMAGE")).placeholder(R.drawable.loading).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(image_top_1);
                Glide.with(requireActivity()).load(object_2.getString("IMAGE")).placeholder(R.drawable.loading).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(image_top_2);
                Glide.with(requireActivity()).load(object_3.getString("IMAGE")).placeholder(R.drawable.loading).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(image_top_3);
            } else {
                //Hide Top 3 toppers Card View
                card_topper.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e("TESTANGLE", Objects.requireNonNull(e.getMessage()));
        }
    }

    /* Setting My Rank Information */
    private void settingMyRankInfo(final double obtainedMarks) {
        // myReport is read from the host activity and never set here; if it lacks MY_RANK, getInt
        // throws and the catch skips the rest of the row, photo included.
        try {
            //Getting My Report
            final JSONObject myReport = resultActivity.myReport;
            //Setting Data
            my_rank.setText(String.valueOf(myReport.getInt("MY_RANK")));
            my_name.setText(MainConstant.User_Name + "(You)");
            // obtainedMarks is a double, so concatenation prints a decimal part: 45 becomes
            // "45.0/" followed by Exam_Marks.
            my_marks.setText(obtainedMarks + "/" + MainConstant.Exam_Marks);
            // Setting Image
            Glide.with(requireActivity()).load(MainConstant.User_Photo).placeholder(R.drawable.loading).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(image_me);
        } catch (Exception e) {
            Log.e("TESTANGLE", Objects.requireNonNull(e.getMessage()));
        }
    }

    /* Adding LeaderBoard To RecyclerView */
    private void settingLeaderBoard() {
        //calling adaptor
        TestResultLeaderBoardAdapter adapter = new TestResultLeaderBoardAdapter(getActivity(), resultActivity.leaderBoard);
        // The adapter receives the activity's whole array, so the list shows every entry,
        // including the three already in the top card.
        rv_leaderBoard.setAdapter(adapter);
    }
}
