package gartevo.lib;

public final class R {
    public static final class styleable {
        public static final int[] TextView = { 0x7f010009 };
        public static final int TextView_font = 0;
    };
    public static final class style
    {
        public static final int AppTheme = 0x7f0a0000;
    };
    public static final class drawable
    {
        public static final int ic_action_search = 0x7f02002f;
        public static final int ic_launcher = 0x7f020030;
    };
    public static final class attr
    {
        public static final int font = 0x7f010009;
    };
}
