package de.tormeren.boardgamepal;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 0x7F0D0026;

        public static int home_title = 0x7F0D006D;
        public static int home_tile_coin_toss = 0x7F0D005D;
        public static int home_tile_coin_toss_subtitle = 0x7F0D005E;
        public static int home_tile_dice = 0x7F0D005F;
        public static int home_tile_dice_subtitle = 0x7F0D0060;
        public static int home_tile_hourglass = 0x7F0D0061;
        public static int home_tile_hourglass_subtitle = 0x7F0D0062;
        public static int home_tile_life_points = 0x7F0D0063;
        public static int home_tile_life_points_subtitle = 0x7F0D0064;
        public static int home_tile_random_letter = 0x7F0D0065;
        public static int home_tile_random_letter_subtitle = 0x7F0D0066;
        public static int home_tile_scoreboard = 0x7F0D0067;
        public static int home_tile_scoreboard_subtitle = 0x7F0D0068;
        public static int home_tile_starting_player = 0x7F0D0069;
        public static int home_tile_starting_player_subtitle = 0x7F0D006A;
        public static int home_tile_teams = 0x7F0D006B;
        public static int home_tile_teams_subtitle = 0x7F0D006C;

        public static int action_add = 0x7F0D001B;
        public static int action_add_player = 0x7F0D001C;
        public static int action_apply = 0x7F0D001D;
        public static int action_cancel = 0x7F0D001E;
        public static int action_cleanup = 0x7F0D001F;
        public static int action_close = 0x7F0D0020;
        public static int action_delete = 0x7F0D0021;
        public static int action_reroll = 0x7F0D0022;
        public static int action_reset = 0x7F0D0023;
        public static int action_restart = 0x7F0D0024;

        public static int settings_donation_label = 0x7F0D00EB;
        public static int settings_donation_text = 0x7F0D00EC;
        public static int settings_hourglass_sound_custom = 0x7F0D00ED;
        public static int settings_hourglass_sound_label = 0x7F0D00EE;
        public static int settings_hourglass_sound_none = 0x7F0D00EF;
        public static int settings_hourglass_sound_picker_title = 0x7F0D00F0;
        public static int settings_hourglass_sound_system = 0x7F0D00F1;
        public static int settings_language_czech = 0x7F0D00F2;
        public static int settings_language_english = 0x7F0D00F3;
        public static int settings_language_french = 0x7F0D00F4;
        public static int settings_language_german = 0x7F0D00F5;
        public static int settings_language_label = 0x7F0D00F6;
        public static int settings_language_spanish = 0x7F0D00F7;
        public static int settings_language_system = 0x7F0D00F8;
        public static int settings_screen_lock_label = 0x7F0D00F9;
        public static int settings_screen_lock_never = 0x7F0D00FA;
        public static int settings_screen_lock_system = 0x7F0D00FB;
        public static int settings_theme_dark = 0x7F0D00FC;
        public static int settings_theme_label = 0x7F0D00FD;
        public static int settings_theme_light = 0x7F0D00FE;
        public static int settings_theme_system = 0x7F0D00FF;
        public static int settings_title = 0x7F0D0100;

        public static int cd_settings = 0x7F0D0040;
        public static int cd_back = 0x7F0D002E;
        public static int cd_current_feature = 0x7F0D0030;
        public static int cd_coin_toss_info = 0x7F0D002F;
        public static int cd_decrease_dice_count = 0x7F0D0031;
        public static int cd_decrease_digits = 0x7F0D0032;
        public static int cd_dice_info = 0x7F0D0033;
        public static int cd_hourglass_info = 0x7F0D0034;
        public static int cd_increase_dice_count = 0x7F0D0035;
        public static int cd_increase_digits = 0x7F0D0036;
        public static int cd_last_feature = 0x7F0D0037;
        public static int cd_life_points_digit_wheel = 0x7F0D0038;
        public static int cd_life_points_edit_counter = 0x7F0D0039;
        public static int cd_life_points_info = 0x7F0D003A;
        public static int cd_random_letter_info = 0x7F0D003B;
        public static int cd_rank_first = 0x7F0D003C;
        public static int cd_rank_second = 0x7F0D003D;
        public static int cd_rank_third = 0x7F0D003E;
        public static int cd_scoreboard_info = 0x7F0D003F;
        public static int cd_starting_player_info = 0x7F0D0041;
        public static int cd_switch_feature = 0x7F0D0042;
        public static int cd_teams_info = 0x7F0D0043;

        public static int coin_toss_title = 0x7F0D0052;
        public static int coin_toss_action_toss = 0x7F0D0046;

        public static int starting_player_title = 0x7F0D0104;
        public static int starting_player_instructions = 0x7F0D0103;
        public static int starting_player_info_dialog_title = 0x7F0D0102;
        public static int starting_player_info_dialog_body = 0x7F0D0101;

        public static int coin_toss_option_zero = 0x7F0D004E;
        public static int coin_toss_option_one = 0x7F0D004B;
        public static int coin_toss_option_yes = 0x7F0D004D;
        public static int coin_toss_option_no = 0x7F0D004A;

        public static int coin_toss_option_heads = 0x7F0D0049;
        public static int coin_toss_option_tails = 0x7F0D004C;
        public static int coin_toss_pair_zero_one = 0x7F0D0051;
        public static int coin_toss_pair_yes_no = 0x7F0D0050;
        public static int coin_toss_pair_heads_tails = 0x7F0D004F;

        public static int coin_toss_info_dialog_title = 0x7F0D0048;
        public static int coin_toss_info_dialog_body = 0x7F0D0047;

        public static int dice_display_numbers = 0x7F0D0055;
        public static int dice_display_pips = 0x7F0D0056;
        public static int dice_side_option_format = 0x7F0D0059;
        public static int dice_sort_toggle = 0x7F0D005A;

        public static int dice_title = 0x7F0D005B;
        public static int dice_info_dialog_title = 0x7F0D0058;
        public static int dice_info_dialog_body = 0x7F0D0057;

        public static int hourglass_title = 0x7F0D007B;
        public static int hourglass_action_start = 0x7F0D0070;
        public static int hourglass_action_pause = 0x7F0D006E;
        public static int hourglass_action_resume = 0x7F0D006F;

        public static int hourglass_preset_30_seconds = 0x7F0D0077;
        public static int hourglass_preset_1_minute = 0x7F0D0075;
        public static int hourglass_preset_2_minutes = 0x7F0D0076;
        public static int hourglass_preset_3_minutes = 0x7F0D0078;
        public static int hourglass_preset_custom = 0x7F0D0079;

        public static int hourglass_custom_minutes_label = 0x7F0D0071;
        public static int hourglass_custom_seconds_label = 0x7F0D0072;

        public static int hourglass_info_dialog_title = 0x7F0D0074;
        public static int hourglass_info_dialog_body = 0x7F0D0073;
        public static int hourglass_sound_muted_warning = 0x7F0D007A;

        public static int random_letter_title = 0x7F0D00CF;
        public static int random_letter_action_start = 0x7F0D00C8;
        public static int random_letter_hourglass_countdown = 0x7F0D00C9;
        public static int random_letter_result_cd = 0x7F0D00CC;
        public static int random_letter_start_hourglass_hint = 0x7F0D00CD;
        public static int random_letter_start_hourglass_toggle = 0x7F0D00CE;

        public static int random_letter_info_dialog_title = 0x7F0D00CB;
        public static int random_letter_info_dialog_body = 0x7F0D00CA;

        public static int scoreboard_title = 0x7F0D00E7;

        public static int scoreboard_player_name_label = 0x7F0D00DE;
        public static int scoreboard_score_delta_label = 0x7F0D00E6;
        public static int scoreboard_info_dialog_title = 0x7F0D00DA;
        public static int scoreboard_info_dialog_body = 0x7F0D00D9;
        public static int scoreboard_delete_player_checkbox_label = 0x7F0D00D2;
        public static int scoreboard_delete_player_warning = 0x7F0D00D3;
        public static int scoreboard_duplicate_name_error = 0x7F0D00D4;
        public static int scoreboard_edit_player_dialog_title = 0x7F0D00D5;
        public static int scoreboard_edit_score_current_label = 0x7F0D00D6;
        public static int scoreboard_edit_score_dialog_title = 0x7F0D00D7;
        public static int scoreboard_empty_hint = 0x7F0D00D8;
        public static int scoreboard_initial_score_label = 0x7F0D00DB;
        public static int scoreboard_new_score_label = 0x7F0D00DC;
        public static int scoreboard_new_total_score_label = 0x7F0D00DD;
        public static int scoreboard_remove_all_button = 0x7F0D00DF;
        public static int scoreboard_remove_all_dialog_message = 0x7F0D00E0;
        public static int scoreboard_remove_all_dialog_title = 0x7F0D00E1;
        public static int scoreboard_reset_all_button = 0x7F0D00E2;
        public static int scoreboard_reset_all_dialog_message = 0x7F0D00E3;
        public static int scoreboard_reset_all_dialog_title = 0x7F0D00E4;
        public static int scoreboard_reset_value_label = 0x7F0D00E5;
        public static int scoreboard_total_score_label = 0x7F0D00E8;

        public static int life_points_start_value_label = 0x7F0D008B;
        public static int life_points_delete_player_checkbox_label = 0x7F0D007E;
        public static int life_points_delete_player_warning = 0x7F0D007F;
        public static int life_points_digits_label = 0x7F0D0080;
        public static int life_points_duplicate_name_error = 0x7F0D0081;
        public static int life_points_edit_dialog_title = 0x7F0D0082;
        public static int life_points_empty_hint = 0x7F0D0083;
        public static int life_points_info_dialog_body = 0x7F0D0084;
        public static int life_points_info_dialog_title = 0x7F0D0085;
        public static int life_points_name_label = 0x7F0D0086;
        public static int life_points_reset_button = 0x7F0D0087;
        public static int life_points_reset_dialog_message = 0x7F0D0088;
        public static int life_points_reset_dialog_title = 0x7F0D0089;
        public static int life_points_reset_value_label = 0x7F0D008A;
        public static int life_points_title = 0x7F0D008C;

        public static int teams_title = 0x7F0D0112;
        public static int teams_setup_prompt = 0x7F0D0110;
        public static int teams_instructions = 0x7F0D010F;
        public static int teams_count_format = 0x7F0D010C;
        public static int teams_added_to_team = 0x7F0D010B;
        public static int teams_status_format = 0x7F0D0111;
        public static int teams_info_dialog_title = 0x7F0D010E;
        public static int teams_info_dialog_body = 0x7F0D010D;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 0x7F0C0000;
        public static int ic_launcher_round = 0x7F0C0001;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int ic_coin_heads_silhouette = 0x7F07005F;
        public static int ic_coin_tails_one = 0x7F070060;

        public static int ic_launcher_background = 0x7F070061;
        public static int ic_launcher_foreground = 0x7F070062;
        public static int ic_launcher_monochrome = 0x7F070063;
    }

    public static final class bool {
        private bool() {
        }

        public static int allow_landscape = 0x7F040002;
    }

    public static final class style {
        private style() {
        }

        public static int Theme_BoardgameTool = 0x7F0E0116;

        public static int Theme_BoardgameTool_Starting = 0x7F0E0117;
    }
}
