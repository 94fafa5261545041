/*
 * Room access to messages: one conversation as LiveData, which updates on every insert, and a bulk
 * insert.
 */
package com.lannozo.lovelock.database;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.List;

@Dao
public interface MessageDao {
    /** The conversation of two users, oldest first. */
    @Query("SELECT * FROM messages WHERE (senderId = :user AND recipientId = :other)"
            + " OR (senderId = :other AND recipientId = :user) ORDER BY createdAt, rowid")
    LiveData<List<Message>> getConversation(String user, String other);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Message... messages);
}
