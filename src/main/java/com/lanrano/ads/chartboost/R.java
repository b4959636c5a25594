package com.lanrano.ads.chartboost;

public final class R {
	public static final class attr {
		public static final int font = 0x7f0100ca;
		public static final int fontProviderAuthority = 0x7f0100c3;
		public static final int fontProviderCerts = 0x7f0100c6;
		public static final int fontProviderFetchStrategy = 0x7f0100c7;
		public static final int fontProviderFetchTimeout = 0x7f0100c8;
		public static final int fontProviderPackage = 0x7f0100c4;
		public static final int fontProviderQuery = 0x7f0100c5;
		public static final int fontStyle = 0x7f0100c9;
		public static final int fontWeight = 0x7f0100cb;
		public static final int adSize = 0x7f010021;
		public static final int adSizes = 0x7f010022;
		public static final int adUnitId = 0x7f010023;
	}
	public static final class bool {
		public static final int abc_action_bar_embed_tabs = 0x7f080000;
	}
    public static final class color {
        public static final int ripple_material_light = 0x7f090052;
        public static final int secondary_text_default_material_light = 0x7f090054;
        public static final int secondary_text_default_material_dark = 0x7f090053;
        public static final int primary_text_default_material_dark = 0x7f09004d;
        public static final int notification_action_color_filter = 0x7f090000;
        public static final int notification_icon_bg_color = 0x7f090047;
        public static final int notification_material_background_media_default_color = 0x7f090048;
    }
	public static final class dimen {
		public static final int compat_button_inset_horizontal_material = 0x7f060061;
		public static final int compat_button_inset_vertical_material = 0x7f060062;
		public static final int compat_button_padding_horizontal_material = 0x7f060063;
		public static final int compat_button_padding_vertical_material = 0x7f060064;
		public static final int compat_control_corner_material = 0x7f060065;
		public static final int notification_action_icon_size = 0x7f06006f;
		public static final int notification_action_text_size = 0x7f060070;
		public static final int notification_big_circle_margin = 0x7f060071;
		public static final int notification_content_margin_start = 0x7f060012;
		public static final int notification_large_icon_height = 0x7f060072;
		public static final int notification_large_icon_width = 0x7f060073;
		public static final int notification_main_column_padding_top = 0x7f060013;
		public static final int notification_media_narrow_margin = 0x7f060014;
		public static final int notification_right_icon_size = 0x7f060074;
		public static final int notification_right_side_padding_top = 0x7f060010;
		public static final int notification_small_icon_background_padding = 0x7f060075;
		public static final int notification_small_icon_size_as_large = 0x7f060076;
		public static final int notification_subtext_size = 0x7f060077;
		public static final int notification_top_pad = 0x7f060078;
		public static final int notification_top_pad_large_text = 0x7f060079;
	}
	public static final class drawable {
		public static final int notification_action_background = 0x7f020090;
		public static final int notification_bg = 0x7f020091;
		public static final int notification_bg_low = 0x7f020092;
		public static final int notification_bg_low_normal = 0x7f020093;
		public static final int notification_bg_low_pressed = 0x7f020094;
		public static final int notification_bg_normal = 0x7f020095;
		public static final int notification_bg_normal_pressed = 0x7f020096;
		public static final int notification_icon_background = 0x7f020097;
		public static final int notification_template_icon_bg = 0x7f02009d;
		public static final int notification_template_icon_low_bg = 0x7f02009e;
		public static final int notification_tile_bg = 0x7f020098;
		public static final int notify_panel_notification_icon_bg = 0x7f020099;
    }
	public static final class id {
		public static final int action0 = 0x7f0a0093;
		public static final int action_container = 0x7f0a0090;
		public static final int action_divider = 0x7f0a0097;
		public static final int action_image = 0x7f0a0091;
		public static final int action_text = 0x7f0a0092;
		public static final int actions = 0x7f0a00a0;
		public static final int async = 0x7f0a0021;
		public static final int blocking = 0x7f0a0022;
		public static final int cancel_action = 0x7f0a0094;
		public static final int chronometer = 0x7f0a009c;
		public static final int end_padder = 0x7f0a00a2;
		public static final int forever = 0x7f0a0023;
		public static final int icon = 0x7f0a0053;
		public static final int icon_group = 0x7f0a00a1;
		public static final int info = 0x7f0a009d;
		public static final int italic = 0x7f0a0024;
		public static final int line1 = 0x7f0a0005;
		public static final int line3 = 0x7f0a0006;
		public static final int media_actions = 0x7f0a0096;
		public static final int normal = 0x7f0a0010;
		public static final int notification_background = 0x7f0a009e;
		public static final int notification_main_column = 0x7f0a0099;
		public static final int notification_main_column_container = 0x7f0a0098;
		public static final int right_icon = 0x7f0a009f;
		public static final int right_side = 0x7f0a009a;
		public static final int status_bar_latest_event_content = 0x7f0a0095;
		public static final int text = 0x7f0a000b;
		public static final int text2 = 0x7f0a000c;
		public static final int time = 0x7f0a009b;
		public static final int title = 0x7f0a000d;
	}
	public static final class integer {
		public static final int google_play_services_version = 0x7f0b0004;
		public static final int status_bar_notification_info_maxnum = 0x7f0b0005;
		public static final int cancel_button_image_alpha = 0x7f0b0002;
	}
	public static final class layout {
		public static final int notification_action = 0x7f030026;
		public static final int notification_action_tombstone = 0x7f030027;
		public static final int notification_media_action = 0x7f030028;
		public static final int notification_media_cancel_action = 0x7f030029;
		public static final int notification_template_big_media = 0x7f03002a;
		public static final int notification_template_big_media_custom = 0x7f03002b;
		public static final int notification_template_big_media_narrow = 0x7f03002c;
		public static final int notification_template_big_media_narrow_custom = 0x7f03002d;
		public static final int notification_template_custom_big = 0x7f03002e;
		public static final int notification_template_icon_group = 0x7f03002f;
		public static final int notification_template_lines_media = 0x7f030030;
		public static final int notification_template_media = 0x7f030031;
		public static final int notification_template_media_custom = 0x7f030032;
		public static final int notification_template_part_chronometer = 0x7f030033;
		public static final int notification_template_part_time = 0x7f030034;
    }
	public static final class string {
		public static final int common_google_play_services_unknown_issue = 0x7f050030;
		public static final int s1 = 0x7f05003a;
		public static final int s2 = 0x7f05003b;
		public static final int s3 = 0x7f05003c;
		public static final int s4 = 0x7f05003d;
		public static final int s5 = 0x7f05003e;
		public static final int s6 = 0x7f05003f;
		public static final int s7 = 0x7f050040;
		public static final int status_bar_notification_info_overflow = 0x7f050042;
    }
	public static final class style {
		public static final int TextAppearance_Compat_Notification = 0x7f070086;
		public static final int TextAppearance_Compat_Notification_Info = 0x7f070087;
		public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f070088;
		public static final int TextAppearance_Compat_Notification_Line2 = 0x7f070116;
		public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f070117;
		public static final int TextAppearance_Compat_Notification_Media = 0x7f070089;
		public static final int TextAppearance_Compat_Notification_Time = 0x7f07008a;
		public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f07008b;
		public static final int TextAppearance_Compat_Notification_Title = 0x7f07008c;
		public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f07008d;
		public static final int Theme_IAPTheme = 0x7f070129;
		public static final int Widget_Compat_NotificationActionContainer = 0x7f07008e;
		public static final int Widget_Compat_NotificationActionText = 0x7f07008f;
    }
	public static final class styleable {

		public static final int[] AdsAttrs = { 0x7f010021, 0x7f010022,
				0x7f010023 };
		public static final int AdsAttrs_adSize = 0;
		public static final int AdsAttrs_adSizes = 1;
		public static final int AdsAttrs_adUnitId = 2;
		public static final int[] FontFamily = { 0x7f0100c3, 0x7f0100c4,
				0x7f0100c5, 0x7f0100c6, 0x7f0100c7, 0x7f0100c8 };
		public static final int FontFamilyFont_font = 4;
		public static final int FontFamilyFont_fontStyle = 3;
		public static final int FontFamilyFont_fontWeight = 5;
		public static final int[] FontFamilyFont = { 0x01010532, 0x01010533,
				0x0101053f, 0x7f0100c9, 0x7f0100ca, 0x7f0100cb };
		public static final int FontFamily_fontProviderAuthority = 0;
		public static final int FontFamily_fontProviderCerts = 3;
		public static final int FontFamily_fontProviderFetchStrategy = 4;
		public static final int FontFamily_fontProviderFetchTimeout = 5;
		public static final int FontFamily_fontProviderPackage = 1;
		public static final int FontFamily_fontProviderQuery = 2;
    }
}
