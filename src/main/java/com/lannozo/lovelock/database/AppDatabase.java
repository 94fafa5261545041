package com.lannozo.lovelock.database;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import com.lannozo.lovelock.adapter.objects.CallLog;

/**
 * The app's one local database (Room), opened on the application context by the first
 * getInstance call.
 */
@Database(entities = {CallLog.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    private static final String DATABASE_NAME = "lovelock";

    private static AppDatabase mAppDatabase = null;

    public static synchronized AppDatabase getInstance(Context context) {
        if (mAppDatabase == null) {
            mAppDatabase = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class,
                    DATABASE_NAME).build();
        }
        return mAppDatabase;
    }

    /**
     * Closes the database; the next getInstance opens it again.
     */
    public static synchronized void destroyInstance() {
        if (mAppDatabase != null) {
            mAppDatabase.close();
            mAppDatabase = null;
        }
    }

    public abstract CallLogDao callLogDao();
}
