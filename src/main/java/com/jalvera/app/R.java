package com.jalvera.app;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static int app_name = 2131820575;
        public static int dialgo_api_url = 2131820651;
        public static int dialgo_channel_name = 2131820652;
        public static int dialgo_google_web_client_id = 2131820653;
        public static int dialgo_variant = 2131820654;
        public static int react_native_dev_server_ip = 2131820795;
    }

    public static final class integer {
        private integer() {}

        public static int react_native_dev_server_port = 2131361863;
    }

    public static final class color {
        private color() {}

        public static int brand = 2131099682;
        public static int splash_background = 2131100600;
        public static int window_background = 2131100609;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_launcher_background = 2131230895;
        public static int ic_notification = 2131230904;
        public static int node_modules_reactnavigation_elements_lib_module_assets_backicon = 2131230969;
        public static int node_modules_reactnavigation_elements_lib_module_assets_backiconmask = 2131230970;
        public static int node_modules_reactnavigation_elements_lib_module_assets_clearicon = 2131230971;
        public static int node_modules_reactnavigation_elements_lib_module_assets_closeicon = 2131230972;
        public static int node_modules_reactnavigation_elements_lib_module_assets_searchicon = 2131230973;
        public static int rn_edit_text_material = 2131230991;
        public static int splash_icon = 2131230993;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131623936;
        public static int ic_launcher_foreground = 2131623937;
        public static int ic_launcher_monochrome = 2131623938;
        public static int ic_launcher_round = 2131623939;
    }

    public static final class raw {
        private raw() {}

        public static int keep = 2131755009;
    }

    public static final class style {
        private style() {}

        public static int AppTheme = 2131886093;
        public static int AppTheme_Starting = 2131886094;
    }

    public static final class xml {
        private xml() {}

        public static int network_security_config = 2132017156;
    }
}
