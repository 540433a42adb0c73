package smi.android.se;

public final class R {

    public static final class array {
        public static final int icon = 2131165184;
    }

    public static final class attr {
        public static final int adSize = 2130771968;
        public static final int adSizes = 2130771969;
        public static final int adUnitId = 2130771970;
        public static final int imageAspectRatioAdjust = 2130771971;
        public static final int imageAspectRatio = 2130771972;
        public static final int circleCrop = 2130771973;
        public static final int buttonSize = 2130771974;
        public static final int colorScheme = 2130771975;
        public static final int scopeUris = 2130771976;
        public static final int font = 2130771977;
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark_default = 2131230720;
        public static final int common_google_signin_btn_text_dark_disabled = 2131230721;
        public static final int common_google_signin_btn_text_dark_focused = 2131230722;
        public static final int common_google_signin_btn_text_dark_pressed = 2131230723;
        public static final int common_google_signin_btn_text_light_default = 2131230724;
        public static final int common_google_signin_btn_text_light_disabled = 2131230725;
        public static final int common_google_signin_btn_text_light_focused = 2131230726;
        public static final int common_google_signin_btn_text_light_pressed = 2131230727;
        public static final int common_google_signin_btn_text_dark = 2131230728;
        public static final int common_google_signin_btn_text_light = 2131230729;
    }

    public static final class dimen {
        public static final int row_lead_size = 2131099655;
        public static final int row_title_size = 2131099656;
        public static final int category_title_size = 2131099650;
        public static final int article_image_height = 2131099648;
        public static final int main_image_height = 2131099651;
        public static final int row_image_height = 2131099653;
        public static final int row_image_width = 2131099654;
        public static final int row_height = 2131099652;
        public static final int category_row_height = 2131099649;
    }

    public static final class drawable {
        public static final int btn_czytaj = 2130837506;
        public static final int btn_czytaj_on = 2130837507;
        public static final int btn_komentarze = 2130837511;
        public static final int btn_komentarze_on = 2130837512;
        public static final int btn_next = 2130837514;
        public static final int btn_next_on = 2130837515;
        public static final int btn_prev = 2130837516;
        public static final int btn_prev_on = 2130837517;
        public static final int btn_refresh = 2130837518;
        public static final int btn_refresh_on = 2130837519;
        public static final int btn_usun = 2130837520;
        public static final int btn_usun_on = 2130837521;
        public static final int btn_wstecz = 2130837522;
        public static final int btn_wstecz_on = 2130837523;
        public static final int btn_wyslij = 2130837524;
        public static final int btn_wyslij_on = 2130837525;
        public static final int btn_zapisz = 2130837526;
        public static final int btn_zapisz_on = 2130837527;
        public static final int gallery_left = 2130837549;
        public static final int gallery_right = 2130837550;
        public static final int tab_all_off = 2130837564;
        public static final int tab_all_on = 2130837565;
        public static final int tab_comments_off = 2130837566;
        public static final int tab_comments_on = 2130837567;
        public static final int tab_pdf_off = 2130837568;
        public static final int tab_pdf_on = 2130837569;
        public static final int tab_start_off = 2130837570;
        public static final int tab_start_on = 2130837571;
        public static final int tab_top10_off = 2130837572;
        public static final int tab_top10_on = 2130837573;
        public static final int btn_accesor = 2130837505;
        public static final int btn_info = 2130837509;
        public static final int btn_info_on = 2130837510;
        public static final int btn_nagaprawda = 2130837513;
        public static final int common_full_open_on_phone = 2130837528;
        public static final int common_google_signin_btn_icon_dark = 2130837529;
        public static final int common_google_signin_btn_icon_dark_disabled = 2130837530;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837531;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837532;
        public static final int common_google_signin_btn_icon_dark_pressed = 2130837533;
        public static final int common_google_signin_btn_icon_light = 2130837534;
        public static final int common_google_signin_btn_icon_light_disabled = 2130837535;
        public static final int common_google_signin_btn_icon_light_focused = 2130837536;
        public static final int common_google_signin_btn_icon_light_normal = 2130837537;
        public static final int common_google_signin_btn_icon_light_pressed = 2130837538;
        public static final int common_google_signin_btn_text_dark = 2130837539;
        public static final int common_google_signin_btn_text_dark_disabled = 2130837540;
        public static final int common_google_signin_btn_text_dark_focused = 2130837541;
        public static final int common_google_signin_btn_text_dark_normal = 2130837542;
        public static final int common_google_signin_btn_text_dark_pressed = 2130837543;
        public static final int common_google_signin_btn_text_light = 2130837544;
        public static final int common_google_signin_btn_text_light_disabled = 2130837545;
        public static final int common_google_signin_btn_text_light_focused = 2130837546;
        public static final int common_google_signin_btn_text_light_normal = 2130837547;
        public static final int common_google_signin_btn_text_light_pressed = 2130837548;
        public static final int ic_action_search = 2130837551;
        public static final int ic_launcher = 2130837552;
        public static final int ico_tab_all = 2130837553;
        public static final int ico_tab_comments = 2130837554;
        public static final int ico_tab_pdf = 2130837555;
        public static final int ico_tab_start = 2130837556;
        public static final int ico_tab_top10 = 2130837557;
        public static final int icon = 2130837558;
        public static final int logo_300px = 2130837559;
        public static final int logo_36px = 2130837560;
        public static final int no_connection = 2130837561;
        public static final int no_picture = 2130837562;
        public static final int splash = 2130837563;
        public static final int belka = 2130837504;
        public static final int btn_horoskop = 2130837508;
    }

