package com.talnotec.app.data.models.response.homefeed;

/** A video (videos controller): each source is empty when the video has no such source. */
public class Video {
    private String id;
    private String title;
    private String thumbnailUrl;
    private String staticUrl;
    private String hlsUrl;
    private String youtubeUrl;
    private String viemoUrl;
    private long ts;

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getThumbnailUrl() { return thumbnailUrl; }
    public String getStaticUrl() { return staticUrl; }
    public String getHlsUrl() { return hlsUrl; }
    public String getYoutubeUrl() { return youtubeUrl; }
    public String getViemoUrl() { return viemoUrl; }
    public long getTs() { return ts; }
}
