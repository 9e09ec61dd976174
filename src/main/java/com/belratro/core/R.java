package com.belratro.core;

public final class R {
  private R() {
  }

  public static final class attr {
    public static int darkMode = 2130903361;

    public static int hint = 2130903537;

    public static int inputType = 2130903571;

    public static int leadingIcon = 2130903687;

    public static int topRightIcon = 2130904124;

    public static int topRightText = 2130904125;

    private attr() {
    }
  }

  public static final class color {
    public static int black = 2131034145;

    public static int blue = 2131034146;

    public static int dark = 2131034160;

    public static int dark_blue = 2131034161;

    public static int dark_blue_trans = 2131034162;

    public static int dark_trans = 2131034163;

    public static int green = 2131034210;

    public static int green_trans = 2131034211;

    public static int grey = 2131034212;

    public static int ic_launcher_background = 2131034215;

    public static int light_blue = 2131034216;

    public static int mtrl_textinput_default_box_stroke_color = 2131034685;

    public static int orange = 2131034692;

    public static int primary = 2131034693;

    public static int primary_dark = 2131034694;

    public static int primary_light = 2131034697;

    public static int red = 2131034705;

    public static int red_trans = 2131034706;

    public static int rigter_blue = 2131034707;

    public static int rigter_green = 2131034708;

    public static int rigter_yellow = 2131034709;

    public static int secondary = 2131034712;

    public static int secondary_light = 2131034713;

    public static int transparent = 2131034729;

    public static int white = 2131034730;

    public static int white_trans = 2131034731;

    private color() {
    }
  }

  public static final class drawable {
    public static int archive_x = 2131165269;

    public static int arrow_down_to_line = 2131165270;

    public static int arrow_up_down = 2131165271;

    public static int back_32 = 2131165274;

    public static int background_circle_light_blue_white = 2131165275;

    public static int background_circle_white_light_blue = 2131165276;

    public static int ball = 2131165277;

    public static int ball_animation = 2131165278;

    public static int ball_green = 2131165279;

    public static int ball_grey = 2131165280;

    public static int ball_red = 2131165281;

    public static int barcode = 2131165282;

    public static int baseline_accessibility_24 = 2131165283;

    public static int box = 2131165284;

    public static int camera = 2131165293;

    public static int camera_32 = 2131165294;

    public static int check = 2131165295;

    public static int check_circle = 2131165296;

    public static int checkbox_checked = 2131165297;

    public static int checkbox_unchecked = 2131165298;

    public static int clipboard = 2131165299;

    public static int configuration = 2131165302;

    public static int cross = 2131165303;

    public static int database = 2131165304;

    public static int delete = 2131165305;

    public static int delivery = 2131165306;

    public static int developed_by = 2131165312;

    public static int down = 2131165313;

    public static int edit = 2131165314;

    public static int edit_32 = 2131165315;

    public static int forward = 2131165316;

    public static int icon = 2131165345;

    public static int inbound = 2131165347;

    public static int info_32 = 2131165348;

    public static int information = 2131165349;

    public static int list_plus = 2131165350;

    public static int loading_1 = 2131165351;

    public static int loading_2 = 2131165352;

    public static int location = 2131165353;

    public static int lock = 2131165354;

    public static int logo = 2131165355;

    public static int mail = 2131165364;

    public static int map_pin_plus_inside = 2131165365;

    public static int minus = 2131165376;

    public static int notifications = 2131165399;

    public static int open = 2131165401;

    public static int outbound = 2131165402;

    public static int package_plus = 2131165403;

    public static int plus = 2131165404;

    public static int printer = 2131165405;

    public static int progress_circle_stationary = 2131165406;

    public static int progress_done = 2131165407;

    public static int progress_incorrect = 2131165408;

    public static int progress_loadcarrier = 2131165409;

    public static int progress_loading = 2131165410;

    public static int progress_quantity = 2131165411;

    public static int qr = 2131165412;

    public static int qr_dark = 2131165413;

    public static int receipt_text = 2131165414;

    public static int refresh = 2131165415;

    public static int rounded_button_background = 2131165416;

    public static int rounded_button_background_transparent = 2131165417;

    public static int rounded_button_background_transparent_white_border = 2131165418;

    public static int rounded_button_background_white = 2131165419;

    public static int rounded_corner_blob = 2131165420;

    public static int rounded_corner_blob_orange_border = 2131165421;

