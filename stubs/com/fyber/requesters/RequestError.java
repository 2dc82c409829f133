/* Stand-in for the Fyber SDK's request error. */
package com.fyber.requesters;

public enum RequestError {
    SDK_NOT_STARTED("The SDK was not started"), NO_CALLBACK("No callback");

    private final String description;

    RequestError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
