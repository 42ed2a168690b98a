package com.ixmelia.watchgeek;

public final class R {
    private R() {
    }

    public static final class anim {
        public static int collapse_animation = 2130771992;
        public static int expand_animation = 2130771998;
        public static int fade_in = 2130771999;
        public static int fade_out = 2130772000;
        public static int slide_in_bottom = 2130772019;
        public static int slide_out_bottom = 2130772020;

        private anim() {
        }
    }

    public static final class array {
        public static int animation_types = 2130903040;
        public static int team_members = 2130903041;

        private array() {
        }
    }

    public static final class attr {
        public static int buttonBackground = 2130968714;
        public static int buttonColor = 2130968720;
        public static int buttonText = 2130968730;

        private attr() {
        }
    }

    public static final class color {
        public static int accent_color = 2131099673;
        public static int bei_jing_color = 2131099682;
        public static int bei_jing_color2 = 2131099683;
        public static int black = 2131099684;
        public static int blue = 2131099685;
        public static int button_color = 2131099692;
        public static int button_color_disabled = 2131099693;
        public static int button_color_pressed = 2131099694;
        public static int card_hint_color = 2131099699;
        public static int card_text_color = 2131099700;
        public static int colorPrimary = 2131099705;
        public static int colorPrimary2 = 2131099706;
        public static int colorPrimary3 = 2131099707;
        public static int cyan = 2131099708;
        public static int dark_gray = 2131099709;
        public static int green = 2131099756;
        public static int icon_blue = 2131099759;
        public static int icon_color = 2131099760;
        public static int icon_color2 = 2131099761;
        public static int icon_gray = 2131099762;
        public static int icon_green = 2131099763;
        public static int icon_red = 2131099764;
        public static int icon_vip_tag = 2131099765;
        public static int light_gray = 2131099766;
        public static int magenta = 2131100202;
        public static int medium_gray = 2131100374;
        public static int orange = 2131100432;
        public static int purple = 2131100441;
        public static int red = 2131100442;
        public static int secondary_color = 2131100445;
        public static int switch_thumb_color = 2131100450;
        public static int switch_track_color = 2131100457;
        public static int teal = 2131100458;
        public static int text_dark = 2131100459;
        public static int text_light = 2131100460;
        public static int text_medium = 2131100461;
        public static int text_vip_tag = 2131100462;
        public static int text_white = 2131100463;
        public static int theme_background = 2131100464;
        public static int theme_background_dark = 2131100465;
        public static int theme_error = 2131100466;
        public static int theme_errorContainer = 2131100467;
        public static int theme_errorContainer_dark = 2131100468;
        public static int theme_error_dark = 2131100469;
        public static int theme_inverseOnSurface = 2131100470;
        public static int theme_inverseOnSurface_dark = 2131100471;
        public static int theme_inversePrimary = 2131100472;
        public static int theme_inversePrimary_dark = 2131100473;
        public static int theme_inverseSurface = 2131100474;
        public static int theme_inverseSurface_dark = 2131100475;
        public static int theme_onBackground = 2131100476;
        public static int theme_onBackground_dark = 2131100477;
        public static int theme_onError = 2131100478;
        public static int theme_onErrorContainer = 2131100479;
        public static int theme_onErrorContainer_dark = 2131100480;
        public static int theme_onError_dark = 2131100481;
        public static int theme_onPrimary = 2131100482;
        public static int theme_onPrimaryContainer = 2131100483;
        public static int theme_onPrimaryContainer_dark = 2131100484;
        public static int theme_onPrimary_dark = 2131100485;
        public static int theme_onSecondary = 2131100486;
        public static int theme_onSecondaryContainer = 2131100487;
        public static int theme_onSecondaryContainer_dark = 2131100488;
        public static int theme_onSecondary_dark = 2131100489;
        public static int theme_onSurface = 2131100490;
        public static int theme_onSurfaceVariant = 2131100491;
        public static int theme_onSurfaceVariant_dark = 2131100492;
        public static int theme_onSurface_dark = 2131100493;
        public static int theme_onTertiary = 2131100494;
        public static int theme_onTertiaryContainer = 2131100495;
        public static int theme_onTertiaryContainer_dark = 2131100496;
        public static int theme_onTertiary_dark = 2131100497;
        public static int theme_outline = 2131100498;
        public static int theme_outlineVariant = 2131100499;
        public static int theme_outlineVariant_dark = 2131100500;
        public static int theme_outline_dark = 2131100501;
        public static int theme_primary = 2131100502;
        public static int theme_primaryContainer = 2131100503;
        public static int theme_primaryContainer_dark = 2131100504;
        public static int theme_primary_dark = 2131100505;
        public static int theme_scrim = 2131100506;
        public static int theme_scrim_dark = 2131100507;
        public static int theme_secondary = 2131100508;
        public static int theme_secondaryContainer = 2131100509;
        public static int theme_secondaryContainer_dark = 2131100510;
        public static int theme_secondary_dark = 2131100511;
        public static int theme_surface = 2131100512;
        public static int theme_surfaceBright = 2131100513;
        public static int theme_surfaceBright_dark = 2131100514;
        public static int theme_surfaceContainer = 2131100515;
        public static int theme_surfaceContainerHigh = 2131100516;
        public static int theme_surfaceContainerHigh_dark = 2131100517;
        public static int theme_surfaceContainerHighest = 2131100518;
        public static int theme_surfaceContainerHighest_dark = 2131100519;
        public static int theme_surfaceContainerLow = 2131100520;
        public static int theme_surfaceContainerLow_dark = 2131100521;
        public static int theme_surfaceContainerLowest = 2131100522;
        public static int theme_surfaceContainerLowest_dark = 2131100523;
        public static int theme_surfaceContainer_dark = 2131100524;
        public static int theme_surfaceDim = 2131100525;
        public static int theme_surfaceDim_dark = 2131100526;
        public static int theme_surfaceTint = 2131100527;
        public static int theme_surfaceTint_dark = 2131100528;
        public static int theme_surfaceVariant = 2131100529;
        public static int theme_surfaceVariant_dark = 2131100530;
        public static int theme_surface_dark = 2131100531;
        public static int theme_tertiary = 2131100532;
        public static int theme_tertiaryContainer = 2131100533;
        public static int theme_tertiaryContainer_dark = 2131100534;
        public static int theme_tertiary_dark = 2131100535;
        public static int transparent = 2131100538;
        public static int very_light_gray = 2131100539;
        public static int vip_tag = 2131100540;
        public static int white = 2131100541;
        public static int yellow = 2131100542;

