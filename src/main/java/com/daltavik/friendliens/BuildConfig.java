package com.daltavik.friendliens;

//
// Compile-time constants that control various aspects of the game.
//
public final class BuildConfig {

    // debug mode flag
    public static final boolean DEBUG = true;

}
