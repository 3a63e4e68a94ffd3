package com.prileto.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the server stand-in (StubServer), not of the app.
 * The server stand-in's data: one table per seed file stubs/server/data/NAME.json (a JSON array of
 * rows), kept in memory and changed by what the app sends; sessions and the SMS outbox.
 */
public class Store {

    public static final File DATA = new File("stubs/server/data");

    private final Map<String, JSONArray> tables = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    /** Text messages "sent" to each phone number, oldest first; tests and the start read them. */
    private final Map<String, List<String>> smsOutbox = new HashMap<>();

    public synchronized void reset() {
        tables.clear();
        sessions.clear();
        smsOutbox.clear();
    }

    /** The rows of table NAME, loaded from its seed file on first use. */
    public synchronized JSONArray table(String name) {
        return tables.computeIfAbsent(name, n -> {
            File file = new File(DATA, n + ".json");
            try {
                return file.exists()
                        ? new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                        : new JSONArray();
            } catch (Exception e) {
                throw new IllegalStateException("Bad seed file " + file, e);
            }
        });
    }

    /** The rows of a table whose FIELD equals VALUE. */
    public List<JSONObject> where(String table, String field, Object value) {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray all = table(table);
        for (int i = 0; i < all.length(); i++) {
            JSONObject row = all.optJSONObject(i);
            if (String.valueOf(value).equals(row.opt(field) == null ? null : String.valueOf(row.opt(field)))) rows.add(row);
        }
        return rows;
    }

    public JSONObject find(String table, String field, Object value) {
        List<JSONObject> rows = where(table, field, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Adds a row with the next numeric ID of its table and returns it. */
    public JSONObject insert(String table, JSONObject row) {
        JSONArray all = table(table);
        int max = 0;
        for (int i = 0; i < all.length(); i++) {
            max = Math.max(max, all.optJSONObject(i).optInt("ID", 0));
        }
        if (!row.has("ID")) put(row, "ID", String.valueOf(max + 1));
        all.put(row);
        return row;
    }

    /**
     * The delta sync of the app's lists: every row when SINCE is null, else the rows whose MODIFIED
     * (epoch seconds) is after it, deleted ones included with DELETED true.
     */
    public static JSONArray since(List<JSONObject> rows, String since) {
        JSONArray out = new JSONArray();
        long after = since == null ? Long.MIN_VALUE : Long.parseLong(since);
        for (JSONObject row : rows) {
            if (row.optLong("MODIFIED", 0) > after && (since != null || !row.optBoolean("DELETED"))) out.put(row);
        }
        return out;
    }

    public static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    public synchronized String newSession(String studentId) {
        String id = UUID.randomUUID().toString().replace("-", "");
        sessions.put(id, studentId);
        return id;
    }

    public synchronized JSONObject studentOfSession(String session) {
        String id = session == null ? null : sessions.get(session);
        return id == null ? null : find("students", "ID", id);
    }

    public synchronized void sendSms(String phone, String text) {
        smsOutbox.computeIfAbsent(phone, p -> new ArrayList<>()).add(text);
    }

    public synchronized List<String> smsTo(String phone) {
        return new ArrayList<>(smsOutbox.getOrDefault(phone, new ArrayList<>()));
    }

    public static JSONObject status(String status) {
        return put(new JSONObject(), "STATUS", status);
    }

    /** JSONObject.put without Android's checked JSONException (thrown only for a null name). */
    static JSONObject put(JSONObject o, String name, Object value) {
        try {
            return o.put(name, value);
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
