/*
 * Shows the form for asking a new doubt or editing an existing one. The constructor puts the row
 * into the arguments, and onCreate reads it back into oldFeedTable; a null there means a new
 * doubt. onCreateView wires the image toggle, fills in the form when editing, and loads subjects
 * from the local database into a spinner that sets subjectId. Submit checks the input, then runs
 * newFeed or updateFeed. Each posts JSON with an optional Base64 JPEG, stores the server's row
 * locally on SUCCESS, and then shows a dialog. Confirming it moves the Doubts pager to tab 1 (new)
 * or goes back (edit).
 */
package com.prileto.feed;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.prileto.R;
import com.prileto.database.MasterDatabase;
import com.prileto.database.tables.FeedSubjectTable;
import com.prileto.database.tables.FeedTable;
import com.prileto.main.activity.MainActivity;
import com.prileto.util.CustomAlert;
import com.prileto.util.JsonUtils;
import com.prileto.util.MainConstant;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.dialog.PickImageDialog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FeedNewFragment extends Fragment {

    private TextView messageView, attach, submit;
    private ImageView postImage;

    private CustomAlert customAlert;
    /**
     * A non-null value means an image is sent on submit; null sends the "NULL" marker instead.
     */
    private Bitmap bitmap;

    private Spinner spinner;

    private MasterDatabase database;

    // "1" is the placeholder "Select Subject" entry
    private String subjectId = "1";
    /**
     * Copied from the message field at each submit, before the background tasks read it.
     */
    private String title = "";

    /**
     * Null for a new doubt. When editing, updateFeed changes this instance in place.
     */
    private FeedTable oldFeedTable;

    /**
     * The framework recreates fragments through this no-argument constructor and restores the
     * arguments bundle, so oldFeedTable survives recreation.
     */
    public FeedNewFragment() {
    }

    /**
     * The bitmap is kept only when editing a row whose image isn't "NULL". For a new doubt it is
     * ignored. When table is non-null, getImage() must not be null. The table goes into the
     * arguments, so a recreated form shows it again; the bitmap does not (in saved state it can pass
     * the size a saved state may have), so a recreated form shows no image.
     */
    public FeedNewFragment(FeedTable table, Bitmap bitmap) {
        Bundle arguments = new Bundle();

        if (table != null) {
            arguments.putSerializable("FEED", table);

            if (!table.getImage().equals("NULL") && bitmap != null) {
                this.bitmap = bitmap;
            }
        }
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the arguments have no "FEED" entry, which is how the new-doubt case is told
        // apart.
        oldFeedTable = (FeedTable) requireArguments().getSerializable("FEED");
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        View root = inflater.inflate(R.layout.fragment_feed_new, container, false);

        spinner = root.findViewById(R.id.spinner);
        messageView = root.findViewById(R.id.message);
        attach = root.findViewById(R.id.attach);
        postImage = root.findViewById(R.id.postImage);
        submit = root.findViewById(R.id.submit);

        customAlert = new CustomAlert();
        database = new MasterDatabase(getActivity());


        // One button toggles: with an image it clears it and hides the preview; without one it
        // opens the picker.
        attach.setOnClickListener(view -> {
            if (bitmap != null) {
                bitmap = null;
                postImage.setVisibility(View.GONE);
                attach.setText("Upload Image (Optional)");
            } else {
                selectImage();
            }
        });


        submit.setOnClickListener(view -> {

            title = messageView.getText().toString();

            // The checks run in order: network, then subject, then length. The subject check is
            // skipped when User_Id is "1". A text of "too short" has 9 characters and is refused;
            // 10 characters pass.
            if (!JsonUtils.isNetworkAvailable(requireActivity())) {
                customAlert.warning(getActivity(), "INTERNET CONNECTION REQUIRED");
            } else if (subjectId.equals("1") && !MainConstant.User_Id.equals("1")) {
                customAlert.warning(getActivity(), "Please Select Subject");

            } else if (title.length() < 10) {
                customAlert.warning(getActivity(), "Explanation length should not be less than 10 character");
            } else {

                // Chooses create or edit by whether a row came in through the arguments.
                if (oldFeedTable == null) {
                    new newFeed().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new updateFeed().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }

        });


        // Fills in the form when editing; the image shows only if the constructor kept a bitmap.
        if (oldFeedTable != null) {
            title = oldFeedTable.getTitle();
            messageView.setText(title);

            if (bitmap != null) {
                postImage.setImageBitmap(bitmap);
                postImage.setVisibility(View.VISIBLE);
                attach.setText("Remove Image");
            }
        }


        // The spinner fills in asynchronously; until a choice is made, subjectId stays "1".
        new getFeedSubjects().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return root;
    }

    /**
     * Opens the pick-image dialog. A pick replaces bitmap and shows the preview; a cancel changes
     * nothing.
     */
    private void selectImage() {

        PickSetup setup = new PickSetup()
                .setIconGravity(Gravity.TOP)
                .setButtonOrientation(LinearLayout.HORIZONTAL);


        PickImageDialog.build(setup).setOnPickResult(r -> {
            bitmap = r.getBitmap();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

            postImage.setImageBitmap(bitmap);
            postImage.setVisibility(View.VISIBLE);
            attach.setText("Remove Image");

        }).setOnPickCancel(() -> {

        }).show(getActivity());
    }

    /**
     * Reads all subjects on a worker thread, then builds the spinner labels on the main thread.
     */
    private class getFeedSubjects extends AsyncTask<String, Void, List<FeedSubjectTable>> {

        @Override
        protected List<FeedSubjectTable> doInBackground(String... strings) {

            return database.getFeedSubjects();
        }

        @Override
        protected void onPostExecute(List<FeedSubjectTable> feedSubjectTables) {
            super.onPostExecute(feedSubjectTables);

            List<String> subjects = new ArrayList<>();
            // One label per row in the same order, so spinner position i maps straight back to
            // feedSubjectTables.get(i). The row with id "1" is labelled "Select Subject".
            for (FeedSubjectTable feedSubjectTable : feedSubjectTables) {
                if (feedSubjectTable.getId().equals("1")) {
                    subjects.add("Select Subject");
                } else {
                    subjects.add(feedSubjectTable.getTitle());
                }
            }

            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(),
                    R.layout.support_simple_spinner_dropdown_item, subjects);

            spinner.setAdapter(arrayAdapter);

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    subjectId = feedSubjectTables.get(i).getId();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }
    }

    private class newFeed extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is kept in customAlert.dialog, and onPostExecute dismisses it.
            customAlert.progress(getActivity(), "Submitting Your Doubt", "Please wait...");
        }

        @Override
        protected String doInBackground(Void... voids) {


            try {

                // With no image the "NULL" text is sent. Otherwise the image goes as a JPEG at
                // quality 100, Base64-encoded with the DEFAULT flag, which adds line breaks.
                String encodedImage = "NULL";
                if (bitmap != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    byte[] imageBytes = baos.toByteArray();
                    encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
                }

                JSONObject dataObject = new JSONObject();
                dataObject.put("SUBJECT_ID", subjectId);
                dataObject.put("TITLE", title);
                dataObject.put("IMAGE", encodedImage);

                String response = JsonUtils.postJSONString("https://api.doubts.example/Feeds/newFeed/", dataObject.toString());

                JSONObject jsonObject = new JSONObject(response);

                if (jsonObject.getString("STATUS").equals("SUCCESS")) {

                    // getString gives the text of FEED whether the server sends it as a nested
                    // object or as JSON text, and the text is then parsed again.
                    JSONObject data = new JSONObject(jsonObject.getString("FEED"));


                    FeedTable feedTable = new FeedTable();
                    feedTable.setId(data.getString("ID"));
                    feedTable.setSubjectId(data.getString("SUBJECT_ID"));
                    feedTable.setTitle(data.getString("TITLE"));

                    if (data.getString("IMAGE") != null && !data.getString("IMAGE").equals("null")) {
                        feedTable.setImage("https://api.doubts.example/feed/post/" + data.getString("IMAGE"));
                    } else {
                        feedTable.setImage("NULL");
                    }

                    // The counts start at zero and the author fields come from the signed-in user,
                    // not from the response.
                    feedTable.setLike("0");
                    feedTable.setComment("0");
                    feedTable.setLiked(false);

                    feedTable.setStudentId(MainConstant.User_Id);
                    feedTable.setStudentName(MainConstant.User_Name);
                    feedTable.setStudentPhoto(MainConstant.User_Photo);

                    feedTable.setStatus(data.getString("STATUS"));

                    feedTable.setCreated(data.getString("CREATED"));
                    feedTable.setModified(data.getString("MODIFIED"));

                    database.addFeed(feedTable);
                }

                // Any status other than "SUCCESS" is shown as the warning text.
                return jsonObject.getString("STATUS");

            } catch (Exception e) {
                // String.valueOf turns a null exception message into "null", so onPostExecute
                // always gets non-null text.
                return String.valueOf(e.getMessage());
            }
        }

        @Override
        protected void onPostExecute(String message) {
            super.onPostExecute(message);

            customAlert.dialog.dismiss();

            if (message.equals("SUCCESS")) {
                customAlert.success(getActivity(), "Submitted Successfully");

                // Confirming moves the shared pager to index 1, the "My Doubt" tab.
                customAlert.dialog.setConfirmClickListener(sweetAlertDialog -> {
                    customAlert.dialog.dismiss();
                    FeedFragment.viewPager.setCurrentItem(1);
                });

            } else {
                customAlert.warning(getActivity(), message);
            }


        }
    }


    /**
     * Sends the edited doubt with its ID. On SUCCESS it updates the stored row with the subject,
     * title, image and modified time from the response, keeping the like and comment counts.
     */
    private class updateFeed extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            customAlert.progress(getActivity(), "Updating Your Doubt", "Please wait...");
        }

        @Override
        protected String doInBackground(Void... voids) {


            try {

                // If the image was removed, bitmap is null and "NULL" is sent. A kept image is
                // encoded and uploaded again.
                String encodedImage = "NULL";
                if (bitmap != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    byte[] imageBytes = baos.toByteArray();
                    encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
                }

                JSONObject dataObject = new JSONObject();
                dataObject.put("ID", oldFeedTable.getId());
                dataObject.put("SUBJECT_ID", subjectId);
                dataObject.put("TITLE", title);
                dataObject.put("IMAGE", encodedImage);

                String response = JsonUtils.postJSONString("https://api.doubts.example/Feeds/updateFeed/", dataObject.toString());

                JSONObject jsonObject = new JSONObject(response);

                if (jsonObject.getString("STATUS").equals("SUCCESS")) {

                    JSONObject data = new JSONObject(jsonObject.getString("FEED"));

                    // This is the same object as oldFeedTable, not a copy, so the changes also
                    // show in the form's own row.
                    FeedTable feedTable = oldFeedTable;

                    feedTable.setSubjectId(data.getString("SUBJECT_ID"));
                    feedTable.setTitle(data.getString("TITLE"));

                    if (data.getString("IMAGE") != null && !data.getString("IMAGE").equals("null")) {
                        feedTable.setImage("https://api.doubts.example/feed/post/" + data.getString("IMAGE"));
                    } else {
                        feedTable.setImage("NULL");
                    }

                    feedTable.setModified(data.getString("MODIFIED"));

                    database.updateFeed(feedTable);
                }

                return jsonObject.getString("STATUS");

            } catch (Exception e) {
                return String.valueOf(e.getMessage());
            }
        }

        @Override
        protected void onPostExecute(String message) {
            super.onPostExecute(message);

            customAlert.dialog.dismiss();

            if (message.equals("SUCCESS")) {
                customAlert.success(getActivity(), "Updated Successfully");

                customAlert.dialog.setConfirmClickListener(sweetAlertDialog -> {
                    customAlert.dialog.dismiss();
                    // Confirming returns to the previous screen.
                    requireActivity().onBackPressed();
                });

            } else {
                customAlert.warning(getActivity(), message);
            }


        }
    }

    @Override
    public void onResume() {
        // Resets the toolbar title on each resume; the cast requires the host to be MainActivity.
        super.onResume();
        ((MainActivity) requireActivity()).setToolbarTitle("Ask Doubt");
    }
}
