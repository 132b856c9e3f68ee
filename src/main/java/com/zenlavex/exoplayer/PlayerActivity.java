/*
 * Plays one video URL full screen through a single ExoPlayer that is held in static fields and
 * shared by every instance of this activity. Call init first: it stores the launching activity and
 * builds the player, and startVideo only launches this activity while init has set that launcher.
 * onCreate sets up the views and then initializePlayer, which attaches a listener, binds the
 * player to the view and starts playback of the stored URL. Each playback state change is sent to
 * the native onVideoPlayerStateChanged and updates the buffering and error views. Reaching the end
 * closes the activity, and onDestroy stops the player and detaches it from this instance.
 */
package com.zenlavex.exoplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.media3.common.ErrorMessageProvider;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.util.Assertions;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import com.zenlavex.wrapper.CreativeWrapper;

public class PlayerActivity extends Activity{
    /**
     * Static so the URL given to the static startVideo reaches the new activity instance;
     * playVideo reads it and stopVideo resets it to empty.
     */
    private static String videoUrl = "";
    private PlayerView playerView;
    /**
     * Built by init and reused across activity instances until releasePlayer sets it to null,
     * which is why each use checks for null.
     */
    private static ExoPlayer player;
    /**
     * Passed to seekTo as the media item index; nothing shown changes it, so playback starts at
     * item 0, position 0.
     */
    int currentWindow = 0;

    /**
     * Kept so onDestroy can remove the same listener instance that initializePlayer added.
     */
    public Player.Listener playerListener = null;
    private final static String TAG = "EDUCALOG | PlayerAct..";
    private View bufferingView;
    private TextView errorMessageView;
    private ErrorMessageProvider<? super ExoPlaybackException> errorMessageProvider;
    private CharSequence customErrorMessage;

    private static Activity baseAct;
    /**
     * Each call builds and assigns a new ExoPlayer.
     */
    public static void init(Activity activity){
        baseAct = activity;
        player = new ExoPlayer.Builder(baseAct).build();
    }

    /**
     * The URL is stored before the intent is sent so playVideo in the new instance can read it; if
     * the start throws, only a toast is shown.
     */
    public static void startVideo(String url)
    {
        if(baseAct != null){
            videoUrl = url;
            Intent intent = new Intent(baseAct, PlayerActivity.class);
            try {
                baseAct.startActivity(intent);
            }catch (Exception e){
                CreativeWrapper.showToast("Failed to open the Video Player", Toast.LENGTH_SHORT);
            }
        }
    }

    private void finishVideo()
    {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        // From Android P on, lets the video draw into short-edge display cutouts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(layoutParams);
        }

        playerView = findViewById(R.id.player_view);

        // UI
        bufferingView = findViewById(R.id._buffering);
        // Hidden until updateBuffering finds the player buffering.
        if(bufferingView != null){
            bufferingView.setVisibility(View.GONE);
            bufferingView.setScaleX(1.5f);
            bufferingView.setScaleY(1.5f);
        }

