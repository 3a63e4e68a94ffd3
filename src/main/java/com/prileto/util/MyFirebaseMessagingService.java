package com.prileto.util;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.prileto.database.MasterDatabase;
import com.prileto.database.tables.KeyValueTable;

/**
 * Keeps each new push token under the KeyValue key "Token"; RootActivity uploads it on the next
 * launch and then marks it sent ("Null").
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        KeyValueTable row = new KeyValueTable();
        row.setId("Token");
        row.setValue(token);
        new MasterDatabase(this).addKeyValue(row);
    }
}
