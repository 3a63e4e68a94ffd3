package com.prileto.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Part of the server stand-in (StubServer), not of the app.
 * The catalogue and the files (home area):
 * <ul>
 * <li>Packages/get/[{since}]: PACKAGES[] from packages.json (IMAGE is a name under img/packages/)
 * with, for the session's student, PURCHASED and VALIDITY (the end date of a running purchase, else
 * the days) from purchases.json rows {STUDENT_ID, PACKAGE_ID, END_DATE yyyy-MM-dd, MODIFIED}; a
 * purchase made after SINCE sends its package again.</li>
 * <li>Banners/get/[{since}]: BANNERS[] from banners.json (IMAGE is a name under img/slider/app/).</li>
 * <li>img/... and file/...: the file at the same path under data/files/; an image without a file is
 * a small plain PNG made here.</li>
 * </ul>
 */
class HomeApi {

    static void register(StubServer server) {
        server.route("Packages/get", HomeApi::packages);
        server.route("Banners/get", r -> new JSONObject()
                .put("STATUS", "SUCCESS")
                .put("BANNERS", Store.since(rows(r.store.table("banners")), r.arg(0))));
        server.route("img", r -> image("img", r.args));
        server.route("file", r -> file("file", r.args));
    }

    private static JSONObject packages(StubServer.Request r) throws Exception {
        JSONObject student = r.student();
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : rows(r.store.table("packages"))) {
            JSONObject pkg = new JSONObject(row.toString());
            JSONObject purchase = null;
            if (student != null) {
                for (JSONObject p : r.store.where("purchases", "PACKAGE_ID", row.getString("ID"))) {
                    if (p.getString("STUDENT_ID").equals(student.getString("ID"))
                            && p.getString("END_DATE").compareTo(today) >= 0
                            && (purchase == null || p.getString("END_DATE").compareTo(purchase.getString("END_DATE")) > 0)) {
                        purchase = p;
                    }
                }
            }
            pkg.put("PURCHASED", purchase != null);
            if (purchase != null) {
                pkg.put("VALIDITY", purchase.getString("END_DATE"));
                pkg.put("MODIFIED", Math.max(row.optLong("MODIFIED"), purchase.optLong("MODIFIED")));
            }
            out.add(pkg);
        }
        return new JSONObject().put("STATUS", "SUCCESS").put("PACKAGES", Store.since(out, r.arg(0)));
    }

    private static List<JSONObject> rows(JSONArray table) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < table.length(); i++) rows.add(table.getJSONObject(i));
        return rows;
    }

    private static File path(String route, List<String> args) throws FileNotFoundException {
        File file = new File(Store.DATA, "files/" + route);
        for (String a : args) {
            if (a.equals("..") || a.contains("/") || a.contains("\\")) throw new FileNotFoundException(a);
            file = new File(file, a);
        }
        return file;
    }

    private static byte[] file(String route, List<String> args) throws Exception {
        File file = path(route, args);
        if (!file.isFile()) throw new FileNotFoundException("No file " + String.join("/", args));
        return Files.readAllBytes(file.toPath());
    }

    static byte[] image(String route, List<String> args) throws Exception {
        File file = path(route, args);
        return file.isFile() ? Files.readAllBytes(file.toPath()) : png(String.join("/", args));
    }

    /** A 160x100 PNG of one mid-dark colour picked from the name, so images differ. */
    static byte[] png(String name) throws Exception {
        int width = 160, height = 100;
        int hash = name.hashCode();
        int red = 40 + (hash & 0x7f), green = 40 + ((hash >> 8) & 0x7f), blue = 40 + ((hash >> 16) & 0x7f);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            byte[] line = new byte[1 + width * 3];
            for (int x = 0; x < width; x++) {
                line[1 + x * 3] = (byte) red;
                line[2 + x * 3] = (byte) green;
                line[3 + x * 3] = (byte) blue;
            }
            for (int y = 0; y < height; y++) z.write(line);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws Exception {
        byte[] t = type.getBytes("US-ASCII");
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }
}
