/* Stand-in for a device on the wearable link. */
package com.google.android.gms.wearable;

public interface Node {
    String getId();

    String getDisplayName();
}
