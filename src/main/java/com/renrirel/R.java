package com.renrirel;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f020034;
    }
    public static final class string {
        public static final int color_light=0x7f050001;
        public static final int light_name=0x7f050000;
        public static final int new_light=0x7f050002;
    }
}
