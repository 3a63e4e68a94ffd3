/*
 * Serves the doubt-forum routes over the feed tables. The list routes filter on each row's SYNC
 * against an optional first argument, so a client can fetch only the rows changed after a given
 * time. Writes set SYNC on the doubt they touch, and a like or a comment change also bumps its
 * parent doubt. Deletes only set DELETED, so deleted doubts still come back in delta syncs. Posted
 * images arrive as Base64, are kept in feed_files under kind/name, and the image route serves
 * those before it falls back to the seed files under data/files/feed. Student "1" is the only one
 * who may post under subject "1", and its doubts are approved at once.
 */
package com.prileto.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Part of the server stand-in (StubServer), not of the app.
 * Doubts (Feeds/…): subjects, doubts with likes and comments, reports, and the posted images
 * (feed/post/NAME, feed/comment/NAME). Tables: feed_subjects, feeds, feed_likes, feed_comments,
 * feed_reports, and feed_files for uploaded images (seed images in data/files/feed/). Rows keep
 * SYNC (epoch seconds of their last change) for the delta syncs; CREATED/MODIFIED/DATE are the
 * "yyyy-MM-dd HH:mm:ss" texts the app shows. Only the author edits or deletes.
 */
class FeedApi {

    static void register(StubServer s) {
        s.route("Feeds/getSubjects", FeedApi::getSubjects);
        s.route("Feeds/getFeeds", FeedApi::getFeeds);
        s.route("Feeds/newFeed", r -> saveFeed(r, false));
        s.route("Feeds/updateFeed", r -> saveFeed(r, true));
        s.route("Feeds/deleteFeed", FeedApi::deleteFeed);
        s.route("Feeds/reportFeed", r -> report(r, "FEED"));
        s.route("Feeds/like", FeedApi::like);
        s.route("Feeds/getComments", FeedApi::getComments);
        s.route("Feeds/newComment", r -> saveComment(r, false));
        s.route("Feeds/updateComment", r -> saveComment(r, true));
        s.route("Feeds/deleteComment", FeedApi::deleteComment);
        s.route("Feeds/reportComment", r -> report(r, "COMMENT"));
        s.route("feed/post", r -> image(r, "post"));
        s.route("feed/comment", r -> image(r, "comment"));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    private static JSONObject noSession() throws Exception {
        return Store.status("Session expired, please login again");
    }

    private static Object getSubjects(StubServer.Request r) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray all = r.store.table("feed_subjects");
        for (int i = 0; i < all.length(); i++) rows.add(all.getJSONObject(i));
        long after = r.arg(0) == null ? Long.MIN_VALUE : Long.parseLong(r.arg(0));
        JSONArray out = new JSONArray();
        for (JSONObject row : rows) {
            if (row.optLong("SYNC") > after) {
                out.put(new JSONObject().put("ID", row.getString("ID")).put("TITLE", row.getString("TITLE"))
                        .put("ORDERING", row.getInt("ORDERING")).put("STATUS", row.getBoolean("STATUS")));
            }
        }
        return new JSONObject().put("STATUS", "SUCCESS").put("FEED_SUBJECTS", out);
    }

