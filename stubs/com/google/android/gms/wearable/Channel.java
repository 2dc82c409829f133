/* Stand-in for a wearable channel. */
package com.google.android.gms.wearable;

public interface Channel {
    String getPath();
}
