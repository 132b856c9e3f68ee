/*
 * Stand-in for the host app that embeds PlayerActivity. It does only what the host does at start:
 * hands itself to CreativeWrapper, calls PlayerActivity.init, then startVideo with its "url" extra.
 */
package com.zenlavex.host;

import android.app.Activity;
import android.os.Bundle;

import com.zenlavex.exoplayer.PlayerActivity;
import com.zenlavex.wrapper.CreativeWrapper;

public class HostActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CreativeWrapper.init(this);
        PlayerActivity.init(this);
        PlayerActivity.startVideo(getIntent().getStringExtra("url"));
    }
}
