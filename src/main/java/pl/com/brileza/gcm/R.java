package pl.com.brileza.gcm;

public final class R {
    public static final class array {
        public static final int icon = 0x7f070000;
    }
    public static final class id {
        public static final int adjust_height = 0x7f0b0000;
        public static final int adjust_width = 0x7f0b0001;
        public static final int auto = 0x7f0b0006;
        public static final int dark = 0x7f0b0007;
        public static final int icon_only = 0x7f0b0003;
        public static final int light = 0x7f0b0008;
        public static final int none = 0x7f0b0002;
        public static final int standard = 0x7f0b0004;
        public static final int wide = 0x7f0b0005;
    }
    public static final class string {
        public static final int classNameToRun = 0x7f05001e;
        public static final int push_sender_id = 0x7f050025;
        public static final int common_google_play_services_enable_button = 0x7f050001;
        public static final int common_google_play_services_enable_text = 0x7f050002;
        public static final int common_google_play_services_enable_title = 0x7f050003;
        public static final int common_google_play_services_install_button = 0x7f050004;
        public static final int common_google_play_services_install_text = 0x7f050005;
        public static final int common_google_play_services_install_title = 0x7f050006;
        public static final int common_google_play_services_notification_ticker = 0x7f050007;
        public static final int common_google_play_services_unknown_issue = 0x7f050008;
        public static final int common_google_play_services_unsupported_text = 0x7f050009;
        public static final int common_google_play_services_update_button = 0x7f05000a;
        public static final int common_google_play_services_update_text = 0x7f05000b;
        public static final int common_google_play_services_update_title = 0x7f05000c;
        public static final int common_google_play_services_updating_text = 0x7f05000d;
        public static final int common_google_play_services_wear_update_text = 0x7f05000e;
        public static final int common_open_on_phone = 0x7f05000f;
        public static final int common_signin_button_text = 0x7f050010;
        public static final int common_signin_button_text_long = 0x7f050011;
        public static final int notificationTitle = 0x7f050023;
        public static final int push_server_login = 0x7f050026;
        public static final int push_server_passord = 0x7f050027;
        public static final int push_server_url = 0x7f050028;
    }
    public static final class integer {
        public static final int google_play_services_version = 0x7f090000;
    }
    public static final class attr {
        public static final int buttonSize = 0x7f010006;
        public static final int circleCrop = 0x7f010005;
        public static final int colorScheme = 0x7f010007;
        public static final int imageAspectRatio = 0x7f010004;
        public static final int imageAspectRatioAdjust = 0x7f010003;
        public static final int scopeUris = 0x7f010008;
    }
    public static final class color {
        public static final int common_google_signin_btn_text_dark = 0x7f080008;
        public static final int common_google_signin_btn_text_dark_default = 0x7f080000;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f080001;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f080002;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f080003;
        public static final int common_google_signin_btn_text_light = 0x7f080009;
        public static final int common_google_signin_btn_text_light_default = 0x7f080004;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f080005;
        public static final int common_google_signin_btn_text_light_focused = 0x7f080006;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f080007;
    }
    public static final class drawable {
        public static final int common_full_open_on_phone = 0x7f020018;
        public static final int common_google_signin_btn_icon_dark = 0x7f020019;
        public static final int common_google_signin_btn_icon_dark_disabled = 0x7f02001a;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7f02001b;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f02001c;
        public static final int common_google_signin_btn_icon_dark_pressed = 0x7f02001d;
        public static final int common_google_signin_btn_icon_light = 0x7f02001e;
        public static final int common_google_signin_btn_icon_light_disabled = 0x7f02001f;
        public static final int common_google_signin_btn_icon_light_focused = 0x7f020020;
        public static final int common_google_signin_btn_icon_light_normal = 0x7f020021;
        public static final int common_google_signin_btn_icon_light_pressed = 0x7f020022;
        public static final int common_google_signin_btn_text_dark = 0x7f020023;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f020024;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f020025;
        public static final int common_google_signin_btn_text_dark_normal = 0x7f020026;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f020027;
        public static final int common_google_signin_btn_text_light = 0x7f020028;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f020029;
        public static final int common_google_signin_btn_text_light_focused = 0x7f02002a;
        public static final int common_google_signin_btn_text_light_normal = 0x7f02002b;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f02002c;
    }
    public static final class styleable {
        public static final int[] LoadingImageView = {0x7f010003, 0x7f010004, 0x7f010005};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] SignInButton = {0x7f010006, 0x7f010007, 0x7f010008};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
