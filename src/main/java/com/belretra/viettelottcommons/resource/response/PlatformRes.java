/*
 * Wraps one Platform object in its platform field, which stays null when it is absent.
 */
package com.belretra.viettelottcommons.resource.response;

import com.belretra.viettelottcommons.resource.Platform;

public class PlatformRes {

    public Platform platform = null;

    public Platform getPlatform() {
        return platform;
    }
}