        private color() {
        }
    }

    public static final class drawable {
        public static int a1_background = 2131230760;
        public static int a2_background = 2131230761;
        public static int a3_background = 2131230762;
        public static int a4_background = 2131230763;
        public static int a5_background = 2131230764;
        public static int about = 2131230844;
        public static int account_arrow_left = 2131230845;
        public static int account_arrow_right = 2131230846;
        public static int account_circle = 2131230847;
        public static int alert_circle_outline = 2131230848;
        public static int alert_decagram_outline = 2131230849;
        public static int alert_rhombus = 2131230850;
        public static int android_debug_bridge = 2131230851;
        public static int arrow_left = 2131230852;
        public static int arrow_left_thick = 2131230853;
        public static int b1_background = 2131230856;
        public static int bird = 2131230857;
        public static int border_background = 2131230858;
        public static int bottom_sheet_fragment = 2131230859;
        public static int bug = 2131230868;
        public static int button2_background = 2131230869;
        public static int button3_background = 2131230870;
        public static int button_background = 2131230871;
        public static int button_fill_background = 2131230872;
        public static int calendar_clock = 2131230873;
        public static int calendar_range = 2131230874;
        public static int call_merge = 2131230875;
        public static int cellphone_information = 2131230876;
        public static int chevron_left = 2131230877;
        public static int chevron_up = 2131230878;
        public static int circle_background = 2131230879;
        public static int clock_time = 2131230880;
        public static int close = 2131230881;
        public static int cog = 2131230882;
        public static int comment_bg = 2131230883;
        public static int comment_eye = 2131230884;
        public static int comment_processing_outline = 2131230885;
        public static int comment_text_multiple = 2131230886;
        public static int compass = 2131230887;
        public static int console = 2131230888;
        public static int crown = 2131230889;
        public static int cupboard = 2131230890;
        public static int currency_usd_circle = 2131230891;
        public static int dialog_bg = 2131230897;
        public static int diamond = 2131230898;
        public static int dots_horizontal = 2131230899;
        public static int download_box = 2131230900;
        public static int file = 2131230901;
        public static int file_audio = 2131230902;
        public static int file_cabinet = 2131230903;
        public static int file_document = 2131230904;
        public static int file_excel = 2131230905;
        public static int file_image = 2131230906;
        public static int file_pdf = 2131230907;
        public static int file_settings_outline = 2131230908;
        public static int file_video = 2131230909;
        public static int file_word = 2131230910;
        public static int flash_outline = 2131230911;
        public static int folder = 2131230912;
        public static int format_list_bulleted_type = 2131230913;
        public static int forum = 2131230914;
        public static int geekai = 2131230915;
        public static int home = 2131230916;
        public static int ic_icon = 2131230926;
        public static int ic_launcher_background = 2131230928;
        public static int ic_lock = 2131230929;
        public static int ic_login = 2131230930;
        public static int ic_post_icon = 2131230938;
        public static int ic_search = 2131230939;
        public static int icon = 2131230941;
        public static int icon_bg = 2131230942;
        public static int icon_main = 2131230943;
        public static int icon_rounded = 2131230944;
        public static int image_broken_variant = 2131230945;
        public static int image_filter_hdr = 2131230946;
        public static int indicator_active = 2131230948;
        public static int indicator_inactive = 2131230949;
        public static int information = 2131230950;
        public static int information_variant = 2131230951;
        public static int link = 2131230952;
        public static int location_exit = 2131230953;
        public static int lock_off_outline = 2131230954;
        public static int login_ripple = 2131230955;
        public static int medal = 2131230989;
        public static int menu = 2131230990;
        public static int message_bulleted = 2131230991;
        public static int momo = 2131230992;
        public static int newwgtu = 2131231031;
        public static int package_down = 2131231045;
        public static int pencil_outline = 2131231046;
        public static int podium_silver = 2131231047;
        public static int progress_alert = 2131231048;
        public static int progress_bar_background = 2131231049;
        public static int qqchat = 2131231050;
        public static int reload = 2131231051;
        public static int ripple_effect = 2131231052;
        public static int rounded_background = 2131231053;
        public static int rounded_mask = 2131231054;
        public static int search = 2131231055;
        public static int send = 2131231056;
        public static int shield_check_outline = 2131231057;
        public static int store = 2131231058;
        public static int tab_indicator_active = 2131231059;
        public static int tab_indicator_circle = 2131231060;
        public static int tab_indicator_inactive = 2131231061;
        public static int timeline_text = 2131231063;
        public static int toolbox_outline = 2131231064;
        public static int vertical_gradient_background = 2131231067;
        public static int vip_background = 2131231068;
        public static int warning_background_for_app_risks = 2131231069;
        public static int web = 2131231070;
        public static int window_close = 2131231071;

