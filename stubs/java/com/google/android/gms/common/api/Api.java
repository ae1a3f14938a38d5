// Stand-in for Google Play services base (not usable here): an API that a client can be built with.
package com.google.android.gms.common.api;

/**
 * A named API token. The stand-in client does not act on it.
 */
public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
