package com.testflightapp.lib;

import android.app.Application;

/**
 * Stand-in for the TestFlight SDK, which no registry serves and whose service no longer exists.
 * It only lets SspApp start; nothing is reported anywhere.
 */
public class TestFlight {
    /**
     * Ignores both arguments and does nothing, unlike the TestFlight SDK, whose takeOff started
     * its session with the token.
     */
    public static void takeOff(Application application, String appToken) {
    }
}