        private drawable() {
        }
    }

    public static final class font {
        public static int roboto_bold_3 = 2131296256;

        private font() {
        }
    }

    public static final class id {
        public static int APP_size_text = 2131361793;
        public static int Access_all_files = 2131361794;
        public static int App_name_text = 2131361795;
        public static int App_tip_text = 2131361796;
        public static int Close = 2131361797;
        public static int Confirm = 2131361798;
        public static int EditAccount = 2131361800;
        public static int EditPassword = 2131361801;
        public static int HomePostList = 2131361803;
        public static int Install_apps_unknown_sources = 2131361804;
        public static int MemberCenter = 2131361806;
        public static int QD = 2131361808;
        public static int Respond_Post_Layout = 2131361809;
        public static int SearchEdit = 2131361815;
        public static int Storage_space_progress = 2131361816;
        public static int Storage_space_text = 2131361817;
        public static int TerminalGo = 2131361820;
        public static int UserAgreementButton = 2131361821;
        public static int UserAgreement_webview_progress = 2131361822;
        public static int UserAgreementwebview = 2131361823;
        public static int about = 2131361824;
        public static int ad_image = 2131361881;
        public static int ad_view_pager = 2131361882;
        public static int announcementTextView = 2131361891;
        public static int app_data_background = 2131361894;
        public static int app_description = 2131361895;
        public static int app_download = 2131361896;
        public static int app_download_point = 2131361897;
        public static int app_download_progress = 2131361898;
        public static int app_download_text = 2131361899;
        public static int app_icon = 2131361900;
        public static int app_name = 2131361901;
        public static int app_sdk = 2131361902;
        public static int appbar = 2131361903;
        public static int application_bg = 2131361904;
        public static int application_icon = 2131361905;
        public static int appstore_target_layout = 2131361906;
        public static int avatar_image_view = 2131361914;
        public static int bottom_sheet_text = 2131361922;
        public static int bottom_sheet_text_date = 2131361923;
        public static int btn_apply = 2131361928;
        public static int btn_auth = 2131361929;
        public static int btn_cancel = 2131361930;
        public static int btn_login = 2131361931;
        public static int btn_register = 2131361932;
        public static int btn_send = 2131361933;
        public static int btn_send_reply = 2131361934;
        public static int button_container = 2131361936;
        public static int cardView = 2131361940;
        public static int check_whether_to_remove_installation_permissions = 2131361950;
        public static int close = 2131361959;
        public static int close_buttom = 2131361960;
        public static int connect_shizuku = 2131361965;
        public static int container = 2131361967;
        public static int content = 2131361968;
        public static int context = 2131361969;
        public static int coordinator = 2131361972;
        public static int date = 2131361985;
        public static int dialogTitle = 2131361992;
        public static int dialog_button_bar = 2131361994;
        public static int dialog_cancel_button = 2131361995;
        public static int dialog_close_button = 2131361996;
        public static int dialog_confirm_button = 2131361997;
        public static int dialog_content = 2131361998;
        public static int dialog_scroll_view = 2131361999;
        public static int dialog_title = 2131362000;
        public static int dialog_title_bar = 2131362001;
        public static int down_progress = 2131362009;
        public static int downloadUrlTextView = 2131362010;
        public static int download_path = 2131362011;
        public static int drag_handle = 2131362020;
        public static int et_animation_speed = 2131362036;
        public static int et_input = 2131362037;
        public static int et_reply_content = 2131362038;
        public static int et_report_description = 2131362039;
        public static int executeButton = 2131362040;
        public static int execute_command = 2131362041;
        public static int execute_result = 2131362042;
        public static int exit_button_for_user_profile = 2131362044;
        public static int exit_buttonffor_app_details = 2131362045;
        public static int exit_icon_post = 2131362046;
        public static int floating_action_button = 2131362062;
        public static int goToYourPersonalAccountInTheAppStore = 2131362070;
        public static int grid_view = 2131362074;
        public static int guide_text = 2131362078;
        public static int homeImageView = 2131362084;
        public static int homeMenu_TopAppBar = 2131362085;
        public static int home_icon = 2131362086;
        public static int if_mgmt_text = 2131362092;
        public static int if_mgmt_view = 2131362093;
        public static int imageView_app_icon = 2131362097;
        public static int img = 2131362098;
        public static int indicatorLayout = 2131362102;
        public static int indicator_layout = 2131362103;
        public static int information = 2131362105;
        public static int inputEditText = 2131362106;
        public static int input_command = 2131362107;
        public static int installThePackageInstaller = 2131362108;
        public static int itIcon = 2131362111;
        public static int item1 = 2131362113;
        public static int item2 = 2131362114;
        public static int item3 = 2131362115;
        public static int item4 = 2131362116;
        public static int item_icon = 2131362117;
        public static int item_image = 2131362118;
        public static int item_name = 2131362119;
        public static int item_text = 2131362120;
        public static int ivIcon = 2131362122;
        public static int iv_ai_avatar = 2131362123;
        public static int iv_logo = 2131362124;
        public static int iv_user_avatar = 2131362125;
        public static int judge_permission = 2131362126;
        public static int jumpSettingsInTheAppStore = 2131362127;
        public static int jumpToTheHomePageOfTheAppStore = 2131362130;
        public static int jvbao = 2131362131;
        public static int level = 2131362137;
        public static int lo = 2131362144;
        public static int load = 2131362145;
        public static int loadSliderCommunity = 2131362146;
        public static int loadSliderDefault = 2131362147;
        public static int loadSliderHome = 2131362148;
        public static int loadSliderStore = 2131362149;
        public static int loadingAppList = 2131362150;
        public static int loading_progress = 2131362151;
        public static int loading_text = 2131362152;
        public static int loadtime = 2131362153;
        public static int loginFab = 2131362154;
        public static int member_container = 2131362199;
        public static int member_info_text_view = 2131362200;
        public static int member_info_text_view2 = 2131362201;
        public static int menu_exit = 2131362202;
        public static int menu_icon = 2131362203;
        public static int menu_item1 = 2131362204;
        public static int menu_item2 = 2131362205;
        public static int menu_item3 = 2131362206;
        public static int menu_item_1 = 2131362207;
        public static int menu_item_2 = 2131362208;
        public static int menu_item_3 = 2131362209;
        public static int menu_item_4 = 2131362210;
        public static int menu_item_5 = 2131362211;
        public static int menu_item_6 = 2131362212;
        public static int menu_item_7 = 2131362213;
        public static int menu_layout = 2131362214;
        public static int modifyDownloadDirectory = 2131362218;
        public static int modify_system_settings_permissions = 2131362219;
        public static int name_data = 2131362251;
        public static int navigation_rail = 2131362259;
        public static int nested_scroll_view = 2131362260;
        public static int next = 2131362264;
        public static int no_login_layout = 2131362267;
        public static int not_new_watch_menu = 2131362271;
        public static int not_new_watch_menu_layout = 2131362272;
        public static int not_updatabuttom = 2131362273;
        public static int outputRecyclerView = 2131362295;
        public static int page_1 = 2131362299;
        public static int permissionButton = 2131362310;
        public static int permissionDetailTextView = 2131362311;
        public static int permissionTextView = 2131362312;
        public static int pfile = 2131362313;
        public static int pinstall = 2131362315;
        public static int post_info_content_root = 2131362318;
        public static int post_list = 2131362319;
        public static int post_marquee_text_view = 2131362320;
        public static int post_menu_icon = 2131362321;
        public static int post_target_layout = 2131362322;
        public static int profile_last_login = 2131362324;
        public static int profile_qq = 2131362325;
        public static int profile_registration_time = 2131362326;
        public static int profile_remaining_points = 2131362327;
        public static int profile_userlv = 2131362328;
        public static int profile_username = 2131362329;
        public static int profile_vip_status = 2131362330;
        public static int profilr_target_layout = 2131362331;
        public static int progress = 2131362332;
        public static int radioGroup_install_method = 2131362336;
        public static int radio_rarebox = 2131362337;
        public static int radio_system = 2131362338;
        public static int radio_third_party = 2131362339;
        public static int recyclerView = 2131362342;
        public static int recyclerViewComments = 2131362343;
        public static int recyclerView_download_history = 2131362344;
        public static int recycler_view_download_history = 2131362345;
        public static int registeredicon = 2131362346;
        public static int report_icon_post = 2131362348;
        public static int request_permission = 2131362349;
        public static int ret = 2131362350;
        public static int rootView = 2131362356;
        public static int root_f_profile = 2131362357;
        public static int rv_chat = 2131362360;
        public static int rv_chat_list = 2131362361;
        public static int sdk_data = 2131362372;
        public static int send = 2131362386;
        public static int settings_app_dpi = 2131362387;
        public static int settings_button = 2131362388;
        public static int settings_user = 2131362389;
        public static int sonlayout = 2131362404;
        public static int spinner = 2131362408;
        public static int standard_bottom_sheet = 2131362419;
        public static int tab_indicator = 2131362432;
        public static int tag = 2131362433;
        public static int tag_post = 2131362441;
        public static int target_layout = 2131362448;
        public static int team_intro = 2131362449;
        public static int text = 2131362450;
        public static int textView_app_category = 2131362457;
        public static int textView_app_name = 2131362458;
        public static int text_app_name = 2131362459;
        public static int text_expiration_date = 2131362460;
        public static int text_input_edit_text = 2131362461;
        public static int text_input_layout = 2131362464;
        public static int time_date = 2131362473;
        public static int time_item = 2131362474;
        public static int tiptip = 2131362475;
        public static int title = 2131362476;
        public static int toolbar = 2131362480;
        public static int topRecyclerView = 2131362483;
        public static int topbg = 2131362484;
        public static int tvAuthor = 2131362497;
        public static int tvContent = 2131362498;
        public static int tvCreatedAt = 2131362499;
        public static int tvSonContent = 2131362500;
        public static int tvTime = 2131362501;
        public static int tvTitle = 2131362502;
        public static int tvViews = 2131362503;
        public static int tv_ai_message = 2131362504;
        public static int tv_client_info = 2131362505;
        public static int tv_empty_message = 2131362506;
        public static int tv_marquee = 2131362507;
        public static int tv_message = 2131362508;
        public static int tv_not_logged_in = 2131362509;
        public static int tv_title = 2131362510;
        public static int tv_user_message = 2131362511;
        public static int tv_vip_content_in = 2131362512;
        public static int tv_vip_title_in = 2131362513;
        public static int tyxy = 2131362514;
        public static int updatabuttom = 2131362519;
        public static int use_watch_ui = 2131362522;
        public static int use_web_view = 2131362523;
        public static int user_icon = 2131362524;
        public static int userinfoLayout = 2131362525;
        public static int versionTextView = 2131362526;
        public static int viewPager = 2131362528;
        public static int vip = 2131362535;
        public static int vip_layout = 2131362536;
        public static int webview_container = 2131362539;
        public static int xy = 2131362549;

