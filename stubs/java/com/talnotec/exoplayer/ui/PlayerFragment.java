// Stand-in for the maker's player module (com.talnotec.exoplayer, not served here): a plain fragment that plays
// its url with Android's own MediaPlayer on a SurfaceView (showing the url beneath) and reports idle, play,
// pause, resume, size, completion and errors to the PlayerCallback of its host (parent fragment or activity).
package com.talnotec.exoplayer.ui;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talnotec.exoplayer.interfaces.PlayerCallback;

/**
 * newInstance keeps the url in the arguments; onViewCreated makes a fresh MediaPlayer and prepares
 * it asynchronously each time the view is built, and onDestroyView releases it. The paused flag,
 * set in onPause and cleared in onResume, stops a late preparation from starting playback while
 * paused; onResume then starts it and reports a resume. The host is looked up again on every
 * report, so none is held.
 */
public class PlayerFragment extends Fragment implements SurfaceHolder.Callback {

    private static final String ARG_URL = "url";
    private MediaPlayer player;
    private boolean prepared;
    private boolean paused;

    public static PlayerFragment newInstance(String url) {
        PlayerFragment fragment = new PlayerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    private PlayerCallback callback() {
        if (getParentFragment() instanceof PlayerCallback) return (PlayerCallback) getParentFragment();
        return getActivity() instanceof PlayerCallback ? (PlayerCallback) getActivity() : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        SurfaceView surface = new SurfaceView(inflater.getContext());
        surface.getHolder().addCallback(this);
        frame.addView(surface, new FrameLayout.LayoutParams(-1, -1));
        TextView label = new TextView(inflater.getContext());
        label.setText(requireArguments().getString(ARG_URL));
        frame.addView(label, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        return frame;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            prepared = true;
            if (paused) return;
            mp.start();
            if (callback() != null) callback().onVideoPlay();
        });
        player.setOnCompletionListener(mp -> {
            if (callback() != null) callback().onVideoCompleted();
        });
        player.setOnErrorListener((mp, what, extra) -> {
            error(new Exception("MediaPlayer error " + what + "/" + extra));
            return true;
        });
        player.setOnVideoSizeChangedListener((mp, width, height) -> {
            if (callback() != null) callback().onVideoSizeChanged(width, height);
        });
        if (callback() != null) callback().onVideoIdle();
        try {
            player.setDataSource(requireArguments().getString(ARG_URL));
            player.prepareAsync();
        } catch (Exception e) {
            error(e);
        }
    }

    private void error(Exception e) {
        if (callback() != null) callback().onVideoError(e);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (paused && prepared && player != null) {
            player.start();
            if (callback() != null) callback().onVideoResume();
        }
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        if (prepared && player != null && player.isPlaying()) {
            player.pause();
            if (callback() != null) callback().onVideoPause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (player != null) player.release();
        player = null;
        prepared = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (player != null) player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) player.setDisplay(null);
    }
}
