package com.prileto.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the server stand-in (StubServer), not of the app.
 * Book Store and free PDFs (book area):
 * <ul>
 * <li>Packages/books/{packageId}[/{since}]: BOOKS[] of that package from package_books.json (PDF is
 * a file name under file/book/).</li>
 * <li>Pdfs/get/[{since}]: PDF[] from pdfs.json (URL is a file name under file/free_pdf/), deleted
 * ones included in a delta with DELETED true.</li>
 * </ul>
 * The PDF files themselves are served by the "file" route from data/files/file/.
 */
class BookApi {

    static void register(StubServer server) {
        server.route("Packages/books", r -> Store.status("SUCCESS")
                .put("BOOKS", Store.since(r.store.where("package_books", "PACKAGE_ID", r.arg(0)), r.arg(1))));
        server.route("Pdfs/get", r -> Store.status("SUCCESS")
                .put("PDF", Store.since(rows(r.store.table("pdfs")), r.arg(0))));
    }

    private static List<JSONObject> rows(JSONArray table) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < table.length(); i++) rows.add(table.getJSONObject(i));
        return rows;
    }
}
