// Stand-in for the maker's player module (com.talnotec.exoplayer, not served here): what a player host hears.
package com.talnotec.exoplayer.interfaces;

public interface PlayerCallback {
    void onVideoCompleted();

    void onVideoError(Exception exception);

    void onVideoResume();

    void onVideoPlay();

    void onVideoIdle();

    void onVideoPause();

    void onVideoSizeChanged(int width, int height);
}
