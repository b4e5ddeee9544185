package org.qtproject.qt.android.bindings;

public class MyConstants {
    // The game asks for consent before it starts ads
    public static final boolean DO_CHECK_FOR_CONSENT = true;
    // The game keeps the screen on while it runs
    public static final boolean DO_REQUIRE_KEEP_SCREEN_ON = true;
}