    public static int scan_progress_check = 2131165422;

    public static int scan_progress_check_complete = 2131165423;

    public static int scan_progress_check_outline = 2131165424;

    public static int scroll_text = 2131165425;

    public static int scroll_text_light = 2131165426;

    public static int search = 2131165427;

    public static int search_x = 2131165428;

    public static int shopping_basket = 2131165429;

    public static int slightly_rounded_button_background_blue = 2131165430;

    public static int slightly_rounded_button_background_transparent = 2131165431;

    public static int slightly_rounded_button_background_transparent_light = 2131165432;

    public static int slightly_rounded_checkbox = 2131165433;

    public static int splash_animation = 2131165434;

    public static int splash_screen = 2131165435;

    public static int stroke_bg = 2131165438;

    public static int text_input_background = 2131165441;

    public static int text_input_background_error = 2131165442;

    public static int text_input_background_green = 2131165443;

    public static int thumb_selector = 2131165444;

    public static int track_selector = 2131165447;

    public static int translocation = 2131165448;

    public static int up = 2131165449;

    public static int warehouse = 2131165450;

    public static int warning = 2131165451;

    public static int warning_orange = 2131165452;

    public static int warning_thin = 2131165453;

    public static int wrench = 2131165454;

    public static int x = 2131165455;

    private drawable() {
    }
  }

  public static final class font {
    public static int neulis = 2131230720;

    public static int nunito_sans = 2131230721;

    private font() {
    }
  }

  public static final class id {
    public static int app_attribute_description = 2131296336;

    public static int app_attribute_header = 2131296337;

    public static int back_btn = 2131296345;

    public static int ball_image_view = 2131296346;

    public static int boolean_value_input = 2131296354;

    public static int button_next = 2131296363;

    public static int button_previous = 2131296364;

    public static int camera_btn = 2131296367;

    public static int choice_checkbox = 2131296392;

    public static int choice_text = 2131296393;

    public static int circle = 2131296395;

    public static int close_btn = 2131296402;

    public static int code_txt = 2131296404;

    public static int confirm_btn = 2131296407;

    public static int datePicker = 2131296422;

    public static int description_input = 2131296430;

    public static int description_txt = 2131296431;

    public static int dropdown = 2131296453;

    public static int dropdown_item = 2131296455;

    public static int empty_btn = 2131296466;

    public static int error_txt = 2131296471;

    public static int file_type_dropdown = 2131296476;

    public static int file_type_txt = 2131296477;

    public static int fragment_card = 2131296493;

    public static int header = 2131296506;

    public static int header_info_btn = 2131296507;

    public static int header_title = 2131296508;

    public static int header_txt = 2131296509;

    public static int icon = 2131296515;

    public static int info_linearLayout = 2131296524;

    public static int input_container = 2131296525;

    public static int items_list = 2131296534;

    public static int items_scroll = 2131296535;

    public static int linearLayout = 2131296546;

    public static int lookup_progress_new = 2131296550;

    public static int multichoice_recycler = 2131296611;

    public static int name_txt = 2131296613;

    public static int next_number = 2131296625;

    public static int page_number = 2131296646;

    public static int paginator = 2131296647;

    public static int picture_container = 2131296658;

    public static int previous_number = 2131296663;

    public static int scanner_view = 2131296680;

    public static int stop_btn = 2131296750;

    public static int sub_info_txt = 2131296756;

    public static int take_picture_btn = 2131296777;

    public static int text_input_edit_text = 2131296789;

    public static int text_input_layout = 2131296792;

    public static int text_value_input = 2131296794;

    public static int timePicker = 2131296802;

    public static int trailing_text = 2131296813;

    public static int type_container = 2131296822;

    public static int upload_btn = 2131296828;

    public static int vas_header = 2131296830;

    public static int vas_listview = 2131296831;

    private id() {
    }
  }

  public static final class layout {
    public static int activity_camera_barcode_scanner = 2131492892;

    public static int app_attribute_dialog = 2131492895;

    public static int background_circle_light_blue_white = 2131492896;

    public static int background_circle_white_light_blue = 2131492897;

    public static int custom_text_input = 2131492899;

    public static int dialog_choose = 2131492915;

    public static int dialog_confirm = 2131492916;

    public static int dialog_picture_details = 2131492919;

    public static int fragment_choice = 2131492921;

