/*
 * Stand-in for the host app's native side under Robolectric: receives the JNI call
 * PlayerActivity.onVideoPlayerStateChanged, prints each state and keeps it in states.
 */
package com.zenlavex.host;

import com.zenlavex.exoplayer.PlayerActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(PlayerActivity.class)
public class NativeSide extends ShadowActivity {
    public static final List<Integer> states = new ArrayList<>();

    @Implementation
    protected static void onVideoPlayerStateChanged(int state) {
        System.out.println("onVideoPlayerStateChanged: " + state);
        states.add(state);
    }
}