    /** Approved doubts and the student's own (any status); deleted ones only in a delta sync. */
    private static Object getFeeds(StubServer.Request r) throws Exception {
        JSONObject student = r.student();
        if (student == null) return noSession();
        String me = student.getString("ID");
        long after = r.arg(0) == null ? Long.MIN_VALUE : Long.parseLong(r.arg(0));
        JSONArray all = r.store.table("feeds");
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject row = all.getJSONObject(i);
            boolean mine = row.getString("STUDENT_ID").equals(me);
            if (row.optLong("SYNC") <= after || (!mine && !"Approved".equals(row.getString("STATUS")))) continue;
            if (row.optBoolean("DELETED") && r.arg(0) == null) continue;
            out.put(feedJson(r.store, row, me));
        }
        return new JSONObject().put("STATUS", "SUCCESS").put("FEEDS", out);
    }

    private static JSONObject feedJson(Store store, JSONObject row, String me) throws Exception {
        String id = row.getString("ID");
        int likes = store.where("feed_likes", "FEED_ID", id).size();
        boolean liked = false;
        for (JSONObject like : store.where("feed_likes", "FEED_ID", id)) {
            liked |= like.getString("STUDENT_ID").equals(me);
        }
        int comments = 0;
        for (JSONObject c : store.where("feed_comments", "FEED_ID", id)) {
            if (!c.optBoolean("DELETED")) comments++;
        }
        JSONObject author = author(store, row.getString("STUDENT_ID"));
        return new JSONObject()
                .put("ID", id)
                .put("SUBJECT_ID", row.getString("SUBJECT_ID"))
                .put("TITLE", row.getString("TITLE"))
                .put("IMAGE", row.isNull("IMAGE") ? JSONObject.NULL : row.getString("IMAGE"))
                .put("LIKE", String.valueOf(likes))
                .put("COMMENT", String.valueOf(comments))
                .put("IS_LIKED", liked)
                .put("STUDENT_ID", row.getString("STUDENT_ID"))
                .put("STUDENT_NAME", author.getString("NAME"))
                .put("STUDENT_PHOTO", author.getString("PHOTO"))
                .put("STATUS", row.optBoolean("DELETED") ? "Deleted" : row.getString("STATUS"))
                .put("CREATED", row.getString("CREATED"))
                .put("MODIFIED", row.getString("MODIFIED"));
    }

    /** NAME and PHOTO of the student from the students table. */
    private static JSONObject author(Store store, String studentId) throws Exception {
        JSONObject student = store.find("students", "ID", studentId);
        return new JSONObject().put("NAME", student == null ? "" : student.optString("NAME"))
                .put("PHOTO", student == null ? "" : student.optString("PHOTO"));
    }

    /** Stores a Base64 image sent by the app as feed/KIND/NAME; "NULL" means none. */
    private static Object storeImage(Store store, String kind, String id, String base64) throws Exception {
        if (base64 == null || base64.equals("NULL") || base64.isEmpty()) return JSONObject.NULL;
        byte[] bytes = Base64.getMimeDecoder().decode(base64);
        String name = kind + "_" + id + "_" + System.nanoTime() + ".jpg";
        store.table("feed_files").put(new JSONObject().put("PATH", kind + "/" + name)
                .put("DATA", Base64.getEncoder().encodeToString(bytes)));
        return name;
    }

    private static Object image(StubServer.Request r, String kind) throws Exception {
        String name = r.arg(0);
        JSONObject file = r.store.find("feed_files", "PATH", kind + "/" + name);
        if (file != null) return Base64.getDecoder().decode(file.getString("DATA"));
        File seed = new File(Store.DATA, "files/feed/" + kind + "/" + name);
        if (name == null || name.contains("..") || !seed.isFile()) throw new java.io.FileNotFoundException(kind + "/" + name);
        return Files.readAllBytes(seed.toPath());
    }

    private static Object saveFeed(StubServer.Request r, boolean update) throws Exception {
        JSONObject student = r.student();
        if (student == null) return noSession();
        String me = student.getString("ID");
        JSONObject body = r.jsonBody();
        String subjectId = body.optString("SUBJECT_ID");
        String title = body.optString("TITLE").trim();
        if (r.store.find("feed_subjects", "ID", subjectId) == null || (subjectId.equals("1") && !me.equals("1"))) {
            return Store.status("Please Select Subject");
        }
        if (title.length() < 10) return Store.status("Explanation length should not be less than 10 character");
        JSONObject row;
        if (update) {
            row = r.store.find("feeds", "ID", body.optString("ID"));
            if (row == null || row.optBoolean("DELETED")) return Store.status("Doubt not found");
            if (!row.getString("STUDENT_ID").equals(me)) return Store.status("You can edit only your own doubt");
        } else {
            row = r.store.insert("feeds", new JSONObject().put("STUDENT_ID", me)
                    .put("STATUS", me.equals("1") ? "Approved" : "Pending").put("CREATED", now()));
        }
        row.put("SUBJECT_ID", subjectId).put("TITLE", title).put("MODIFIED", now()).put("SYNC", Store.now())
                .put("IMAGE", storeImage(r.store, "post", row.getString("ID"), body.optString("IMAGE", "NULL")));
        JSONObject feed = feedJson(r.store, row, me);
        return new JSONObject().put("STATUS", "SUCCESS").put("FEED", feed);
    }

    private static Object deleteFeed(StubServer.Request r) throws Exception {
        JSONObject student = r.student();
        if (student == null) return noSession();
        JSONObject row = r.store.find("feeds", "ID", r.arg(0));
        if (row == null || row.optBoolean("DELETED")) return Store.status("Doubt not found");
        if (!row.getString("STUDENT_ID").equals(student.getString("ID"))) {
            return Store.status("You can delete only your own doubt");
        }
        row.put("DELETED", true).put("SYNC", Store.now());
        return Store.status("SUCCESS");
    }

    /** Toggles the student's like; the doubt is sent again in the next delta sync. */
    private static Object like(StubServer.Request r) throws Exception {
        JSONObject student = r.student();
        if (student == null) return noSession();
        String me = student.getString("ID");
        JSONObject row = r.store.find("feeds", "ID", r.arg(0));
        if (row == null || row.optBoolean("DELETED")) return Store.status("Doubt not found");
        JSONArray likes = r.store.table("feed_likes");
        boolean removed = false;
        for (int i = likes.length() - 1; i >= 0; i--) {
            JSONObject like = likes.getJSONObject(i);
            if (like.getString("FEED_ID").equals(row.getString("ID")) && like.getString("STUDENT_ID").equals(me)) {
                likes.remove(i);
                removed = true;
            }
        }
        if (!removed) likes.put(new JSONObject().put("FEED_ID", row.getString("ID")).put("STUDENT_ID", me));
        row.put("SYNC", Store.now());
        return new JSONObject().put("STATUS", "SUCCESS").put("IS_LIKED", !removed)
                .put("LIKE", String.valueOf(r.store.where("feed_likes", "FEED_ID", row.getString("ID")).size()));
    }

    private static Object report(StubServer.Request r, String type) throws Exception {
        JSONObject student = r.student();
        if (student == null) return noSession();
        JSONObject target = r.store.find(type.equals("FEED") ? "feeds" : "feed_comments", "ID", r.arg(0));
        if (target == null || target.optBoolean("DELETED")) {
            return Store.status(type.equals("FEED") ? "Doubt not found" : "Comment not found");
        }
        r.store.insert("feed_reports", new JSONObject().put("TYPE", type).put("TARGET_ID", r.arg(0))
                .put("STUDENT_ID", student.getString("ID")).put("DATE", now()));
        return Store.status("SUCCESS");
    }

    private static JSONObject commentJson(Store store, JSONObject row) throws Exception {
        JSONObject author = author(store, row.getString("STUDENT_ID"));
        return new JSONObject()
                .put("ID", row.getString("ID"))
                .put("STUDENT_ID", row.getString("STUDENT_ID"))
                .put("STUDENT_NAME", author.getString("NAME"))
                .put("STUDENT_PHOTO", author.getString("PHOTO"))
                .put("TITLE", row.getString("TITLE"))
                .put("IMAGE", row.isNull("IMAGE") ? JSONObject.NULL : row.getString("IMAGE"))
                .put("DATE", row.getString("DATE"));
    }

    /** The doubt's comments, newest first. */
    private static Object getComments(StubServer.Request r) throws Exception {
        if (r.student() == null) return noSession();
        List<JSONObject> rows = r.store.where("feed_comments", "FEED_ID", r.arg(0));
        JSONArray out = new JSONArray();
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (!rows.get(i).optBoolean("DELETED")) out.put(commentJson(r.store, rows.get(i)));
        }
        return new JSONObject().put("STATUS", "SUCCESS").put("COMMENTS", out);
    }

    private static Object saveComment(StubServer.Request r, boolean update) throws Exception {
        JSONObject student = r.student();
        if (student == null) return noSession();
        String me = student.getString("ID");
        JSONObject body = r.jsonBody();
        JSONObject feed = r.store.find("feeds", "ID", body.optString("FEED_ID"));
        if (feed == null || feed.optBoolean("DELETED")) return Store.status("Doubt not found");
        String title = body.optString("TITLE").trim();
        String image = body.optString("IMAGE", "NULL");
        if (title.isEmpty() && image.equals("NULL")) return Store.status("Please Type Something to Post");
        JSONObject row;
        if (update) {
            row = r.store.find("feed_comments", "ID", body.optString("ID"));
            if (row == null || row.optBoolean("DELETED")) return Store.status("Comment not found");
            if (!row.getString("STUDENT_ID").equals(me)) return Store.status("You can edit only your own comment");
            // an edited comment moves to the top, as the app shows it
            JSONArray all = r.store.table("feed_comments");
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i) == row) {
                    all.remove(i);
                    break;
                }
            }
            all.put(row);
        } else {
            row = r.store.insert("feed_comments", new JSONObject().put("FEED_ID", feed.getString("ID")).put("STUDENT_ID", me));
        }
        row.put("TITLE", title).put("DATE", now())
                .put("IMAGE", storeImage(r.store, "comment", row.getString("ID"), image));
        feed.put("SYNC", Store.now());
        return new JSONObject().put("STATUS", "SUCCESS").put("COMMENT", commentJson(r.store, row));
    }

    private static Object deleteComment(StubServer.Request r) throws Exception {
        JSONObject student = r.student();
        if (student == null) return noSession();
        JSONObject row = r.store.find("feed_comments", "ID", r.arg(0));
        if (row == null || row.optBoolean("DELETED")) return Store.status("Comment not found");
        if (!row.getString("STUDENT_ID").equals(student.getString("ID"))) {
            return Store.status("You can delete only your own comment");
        }
        row.put("DELETED", true);
        JSONObject feed = r.store.find("feeds", "ID", row.getString("FEED_ID"));
        if (feed != null) feed.put("SYNC", Store.now());
        return Store.status("SUCCESS");
    }
}
