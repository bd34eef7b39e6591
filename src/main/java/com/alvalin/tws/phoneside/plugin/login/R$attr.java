package com.alvalin.tws.phoneside.plugin.login;

/**
 * Declares no attribute ids. Only the public constructor is present.
 */
public final class R$attr {
    public R$attr() {
    }
}
