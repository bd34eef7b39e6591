/*
 * Starts a new thread named "Async" for every call, with no pooling or result.
 */
package com.alvalin.tws.phoneside.plugin.util;

/**
 * Runs work off the calling thread.
 */
public class Async {
    public static void run(Runnable runnable) {
        new Thread(runnable, "Async").start();
    }
}