        private id() {
        }
    }

    public static final class layout {
        public static int about_us = 2131558428;
        public static int account_profile = 2131558429;
        public static int activity_ai_chat = 2131558430;
        public static int activity_animation_settings = 2131558431;
        public static int activity_auth_login = 2131558432;
        public static int activity_home = 2131558433;
        public static int activity_login = 2131558434;
        public static int activity_main = 2131558435;
        public static int activity_member_center = 2131558436;
        public static int activity_page = 2131558437;
        public static int activity_page2 = 2131558438;
        public static int activity_page3 = 2131558439;
        public static int activity_post_info = 2131558440;
        public static int activity_update = 2131558441;
        public static int appstore_details = 2131558442;
        public static int appstore_menu = 2131558443;
        public static int bottom_sheet_layout_time_view = 2131558444;
        public static int custom_guide_layout = 2131558446;
        public static int custom_tab_indicator = 2131558447;
        public static int custom_toast_layout = 2131558448;
        public static int dialog_input_layout = 2131558464;
        public static int dialog_report_reason = 2131558465;
        public static int download_record = 2131558466;
        public static int fragment_ai = 2131558467;
        public static int fragment_home = 2131558468;
        public static int fragment_post = 2131558469;
        public static int fragment_profile = 2131558470;
        public static int fragment_store = 2131558471;
        public static int home = 2131558472;
        public static int homemenu = 2131558473;
        public static int homemenu_new = 2131558474;
        public static int in_root_home = 2131558477;
        public static int item_ad = 2131558478;
        public static int item_ai_message = 2131558479;
        public static int item_comment = 2131558480;
        public static int item_download_history = 2131558481;
        public static int item_post = 2131558482;
        public static int item_top_app = 2131558483;
        public static int item_user_message = 2131558484;
        public static int layout_add_post = 2131558485;
        public static int layout_dialog = 2131558486;
        public static int layout_download_history = 2131558487;
        public static int layout_h_o_m_e_s_t_a_t_s = 2131558488;
        public static int layout_home_layout = 2131558489;
        public static int layout_installation_permissions = 2131558490;
        public static int layout_notice_board = 2131558573;
        public static int layout_post_list = 2131558491;
        public static int layout_registered = 2131558492;
        public static int layout_respond_comments = 2131558493;
        public static int layout_respond_post = 2131558494;
        public static int layout_settings = 2131558495;
        public static int layout_user_agreement = 2131558496;
        public static int list = 2131558497;
        public static int navigation_rail_fab = 2131558558;
        public static int shizuku = 2131558568;
        public static int team_member_item = 2131558570;
        public static int terminal = 2131558571;
        public static int userlayout_grid_item = 2131558572;

