package com.belratro.dockinventory;

/**
 * Centralized location for all resource references.
 * Provides type safety and autocompletion for resources.
 */
public final class R {
    private R() {} // Prevent instantiation

    public static final class id {
        private id() {}
        
        public static int main_root = 2131296551;
        public static int camera_scan_fab = 2131296368;
        public static int manual_input_fab = 2131296553;
        public static int manual_input = 2131296552;
        public static int statuses_scroll = 2131296748;
        public static int statuses_container = 2131296746;
        public static int statuses_label = 2131296747;
        public static int no_statuses_txt = 2131296628;
        public static int start_survey_btn = 2131296735;
        
        public static int title_txt = 2131296806;
        public static int order_info_txt = 2131296641;
        public static int sub_info_txt = 2131296756;
        public static int unit_info_txt = 2131296825;
        public static int close_btn = 2131296402;
        public static int next_btn = 2131296624;
        
        public static int survey_card_list = 2131296761;
        public static int survey_card_scroll = 2131296762;
        public static int finish_survey_btn = 2131296482;
        public static int finish_wrapper = 2131296483;
        
        public static int su_card = 2131296752;
        public static int su_code_txt = 2131296753;
        public static int su_external_code_txt = 2131296754;
        public static int su_status_txt = 2131296755;
        public static int no_units_txt = 2131296629;
        
        public static int status_header_txt = 2131296743;
        public static int status_code_txt = 2131296740;
        public static int status_description_txt = 2131296742;
        public static int status_owner_txt = 2131296744;
        public static int status_time_txt = 2131296745;
        public static int status_color_dot = 2131296741;
        public static int shipping_units_scroll = 2131296704;
        public static int shipping_units_container = 2131296702;
        public static int shipping_units_label = 2131296703;
        
        public static int take_picture_btn = 2131296777;
        public static int object_type_dropdown = 2131296636;
        public static int status_code_dropdown = 2131296738;
        public static int object_type_input = 2131296637;
        public static int status_code_input = 2131296739;
        public static int confirm_btn = 2131296407;
        
        public static int popup_title = 2131296660;
        
        public static int close_bottom_btn = 2131296401;

        public static int bigProgressBar = 2131296352;
        public static int manual_input_title = 2131296554;
        
        public static int survey_card = 2131296760;
        public static int card_number_txt = 2131296371;
        public static int card_order_txt = 2131296372;
        public static int card_external_code_txt = 2131296370;
        public static int card_status_txt = 2131296374;
        public static int card_time_txt = 2131296375;
        public static int card_status_color_dot = 2131296373;
        
        public static int logo_img = 2131296549;
        public static int back_btn = 2131296345;
    }

    public static final class layout {
        private layout() {}
        
        public static int activity_main = 2131492893;
        public static int activity_survey = 2131492894;
        public static int dialog_order = 2131492918;
        public static int dialog_manual_input = 2131492917;
        public static int dialog_shipping_unit = 2131492920;
        public static int item_object_status = 2131492926;
        public static int view_survey_card = 2131493011;
        public static int item_dropdown_text = 2131492924;
        public static int item_status_code = 2131492928;
        public static int item_shipping_unit = 2131492927;
    }

    public static final class string {
        private string() {}
        
        public static int warehouse_survey = 2131820765;
        public static int not_found = 2131820710;
        public static int connection_error = 2131820599;
        public static int manual_input_hint = 2131820646;
        public static int shipping_units = 2131820750;
        public static int statuses = 2131820758;
        public static int order_info = 2131820715;
        public static int unit_info = 2131820762;
        public static int status_none = 2131820756;
        public static int main_instruction = 2131820645;
        public static int no_statuses = 2131820709;
        public static int app_name = 2131820573;
        public static int manual_input_hint_shippingunit = 2131820648;
        public static int manual_input_hint_order = 2131820647;
        public static int start_survey_btn = 2131820752;
        public static int select_status_first = 2131820748;
        public static int confirm_finish_title = 2131820598;
        public static int finish = 2131820614;
        
        public static int back = 2131820576;
        public static int close = 2131820592;
        public static int confirm = 2131820593;
        public static int finish_survey_btn = 2131820616;
        public static int confirm_finish_msg = 2131820597;
        public static int no = 2131820707;
        
        public static int logo_alt = 2131820629;
        public static int card_shippingunit = 2131820581;
        
        public static int card_order = 2131820580;
        public static int card_status = 2131820582;

        public static int yes = 2131820766;
        public static int confirm_close_msg = 2131820594;
        public static int status_added_by = 2131820753;
        public static int next_btn = 2131820706;
        
        public static int take_picture = 2131820760;
        public static int object_type_order = 2131820712;
        public static int object_type_shippingunit = 2131820713;
        public static int statuscode_hint = 2131820757;
        public static int picture_uploaded = 2131820723;
        public static int picture_upload_failed = 2131820722;
        public static int status_code_upload_failed = 2131820755;
        public static int manual_input_title = 2131820649;

        public static int no_shipping_units = 2131820708;

        public static int file_type_photo = 2131820612;

        public static int popup_order_title = 2131820724;
        public static int popup_shippingunit_title = 2131820725;
        public static int object_type_hint = 2131820711;
        public static int shipping_unit_external_code = 2131820749;
        public static int shippingunit_info = 2131820751;
    }

    public static final class xml {
        private xml() {}
        
        public static int provider_paths = 2132017152;
    }
    
    public static final class drawable {
        private drawable() {}
        public static int logo = 2131165355;
        public static int ic_launcher_background = 2131165332;
        public static int ic_launcher_foreground = 2131165333;
        public static int stroke_bg = 2131165438;
        public static int status_header_bg = 2131165437;
        public static int ic_add_24 = 2131165317;
        public static int ic_check_24_green = 2131165320;
        public static int ic_cross_24_red = 2131165327;
        public static int ic_send_24_white = 2131165343;
        public static int ic_cross_24_white = 2131165328;
        public static int ic_check_24_white = 2131165321;
        public static int status_color_dot = 2131165436;
        public static int ic_down_24 = 2131165329;
        public static int ic_up_24 = 2131165344;
        public static int ic_baseline_delete_outline_24 = 2131165318;
        public static int ic_search_24 = 2131165342;
        public static int ic_baseline_format_list_numbered_24 = 2131165319;
        public static int ic_list_24 = 2131165334;
        public static int ic_download_24 = 2131165330;
        
    }
    
    public static final class raw {
        private raw() {}
        public static int fail = 2131755008;
        public static int succes = 2131755009;
    }
    
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_round = 2131623937;
    }
    
    public static final class color {
        private color() {}
        public static int ic_launcher_background = 2131034215;
    }
    
}
