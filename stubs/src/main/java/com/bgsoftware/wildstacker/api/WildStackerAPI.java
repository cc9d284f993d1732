// Stand-in for WildStacker's com.bgsoftware.wildstacker.api.WildStackerAPI (see README: stubs/).
package com.bgsoftware.wildstacker.api;

import standin.plugins.WildStackerPlugin;

public final class WildStackerAPI {

    private WildStackerAPI() {
    }

    /** The enabled WildStacker stand-in, or null. */
    public static WildStackerPlugin getWildStacker() {
        return WildStackerPlugin.instance();
    }
}
