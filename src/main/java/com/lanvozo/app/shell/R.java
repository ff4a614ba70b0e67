package com.lanvozo.app.shell;

/**
 * Resource ids of this package; each value is pinned in res/values/public.xml.
 */
public final class R {
    private R() {}

    /** Launcher icon resource identifiers. */
    public static final class mipmap {
        /**
         * Only static constants live here, so no instance is ever created.
         */
        private mipmap() {}

        /** Launcher icon. */
        public static final int ic_launcher = 0x7f0c0000;

        /** Launcher icon foreground. */
        public static final int ic_launcher_foreground = 0x7f0c0001;

        /** Round launcher icon. */
        public static final int ic_launcher_round = 0x7f0c0002;
    }

    /** App-level string resources. */
    public static final class string {
        /**
         * Blocks instantiation; the class only holds one constant.
         */
        private string() {}

        /** Application label. */
        public static final int app_name = 0x7f0d0023;
    }
}
