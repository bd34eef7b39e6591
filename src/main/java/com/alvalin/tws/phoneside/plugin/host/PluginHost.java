/*
 * Contract for a plugin host: supplies a context, sets a title, and controls start, stop and
 * release.
 */
package com.alvalin.tws.phoneside.plugin.host;

import android.content.Context;

public interface PluginHost {
    Context getContext();

    void setTitle(String title);

    void start();

    void stop();

    void release();
}
