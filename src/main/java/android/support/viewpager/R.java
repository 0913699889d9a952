package android.support.viewpager;

public final class R {
    public static final class styleable {
        public static final int[] FontFamily = new int[]{2130772398, 2130772399, 2130772400, 2130772401, 2130772402, 2130772403};
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130772404, 2130772405, 2130772406, 2130772407, 2130772408};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 6;
        public static final int FontFamilyFont_fontStyle = 5;
        public static final int FontFamilyFont_fontVariationSettings = 8;
        public static final int FontFamilyFont_fontWeight = 7;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 3;
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int FontFamily_fontProviderPackage = 1;
        public static final int FontFamily_fontProviderQuery = 2;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131624057;
        public static final int TextAppearance_Compat_Notification_Info = 2131624058;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131624255;
        public static final int TextAppearance_Compat_Notification_Time = 2131624061;
        public static final int TextAppearance_Compat_Notification_Title = 2131624063;
        public static final int Widget_Compat_NotificationActionContainer = 2131624069;
        public static final int Widget_Compat_NotificationActionText = 2131624070;
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131492902;
    }

    public static final class layout {
        public static final int notification_action = 2131034235;
        public static final int notification_action_tombstone = 2131034236;
        public static final int notification_template_custom_big = 2131034243;
        public static final int notification_template_icon_group = 2131034244;
        public static final int notification_template_part_chronometer = 2131034248;
        public static final int notification_template_part_time = 2131034249;
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131755023;
    }

    public static final class id {
        public static final int action_container = 2131952336;
        public static final int action_divider = 2131952343;
        public static final int action_image = 2131952337;
        public static final int action_text = 2131952338;
        public static final int actions = 2131952352;
        public static final int async = 2131951733;
        public static final int blocking = 2131951734;
        public static final int chronometer = 2131952348;
        public static final int forever = 2131951735;
        public static final int icon = 2131951771;
        public static final int icon_group = 2131952353;
        public static final int info = 2131952349;
        public static final int italic = 2131951736;
        public static final int line1 = 2131951626;
        public static final int line3 = 2131951627;
        public static final int normal = 2131951681;
        public static final int notification_background = 2131952350;
        public static final int notification_main_column = 2131952345;
        public static final int notification_main_column_container = 2131952344;
        public static final int right_icon = 2131952351;
        public static final int right_side = 2131952346;
        public static final int tag_transition_group = 2131951639;
        public static final int text = 2131951640;
        public static final int text2 = 2131951641;
        public static final int time = 2131952347;
        public static final int title = 2131951645;
    }

    public static final class drawable {
        public static final int notification_action_background = 2130837838;
        public static final int notification_bg = 2130837841;
        public static final int notification_bg_low = 2130837842;
        public static final int notification_bg_low_normal = 2130837843;
        public static final int notification_bg_low_pressed = 2130837844;
        public static final int notification_bg_normal = 2130837845;
        public static final int notification_bg_normal_pressed = 2130837846;
        public static final int notification_icon_background = 2130837847;
        public static final int notification_template_icon_bg = 2130837952;
        public static final int notification_template_icon_low_bg = 2130837953;
        public static final int notification_tile_bg = 2130837848;
        public static final int notify_panel_notification_icon_bg = 2130837849;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131558496;
        public static final int compat_button_inset_vertical_material = 2131558497;
        public static final int compat_button_padding_horizontal_material = 2131558498;
        public static final int compat_button_padding_vertical_material = 2131558499;
        public static final int compat_control_corner_material = 2131558500;
        public static final int notification_action_icon_size = 2131558610;
        public static final int notification_action_text_size = 2131558611;
        public static final int notification_big_circle_margin = 2131558612;
        public static final int notification_content_margin_start = 2131558426;
        public static final int notification_large_icon_height = 2131558613;
        public static final int notification_large_icon_width = 2131558614;
        public static final int notification_main_column_padding_top = 2131558427;
        public static final int notification_media_narrow_margin = 2131558428;
        public static final int notification_right_icon_size = 2131558615;
        public static final int notification_right_side_padding_top = 2131558424;
        public static final int notification_small_icon_background_padding = 2131558616;
        public static final int notification_small_icon_size_as_large = 2131558617;
        public static final int notification_subtext_size = 2131558618;
        public static final int notification_top_pad = 2131558619;
        public static final int notification_top_pad_large_text = 2131558620;
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131820544;
        public static final int notification_icon_bg_color = 2131820661;
        public static final int ripple_material_light = 2131820678;
        public static final int secondary_text_default_material_light = 2131820680;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131689472;
    }

    public static final class attr {
        public static final int font = 2130772405;
        public static final int fontProviderAuthority = 2130772398;
        public static final int fontProviderCerts = 2130772401;
        public static final int fontProviderFetchStrategy = 2130772402;
        public static final int fontProviderFetchTimeout = 2130772403;
        public static final int fontProviderPackage = 2130772399;
        public static final int fontProviderQuery = 2130772400;
        public static final int fontStyle = 2130772404;
        public static final int fontVariationSettings = 2130772407;
        public static final int fontWeight = 2130772406;
        public static final int ttcIndex = 2130772408;
    }
}
