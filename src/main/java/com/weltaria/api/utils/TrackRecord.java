package com.weltaria.api.utils;

/**
 * One row of ApiDbHelper's track_data table: a day's counter for an api id, ad type and track type.
 */
public class TrackRecord {
    public int id;
    public int apiId;
    public String adType;
    public String trackType;
    public int count;
    public String day;
}
