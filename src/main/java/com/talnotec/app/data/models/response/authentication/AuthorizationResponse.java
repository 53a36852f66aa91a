/*
 * Gson fills data from the reply's "data" key; getData returns null when that key is absent or the
 * empty constructor was used.
 */
package com.talnotec.app.data.models.response.authentication;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** user/authorise: the signed-in user's details. */
public class AuthorizationResponse implements Serializable {
    @SerializedName("data") private AuthorizedUser data;

    public AuthorizationResponse() { }

    public AuthorizationResponse(AuthorizedUser data) { this.data = data; }

    public AuthorizedUser getData() { return data; }
}
