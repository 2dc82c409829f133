/* Stand-in for a buffer of wearable data events. */
package com.google.android.gms.wearable;

public class DataEventBuffer {
}
