package com.jnbridge.jnbtools;

import java.awt.Component;

/**
 * Stand-in for the JNBridge runtime's tools, through which a .NET host embeds Java frames (a
 * commercial Windows-only product). There are no native window handles here: the stand-in
 * hands out a number that stands for the shown window, 0 for one not shown.
 */
public class JNBTools {

    private JNBTools() {
    }

    public static long fetchHwnd(Component c) {
        return c != null && c.isDisplayable() ? System.identityHashCode(c) & 0xffffffffL : 0;
    }
}
