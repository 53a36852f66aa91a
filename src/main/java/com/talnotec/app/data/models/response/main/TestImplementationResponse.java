/*
 * Implements Response by returning the message string given at construction, which nothing here
 * changes afterwards.
 */
package com.talnotec.app.data.models.response.main;

import com.talnotec.app.data.models.listeners.Response;

public class TestImplementationResponse implements Response {

    private String msg;

    public TestImplementationResponse(String msg) {
        this.msg = msg;
    }

    @Override
    public String getMessage() {
        return msg;
    }
}