    public static final class id {
        public static final int icon_only = 2131427331;
        public static final int wide = 2131427333;
        public static final int standard = 2131427332;
        public static final int dark = 2131427335;
        public static final int light = 2131427336;
        public static final int all_titles = 2131427337;
        public static final int article_panel = 2131427338;
        public static final int article_layout = 2131427339;
        public static final int article_title = 2131427340;
        public static final int auto = 2131427334;
        public static final int image_layout = 2131427341;
        public static final int article_image = 2131427342;
        public static final int article_left_arrow = 2131427343;
        public static final int article_right_arrow = 2131427344;
        public static final int article_lead = 2131427345;
        public static final int article_text = 2131427346;
        public static final int article_author = 2131427347;
        public static final int admob_wrapper_article = 2131427348;
        public static final int article_comments = 2131427349;
        public static final int article_share = 2131427350;
        public static final int article_save = 2131427351;
        public static final int category_title = 2131427352;
        public static final int category_image = 2131427353;
        public static final int category_name = 2131427354;
        public static final int naked_thuth_btn = 2131427355;
        public static final int horoscope_btn = 2131427356;
        public static final int info_text = 2131427357;
        public static final int info_link = 2131427358;
        public static final int main_article_img = 2131427359;
        public static final int main_article_title = 2131427360;
        public static final int admob_wrapper = 2131427361;
        public static final int list_view = 2131427362;
        public static final int nakedtruth_img = 2131427363;
        public static final int nakedthuth_text = 2131427364;
        public static final int panel_left = 2131427365;
        public static final int panel_img = 2131427366;
        public static final int panel_right1 = 2131427367;
        public static final int panel_right2 = 2131427368;
        public static final int pdf_gallery = 2131427369;
        public static final int read_more_button = 2131427370;
        public static final int row_image = 2131427371;
        public static final int row_title = 2131427372;
        public static final int row_brief = 2131427373;
        public static final int relativeLayout1 = 2131427374;
        public static final int webview = 2131427375;
        public static final int adjust_width = 2131427329;
        public static final int adjust_height = 2131427328;
        public static final int none = 2131427330;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131296256;
    }

    public static final class layout {
        public static final int all_titles = 2130903040;
        public static final int article = 2130903041;
        public static final int category = 2130903042;
        public static final int category_name = 2130903043;
        public static final int entertainment = 2130903044;
        public static final int info_screen = 2130903045;
        public static final int main = 2130903046;
        public static final int main_article = 2130903047;
        public static final int my_list_view = 2130903048;
        public static final int nakedtruth = 2130903049;
        public static final int panel = 2130903050;
        public static final int pdf = 2130903051;
        public static final int read_more = 2130903052;
        public static final int row = 2130903053;
        public static final int splash = 2130903054;
        public static final int webview = 2130903055;
    }

    public static final class raw {
        public static final int gtm_analytics = 2130968576;
    }

    public static final class string {
        public static final int create_calendar_title = 2131034131;
        public static final int create_calendar_message = 2131034130;
        public static final int decline = 2131034136;
        public static final int accept = 2131034112;
        public static final int store_picture_title = 2131034138;
        public static final int store_picture_message = 2131034137;
        public static final int app_name = 2131034141;
        public static final int push_server_url = 2131034152;
        public static final int action_settings = 2131034139;
        public static final int ads_id = 2131034140;
        public static final int gfk_url = 2131034145;
        public static final int gemius_identifier = 2131034144;
        public static final int debug_menu_title = 2131034134;
        public static final int push_sender_id = 2131034149;
        public static final int debug_menu_ad_information = 2131034132;
        public static final int debug_menu_creative_preview = 2131034133;
        public static final int debug_menu_troubleshooting = 2131034135;
        public static final int serverDomain = 2131034153;
        public static final int notificationTitle = 2131034147;
        public static final int ga_indetyficator = 2131034143;
        public static final int login = 2131034146;
        public static final int password = 2131034148;
        public static final int classNameToRun = 2131034142;
        public static final int push_server_login = 2131034150;
        public static final int push_server_passord = 2131034151;
        public static final int common_google_play_services_enable_button = 2131034113;
        public static final int common_google_play_services_enable_text = 2131034114;
        public static final int common_google_play_services_enable_title = 2131034115;
        public static final int common_google_play_services_install_button = 2131034116;
        public static final int common_google_play_services_install_text = 2131034117;
        public static final int common_google_play_services_install_title = 2131034118;
        public static final int common_google_play_services_notification_ticker = 2131034119;
        public static final int common_google_play_services_unknown_issue = 2131034120;
        public static final int common_google_play_services_unsupported_text = 2131034121;
        public static final int common_google_play_services_update_button = 2131034122;
        public static final int common_google_play_services_update_text = 2131034123;
        public static final int common_google_play_services_update_title = 2131034124;
        public static final int common_google_play_services_updating_text = 2131034125;
        public static final int common_google_play_services_wear_update_text = 2131034126;
        public static final int common_open_on_phone = 2131034127;
        public static final int common_signin_button_text = 2131034128;
        public static final int common_signin_button_text_long = 2131034129;
    }

    public static final class style {
        public static final int AppTheme = 2131361792;
        public static final int Theme_IAPTheme = 2131361793;
    }

    public static final class styleable {
        public static final int[] AdsAttrs = {R.attr.adSize, R.attr.adSizes, R.attr.adUnitId};
        public static final int[] LoadingImageView = {R.attr.imageAspectRatioAdjust, R.attr.imageAspectRatio, R.attr.circleCrop};
        public static final int[] SignInButton = {R.attr.buttonSize, R.attr.colorScheme, R.attr.scopeUris};
        public static final int[] TextView = {R.attr.font};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_circleCrop = 2;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int TextView_font = 0;
    }
}
