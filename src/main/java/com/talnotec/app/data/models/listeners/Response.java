package com.talnotec.app.data.models.listeners;

/** A server reply with a message. */
public interface Response {
    String getMessage();
}
