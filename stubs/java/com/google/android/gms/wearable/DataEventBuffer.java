// Stand-in for Google Play services: the batch of changed wear data items handed to onDataChanged.
package com.google.android.gms.wearable;

/**
 * Holds no events, unlike the real buffer.
 */
public class DataEventBuffer {
}