        private layout() {
        }
    }

    public static final class menu {
        public static int home_menu_top_app_bar = 2131689472;
        public static int navigation_rail_menu = 2131689473;
        public static int overflow_menu = 2131689474;

        private menu() {
        }
    }

    public static final class string {
        public static int Guide_Page_2_tip1 = 2131820544;
        public static int Guide_Page_2_tip2 = 2131820545;
        public static int Guide_Page_welcome = 2131820546;
        public static int Guide_Page_welcome_tip1 = 2131820547;
        public static int Guide_Page_welcome_tip2 = 2131820548;
        public static int Guide_Page_welcome_tip3 = 2131820549;
        public static int Guide_Page_welcome_tip4 = 2131820550;
        public static int Home_Search = 2131820551;
        public static int app_name = 2131820580;
        public static int app_tip = 2131820581;
        public static int home_menu_1 = 2131820606;
        public static int home_menu_2 = 2131820607;
        public static int home_menu_3 = 2131820608;
        public static int home_menu_4 = 2131820609;
        public static int home_menu_5 = 2131820610;
        public static int home_menu_6 = 2131820611;
        public static int home_menu_7 = 2131820612;
        public static int home_menu_8 = 2131820613;
        public static int home_menu_9 = 2131820614;
        public static int login = 2131820617;
        public static int login_pass = 2131820618;
        public static int login_user = 2131820619;
        public static int sdk = 2131820725;
        public static int vipTag = 2131820733;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131886091;
        public static int Base_AppTheme = 2131886097;
        public static int CircleImageViewStyle = 2131886372;
        public static int DialogAnimation = 2131886373;
        public static int TransparentDialog = 2131886840;

        private style() {
        }
    }

    public static final class styleable {
        public static int[] CustomButton = {attr.buttonBackground, attr.buttonColor, attr.buttonText};
        public static int CustomButton_buttonBackground = 0;
        public static int CustomButton_buttonColor = 1;
        public static int CustomButton_buttonText = 2;

        private styleable() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017153;
        public static int file_paths = 2132017154;

        private xml() {
        }
    }
}
