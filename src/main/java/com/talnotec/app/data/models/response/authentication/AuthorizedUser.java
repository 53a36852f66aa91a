/*
 * Gson maps each field from the JSON key in its @SerializedName, all as strings, and a key missing
 * from the reply leaves its field null. Only email, about and roleId have setters, so those are
 * the values code can change after parsing. Being Serializable, the object can be stored in a
 * Bundle along with AuthorizationResponse.
 */
package com.talnotec.app.data.models.response.authentication;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** The authorised user as user/authorise returns it (Gson). */
public class AuthorizedUser implements Serializable {
    @SerializedName("id") private String id;
    @SerializedName("email") private String email;
    @SerializedName("firstName") private String firstName;
    @SerializedName("lastName") private String lastName;
    @SerializedName("username") private String username;
    @SerializedName("about") private String about;
    @SerializedName("avatarUrl") private String avatarUrl;
    /**
     * Kept as text in the form User.userTypeColor takes, which treats "0", "1" and null as fan
     * roles.
     */
    @SerializedName("roleId") private String roleId;
    @SerializedName("roleLabel") private String roleLabel;
    @SerializedName("color") private String color;
    @SerializedName("platform") private String platform;
    /** Epoch seconds of the requested account deletion, null when none is requested. */
    @SerializedName("deletionDate") private String deletionDate;

    public String getId() { return id; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getFirstName() { return firstName; }
    public String getLastName() { return lastName; }
    public String getUsername() { return username; }
    public String getAbout() { return about; }
    public void setAbout(String about) { this.about = about; }
    public String getAvatarUrl() { return avatarUrl; }
    public String getRoleId() { return roleId; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public String getRoleLabel() { return roleLabel; }
    public String getColor() { return color; }
    public String getPlatform() { return platform; }
    /**
     * Left as the raw string, so a caller must parse it before using it as a number of seconds.
     */
    public String getDeletionDate() { return deletionDate; }
}