    public static int full_page_loader = 2131492922;

    public static int header_layout = 2131492923;

    public static int item_multichoice = 2131492925;

    public static int lay_calander = 2131492929;

    public static int lay_time_picker = 2131492930;

    public static int list_item = 2131492931;

    public static int paginator = 2131492986;

    public static int spinner_item = 2131492990;

    public static int vas_dialog = 2131493009;

    public static int vas_item = 2131493010;

    private layout() {
    }
  }

  public static final class string {
    public static int after = 2131820571;

    public static int auto_open_guard_active_key = 2131820575;

    public static int back = 2131820576;

    public static int before = 2131820577;

    public static int choose_date = 2131820587;

    public static int choose_inbound_description = 2131820588;

    public static int choose_item = 2131820589;

    public static int choose_time = 2131820590;

    public static int confirm = 2131820593;

    public static int confirm_close_msg = 2131820594;

    public static int confirm_close_msg_delivery = 2131820595;

    public static int confirm_close_msg_outbound = 2131820596;

    public static int default_printer_key = 2131820600;

    public static int default_warehouse_key = 2131820601;

    public static int description = 2131820602;

    public static int done = 2131820603;

    public static int dont_scan_product_translocation_key = 2131820604;

    public static int empty_choose_option = 2131820605;

    public static int error_fecth_items = 2131820606;

    public static int fieldIsRequired = 2131820611;

    public static int filetype = 2131820613;

    public static int finish_order_btn = 2131820615;

    public static int float_format = 2131820617;

    public static int hide_onscreen_keyboard_key = 2131820619;

    public static int inbound_info = 2131820621;

    public static int initial_order_number_key = 2131820622;

    public static int installed_apps_key = 2131820623;

    public static int int_format = 2131820624;

    public static int json_trip_key = 2131820626;

    public static int line = 2131820628;

    public static int no = 2131820707;

    public static int order = 2131820714;

    public static int order_processed = 2131820716;

    public static int preference_file_key = 2131820726;

    public static int request_error_auth = 2131820727;

    public static int request_error_network = 2131820728;

    public static int request_error_parse = 2131820729;

    public static int request_error_server = 2131820730;

    public static int request_error_timeout = 2131820731;

    public static int request_error_unknown = 2131820732;

    public static int saved_account_key = 2131820733;

    public static int saved_avatar_url_key = 2131820734;

    public static int saved_device_id = 2131820735;

    public static int saved_display_name_key = 2131820736;

    public static int saved_email_key = 2131820737;

    public static int saved_groups_key = 2131820738;

    public static int saved_interface_language_key = 2131820739;

    public static int saved_is_super_user_key = 2131820740;

    public static int saved_ordernumber_key = 2131820741;

    public static int saved_root_url_key = 2131820742;

    public static int saved_scanned_data = 2131820743;

    public static int saved_server_key = 2131820744;

    public static int saved_session_expiry_key = 2131820745;

    public static int saved_token_key = 2131820746;

    public static int successful_image_upload = 2131820759;

    public static int take_picture = 2131820760;

    public static int trip_number_key = 2131820761;

    public static int upload = 2131820763;

    public static int vas = 2131820764;

    public static int yes = 2131820766;

    public static int yes_close = 2131820767;

    public static int yes_complete = 2131820768;

    private string() {
    }
  }

  public static final class style {
    public static int Button_Danger = 2131886356;

    public static int CustomDropdownStyle = 2131886360;

    public static int CustomTextInputEditTextStyle = 2131886361;

    public static int CustomTextInputLayoutStyle = 2131886362;

    public static int Theme_Belratro = 2131886617;

    public static int Theme_Belratro_AppBarOverlay = 2131886618;

    public static int Theme_Belratro_NoActionBar = 2131886619;

    public static int Theme_Belratro_PopupOverlay = 2131886620;

    private style() {
    }
  }

  public static final class styleable {
    public static int[] CustomTextInput = {2130903537, 2130903571, 2130903687};

    public static int CustomTextInput_hint = 0;

    public static int CustomTextInput_inputType = 1;

    public static int CustomTextInput_leadingIcon = 2;

    public static int[] InfoCard = {2130903361, 2130904124, 2130904125};

    public static int InfoCard_darkMode = 0;

    public static int InfoCard_topRightIcon = 1;

    public static int InfoCard_topRightText = 2;

    private styleable() {
    }
  }
}
