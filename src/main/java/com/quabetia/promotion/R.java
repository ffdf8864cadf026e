package com.quabetia.promotion;

public final class R {

    public static final class bool {
        public static final int ga_autoActivityTracking = 2131427339;
        public static final int ga_reportUncaughtExceptions = 2131427340;
    }

    public static final class color {
        public static final int black = 2131034143;
        public static final int button_clear = 2131034167;
        public static final int button_clear_pressed = 2131034168;
        public static final int button_clear_text = 2131034169;
        public static final int button_common = 2131034152;
        public static final int button_common_disabled = 2131034156;
        public static final int button_common_disabled_edge = 2131034157;
        public static final int button_common_edge = 2131034153;
        public static final int button_common_pressed = 2131034154;
        public static final int button_common_pressed_edge = 2131034155;
        public static final int button_key = 2131034158;
        public static final int button_key_edge = 2131034159;
        public static final int button_key_edge2 = 2131034163;
        public static final int button_key_pressed = 2131034160;
        public static final int button_key_pressed_edge = 2131034161;
        public static final int button_key_text = 2131034162;
        public static final int button_lock = 2131034146;
        public static final int button_lock_disabled = 2131034150;
        public static final int button_lock_disabled_edge = 2131034151;
        public static final int button_lock_edge = 2131034147;
        public static final int button_lock_pressed = 2131034148;
        public static final int button_lock_pressed_edge = 2131034149;
        public static final int button_setting = 2131034170;
        public static final int button_setting_pressed = 2131034171;
        public static final int edittext_passcode = 2131034164;
        public static final int edittext_passcode_edge = 2131034165;
        public static final int edittext_passcode_text = 2131034166;
        public static final int label_text_color = 2131034145;
        public static final int main_bg = 2131034144;
        public static final int promote_button_color = 2131034173;
        public static final int toast_bg = 2131034172;
        public static final int white = 2131034142;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131296256;
        public static final int activity_vertical_margin = 2131296257;
        public static final int bthumbnail_rounded_corner_radius = 2131296314;
        public static final int button_group_height = 2131296309;
        public static final int button_group_icon_normal = 2131296311;
        public static final int button_group_icon_small = 2131296313;
        public static final int button_group_text_normal = 2131296310;
        public static final int button_group_text_small = 2131296312;
        public static final int button_key_border_size = 2131296302;
        public static final int button_key_half_size = 2131296300;
        public static final int button_key_size = 2131296301;
        public static final int button_key_text_size = 2131296303;
        public static final int button_lock_border_size = 2131296292;
        public static final int button_lock_half_size = 2131296289;
        public static final int button_lock_size = 2131296290;
        public static final int button_lock_text_size = 2131296291;
        public static final int button_next_bottom_left_radius = 2131296297;
        public static final int button_next_bottom_right_radius = 2131296298;
        public static final int button_pattern_border = 2131296294;
        public static final int button_pattern_round_radius = 2131296293;
        public static final int button_prev_bottom_left_radius = 2131296295;
        public static final int button_prev_bottom_right_radius = 2131296296;
        public static final int edittext_passcode_border_size = 2131296306;
        public static final int edittext_passcode_half_height = 2131296304;
        public static final int edittext_passcode_height = 2131296305;
        public static final int edittext_passcode_text_size_empty = 2131296307;
        public static final int edittext_passcode_text_size_normal = 2131296308;
        public static final int header_height = 2131296288;
        public static final int keyboard_height = 2131296299;
        public static final int padding_large = 2131296318;
        public static final int padding_medium = 2131296317;
        public static final int padding_micro = 2131296315;
        public static final int padding_small = 2131296316;
        public static final int stroke_width = 2131296319;
    }

    public static final class drawable {
        public static final int button_common_on_bg = 2130837605;
        public static final int ic_launcher = 2130837654;
        public static final int star = 2130837675;
    }

    public static final class id {
        public static final int action_settings = 2131099743;
        public static final int btn_start = 2131099719;
        public static final int downloadButton = 2131099739;
        public static final int promoteButton = 2131099731;
        public static final int promoteTableRow = 2131099729;
        public static final int rateButton = 2131099730;
        public static final int text_info = 2131099718;
    }

    public static final class layout {
        public static final int activity_main = 2130903063;
        public static final int dialog = 2130903064;
    }

    public static final class menu {
        public static final int main = 2131492864;
    }

    public static final class string {
        public static final int action_settings = 2131165212;
        public static final int app_move_string = 2131165233;
        public static final int app_name = 2131165211;
        public static final int ga_trackingId = 2131165227;
        public static final int hello_world = 2131165213;
        public static final int later_button = 2131165231;
        public static final int rate_button = 2131165229;
        public static final int rate_encourage_string = 2131165232;
        public static final int share_subject = 2131165228;
        public static final int upgrade_button = 2131165230;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131361792;
        public static final int AppTheme = 2131361793;
        public static final int dialog = 2131361930;
    }
}
