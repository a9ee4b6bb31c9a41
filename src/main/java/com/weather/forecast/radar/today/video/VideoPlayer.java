package com.weather.forecast.radar.today.video;

import android.net.Uri;
import android.widget.VideoView;

/**
 * Plays the home screen's background videos (raw resources) muted and looping in a VideoView.
 */
public class VideoPlayer {
    private final VideoView videoView;
    private final String packageName;
    private int currentRes;

    public VideoPlayer(VideoView videoView, String packageName) {
        this.videoView = videoView;
        this.packageName = packageName;
    }

    public void initPlayer() {
        videoView.setOnPreparedListener(mediaPlayer -> {
            mediaPlayer.setLooping(true);
            mediaPlayer.setVolume(0f, 0f);
        });
    }

    public void playVideo(int rawRes) {
        currentRes = rawRes;
        videoView.setVideoURI(Uri.parse("android.resource://" + packageName + "/" + rawRes));
        videoView.start();
    }

    /**
     * Switches only when another video is asked for, so the running one does not restart.
     */
    public void changeVideo(int rawRes) {
        if (rawRes != currentRes) {
            playVideo(rawRes);
        }
    }

    public void pausePlayer() {
        videoView.pause();
    }

    public void resumePlayer() {
        if (currentRes != 0) {
            videoView.start();
        }
    }
}
