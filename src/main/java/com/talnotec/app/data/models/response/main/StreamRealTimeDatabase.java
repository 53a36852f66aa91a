package com.talnotec.app.data.models.response.main;

/** The Realtime Database /stream node: the live stream's id, its start (epoch seconds, number or text) and viewers. */
public class StreamRealTimeDatabase {
    private Long id;
    private Object startTs;
    private Object viewers;

    public StreamRealTimeDatabase() { }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public Object getStartTs() { return startTs; }
    public void setStartTs(Object startTs) { this.startTs = startTs; }
    public Object getViewers() { return viewers; }
    public void setViewers(Object viewers) { this.viewers = viewers; }
}
