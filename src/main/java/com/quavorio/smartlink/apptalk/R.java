package com.quavorio.smartlink.apptalk;

public final class R {

    private R(){}
    public static final class string {
        private string(){}
        public static final int app_name=0x7F0F008D;
    }
    public static final class drawable {
        private drawable(){}
        public static final int ic_launcher=0x7F0800E1;
    }
    public static final class style {
        private style(){}
        public final static int AppBaseTheme=0x7F100009;
        public final static int AppTheme=0x7F10000A;
    }

}
