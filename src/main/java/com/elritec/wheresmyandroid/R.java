package com.elritec.wheresmyandroid;

public final class R {

    public static final class id {

        public static final int pflx_logo = 2131296284;
        public static final int pflx_offer_text1 = 2131296285;
        public static final int pflx_offer_text2 = 2131296286;
        public static final int pflx_decline_text = 2131296287;
        public static final int pflx_confirm_button = 2131296288;
        public static final int info_text = 2131296289;
        public static final int pflx_multi_offers_layout = 2131296290;
        public static final int pflx_multi_privacy_policy = 2131296291;
        public static final int footer = 2131296292;
        public static final int header = 2131296293;
        public static final int header_image = 2131296294;
        public static final int offer_header_text = 2131296295;
        public static final int body_text = 2131296296;
        public static final int registration_fields_layout = 2131296297;
        public static final int pflx_offer_info_text = 2131296298;
        public static final int pflx_offer_privacy_policy = 2131296299;
        public static final int pflx_offer_top = 2131296300;
        public static final int list_offer_image = 2131296301;
        public static final int list_header_text = 2131296302;
        public static final int list_offer_checkbox = 2131296303;
        public static final int list_body_text = 2131296304;
        public static final int pflx_policy_list_select_button = 2131296305;
        public static final int listview_layout = 2131296306;
        public static final int button_layout = 2131296307;
        public static final int pflx_policy_button_layout = 2131296309;
        public static final int pflx_privacy_policy_webview = 2131296308;
        public static final int pflx_close_policies_button = 2131296310;
        public static final int pflx_other_policies_button = 2131296311;
        public static final int privacy_text = 2131296312;
        public static final int remote_wipe_instructions = 2131296313;
        public static final int remote_wipe_device_admin_button = 2131296314;
        public static final int remote_wipe_enable = 2131296315;
        public static final int remote_wipe_rad_group = 2131296316;
        public static final int remote_wipe_rad_device = 2131296317;
        public static final int remote_wipe_rad_card = 2131296318;
        public static final int remote_wipe_rad_both = 2131296319;
        public static final int remote_wipe_attention_word_text = 2131296320;
        public static final int remote_wipe_cancel_button = 2131296321;
        public static final int remote_wipe_save_button = 2131296322;
        public static final int ring_pro = 2131296323;
        public static final int found = 2131296324;
        public static final int top_text = 2131296325;
        public static final int sim_card_enable_sim_card_notify = 2131296326;
        public static final int sim_card_number_text = 2131296327;
        public static final int phone_number_text = 2131296328;
        public static final int get_info_button = 2131296329;
        public static final int send_to_address = 2131296330;
        public static final int sim_card_test_send_button = 2131296331;
        public static final int sim_card_network_select_button = 2131296332;
        public static final int sim_card_clear_button = 2131296333;
        public static final int sim_card_done_button = 2131296334;
        public static final int sim_card_network_select_none = 2131296335;
        public static final int sim_card_network_select_att = 2131296336;
        public static final int sim_card_network_select_tmobile = 2131296337;
        public static final int sim_card_network_select_sprint = 2131296338;
        public static final int sim_card_network_select_verizon = 2131296339;
        public static final int sim_card_network_select_save_button = 2131296340;
        public static final int sim_card_network_select_cancel_button = 2131296341;
        public static final int call_number_top_text = 2131296257;
        public static final int call_number_phone_number_1_text = 2131296258;
        public static final int call_number_phone_number_2_text = 2131296259;
        public static final int call_number_phone_number_3_text = 2131296260;
        public static final int call_number_phone_number_4_text = 2131296261;
        public static final int call_number_phone_number_5_text = 2131296262;
        public static final int call_number_save_button = 2131296263;
        public static final int call_number_cancel_button = 2131296264;
        public static final int main_linearlayout = 2131296265;
        public static final int adview = 2131296266;
        public static final int go_pro_market_button = 2131296267;
        public static final int go_pro_cancel_button = 2131296268;
        public static final int help_web_view = 2131296269;
        public static final int passcode_instructions = 2131296270;
        public static final int passcode_edit = 2131296271;
        public static final int keypad_1 = 2131296272;
        public static final int keypad_2 = 2131296273;
        public static final int keypad_3 = 2131296274;
        public static final int keypad_4 = 2131296275;
        public static final int keypad_5 = 2131296276;
        public static final int keypad_6 = 2131296277;
        public static final int keypad_7 = 2131296278;
        public static final int keypad_8 = 2131296279;
        public static final int keypad_9 = 2131296280;
        public static final int keypad_clear = 2131296281;
        public static final int keypad_0 = 2131296282;
        public static final int keypad_enter = 2131296283;
        public static final int ad_mob_view = 2131296256;
    }

