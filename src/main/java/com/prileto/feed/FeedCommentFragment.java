/*
 * Shows the comments of one feed item in a bottom sheet and lets the current user post, edit,
 * delete or report comments. Each server call is its own AsyncTask inner class. onPreExecute shows
 * progress, doInBackground sends the request and reads the STATUS field of the JSON reply, and
 * onPostExecute updates the views on the main thread. The tasks share the fragment's fields:
 * feedTable names the feed, feedComments and feedCommentAdapter hold the shown list, bitmap holds
 * the image to attach, and oldComment marks a comment being edited. The options menu that leads to
 * edit, delete and report is wired only after a successful load, and posting or deleting also
 * changes the feed's comment count in the local database.
 */
package com.prileto.feed;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.prileto.R;
import com.prileto.database.MasterDatabase;
import com.prileto.database.item.FeedComment;
import com.prileto.database.tables.FeedTable;
import com.prileto.util.CustomAlert;
import com.prileto.util.JsonUtils;
import com.prileto.util.MainConstant;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.dialog.PickImageDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedCommentFragment extends BottomSheetDialogFragment {
    /**
     * Local store that gets the feed's new comment count after a post or a delete succeeds.
     */
    private MasterDatabase database;
    private FeedTable feedTable;
    private TextView message;
    private RecyclerView recyclerView;
    /**
     * Null until getComments succeeds, then the list handed to the adapter. Later tasks change
     * this list and then notify the adapter.
     */
    private List<FeedComment> feedComments;
    private FeedCommentAdapter feedCommentAdapter;
    private CircleImageView studentImage;
    private CustomAlert customAlert;
    private EditText edit_comment;
    private ImageButton img_btn_attach, img_btn_send;
    private ImageView commentImage;
    private ProgressBar progressBar;
    /**
     * Image to send with the next post or update. Null means no image is attached.
     */
    private Bitmap bitmap;
    /**
     * Non-null only while a comment is being edited. It is set by the edit menu item and cleared
     * after a successful update, and it decides which task the send button starts.
     */
    private FeedComment oldComment;


    /**
     * Used when the fragment is recreated. onCreateView then needs the FEED argument to be in the
     * restored arguments.
     */
    public FeedCommentFragment() {
    }

    /**
     * The feed goes into the arguments Bundle, not a field, so it is still there when the fragment
     * is recreated from saved state.
     */
    public FeedCommentFragment(FeedTable feedTable) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("FEED", feedTable);
        setArguments(arguments);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feed_comment, container, false);
        // requireArguments throws IllegalStateException when no arguments were set, so the
        // fragment must get a FEED argument before it is shown.
        feedTable = (FeedTable) requireArguments().getSerializable("FEED");

        message = view.findViewById(R.id.message);
        recyclerView = view.findViewById(R.id.recyclerView);
        studentImage = view.findViewById(R.id.studentImage);
        edit_comment = view.findViewById(R.id.edit_comment);
        img_btn_attach = view.findViewById(R.id.img_btn_attach);
        img_btn_send = view.findViewById(R.id.img_btn_send);
        commentImage = view.findViewById(R.id.commentImage);
        progressBar = view.findViewById(R.id.progressBar);

        database = new MasterDatabase(getActivity());
        customAlert = new CustomAlert();

        // The load runs asynchronously and finishes after the click listeners below are already
        // set. Until it succeeds, feedComments and feedCommentAdapter stay null.
        new getComments().execute();

        // Glide shows the loading placeholder until the current user's photo arrives.
        Glide.with(this).load(MainConstant.User_Photo).placeholder(R.drawable.loading).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(studentImage);

        img_btn_send.setOnClickListener(v -> {

            // Checks the network first, so an offline send shows a warning and no request is
            // started.
            if (!JsonUtils.isNetworkAvailable(requireActivity())) {
                customAlert.warning(getActivity(), "INTERNET CONNECTION REQUIRED");
            } else if (edit_comment.getText().toString().trim().length() == 0 && bitmap == null) {
                customAlert.warning(getActivity(), "Please Type Something to Post");
            } else {
                // an existing comment selected for editing is updated instead of posting a new one
                if (oldComment == null) {
                    new newComment().execute();
                } else {
                    new updateComment().execute();
                }
            }
        });

        img_btn_attach.setOnClickListener(v -> {

            // The attach button toggles: with an image attached it drops it and hides the preview,
            // otherwise it opens the picker.
            if (bitmap != null) {
                bitmap = null;
                commentImage.setVisibility(View.GONE);
            } else {
                selectImage();
            }
        });

        return view;
    }

    private void selectImage() {

        // A picked image becomes the pending attachment and is shown in the preview. Cancelling
        // leaves any current attachment as it was.
        PickImageDialog.build(new PickSetup().setIconGravity(Gravity.TOP).setButtonOrientation(LinearLayout.HORIZONTAL)).setOnPickResult(result -> {

            bitmap = result.getBitmap();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

            commentImage.setImageBitmap(bitmap);
            commentImage.setVisibility(View.VISIBLE);

        }).setOnPickCancel(() -> {
        }).show(getActivity());

    }

    /**
     * Sends the edited text and image under oldComment's ID. On success, the comment built from
     * the reply replaces oldComment in the list.
     */
    private class updateComment extends AsyncTask<Void, Void, String> {

        private FeedComment feedComment;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            customAlert.progress(getActivity(), "Updating Your Comment", "Please wait...");
        }

        @Override
        protected String doInBackground(Void... voids) {

            try {
                // When no image is attached, the literal "NULL" is sent. Otherwise the bitmap is
                // sent as a JPEG at quality 100, Base64-encoded with DEFAULT flags, which wrap
                // lines.
                String encodedImage = "NULL";

                if (bitmap != null) {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                    encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
                }

                JSONObject params = new JSONObject();
                params.put("ID", oldComment.getId());
                params.put("FEED_ID", feedTable.getId());
                params.put("TITLE", edit_comment.getText().toString());
                params.put("IMAGE", encodedImage);

                String feedResponse = JsonUtils.postJSONString("https://api.studyfeed.example/Feeds/updateComment/", params.toString());

                JSONObject feedObject = new JSONObject(feedResponse);

                if (feedObject.getString("STATUS").equals("SUCCESS")) {

                    // COMMENT holds a JSON object written as a string, so it is parsed a second
                    // time.
                    JSONObject commentObject = new JSONObject(feedObject.getString("COMMENT"));

                    feedComment = new FeedComment();
                    feedComment.setId(commentObject.getString("ID"));
                    // Author fields come from the current user's constants, not from the reply.
                    feedComment.setStudentId(MainConstant.User_Id);
                    feedComment.setStudentName(MainConstant.User_Name);
                    feedComment.setStudentPhoto(MainConstant.User_Photo);
                    feedComment.setTitle(commentObject.getString("TITLE"));

                    // An IMAGE value whose text is "null" means no image and is stored as "NULL".
                    // Any other value is a file name added to the comment image base address.
                    if (commentObject.getString("IMAGE") != null && !commentObject.getString("IMAGE").equals("null")) {
                        feedComment.setImage("https://api.studyfeed.example/feed/comment/" + commentObject.getString("IMAGE"));
                    } else {
                        feedComment.setImage("NULL");
                    }
                    feedComment.setDate(commentObject.getString("DATE"));
                }
                return feedObject.getString("STATUS");
            } catch (Exception e) {
                // String.valueOf turns a null exception message into "null". onPostExecute then
                // always gets a non-null string to compare, and shows it as the error toast.
                return String.valueOf(e.getMessage());
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The progress dialog is closed first, whatever the outcome.
            customAlert.dialog.dismiss();

            if (s.equals("SUCCESS")) {
                bitmap = null;
                commentImage.setVisibility(View.GONE);
                edit_comment.setText("");

                // The comment is removed by object and the new one is put at index 0.
                // notifyDataSetChanged is needed because two positions change: editing C in [A, B,
                // C] gives [C', A, B].
                feedComments.remove(oldComment);
                oldComment = null;
                feedComments.add(0, feedComment);
                feedCommentAdapter.notifyDataSetChanged();

                // Hides the empty-list or error message, since the list now has at least one
                // entry.
                if (message.getVisibility() == View.VISIBLE) {
                    message.setVisibility(View.GONE);
                }

                Toast.makeText(getActivity(), "Your Comment Updated Successfully", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends a report for the comment ID passed to execute, put into the request path. Only STATUS
     * is read, and the shown list is not changed.
     */
    private class reportComment extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            customAlert.progress(getActivity(), "Reporting on Comment", "Please wait...");
        }

        @Override
        protected String doInBackground(String... strings) {

            try {

                // strings[0] is the comment ID passed in from the report menu item.
                String feedResponse = JsonUtils.getJSONString("https://api.studyfeed.example/Feeds/reportComment/" + strings[0]);

                JSONObject feedObject = new JSONObject(feedResponse);

                return feedObject.getString("STATUS");
            } catch (Exception e) {
                return String.valueOf(e.getMessage());
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            customAlert.dialog.dismiss();

            if (s.equals("SUCCESS")) {
                Toast.makeText(getActivity(), "Reported Successfully", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Posts a new comment with the typed text and any attached image. On success it adds the
     * comment built from the reply to the top of the list and raises the stored comment count.
     */
    private class newComment extends AsyncTask<Void, Void, String> {

        private FeedComment feedComment;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            customAlert.progress(getActivity(), "Submitting Your Comment", "Please wait...");
        }

        @Override
        protected String doInBackground(Void... voids) {

            try {
                // Same image encoding as updateComment: "NULL" when none is attached, otherwise
                // the Base64 text of a quality-100 JPEG.
                String encodedImage = "NULL";

                if (bitmap != null) {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                    encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
                }

                JSONObject params = new JSONObject();
                params.put("FEED_ID", feedTable.getId());
                params.put("TITLE", edit_comment.getText().toString());
                params.put("IMAGE", encodedImage);

                String feedResponse = JsonUtils.postJSONString("https://api.studyfeed.example/Feeds/newComment/", params.toString());

                JSONObject feedObject = new JSONObject(feedResponse);

                if (feedObject.getString("STATUS").equals("SUCCESS")) {

                    JSONObject commentObject = new JSONObject(feedObject.getString("COMMENT"));

                    feedComment = new FeedComment();
                    feedComment.setId(commentObject.getString("ID"));
                    feedComment.setStudentId(MainConstant.User_Id);
                    feedComment.setStudentName(MainConstant.User_Name);
                    feedComment.setStudentPhoto(MainConstant.User_Photo);
                    feedComment.setTitle(commentObject.getString("TITLE"));

                    if (commentObject.getString("IMAGE") != null && !commentObject.getString("IMAGE").equals("null")) {
                        feedComment.setImage("https://api.studyfeed.example/feed/comment/" + commentObject.getString("IMAGE"));
                    } else {
                        feedComment.setImage("NULL");
                    }
                    feedComment.setDate(commentObject.getString("DATE"));

                    // The count is stored as text, so "4" becomes "5". A non-numeric count throws
                    // NumberFormatException, which is caught, and its message is returned in place
                    // of "SUCCESS".
                    feedTable.setComment(String.valueOf(Integer.parseInt(feedTable.getComment()) + 1));
                    // The database write runs here on the background thread, before onPostExecute.
                    database.updateFeed(feedTable);
                }
                return feedObject.getString("STATUS");
            } catch (Exception e) {
                return String.valueOf(e.getMessage());
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            customAlert.dialog.dismiss();

            if (s.equals("SUCCESS")) {
                bitmap = null;
                commentImage.setVisibility(View.GONE);
                edit_comment.setText("");

                // New comments go to the top, the same place updated ones are moved to. After a
                // failed load there is no list yet, so the comments are loaded again, this one
                // among them.
                if (feedCommentAdapter == null) {
                    new getComments().execute();
                } else {
                    feedComments.add(0, feedComment);
                    // Only one row is new, so a single insert at position 0 is reported.
                    feedCommentAdapter.notifyItemInserted(0);
                }

                if (message.getVisibility() == View.VISIBLE) {
                    message.setVisibility(View.GONE);
                }

                Toast.makeText(getActivity(), "Comment Posted Successfully", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fetches every comment of the feed and, on success, builds a new adapter with the options
     * menu handler and puts it on the RecyclerView.
     */
    private class getComments extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the spinner for the whole fetch. onPostExecute hides it whatever the outcome.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                String feedResponse = JsonUtils.getJSONString("https://api.studyfeed.example/Feeds/getComments/" + feedTable.getId());

                JSONObject feedObject = new JSONObject(feedResponse);

                if (feedObject.getString("STATUS").equals("SUCCESS")) {

                    JSONArray mainJsonArray = feedObject.getJSONArray("COMMENTS");

                    // A new list is made only on SUCCESS. On any other status, feedComments keeps
                    // its previous value, which is null on the first load.
                    feedComments = new ArrayList<>();

                    JSONObject jsonObject;

                    // Comments keep the order the server returned them in.
                    for (int i = 0; i < mainJsonArray.length(); i++) {

                        FeedComment feedComment = new FeedComment();

                        jsonObject = mainJsonArray.getJSONObject(i);

                        feedComment.setId(jsonObject.getString("ID"));
                        feedComment.setStudentId(jsonObject.getString("STUDENT_ID"));
                        feedComment.setStudentName(jsonObject.getString("STUDENT_NAME"));
                        feedComment.setStudentPhoto(jsonObject.getString("STUDENT_PHOTO"));
                        feedComment.setTitle(jsonObject.getString("TITLE"));

                        // "NULL" marks a comment without an attached image
                        if (jsonObject.getString("IMAGE") != null && !jsonObject.getString("IMAGE").equals("null")) {
                            feedComment.setImage("https://api.studyfeed.example/feed/comment/" + jsonObject.getString("IMAGE"));
                        } else {
                            feedComment.setImage("NULL");
                        }
                        feedComment.setDate(jsonObject.getString("DATE"));

                        feedComments.add(feedComment);
                    }
                }
                return feedObject.getString("STATUS");
            } catch (Exception e) {
                return String.valueOf(e.getMessage());
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            progressBar.setVisibility(View.GONE);

            if (s.equals("SUCCESS")) {

                // Each successful load makes a new adapter over the new list and replaces the old
                // one on the RecyclerView.
                feedCommentAdapter = new FeedCommentAdapter(getActivity(), feedComments);

                feedCommentAdapter.setOnOptionClickListener((view, image, feedComment) -> {

                    // The popup is anchored to the option view of the row that was tapped. The
                    // image argument is that row's image view.
                    PopupMenu popupMenu = new PopupMenu(requireActivity(), view);
                    popupMenu.getMenuInflater().inflate(R.menu.menu_feed_comment, popupMenu.getMenu());

                    // own comments can be edited or deleted, others can only be reported
                    if (feedComment.getStudentId().equals(MainConstant.User_Id)) {
                        // Ownership is checked by comparing the comment's student ID with the
                        // current user's ID.
                        popupMenu.getMenu().removeItem(R.id.report);
                    } else {
                        popupMenu.getMenu().removeItem(R.id.edit);
                        popupMenu.getMenu().removeItem(R.id.delete);
                    }

                    popupMenu.show();

                    // The listener is set after show(); menu clicks come in later on the main
                    // thread.
                    popupMenu.setOnMenuItemClickListener(item -> {

                        switch (item.getItemId()) {

                            case R.id.report:

                                new reportComment().execute(feedComment.getId());
                                break;

                            case R.id.edit:

                                // Fills the input with the comment's text and sets oldComment, so
                                // the next send runs updateComment, not newComment.
                                edit_comment.setText(feedComment.getTitle());
                                edit_comment.requestFocus();

                                oldComment = feedComment;

                                if (feedComment.getImage().equals("NULL")) {
                                    bitmap = null;
                                    commentImage.setVisibility(View.GONE);
                                } else {
                                    // The image to edit is read from the row's displayed drawable,
                                    // so the cast expects a BitmapDrawable. That bitmap becomes
                                    // the one sent with the update.
                                    BitmapDrawable drawable = (BitmapDrawable) image.getDrawable();
                                    bitmap = drawable.getBitmap();
                                    commentImage.setImageBitmap(bitmap);
                                    commentImage.setVisibility(View.VISIBLE);
                                }

                                break;

                            case R.id.delete:

                                // The whole comment object is passed, so deleteComment can find
                                // the same entry in feedComments afterwards.
                                new deleteComment().execute(feedComment);
                                break;
                        }
                        // false is returned for every menu item.
                        return false;
                    });
                });

                recyclerView.setAdapter(feedCommentAdapter);

                // An empty result shows the message view in place of the list.
                if (feedCommentAdapter.getItemCount() > 0) {
                    message.setVisibility(View.GONE);
                } else {
                    message.setVisibility(View.VISIBLE);
                }
            } else {

                // On failure the message view shows the returned status or exception text.
                message.setVisibility(View.VISIBLE);
                message.setText(s);
            }
        }
    }

    /**
     * Deletes the comment passed to execute. On success it lowers the stored comment count and
     * removes the comment's row from the list.
     */
    private class deleteComment extends AsyncTask<FeedComment, Void, String> {

        private FeedComment feedComment;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            customAlert.progress(getActivity(), "Deleting Your Comment", "Please wait...");
        }

        @Override
        protected String doInBackground(FeedComment... feedComments) {
            try {

                // Kept in a field so onPostExecute can find and remove the same object.
                feedComment = feedComments[0];

                String feedResponse = JsonUtils.getJSONString("https://api.studyfeed.example/Feeds/deleteComment/" + feedComment.getId());

                JSONObject feedObject = new JSONObject(feedResponse);

                if (feedObject.getString("STATUS").equals("SUCCESS")) {
                    // The stored count goes down by one, for example "5" to "4". As in newComment,
                    // a non-numeric count makes the task return the exception message.
                    feedTable.setComment(String.valueOf(Integer.parseInt(feedTable.getComment()) - 1));
                    database.updateFeed(feedTable);
                }
                return feedObject.getString("STATUS");
            } catch (Exception e) {
                return String.valueOf(e.getMessage());
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            customAlert.dialog.dismiss();

            if (s.equals("SUCCESS")) {
                // The index is read before the removal, so the adapter is told the right position:
                // deleting B from [A, B, C] reports position 1.
                int position = feedComments.indexOf(feedComment);
                feedComments.remove(feedComment);
                feedCommentAdapter.notifyItemRemoved(position);
                Toast.makeText(getActivity(), "Comment Deleted Successfully", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
