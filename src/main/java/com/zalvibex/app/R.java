package com.zalvibex.app;

public final class R {
    private R() {}

    public static final class layout {
        public static int activity_main = 2131492892;
        private layout() {}
    }

    public static final class id {
        public static int webview      = 2131296719;
        public static int spinner      = 2131296637;
        public static int progress     = 2131296586;
        public static int swipe        = 2131296657;
        public static int overlay      = 2131296569;
        public static int overlay_text = 2131296570;
        public static int retry_btn    = 2131296593;
        private id() {}
    }

    public static final class string {
        public static int app_name    = 2131755036;
        public static int offline     = 2131755207;
        public static int retry       = 2131755214;
        public static int connecting  = 2131755077;
        public static int downloading = 2131755080;
        public static int biometric_cancel = 2131755038;
        public static int biometric_subtitle = 2131755039;
        public static int biometric_title = 2131755040;
        public static int default_notification_channel_id = 2131755079;
        public static int gcm_defaultSenderId = 2131755094;
        public static int google_api_key = 2131755098;
        public static int google_app_id = 2131755099;
        public static int google_crash_reporting_api_key = 2131755100;
        public static int google_storage_bucket = 2131755101;
        public static int notification_channel_desc = 2131755205;
        public static int notification_channel_name = 2131755206;
        public static int project_id = 2131755213;
        public static int update_failed = 2131755222;
        public static int update_forced = 2131755223;
        public static int update_later = 2131755224;
        public static int update_now = 2131755225;
        public static int update_optional = 2131755226;
        public static int update_title = 2131755227;
        private string() {}
    }

    public static final class color {
        public static int black = 2131099682;
        public static int brand_accent = 2131099683;
        public static int brand_bg = 2131099684;
        public static int brand_text = 2131099685;
        public static int white = 2131100437;
        private color() {}
    }

    public static final class drawable {
        public static int ic_logo = 2131230887;
        public static int ic_notification = 2131230895;
        public static int splash_bg = 2131230970;
        private drawable() {}
    }

    public static final class style {
        public static int Theme_ZalviBex = 2131821172;
        public static int Theme_ZalviBex_Splash = 2131821173;
        private style() {}
    }

    public static final class xml {
        public static int file_paths = 2131951616;
        public static int network_security_config = 2131951617;
        private xml() {}
    }
}
