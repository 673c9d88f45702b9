package com.ralvodex.takebacklite;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.ralvodex.takebacklite.permission.C2D_MESSAGE";
    }
}
