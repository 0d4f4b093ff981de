package com.example.ellavel_utils;

public final class R {
    public static final class bool {
        public static final int offline=0x7f060000;
    }
    public static final class dimen {
        public static final int image_detail_pager_margin=0x7f050003;
        public static final int image_home_size=0x7f050000;
        public static final int image_thumbnail_size=0x7f050001;
        public static final int image_thumbnail_spacing=0x7f050002;
    }
    public static final class drawable {
        public static final int ic_action_search=0x7f020053;
    }
    public static final class layout {
        public static final int activity_main=0x7f030010;
    }
    public static final class string {
        public static final int app_name=0x7f070002;
        public static final int bind_tuijian=0x7f07001a;
        public static final int cache_dir=0x7f070001;
        public static final int cancel=0x7f070014;
        public static final int checkupdate_getnew=0x7f07000b;
        public static final int checkupdate_hasnew=0x7f07000a;
        public static final int comment_list_no=0x7f07001b;
        public static final int done=0x7f070013;
        public static final int exit=0x7f07000c;
        public static final int exit_message=0x7f07000d;
        public static final int loading=0x7f070008;
        public static final int loading_n=0x7f070009;
        public static final int network_error=0x7f07000e;
        public static final int no_data=0x7f070010;
        public static final int no_data_comments=0x7f070012;
        public static final int no_data_fav=0x7f070011;
        public static final int not_null_tip=0x7f070018;
        public static final int pid=0x7f070000;
        public static final int pull_to_refresh_pull_label=0x7f070003;
        public static final int pull_to_refresh_refreshing_label=0x7f070005;
        public static final int pull_to_refresh_release_label=0x7f070004;
        public static final int pull_to_refresh_tap_label=0x7f070006;
        public static final int pull_to_refresh_update=0x7f070007;
        public static final int server_error=0x7f07000f;
        public static final int share_bind_tip=0x7f070016;
        public static final int share_success_tip=0x7f070017;
        public static final int share_text_tip=0x7f070015;
        public static final int too_long_tip=0x7f070019;
    }
    public static final class style {
        public static final int AppTheme=0x7f080000;
    }
}