    public static final class string {
        public static final int app_name = 2131230720;
        public static final int admin_app_summary = 2131230721;
        public static final int attention_word_error = 2131230722;
        public static final int set_passcode = 2131230723;
        public static final int debug_mode_enabled = 2131230724;
        public static final int debug_mode_disabled = 2131230725;
        public static final int wmd_lock = 2131230726;
        public static final int wmd_unlock = 2131230727;
        public static final int wmd_dev_mode = 2131230728;
        public static final int wmd_clear_settings = 2131230729;
        public static final int wmd_know_kyle_pt1 = 2131230730;
        public static final int wmd_know_kyle_pt2 = 2131230731;
        public static final int sim_card_test_sms_good = 2131230732;
        public static final int sim_card_test_email_sms_good = 2131230733;
        public static final int sim_card_test_sms_fail = 2131230734;
        public static final int sim_card_test_email_sms_fail = 2131230735;
        public static final int admin_receiver_status = 2131230736;
        public static final int admin_receiver_status_enabled = 2131230737;
        public static final int admin_receiver_status_disable_warning = 2131230738;
        public static final int admin_receiver_status_disabled = 2131230739;
        public static final int about_menu = 2131230740;
        public static final int go_pro_menu = 2131230741;
        public static final int firsttimemessage = 2131230742;
        public static final int onetimemessage = 2131230743;
        public static final int onetimemessagepro = 2131230744;
        public static final int thanks_pro_message = 2131230745;
        public static final int thanks_pro = 2131230746;
        public static final int store_popup_title = 2131230747;
        public static final int store_popup_message = 2131230748;
        public static final int store_popup_ok = 2131230749;
        public static final int store_popup_no = 2131230750;
        public static final int sms_replacment_help = 2131230751;
        public static final int sms_replacment_help_ok_button = 2131230752;
        public static final int sms_replacment_help_cancel_button = 2131230753;
        public static final int go_pro_text = 2131230754;
        public static final int go_pro_market = 2131230755;
        public static final int go_pro_cancel = 2131230756;
        public static final int call_number_info_text = 2131230757;
        public static final int call_number_default_text = 2131230758;
        public static final int call_number_save = 2131230759;
        public static final int call_number_cancel = 2131230760;
        public static final int passcode_instructions_text = 2131230761;
        public static final int passcode_instructions_text_good_login = 2131230762;
        public static final int passcode_instructions_text_edit = 2131230763;
        public static final int passcode_instructions_text_edit_error = 2131230764;
        public static final int passcode_not_set_error = 2131230765;
        public static final int passcode_edit_text = 2131230766;
        public static final int passcode_enter_button = 2131230767;
        public static final int passcode_clear_button = 2131230768;
        public static final int sim_card_instructions = 2131230769;
        public static final int sim_card_enable_check_box = 2131230770;
        public static final int sim_card_sim_number = 2131230771;
        public static final int sim_card_phone_number = 2131230772;
        public static final int sim_card_get_data = 2131230773;
        public static final int sim_card_send_to_address_text = 2131230774;
        public static final int sim_card_button_test_send = 2131230775;
        public static final int sim_card_button_network_select = 2131230776;
        public static final int sim_card_button_clear_data = 2131230777;
        public static final int sim_card_button_done = 2131230778;
        public static final int sim_card_test_send = 2131230779;
        public static final int sim_card_network_select_instructions = 2131230780;
        public static final int sim_card_network_select_none = 2131230781;
        public static final int sim_card_network_select_att = 2131230782;
        public static final int sim_card_network_select_tmobile = 2131230783;
        public static final int sim_card_network_select_sprint = 2131230784;
        public static final int sim_card_network_select_verizon = 2131230785;
        public static final int sim_card_network_select_save = 2131230786;
        public static final int sim_card_network_select_cancel = 2131230787;
        public static final int remote_wipe_menu_title = 2131230788;
        public static final int remote_wipe_menu_summary = 2131230789;
        public static final int remote_wipe_instructions = 2131230790;
        public static final int remote_wipe_enable_check_box = 2131230791;
        public static final int remote_wipe_set_admin = 2131230792;
        public static final int remote_wipe_device_admin_text = 2131230793;
        public static final int billing_not_supported_title = 2131230794;
        public static final int billing_not_supported_message = 2131230795;
        public static final int cannot_connect_title = 2131230796;
        public static final int cannot_connect_message = 2131230797;
        public static final int restoring_transactions = 2131230798;
        public static final int learn_more = 2131230799;
        public static final int help_url = 2131230800;
        public static final int default_attention_word = 2131230801;
        public static final int default_attention_word_gps = 2131230802;
        public static final int default_attention_word_remote_wipe = 2131230803;
        public static final int blank_attention_word = 2131230804;
        public static final int sms_pref_title = 2131230805;
        public static final int edit_attention_string_dialog_title = 2131230806;
        public static final int edit_attention_string_title = 2131230807;
        public static final int edit_attention_string_summary = 2131230808;
        public static final int edit_attention_gps_string_dialog_title = 2131230809;
        public static final int edit_attention_gps_string_title = 2131230810;
        public static final int edit_attention_gps_string_summary = 2131230811;
        public static final int sms_replacement_help_title = 2131230812;
        public static final int sms_replacement_help_summary = 2131230813;
        public static final int call_pref_title = 2131230814;
        public static final int enable_call_title = 2131230815;
        public static final int enable_call_summary = 2131230816;
        public static final int edit_call_number_dialog_title = 2131230817;
        public static final int edit_call_number_title = 2131230818;
        public static final int edit_call_number_summary = 2131230819;
        public static final int ring_pref_title = 2131230820;
        public static final int enable_ring_title = 2131230821;
        public static final int enable_ring_summary = 2131230822;
        public static final int enable_vibrate_title = 2131230823;
        public static final int enable_vibrate_summary = 2131230824;
        public static final int enable_white_noise_title = 2131230825;
        public static final int enable_white_noise_summary = 2131230826;
        public static final int intent_pref_title = 2131230827;
        public static final int intent_pref_summary = 2131230828;
        public static final int ring30_title = 2131230829;
        public static final int ring60_title = 2131230830;
        public static final int ring300_title = 2131230831;
        public static final int ring_problem_title = 2131230832;
        public static final int ring_problem_summary = 2131230833;
        public static final int reset_volume_title = 2131230834;
        public static final int reset_volume_summary = 2131230835;
        public static final int security_pref_title = 2131230836;
        public static final int edit_security_passcode_enable_title = 2131230837;
        public static final int edit_security_passcode_enable_summary = 2131230838;
        public static final int edit_security_passcode_title = 2131230839;
        public static final int edit_security_passcode_summary = 2131230840;
        public static final int edit_security_sim_card_title = 2131230841;
        public static final int edit_security_sim_card_summary = 2131230842;
        public static final int other_pref_title = 2131230843;
        public static final int edit_custom_button_string_dialog_title = 2131230844;
        public static final int edit_custom_button_string_title = 2131230845;
        public static final int edit_custom_button_string_summary = 2131230846;
        public static final int instructions_title = 2131230847;
        public static final int instructions_summary = 2131230848;
        public static final int website_title = 2131230849;
        public static final int website_summary = 2131230850;
        public static final int store_title = 2131230851;
        public static final int store_summary = 2131230852;
        public static final int video_title = 2131230853;
        public static final int video_dialog = 2131230854;
        public static final int video_summary = 2131230855;
        public static final int email_title = 2131230856;
        public static final int email_summary = 2131230857;
        public static final int email_warning = 2131230858;
        public static final int email_warning_yes = 2131230859;
        public static final int email_warning_no = 2131230860;
        public static final int enable_debug_title = 2131230861;
        public static final int enable_debug_summary = 2131230862;
        public static final int send_debug_title = 2131230863;
        public static final int send_debug_summary = 2131230864;
        public static final int enter_code_dialog_title = 2131230865;
        public static final int enter_code_title = 2131230866;
        public static final int enter_code_summary = 2131230867;
        public static final int dev_pref_title = 2131230868;
        public static final int dev_force_ring_title = 2131230869;
        public static final int dev_force_ring_summary = 2131230870;
        public static final int dev_force_gps_title = 2131230871;
        public static final int dev_force_gps_summary = 2131230872;
        public static final int gps_starting = 2131230873;
        public static final int gps_current_location = 2131230874;
        public static final int gps_lat = 2131230875;
        public static final int gps_long = 2131230876;
        public static final int gps_speed = 2131230877;
        public static final int gps_bearing = 2131230878;
        public static final int gps_accuracy = 2131230879;
        public static final int gps_part_fail = 2131230880;
        public static final int gps_off_fail = 2131230881;
        public static final int net_off_fail = 2131230882;
        public static final int gps_total_fail = 2131230883;
        public static final int gps_geolookup_fail = 2131230884;
        public static final int gps_google_maps_fail = 2131230885;
        public static final int found_button = 2131230886;
        public static final int found_button_message_part_one = 2131230887;
        public static final int found_button_message_part_two = 2131230888;
        public static final int found_button_message_part_three = 2131230889;
        public static final int remote_wipe_confirm_sms_both = 2131230890;
        public static final int remote_wipe_confirm_sms_device = 2131230891;
        public static final int remote_wipe_confirm_sms_card = 2131230892;
        public static final int remote_wipe_done_sms_both = 2131230893;
        public static final int remote_wipe_done_sms_device = 2131230894;
        public static final int remote_wipe_done_sms_card = 2131230895;
        public static final int remote_wipe_sms_cancel = 2131230896;
        public static final int copyright = 2131230897;
        public static final int copyright_ok = 2131230898;
        public static final int version_number = 2131230899;
    }

