package com.lannozo.lovelock.database;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * One chat message between two users. The key is made by the sending app and kept by the server,
 * so a message fetched again replaces its row. createdAt is "yyyy-MM-dd HH:mm:ss" in UTC; status
 * is 0 while it is being sent and 1 once the server has it.
 */
@Entity(tableName = "messages")
public class Message {
    public static final String TEXT = "TEXT";
    public static final String VOICE = "VOICE";
    public static final String FILE = "FILE";

    @PrimaryKey
    @NonNull
    public String key = "";
    public String senderId;
    public String recipientId;
    /** TEXT, VOICE or FILE. */
    public String type;
    /** The text, or the URL of the voice record or the file. */
    public String body;
    /** JSON {"properties": {...}}: a file's name and size, a voice record's length and size. */
    public String meta;
    public int status;
    public String createdAt;

    public Message() {
    }

    @Ignore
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
