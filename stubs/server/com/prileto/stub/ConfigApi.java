package com.prileto.stub;

import org.json.JSONObject;

/**
 * Part of the server stand-in (StubServer), not of the app. Configurations/init/: the languages
 * and video authors, from languages.json and video_authors.json.
 */
class ConfigApi {

    static void register(StubServer server) {
        server.route("Configurations/init", r -> new JSONObject()
                .put("STATUS", "SUCCESS")
                .put("LANGUAGE", r.store.table("languages"))
                .put("VIDEO_AUTHOR", r.store.table("video_authors")));
    }
}