        errorMessageView = findViewById(R.id._error_message);
        // Kept hidden until updateErrorMessage has something to show; setCustomErrorMessage
        // asserts that this view exists.
        if (errorMessageView != null) {
            errorMessageView.setVisibility(View.GONE);
        }
        // onCreate runs on the UI thread, and there runOnUiThread runs the action at once, so the
        // player is set up before the close button is wired.
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                initializePlayer();
            }
        });

        ImageButton closeButton = findViewById(R.id.btnClose);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishVideo();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (player != null) {
            player.play();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stop can move the player to STATE_IDLE while the listener is still attached, so the idle
        // branch below can also run during destroy.
        stopVideo();
        // The player is shared: drop this listener and the view, after stopVideo so the native side
        // gets idle.
        if (player != null) player.removeListener(playerListener);
        playerView.setPlayer(null);
    }

    private void initializePlayer() {
        // The listener is added before playVideo so the state changes caused by prepare are
        // reported.
        playerListener = new Player.Listener() {
            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                if (isPlaying) {
                    Log.d(TAG, "onIsPlayingChanged: isPLAYING");
                } else {
                    Log.d(TAG, "onIsPlayingChanged: (NOT) isPLAYING > " + player.getPlaybackState());
                }
            }

            @Override
            public void onIsLoadingChanged(boolean isLoading) {
                Log.d(TAG, "onIsLoadingChanged: isLoading >> " + isLoading);
            }

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                Log.d(TAG, "onPlaybackStateChanged: playbackState >> " + playbackState);

                // Idle follows a failed prepare or a stop; the message text depends on whether
                // CreativeWrapper reports internet access, and the media items are cleared.
                if(playbackState == Player.STATE_IDLE){
                    if(CreativeWrapper.hasInternetAccess()){
                        setCustomErrorMessage("Tidak dapat memutar video.");
                    }else{
                        setCustomErrorMessage("Tidak ada koneksi internet, silahkan coba lagi.");
                    }
                    if(player != null) player.clearMediaItems();
                }else if(playbackState == Player.STATE_ENDED){
                    finishVideo();
                }
                // The raw Media3 state constant is passed on, for example 3 for STATE_READY.
                onVideoPlayerStateChanged(playbackState);

                updateBuffering();
                updateErrorMessage();
            }

            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                Log.d(TAG, "onPlayWhenReadyChanged: playWhenReady >> " + playWhenReady + " reason >> " + reason);

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
                Log.d(TAG, "onRepeatModeChanged: repeatMode >> " + repeatMode);
            }

            @Override
            public void onPlayerError(PlaybackException e) {
                Throwable cause = e.getCause();
                Log.d(TAG, "onPlayerError: cause  >> " + cause);
                if (cause instanceof HttpDataSource.HttpDataSourceException) {
                    HttpDataSource.HttpDataSourceException httpError = (HttpDataSource.HttpDataSourceException) cause;
                    if (httpError instanceof HttpDataSource.InvalidResponseCodeException) {
                        Log.d(TAG, "onPlayerError: Invalid with cause: " + httpError.getCause() + " code: " + httpError.getMessage());
                    } else {
                        Log.d(TAG, "onPlayerError: No instance cause: " + httpError.getCause());
                    }
                }
            }
        };

        player.addListener(playerListener);

        playerView.setPlayer(player);

        playVideo();
        updateBuffering();
        updateErrorMessage();
    }

    public static native void onVideoPlayerStateChanged(int state);



    /**
     * After this, the lifecycle methods skip their player calls until init builds a new player.
     */
    public static void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void hideSystemUi() {
        playerView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
    }

    /**
     * Once a message is set, updateErrorMessage shows it in preference to any player error.
     */
    public void setCustomErrorMessage(CharSequence message) {
        Assertions.checkState(errorMessageView != null);
        customErrorMessage = message;
        updateErrorMessage();
    }

    private void updateBuffering() {
        if (bufferingView != null) {
            // For example, STATE_BUFFERING with playWhenReady true shows the spinner, while
            // buffering when paused keeps it hidden.
            boolean buffering = player != null && player.getPlaybackState() == Player.STATE_BUFFERING
                    && player.getPlayWhenReady();
            bufferingView.setVisibility(buffering ? View.VISIBLE : View.GONE);
        }
    }

    private void updateErrorMessage() {
        if (errorMessageView != null) {
            if (customErrorMessage != null) {
                errorMessageView.setText(customErrorMessage);
                errorMessageView.setVisibility(View.VISIBLE);
                return;
            }

            // Shows provider text only when there is both a player error and a provider; otherwise
            // the view is hidden.
            ExoPlaybackException error = (player != null) ? player.getPlayerError() : null;
            if (error != null && errorMessageProvider != null) {
                CharSequence errorMessage = errorMessageProvider.getErrorMessage(error).second;
                errorMessageView.setText(errorMessage);
                errorMessageView.setVisibility(View.VISIBLE);
            } else {
                errorMessageView.setVisibility(View.GONE);
            }
        }
    }

    public void playVideo() {
        if (player != null && playerView != null) {
            hideSystemUi();

            // Replaces any current item with the stored URL, then seeks to item currentWindow at 0
            // ms before preparing and playing.
            MediaItem mediaItem = MediaItem.fromUri(videoUrl);
            player.setMediaItem(mediaItem);
            player.seekTo(currentWindow, 0);
            player.prepare();
            player.setPlayWhenReady(true);
            player.play();
        }
    }

    public void stopVideo() {
        if (player != null) {
            // Stops first and then clears the items; clearing videoUrl means the next playback
            // needs a new URL from startVideo.
            player.stop();
            player.clearMediaItems();
            videoUrl = "";
        }
    }
}
