/*
 * Bean filled through its setters from one comment node, with owner and each mentions entry as
 * Commenter beans. ts is a boxed Long, so a missing timestamp stays null rather than 0; gift and
 * mentions are likewise null when the node has none.
 */
package com.talnotec.app.data.models.response.live;

import java.util.List;

/** One live comment: database key, text, timestamp, owner, optional gift and mentions. */
public class LiveComment {
    private String id;
    private String msg;
    private Long ts;
    private Commenter owner;
    private Gift gift;
    private List<Commenter> mentions;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public Long getTs() { return ts; }
    public void setTs(Long ts) { this.ts = ts; }
    public Commenter getOwner() { return owner; }
    public void setOwner(Commenter owner) { this.owner = owner; }
    public Gift getGift() { return gift; }
    public void setGift(Gift gift) { this.gift = gift; }
    public List<Commenter> getMentions() { return mentions; }
    public void setMentions(List<Commenter> mentions) { this.mentions = mentions; }
}
