package com.mivoria.z1.chat.widget;

import android.media.AudioAttributes;
import android.media.MediaPlayer;

import com.mivoria.z1.utils.LogUtils;

/**
 * Plays the chat's voice messages, one at a time, through a single MediaPlayer: playSound starts
 * a file or URL (stopping whatever was playing) and tells the listener when it has played out;
 * pause stops it where it is, and release frees the player when the chat page goes away.
 */
public final class MediaManager {
    private static MediaPlayer mediaPlayer;

    private MediaManager() {
    }

    /**
     * Plays the voice message at path (a file on the phone or a URL); onCompletion is told when it
     * ends, and also when it cannot be played.
     */
    public static synchronized void playSound(String path, MediaPlayer.OnCompletionListener onCompletion) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            mediaPlayer.reset();
        }
        final MediaPlayer player = mediaPlayer;
        player.setOnErrorListener((mp, what, extra) -> {
            mp.reset();
            if (onCompletion != null) {
                onCompletion.onCompletion(mp);
            }
            return true;
        });
        player.setOnCompletionListener(onCompletion);
        player.setOnPreparedListener(MediaPlayer::start);
        try {
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build());
            player.setDataSource(path);
            player.prepareAsync();
        } catch (Exception e) {
            LogUtils.INSTANCE.e("MediaManager", "cannot play " + path + ": " + e);
            player.reset();
            if (onCompletion != null) {
                onCompletion.onCompletion(player);
            }
        }
    }

    /** Stops the message being played where it is. */
    public static synchronized void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /** Frees the player; the next playSound makes a new one. */
    public static synchronized void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
