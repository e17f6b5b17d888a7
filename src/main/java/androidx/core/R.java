package androidx.core;

public final class R {
    public static final class attr {
        public static final int font = 2130968884;
        public static final int fontProviderAuthority = 2130968886;
        public static final int fontProviderCerts = 2130968887;
        public static final int fontProviderFetchStrategy = 2130968888;
        public static final int fontProviderFetchTimeout = 2130968889;
        public static final int fontProviderPackage = 2130968890;
        public static final int fontProviderQuery = 2130968891;
        public static final int fontStyle = 2130968892;
        public static final int fontVariationSettings = 2130968893;
        public static final int fontWeight = 2130968894;
        public static final int ttcIndex = 2130969318;
        public static final int alpha = 2130968618;
    }

    public static final class color {
        public static final int notification_icon_bg_color = 2131099892;
        public static final int ripple_material_light = 2131099920;
        public static final int secondary_text_default_material_light = 2131099931;
        public static final int notification_action_color_filter = 2131099891;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165334;
        public static final int compat_button_inset_vertical_material = 2131165335;
        public static final int compat_button_padding_horizontal_material = 2131165336;
        public static final int compat_button_padding_vertical_material = 2131165337;
        public static final int compat_control_corner_material = 2131165338;
        public static final int notification_action_icon_size = 2131165538;
        public static final int notification_action_text_size = 2131165539;
        public static final int notification_content_margin_start = 2131165541;
        public static final int notification_large_icon_height = 2131165542;
        public static final int notification_main_column_padding_top = 2131165544;
        public static final int notification_media_narrow_margin = 2131165545;
        public static final int notification_right_side_padding_top = 2131165547;
        public static final int compat_notification_large_icon_max_height = 2131165339;
        public static final int compat_notification_large_icon_max_width = 2131165340;
        public static final int notification_big_circle_margin = 2131165540;
        public static final int notification_large_icon_width = 2131165543;
        public static final int notification_right_icon_size = 2131165546;
        public static final int notification_small_icon_background_padding = 2131165548;
        public static final int notification_small_icon_size_as_large = 2131165549;
        public static final int notification_subtext_size = 2131165550;
        public static final int notification_top_pad = 2131165551;
        public static final int notification_top_pad_large_text = 2131165552;
    }

    public static final class drawable {
        public static final int notification_action_background = 2131231888;
        public static final int notification_bg_low_normal = 2131231891;
        public static final int notification_bg_low_pressed = 2131231892;
        public static final int notification_bg_normal = 2131231893;
        public static final int notification_bg_normal_pressed = 2131231894;
        public static final int notification_tile_bg = 2131231898;
        public static final int notify_panel_notification_icon_bg = 2131231899;
        public static final int notification_bg = 2131231889;
        public static final int notification_bg_low = 2131231890;
        public static final int notification_icon_background = 2131231895;
        public static final int notification_template_icon_bg = 2131231896;
        public static final int notification_template_icon_low_bg = 2131231897;
    }

    public static final class id {
        public static final int action_container = 2131296273;
        public static final int action_divider = 2131296275;
        public static final int action_image = 2131296276;
        public static final int action_text = 2131296284;
        public static final int actions = 2131296285;
        public static final int async = 2131296311;
        public static final int blocking = 2131296339;
        public static final int forever = 2131296679;
        public static final int icon_group = 2131296736;
        public static final int info = 2131296850;
        public static final int italic = 2131296857;
        public static final int line1 = 2131297031;
        public static final int line3 = 2131297032;
        public static final int normal = 2131297170;
        public static final int notification_main_column = 2131297176;
        public static final int notification_main_column_container = 2131297177;
        public static final int right_side = 2131297340;
        public static final int tag_transition_group = 2131297452;
        public static final int tag_unhandled_key_event_manager = 2131297453;
        public static final int tag_unhandled_key_listeners = 2131297454;
        public static final int text2 = 2131297458;
        public static final int icon = 2131296721;
        public static final int notification_background = 2131297175;
        public static final int right_icon = 2131297338;
        public static final int text = 2131297457;
        public static final int chronometer = 2131296516;
        public static final int time = 2131297476;
        public static final int title = 2131297481;
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131361818;
    }

    public static final class layout {
        public static final int notification_template_icon_group = 2131493236;
        public static final int notification_template_part_chronometer = 2131493240;
        public static final int notification_template_part_time = 2131493241;
        public static final int notification_action = 2131493227;
        public static final int notification_action_tombstone = 2131493228;
        public static final int notification_template_custom_big = 2131493235;
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131690424;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131755341;
        public static final int TextAppearance_Compat_Notification_Info = 2131755342;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131755344;
        public static final int TextAppearance_Compat_Notification_Time = 2131755347;
        public static final int TextAppearance_Compat_Notification_Title = 2131755349;
        public static final int Widget_Compat_NotificationActionContainer = 2131755583;
        public static final int Widget_Compat_NotificationActionText = 2131755584;
    }

    public static final class styleable {
        public static final int[] ColorStateListItem;
        public static final int ColorStateListItem_alpha = 2;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;

        static {
            int[] iArr = new int[3];
            iArr[0] = 16843173;
            iArr[1] = 16843551;
            iArr[2] = 2130968618;
            ColorStateListItem = iArr;
        }

        public static final int[] FontFamily;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;

        static {
            int[] iArr = new int[6];
            iArr[0] = 2130968886;
            iArr[1] = 2130968887;
            iArr[2] = 2130968888;
            iArr[3] = 2130968889;
            iArr[4] = 2130968890;
            iArr[5] = 2130968891;
            FontFamily = iArr;
        }

        public static final int[] FontFamilyFont;
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;

        static {
            int[] iArr = new int[10];
            iArr[0] = 16844082;
            iArr[1] = 16844083;
            iArr[2] = 16844095;
            iArr[3] = 16844143;
            iArr[4] = 16844144;
            iArr[5] = 2130968884;
            iArr[6] = 2130968892;
            iArr[7] = 2130968893;
            iArr[8] = 2130968894;
            iArr[9] = 2130969318;
            FontFamilyFont = iArr;
        }

        public static final int[] GradientColor;
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_type = 2;

        static {
            int[] iArr = new int[12];
            iArr[0] = 16843165;
            iArr[1] = 16843166;
            iArr[2] = 16843169;
            iArr[3] = 16843170;
            iArr[4] = 16843171;
            iArr[5] = 16843172;
            iArr[6] = 16843265;
            iArr[7] = 16843275;
            iArr[8] = 16844048;
            iArr[9] = 16844049;
            iArr[10] = 16844050;
            iArr[11] = 16844051;
            GradientColor = iArr;
        }

        public static final int[] GradientColorItem;
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;

        static {
            int[] iArr = new int[2];
            iArr[0] = 16843173;
            iArr[1] = 16844052;
            GradientColorItem = iArr;
        }
    }
}
