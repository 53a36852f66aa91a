/*
 * Bean mapped by field name from a database node: the implicit no-argument constructor and the
 * public getter and setter pairs let a mapper create it and fill each field, and any key the node
 * lacks stays null. Every value is a string, including roleId and color, so callers compare or
 * parse them as text.
 */
package com.talnotec.app.data.models.response.live;

/** The author (or a mentioned user) of a live comment, as read from the realtime database. */
public class Commenter {
    private String id;
    /**
     * Text in the form User.userTypeColor takes, where "0" and "1" mark fan roles.
     */
    private String roleId;
    private String roleLabel;
    private String avatarUrl;
    private String firstName;
    private String lastName;
    private String username;
    private String about;
    private String color;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getRoleId() { return roleId; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public String getRoleLabel() { return roleLabel; }
    public void setRoleLabel(String roleLabel) { this.roleLabel = roleLabel; }
    public String getAvatarUrl() { return avatarUrl; }
    public void setAvatarUrl(String avatarUrl) { this.avatarUrl = avatarUrl; }
    public String getFirstName() { return firstName; }
    public void setFirstName(String firstName) { this.firstName = firstName; }
    public String getLastName() { return lastName; }
    public void setLastName(String lastName) { this.lastName = lastName; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getAbout() { return about; }
    public void setAbout(String about) { this.about = about; }
    public String getColor() { return color; }
    public void setColor(String color) { this.color = color; }
}
