/*
 * Seek bar listener that moves playback when the user drags the bar: the new value is saved on the
 * current feed item, sent to the player with seekTo, and the progress display is then refreshed.
 */
package com.wellaren.mobile.manager;

import android.widget.SeekBar;

import com.wellaren.mobile.util.ErrorLogger;

final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    private PlaybackController owner;

    ProgressSeekListener(PlaybackController owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
        try {
            // Progress set from code arrives with fromUser false and is ignored, so refreshing the
            // bar does not start a seek.
            if (fromUser && owner.mediaPlayer != null) {
                owner.feedItem.setEnclosureCurrentPosition(progressValue);
                owner.mediaPlayer.seekTo(progressValue);
                owner.updatePlaybackProgress();
            }
        } catch (Exception exc) {
            ErrorLogger.log(exc);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
