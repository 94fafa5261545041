/*
 * A Room entity for the messages table, whose rows MessageDao inserts and reads one conversation
 * at a time.
 */
package com.lannozo.lovelock.database;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * One chat message. The key is made by the sending app and kept by the server, so a message
 * fetched again replaces its row. createdAt is "yyyy-MM-dd HH:mm:ss" UTC; status 0 sending, 1 sent.
 */
@Entity(tableName = "messages")
public class Message {
    /**
     * Named values for the type column.
     */
    public static final String TEXT = "TEXT";
    public static final String VOICE = "VOICE";
    public static final String FILE = "FILE";

    @PrimaryKey
    @NonNull
    public String key;
    public String senderId;
    public String recipientId;
    public String type;
    public String body;
    public String meta;
    public int status;
    public String createdAt;

    /**
     * Room builds rows through this constructor, with its parameters matching the columns by name.
     */
    public Message(@NonNull String key, String senderId, String recipientId, String type, String body,
                   String meta, int status, String createdAt) {
        this.key = key;
        this.senderId = senderId;
        this.recipientId = recipientId;
        this.type = type;
        this.body = body;
        this.meta = meta;
        this.status = status;
        this.createdAt = createdAt;
    }
}
