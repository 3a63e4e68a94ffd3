package com.prileto.stub;

import org.json.JSONObject;

/**
 * Part of the server stand-in (StubServer), not of the app.
 * The video player's routes: the student's rating and watch time of a video (kept per student in
 * video_ratings.json and watch_times.json, which Packages/videos reads back as MY_RATING and
 * WATCH_TIME).
 */
class PlayerApi {

    static void register(StubServer server) {
        // VideoRatings/rate/{videoId}/{stars}
        server.route("VideoRatings/rate", r -> keep(r, "video_ratings", "RATING", r.arg(1)));
        // WatchTimes/update/{videoId}/{seconds}
        server.route("WatchTimes/update", r -> keep(r, "watch_times", "WATCH_TIME", r.arg(1)));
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

    private static JSONObject auth() throws Exception {
        return new JSONObject().put("AUTH", "FAILED").put("STATUS", "FAILED");
    }
}
