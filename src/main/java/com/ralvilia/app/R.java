package com.ralvilia.app;

public final class R {

    private R() {}

    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_foreground = 0x7f050006;
        public static int qr_download = 0x7f050014;
    }

    public static final class xml {
        private xml() {}
        public static int file_paths = 0x7f0d0000;
    }

    public static final class string {
        private string() {}
        public static int app_name = 0x7f0a0001;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f090000;
    }

    public static final class color {
        private color() {}
        public static int background = 0x7f030003;
        public static int ic_launcher_background = 0x7f030006;
        public static int accent = 0x7f030000;
    }

    public static final class style {
        private style() {}
        public static int Theme_RalviLia = 0x7f0b0009;
    }
}
