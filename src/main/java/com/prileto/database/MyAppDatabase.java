/*
 * Room database type whose only member supplies the MasterDatabaseDAO.
 */
package com.prileto.database;

import androidx.room.RoomDatabase;

public abstract class MyAppDatabase extends RoomDatabase {
    public abstract MasterDatabaseDAO masterDAO();
}
