/*
 * Shows a compact bar for the current StarrySky audio track and keeps it in step with player
 * events. The bar starts hidden. register attaches the event listener and copies the player's
 * current state into the bar, while unRegister detaches the listener and removes the progress
 * task, so the two calls should be paired with the host's lifecycle. While audio plays, the timer
 * task refreshes the elapsed/total time text and the button's percent progress. The close button
 * stops playback and clears the app-level music data, and tapping the bar opens MusicActivity.
 * Start, pause and stop events also post EventMusicStatusChange on RxBus2 for other subscribers.
 */
package com.ixrivio.kid.widgets;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixrivio.kid.APP;
import com.ixrivio.kid.R;
import com.ixrivio.kid.ui.MusicActivity;
import com.ixrivio.kid.utilities.EventMusicStatusChange;
import com.ixrivio.kid.utilities.UtilKt;
import com.ixrivio.kid.widgets.player.BaboJzvd;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lzx.starrysky.StarrySky;
import com.lzx.starrysky.control.OnPlayerEventListener;
import com.lzx.starrysky.provider.SongInfo;
import com.lzx.starrysky.utils.TimerTaskManager;
import com.ttsea.jrxbus2.RxBus2;

public class SmallAudioPlayerView extends ConstraintLayout {

    /**
     * Runs the periodic progress callback set up in init; it is started on play and stopped on
     * pause, stop, completion and error.
     */
    private TimerTaskManager mTimerTask;
    private PlayWithProgressButton playBtn;
    private ImageView closeBtn;
    private ImageView thumbView;
    private TextView titleTextView;
    private TextView subTitleTextView;
    private TextView timeTextView;

    public SmallAudioPlayerView(Context context) {
        this(context, null);
    }

    public SmallAudioPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmallAudioPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setVisibility(GONE);
        LayoutInflater.from(getContext()).inflate(R.layout.view_audio_player, this);
        playBtn = findViewById(R.id.play_button);
        closeBtn = findViewById(R.id.cancel);
        thumbView = findViewById(R.id.thumb);
        titleTextView = findViewById(R.id.song_title);
        timeTextView = findViewById(R.id.song_time);
        subTitleTextView = findViewById(R.id.song_subtitle);

        mTimerTask = new TimerTaskManager();
        // Each tick reads position and duration from the player, and progress is their ratio
        // scaled to 0–100 and truncated; for example, position 30000 with duration 120000 gives
        // 25.
        mTimerTask.setUpdateProgressTask(() -> {
            double position = StarrySky.with().getPlayingPosition();
            double duration = StarrySky.with().getDuration();
            timeTextView.setText(UtilKt.formatMusicTime((long) position) + "/" + UtilKt.formatMusicTime((long) duration));
            playBtn.setProgress((int) ((position / duration) * 100));
        });

        playBtn.setOnStatusChangeListener(new PlayWithProgressButton.OnStatusChangeListener() {
            @Override
            public void play() {
                // Play calls restoreMusic on the shared player.
                StarrySky.with().restoreMusic();
            }

            @Override
            public void pause() {
                // Pause acts only while something is playing, so a pause tap in any other state
                // does nothing.
                if (StarrySky.with().isPlaying()) {
                    StarrySky.with().pauseMusic();
                }
            }
        });

        closeBtn.setOnClickListener(v -> {
            // Closing clears the app-level music data, stops playback and hides both the bar and
            // its close button.
            APP.Companion.setMusicData(null);
            StarrySky.with().stopMusic();
            setVisibility(GONE);
            closeBtn.setVisibility(GONE);
        });

        setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), MusicActivity.class);
            getContext().startActivity(intent);
        });
    }

    public void register() {
        StarrySky.with().addPlayerEventListener(eventListener);

        // Syncs state at registration: when playing, the bar is shown and progress updates start;
        // when paused, the bar is shown with the close button; otherwise only the button is reset
        // and visibility is left as it was.
        if (StarrySky.with().isPlaying()) {
            playBtn.setPlaying(true);
            mTimerTask.startToUpdateProgress();
            updateInfo(StarrySky.with().getNowPlayingSongInfo());
            setVisibility(VISIBLE);

        } else if (StarrySky.with().isPaused()) {
            playBtn.setPlaying(false);
            updateInfo(StarrySky.with().getNowPlayingSongInfo());
            setVisibility(VISIBLE);
            closeBtn.setVisibility(VISIBLE);
        } else {
            playBtn.setPlaying(false);
        }
    }

    public void unRegister() {
        StarrySky.with().removePlayerEventListener(eventListener);
        // Removes the progress task so no further ticks update this view after unregistering.
        mTimerTask.removeUpdateProgressTask();
    }

    private void updateInfo(SongInfo songInfo) {
        // A null song info leaves the previous title, subtitle and cover in place.
        if (songInfo != null) {
            titleTextView.setText(songInfo.getSongName());
            subTitleTextView.setText(songInfo.getAlbumName());
            Glide.with(thumbView).load(songInfo.getSongCover())
                    .apply(new RequestOptions().centerCrop().circleCrop())
                    .into(thumbView);
        }
    }

    /**
     * The same instance is added in register and removed in unRegister, so it must not be replaced
     * between those calls.
     */
    private OnPlayerEventListener eventListener = new OnPlayerEventListener() {
        @Override
        public void onPlayerStart() {
            // On start, BaboJzvd.resetAllVideos is called first, and then the bar is shown with
            // the close button hidden, because the close button is offered only after a pause or
            // stop.
            BaboJzvd.resetAllVideos();
            playBtn.setPlaying(true);
            mTimerTask.startToUpdateProgress();
            closeBtn.setVisibility(View.GONE);
            setVisibility(VISIBLE);
            RxBus2.getInstance().post(new EventMusicStatusChange());
            updateInfo(StarrySky.with().getNowPlayingSongInfo());
        }

        @Override
        public void onPlayerPause() {
            // Pause and stop behave the same way: progress updates halt and the close button
            // appears so the bar can be dismissed.
            playBtn.setPlaying(false);
            mTimerTask.stopToUpdateProgress();
            closeBtn.setVisibility(View.VISIBLE);
            RxBus2.getInstance().post(new EventMusicStatusChange());
        }

        @Override
        public void onPlayerStop() {
            playBtn.setPlaying(false);
            mTimerTask.stopToUpdateProgress();
            closeBtn.setVisibility(View.VISIBLE);
            RxBus2.getInstance().post(new EventMusicStatusChange());
        }

        @Override
        public void onPlayCompletion(SongInfo songInfo) {
            // Completion only halts progress; the bar and the close button keep their current
            // visibility.
            playBtn.setPlaying(false);
            mTimerTask.stopToUpdateProgress();
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            // An error stops progress and hides the whole bar.
            playBtn.setPlaying(false);
            mTimerTask.stopToUpdateProgress();
            setVisibility(GONE);
        }

        @Override
        public void onBuffering() {

        }

        @Override
        public void onMusicSwitch(SongInfo songInfo) {

        }


    };
}
