package com.helpshift;

/** Stand-in for Helpshift's provider of all its parts (support and campaigns), handed to Core.init. */
public class All {
    private static final All INSTANCE = new All();

    private All() {
    }

    public static All getInstance() {
        return INSTANCE;
    }
}
