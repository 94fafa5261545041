/*
 * Room queries on call_log: one user's log as LiveData, and a wipe of the table.
 */
package com.lannozo.lovelock.database;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Query;

import com.lannozo.lovelock.adapter.objects.CallLog;

import java.util.List;

@Dao
public interface CallLogDao {
    /**
     * The calls the user made or received, newest first (dates are "yyyy-MM-dd HH:mm:ss", so they
     * sort as text).
     */
    @Query("SELECT * FROM call_log WHERE creatorId = :userId OR recipientId = :userId ORDER BY date DESC")
    LiveData<List<CallLog>> getAllCallLogs(String userId);

    /**
     * Deletes every row, of all users, not only the signed-in one.
     */
    @Query("DELETE FROM call_log")
    void clear();
}
