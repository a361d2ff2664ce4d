package com.velrevio.velrevio;

import com.velrevio.velrevio.session.Environment;

/**
 * Build settings. The devel flavour uses the app's devel host names (plain http), which the local
 * set-up points at this machine.
 */
public final class BuildConfig {

    public static final Environment FLAVOUR_TAG = Environment.VELREVIO_DEVEL;

    private BuildConfig() {
    }
}
