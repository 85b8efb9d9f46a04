package cz.taldafen.glapp;

public final class R {

    private R() {}

    /** Resource type mapping.
     */
    public static final class color {
        private color() {}
        public static int ic_launcher_background = 2131034180;
    }

    /** Resource type mapping.
     */
    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_foreground = 2131165298;
        public static int oko = 2131165312;
    }

    /** Resource type mapping.
     */
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131492864;
        public static int ic_launcher_round = 2131492865;
    }

    /** Resource type mapping.
     */
    public static final class string {
        private string() {}
        public static int app_name = 2131558429;
    }
}
