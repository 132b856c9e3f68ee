/*
 * Robolectric tests that drive PlayerActivity the way the host does. PlayUrl.host starts a host
 * activity that hands itself over and asks for a video, and PlayUrl.launch builds the player
 * activity from the intent the host started. NativeSide records each state that PlayerActivity
 * reports, and the tests compare that list. The bundled clip plays to its end, while a nonexistent
 * file URL drives the error path.
 */
package com.zenlavex.exoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import com.zenlavex.host.NativeSide;
import com.zenlavex.host.PlayUrl;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    private static final String MISSING = "file:///nonexistent/clip.wav";
    /**
     * Resolved from the test classpath, so a missing clip.wav resource makes toString throw when
     * the test class is built.
     */
    private final String clip = getClass().getResource("/clip.wav").toString();

    @Before
    public void clearStates() {
        // states is static and shared by every test, so each test starts from an empty list.
        NativeSide.states.clear();
    }

    @After
    public void release() {
        // releasePlayer is static, so calling it here keeps one test's player from leaking into
        // the next even when a test never destroys its activity.
        PlayerActivity.releasePlayer();
    }

    private static Player player(Activity activity) {
        return ((PlayerView) activity.findViewById(R.id.player_view)).getPlayer();
    }

    /** Starts a missing file and waits until its error message shows. */
    private static String failedMessage() throws InterruptedException {
        PlayerActivity activity = PlayUrl.launch(PlayUrl.host(MISSING)).get();
        TextView error = activity.findViewById(R.id._error_message);
        PlayUrl.idleUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, error.getVisibility());
        // A failed load must also leave no media items queued.
        assertEquals(0, player(activity).getMediaItemCount());
        return error.getText().toString();
    }

    @Test
    public void playsToEndThenStopsOnDestroy() throws InterruptedException {
        ActivityController<PlayerActivity> controller = PlayUrl.launch(PlayUrl.host(clip));
        Player player = player(controller.get());
        // The activity finishes itself once the clip ends, so the loop waits for that rather than
        // for a fixed time.
        PlayUrl.idleUntil(controller.get()::isFinishing);
        // No trailing 1 appears yet, because destroy has not run; after destroy,
        // secondVideoGivesEachStateOnce sees 2, 3, 4, 1.
        assertEquals(List.of(2, 3, 4), NativeSide.states);
        assertTrue(controller.get().isFinishing());
        // The player reference taken earlier shows that destroy both stops it and clears its
        // items.
        controller.pause().stop().destroy();
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
        assertEquals(0, player.getMediaItemCount());
    }

    @Test
    public void failedUrlShowsMessageByConnectivity() throws InterruptedException {
        assertEquals("Tidak dapat memutar video.", failedMessage());
        // A failed load reports 2 then 1, and never reaches 3 or 4.
        assertEquals(List.of(2, 1), NativeSide.states);
        Context context = RuntimeEnvironment.getApplication();
        // With no active network, hasInternetAccess returns false, which switches the error text
        // shown on the same failure.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("Tidak ada koneksi internet, silahkan coba lagi.", failedMessage());
    }

    @Test
    public void bufferingShowsOnlyWhileLoading() throws InterruptedException {
        for (String url : new String[] {MISSING, clip}) {
            PlayerActivity activity = PlayUrl.launch(PlayUrl.host(url)).get();
            View buffering = activity.findViewById(R.id._buffering);
            // The indicator is checked as visible right after launch only for the missing file,
            // but for both URLs it must be gone once buffering ends.
            if (url.equals(MISSING)) assertEquals(View.VISIBLE, buffering.getVisibility());
            PlayUrl.idleUntil(() -> player(activity).getPlaybackState() != Player.STATE_BUFFERING);
            assertEquals(View.GONE, buffering.getVisibility());
        }
    }

    @Test
    public void closeButtonFinishes() {
        PlayerActivity activity = PlayUrl.launch(PlayUrl.host(clip)).get();
        activity.findViewById(R.id.btnClose).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pauseAndResumeFollowTheActivity() {
        ActivityController<PlayerActivity> controller = PlayUrl.launch(PlayUrl.host(clip));
        Player player = player(controller.get());
        // Pausing the activity clears playWhenReady, and resuming sets it again.
        controller.pause();
        assertFalse(player.getPlayWhenReady());
        controller.resume();
        assertTrue(player.getPlayWhenReady());
    }

    @Test
    public void initAfterReleaseGivesNewPlayer() throws InterruptedException {
        ExoPlayer old = (ExoPlayer) player(PlayUrl.launch(PlayUrl.host(clip)).get());
        PlayerActivity.releasePlayer();
        assertTrue(old.isReleased());
        // Clearing the states here means only the second playback is compared.
        NativeSide.states.clear();
        PlayerActivity activity = PlayUrl.launch(PlayUrl.host(clip)).get();
        assertNotSame(old, player(activity));
        PlayUrl.idleUntil(activity::isFinishing);
        assertEquals(List.of(2, 3, 4), NativeSide.states);
    }

    @Test
    public void secondVideoGivesEachStateOnce() throws InterruptedException {
        // One host serves both videos: the loop's last step queues the next start with startVideo
        // instead of building a new host.
        Activity host = PlayUrl.host(clip);
        for (int video = 0; video < 2; video++) {
            NativeSide.states.clear();
            ActivityController<PlayerActivity> controller = PlayUrl.launch(host);
            PlayUrl.idleUntil(controller.get()::isFinishing);
            controller.pause().stop().destroy();
            // Each run must report every state exactly once, with no repeats carried over from the
            // earlier player.
            assertEquals(List.of(2, 3, 4, 1), NativeSide.states);
            // After destroy the view no longer holds a player.
            assertNull(player(controller.get()));
            PlayerActivity.startVideo(clip);
        }
    }

    @Test
    public void toastWhenPlayerCannotOpen() {
        Application app = RuntimeEnvironment.getApplication();
        // With activity checks on, starting an activity that no longer resolves fails, so the
        // host's startVideo cannot open the player and the test expects this toast instead.
        shadowOf(app).checkActivities(true);
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName(app, PlayerActivity.class));
        PlayUrl.host(clip);
        assertEquals("Failed to open the Video Player", ShadowToast.getTextOfLatestToast());
    }
}
