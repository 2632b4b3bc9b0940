package com.mq.myvtg.util;

/** Set only while a screen pops the back stack. */
public final class NavigationState {
    public static boolean popping;
}
