/*
 * Holds one gig entry as plain fields with getters and setters, and implements Serializable so an
 * instance can go through Java serialization, which also needs the GigVenue and GigAgentResponse
 * objects held in its fields to be serializable. The venue and the two agent lists are held by
 * reference. The three timestamps are longs, where zero stands for a value that was never set.
 */
package com.talnotec.app.data.models.response.gigs;

import java.io.Serializable;
import java.util.List;

public class GigItemResponse implements Serializable {

    private String id;
    private String name;
    private String title;
    private GigVenue venue;
    /**
     * The timestamps are zero until a value is assigned. The has methods below treat zero or any
     * negative value as absent: an onsaleTs of 5 gives true, while 0 or -5 gives false.
     */
    private long dateTs;
    private long presaleTs;
    private long onsaleTs;
    private List<GigAgentResponse> onsaleUrls;
    private List<GigAgentResponse> presaleUrls;
    private boolean soldOut;
    private boolean cancelled;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public GigVenue getGigVenue() {
        return venue;
    }

    public void setGigVenue(GigVenue venue) {
        this.venue = venue;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getDateTs() {
        return dateTs;
    }

    public long getPresaleTs() {
        return presaleTs;
    }

    public long getOnsaleTs() {
        return onsaleTs;
    }

    public void setDateTs(long dateTs) {
        this.dateTs = dateTs;
    }

    /**
     * getSoldOut and isSoldOut read the same field and always agree, and getCancelled and
     * isCancelled pair up the same way.
     */
    public boolean getSoldOut() {
        return soldOut;
    }

    public void setSoldOut(boolean soldOut) {
        this.soldOut = soldOut;
    }

    public boolean getCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public List<GigAgentResponse> getOnsaleUrls() {
        return onsaleUrls;
    }

    public List<GigAgentResponse> getPresaleUrls() {
        return presaleUrls;
    }

    public boolean isSoldOut() {
        return soldOut;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean hasOnSaleTs() {
        return onsaleTs > 0;
    }

    public boolean hasPresaleTs() {
        return presaleTs > 0;
    }

    public void setOnsaleUrls(List<GigAgentResponse> onsaleUrls) {
        this.onsaleUrls = onsaleUrls;
    }
}