    public static final class drawable {

        public static final int icon = 2130837504;
        public static final int pflx_sdk_adbar_arrow = 2130837505;
        public static final int pflx_sdk_adbar_background = 2130837506;
        public static final int pflx_sdk_divider = 2130837507;
    }

    public static final class raw {

        public static final int whitenoiseringtone = 2131034112;
    }

    public static final class layout {
        public static final int admob_preference = 2130903040;
        public static final int call_number = 2130903041;
        public static final int go_pro = 2130903042;
        public static final int help = 2130903043;
        public static final int help_pro = 2130903044;
        public static final int main = 2130903045;
        public static final int passcode_unlock = 2130903046;
        public static final int pflx_sdk_adview = 2130903047;
        public static final int pflx_sdk_dialog_footer = 2130903048;
        public static final int pflx_sdk_info_text = 2130903049;
        public static final int pflx_sdk_multi_offer = 2130903050;
        public static final int pflx_sdk_offer_confirmation = 2130903051;
        public static final int pflx_sdk_offer_list_item = 2130903052;
        public static final int pflx_sdk_privacy_list = 2130903053;
        public static final int pflx_sdk_privacy_policy = 2130903054;
        public static final int pflx_sdk_privacy_text = 2130903055;
        public static final int remote_wipe_menu = 2130903056;
        public static final int ring = 2130903057;
        public static final int ring_pro = 2130903058;
        public static final int sim_card = 2130903059;
        public static final int sim_card_dev = 2130903060;
        public static final int sim_card_network_select = 2130903061;
        public static final int sim_card_pro = 2130903062;
    }

    public static final class xml {
        public static final int admin_app_resource = 2130968576;
    }

    public static final class style {
        public static final int BelmetixLandscapeMargin = 2131165184;
        public static final int BelmetixLandscapePadding = 2131165185;
    }

    public static final class attr {
    }

    public static final class array {
        public static final int entries_list_preference = 2131099648;
        public static final int entryvalues_list_preference = 2131099649;
    }
}
