package com.prileto.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The video player's routes: the student's rating and watch time of a video (kept per student in
 * video_ratings.json and watch_times.json, which Packages/videos reads back as MY_RATING and
 * WATCH_TIME), and the comments of a video (video_comments.json).
 */
class PlayerApi {

    static void register(StubServer server) {
        // VideoRatings/rate/{videoId}/{stars}
        server.route("VideoRatings/rate", r -> keep(r, "video_ratings", "RATING", r.arg(1)));
        // WatchTimes/update/{videoId}/{seconds}
        server.route("WatchTimes/update", r -> keep(r, "watch_times", "WATCH_TIME", r.arg(1)));
        server.route("Comments/getComments", PlayerApi::comments);
        // Comments/newComment/{videoId}/{text}
        server.route("Comments/newComment", r -> {
            JSONObject student = r.student();
            if (student == null) return auth();
            JSONObject row = r.store.insert("video_comments", new JSONObject()
                    .put("VIDEO_ID", r.arg(0)).put("STUDENT_ID", student.getString("ID"))
                    .put("COMMENT", r.arg(1)).put("DATE", now()).put("REPORTS", 0));
            return Store.status("SUCCESS").put("ID", row.getString("ID"));
        });
        // Comments/updateComment/{id}/{text}: only the writer's own comment changes.
        server.route("Comments/updateComment", r -> {
            JSONObject row = own(r);
            if (row == null) return Store.status("FAILED");
            row.put("COMMENT", r.arg(1));
            return Store.status("SUCCESS");
        });
        // Comments/deleteComment/{id}
        server.route("Comments/deleteComment", r -> {
            JSONObject row = own(r);
            if (row == null) return Store.status("FAILED");
            row.put("DELETED", true);
            return Store.status("SUCCESS");
        });
        // Comments/reportComment/{id}
        server.route("Comments/reportComment", r -> {
            JSONObject row = r.store.find("video_comments", "ID", r.arg(0));
            if (r.student() == null || row == null) return Store.status("FAILED");
            row.put("REPORTS", row.optInt("REPORTS") + 1);
            return Store.status("SUCCESS");
        });
    }

    /** Stores the session student's value for the video {arg 0}, replacing an earlier one. */
    private static Object keep(StubServer.Request r, String table, String field, String value) throws Exception {
        JSONObject student = r.student();
        if (student == null) return auth();
        int number = Integer.parseInt(value);
        JSONObject row = null;
        for (JSONObject each : r.store.where(table, "VIDEO_ID", r.arg(0))) {
            if (each.getString("STUDENT_ID").equals(student.getString("ID"))) row = each;
        }
        if (row == null) {
            row = r.store.insert(table, new JSONObject()
                    .put("VIDEO_ID", r.arg(0)).put("STUDENT_ID", student.getString("ID")));
        }
        row.put(field, number).put("MODIFIED", Store.now());
        return Store.status("SUCCESS");
    }

    /** Comments/getComments/{videoId}: newest first, MY_COMMENT for the session student's own. */
    private static Object comments(StubServer.Request r) throws Exception {
        JSONObject student = r.student();
        JSONArray out = new JSONArray();
        List<JSONObject> rows = r.store.where("video_comments", "VIDEO_ID", r.arg(0));
        rows.sort((a, b) -> b.optString("DATE").compareTo(a.optString("DATE")));
        for (JSONObject row : rows) {
            if (row.optBoolean("DELETED")) continue;
            JSONObject writer = r.store.find("students", "ID", row.getString("STUDENT_ID"));
            out.put(new JSONObject()
                    .put("ID", row.getString("ID"))
                    .put("MY_COMMENT", student != null && student.getString("ID").equals(row.getString("STUDENT_ID")))
                    .put("NAME", writer == null ? "null" : writer.getString("NAME"))
                    .put("IMAGE", writer == null ? "null" : writer.optString("PHOTO"))
                    .put("COMMENT", row.getString("COMMENT"))
                    .put("DATE", row.getString("DATE")));
        }
        return new JSONObject().put("AUTH", student == null ? "FAILED" : "SUCCESS")
                .put("TOTAL_COMMENT", out.length()).put("COMMENTS", out);
    }

    /** The comment {arg 0} if the session student wrote it. */
    private static JSONObject own(StubServer.Request r) throws Exception {
        JSONObject student = r.student();
        JSONObject row = r.store.find("video_comments", "ID", r.arg(0));
        return student == null || row == null || row.optBoolean("DELETED")
                || !row.getString("STUDENT_ID").equals(student.getString("ID")) ? null : row;
    }

    private static JSONObject auth() throws Exception {
        return new JSONObject().put("AUTH", "FAILED").put("STATUS", "FAILED");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
