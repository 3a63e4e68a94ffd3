package com.prileto.stub;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the server stand-in (StubServer), not of the app.
 * The video courses (course area):
 * <ul>
 * <li>Packages/videos/{packageId}[/{since}]: VIDEOS[] of the package from package_videos.json, with
 * the session's student's MY_RATING (video_ratings.json, RATING) and WATCH_TIME (watch_times.json,
 * WATCH_TIME); a rating or watch time changed after SINCE sends its video again.</li>
 * <li>file/videos/{name}: the video file data/files/file/videos/{name}, whole or a byte range, served
 * by the home area's file route.</li>
 * <li>file/thumbnail/{name}: the video's image data/files/file/thumbnail/{name}, else a plain PNG
 * (the home area's image, as its img route serves).</li>
 * </ul>
 */
class CourseApi {

    static void register(StubServer server) {
        server.route("Packages/videos", CourseApi::videos);
        server.route("file/thumbnail", r -> HomeApi.image("file/thumbnail", r.args));
    }

    private static JSONObject videos(StubServer.Request r) throws JSONException {
        JSONObject student = r.student();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : r.store.where("package_videos", "PACKAGE_ID", r.arg(0))) {
            JSONObject video = new JSONObject(row.toString());
            JSONObject rating = mine(r, "video_ratings", row, student);
            JSONObject watched = mine(r, "watch_times", row, student);
            long modified = row.optLong("MODIFIED");
            video.put("MY_RATING", rating == null ? 0 : rating.getInt("RATING"));
            video.put("WATCH_TIME", watched == null ? 0 : watched.getInt("WATCH_TIME"));
            if (rating != null) modified = Math.max(modified, rating.optLong("MODIFIED"));
            if (watched != null) modified = Math.max(modified, watched.optLong("MODIFIED"));
            video.put("MODIFIED", modified);
            out.add(video);
        }
        return new JSONObject().put("STATUS", "SUCCESS").put("VIDEOS", Store.since(out, r.arg(1)));
    }

    /** The student's row of TABLE for the video of this package row, or null. */
    private static JSONObject mine(StubServer.Request r, String table, JSONObject video, JSONObject student) throws JSONException {
        if (student == null) return null;
        for (JSONObject row : r.store.where(table, "VIDEO_ID", video.getString("VIDEO_ID"))) {
            if (row.getString("STUDENT_ID").equals(student.getString("ID"))) return row;
        }
        return null;
    }
}
