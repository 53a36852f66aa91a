package com.talnotec.app.fcm;

/**
 * Receives the live stream state read from the realtime database.
 */
public interface LiveStreamTimestampListener {
    void onLiveStreamEnded();

    /**
     * @param startTimestamp the stream start, epoch seconds
     */
    void onLiveStreamTimestampChanged(long startTimestamp);

    void onReadError(Exception exception);
}
