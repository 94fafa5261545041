/*
 * A Room row of the call_log table; CallLogDao picks a user's rows by creatorId or recipientId and
 * sorts them by date, and toString prints every field for logs.
 */
package com.lannozo.lovelock.adapter.objects;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * One call between two users, as the call log lists it.
 */
@Entity(tableName = "call_log")
public class CallLog {
    /**
     * Left at 0, Room assigns the next id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    public long id;
    /** The other party's photo URL. */
    public String photo;
    /** The other party's name. */
    public String name;
    /** "yyyy-MM-dd HH:mm:ss" in UTC. */
    public String date;
    /** VOICE_CALL or VIDEO_CALL. */
    public String type;
    /** REQUESTED, ACCEPTED, REJECTED or MISSED. */
    public String status;
    /**
     * The user who placed the call; a user's log holds the rows where they are either creator or
     * recipient.
     */
    public String creatorId;
    public String recipientId;

    @Override
    public String toString() {
        return "CallLog{id=" + id + ", name=" + name + ", date=" + date + ", type=" + type
                + ", status=" + status + ", creatorId=" + creatorId + ", recipientId=" + recipientId
                + ", photo=" + photo + "}";
    }
}
