/*
 * The start, under Robolectric as the Android host: plays the URL given as -Durl the way the host
 * app does, waits until the player finishes, shows an error or about 30 s pass, then prints what
 * the native side got. Not part of the plain test run: mvn -q test -Dtest=PlayUrl -Durl=...
 */
package com.zenlavex.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zenlavex.exoplayer.PlayerActivity;
import com.zenlavex.exoplayer.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PlayUrl {
    /** Starts the host stand-in, which inits the player and asks for the video at url. */
    public static Activity host(String url) {
        return Robolectric.buildActivity(HostActivity.class, new Intent().putExtra("url", url)).setup().get();
    }

    /** Android's part: launches the player activity that startVideo asked the host for. */
    public static ActivityController<PlayerActivity> launch(Activity host) {
        return Robolectric.buildActivity(PlayerActivity.class, shadowOf(host).getNextStartedActivity()).setup();
    }

    /** Idles the main looper, with small sleeps, until done holds or about 30 s pass. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    @Test
    public void play() throws InterruptedException {
        PlayerActivity player = launch(host(System.getProperty("url"))).get();
        TextView error = player.findViewById(R.id._error_message);
        idleUntil(() -> player.isFinishing() || error.getVisibility() == View.VISIBLE);
        System.out.println("native side got: " + NativeSide.states);
        System.out.println("player finished: " + player.isFinishing());
        if (error.getVisibility() == View.VISIBLE) System.out.println("error: " + error.getText());
    }
}
