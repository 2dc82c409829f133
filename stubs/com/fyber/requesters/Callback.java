/* Stand-in for the Fyber SDK's base callback. */
package com.fyber.requesters;

public interface Callback {
    void onRequestError(RequestError requestError);
}
