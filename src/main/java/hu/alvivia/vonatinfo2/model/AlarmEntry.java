/*
 * Holds one alarm's station, times and comment in mutable fields set one by one, and turns them
 * into a ContentValues row keyed by column name for database storage.
 */
package hu.alvivia.vonatinfo2.model;

import android.content.ContentValues;

/**
 * Contains data for an alarm entry in the form of an object, which can be converted to
 * ContentValues for persistence.
 */
public final class AlarmEntry {
    /**
     * Row id written under "_id"; as a primitive it is always put, as 0 if never set.
     */
    private int id;
    private String stationId;
    private String stationName;
    private String scheduleTime;
    private String expectedTime;
    /**
     * Boxed so it can be absent; a null here is stored in the ContentValues as a null value rather
     * than left out.
     */
    private Long alarmTime;
    private String commentText;

    /** @return  the converted instance fields to a {@link ContentValues} instance */
    public final ContentValues toContentValues() {
        // Every field is put, so the row always carries all seven keys. Each key string must match
        // the table's column name exactly as written here, including the one used for the schedule
        // time.
        ContentValues cv = new ContentValues();
        cv.put("_id", id);
        cv.put("station_id", stationId);
        cv.put("station_name", stationName);
        cv.put("scheudle_time", scheduleTime);
        cv.put("expected_time", expectedTime);
        cv.put("alarm_time", alarmTime);
        cv.put("comment_text", commentText);
        return cv;
    }

    public final int getId() {
        return id;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final String getStationId() {
        return stationId;
    }

    public final void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public final String getStationName() {
        return stationName;
    }

    public final void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public final String getScheduleTime() {
        return scheduleTime;
    }

    public final void setScheduleTime(String scheduleTime) {
        this.scheduleTime = scheduleTime;
    }

    public final String getExpectedTime() {
        return expectedTime;
    }

    public final void setExpectedTime(String expectedTime) {
        this.expectedTime = expectedTime;
    }

    public final Long getAlarmTime() {
        return alarmTime;
    }

    public final void setAlarmTime(Long alarmTime) {
        this.alarmTime = alarmTime;
    }

    public final String getCommentText() {
        return commentText;
    }

    public final void setCommentText(String commentText) {
        this.commentText = commentText;
    }
}
