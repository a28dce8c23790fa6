package com.valsarex;

public final class R {
  private R() {}

  public static final class array {
    private array() {}

    public static int com_google_firebase_crashlytics_build_ids_arch = 2130903043;

    public static int com_google_firebase_crashlytics_build_ids_build_id = 2130903044;

    public static int com_google_firebase_crashlytics_build_ids_lib = 2130903045;
  }

  public static final class color {
    private color() {}

    public static int primary_dark = 2131100753;

    public static int status_bar_color = 2131100786;
  }

  public static final class drawable {
    private drawable() {}

    public static int app_components_brandswitch_image_close = 2131230842;

    public static int app_components_brandswitch_image_fusion = 2131230843;

    public static int app_components_brandswitch_image_pns = 2131230844;

    public static int app_components_brandswitch_image_taste = 2131230845;

    public static int app_components_brandswitch_image_watson = 2131230846;

    public static int app_components_brandswitch_image_xxx = 2131230847;

    public static int app_custommodule_images_joint1 = 2131230848;

    public static int app_custommodule_images_joint2 = 2131230849;

    public static int app_custommodule_images_joint3 = 2131230850;

    public static int app_custommodule_images_joint4 = 2131230851;

    public static int app_custommodule_images_joint5 = 2131230852;

    public static int app_custommodule_images_joint6 = 2131230853;

    public static int app_icon_618_2026_background = 2131230854;

    public static int app_icon_618_2026_foreground = 2131230855;

    public static int app_images_additional_additionaladdressclock = 2131230856;

    public static int app_images_additional_additionaladdressmarker = 2131230857;

    public static int app_images_additional_additionalarrowright = 2131230858;

    public static int app_images_additional_additionalarrows = 2131230859;

    public static int app_images_additional_additionalbackground = 2131230860;

    public static int app_images_additional_additionalblackleftarrow = 2131230861;

    public static int app_images_additional_additionalheaderimage = 2131230862;

    public static int app_images_additional_additionalofferimage = 2131230863;

    public static int app_images_additional_additionalpromotioninfo = 2131230864;

    public static int app_images_additional_additionalshape = 2131230865;

    public static int app_images_additional_additionalsnackbar = 2131230866;

    public static int app_images_additional_additionaltncback = 2131230867;

    public static int app_images_additional_closebutton = 2131230868;

    public static int app_images_animate_hde_list_loading = 2131230869;

    public static int app_images_animate_home_loading = 2131230870;

    public static int app_images_animate_list_loading = 2131230871;

    public static int app_images_bundleset_colour1 = 2131230872;

    public static int app_images_bundleset_colour2 = 2131230873;

    public static int app_images_bundleset_colour3 = 2131230874;

    public static int app_images_bundleset_colour4 = 2131230875;

    public static int app_images_bundleset_colour5 = 2131230876;

    public static int app_images_bundleset_colour6 = 2131230877;

    public static int app_images_cart_addpromotioncode = 2131230878;

    public static int app_images_cart_arrow_with_circle = 2131230879;

    public static int app_images_cart_cart_login_bg = 2131230880;

    public static int app_images_cart_cartbg = 2131230881;

    public static int app_images_cart_cartbggray = 2131230882;

    public static int app_images_cart_cartempty = 2131230883;

    public static int app_images_cart_cartemptygray = 2131230884;

    public static int app_images_cart_cartemptyplaceholder = 2131230885;

    public static int app_images_cart_cartpromotionbannerbackground = 2131230886;

    public static int app_images_cart_cartpromotionbannericon = 2131230887;

    public static int app_images_cart_cartpromotionbannermascoticon = 2131230888;

    public static int app_images_cart_cartsoldout = 2131230889;

    public static int app_images_cart_foodangel_logo = 2131230890;

    public static int app_images_cart_insufficient_arrow = 2131230891;

    public static int app_images_cart_my_cart_tutorial_ch = 2131230892;

    public static int app_images_cart_my_cart_tutorial_en = 2131230893;

    public static int app_images_cart_next_purchase = 2131230894;

    public static int app_images_cart_promotion_autoapplied = 2131230895;

    public static int app_images_cart_promotion_remove = 2131230896;

    public static int app_images_cart_promotion_tick = 2131230897;

    public static int app_images_cart_undo = 2131230898;

    public static int app_images_checkout_additionalorder_thank_you = 2131230899;

    public static int app_images_checkout_arrow_enroll_button = 2131230900;

    public static int app_images_checkout_backwithcarddiamond = 2131230901;

    public static int app_images_checkout_backwithcardlogo = 2131230902;

    public static int app_images_checkout_backwithcardnormal = 2131230903;

    public static int app_images_checkout_backwithcardvip = 2131230904;

    public static int app_images_checkout_banknewicon = 2131230905;

    public static int app_images_checkout_bankpromotiontap = 2131230906;

    public static int app_images_checkout_check = 2131230907;

    public static int app_images_checkout_checkout_thank_you = 2131230908;

    public static int app_images_checkout_checkout_thankyou_qr = 2131230909;

    public static int app_images_checkout_clearsavedcardicon = 2131230910;

    public static int app_images_checkout_cross = 2131230911;

    public static int app_images_checkout_ecoupon_empty = 2131230912;

    public static int app_images_checkout_expresscheckoutthankyou = 2131230913;

    public static int app_images_checkout_master = 2131230914;

    public static int app_images_checkout_moneybackdiamond = 2131230915;

    public static int app_images_checkout_moneybackvip = 2131230916;

    public static int app_images_checkout_radiobuttonoff = 2131230917;

    public static int app_images_checkout_radiobuttonon = 2131230918;

    public static int app_images_checkout_staffdiscounticon = 2131230919;

    public static int app_images_checkout_stargrey = 2131230920;

    public static int app_images_checkout_starselected = 2131230921;

    public static int app_images_checkout_verifiedbyvisa = 2131230922;

    public static int app_images_checkout_visa = 2131230923;

    public static int app_images_checkout_vouchernewicon = 2131230924;

    public static int app_images_citipoint_citilogo = 2131230925;

    public static int app_images_citipoint_citipointlogo = 2131230926;

    public static int app_images_citipoint_onetimepwfailed = 2131230927;

    public static int app_images_citipoint_premiemiles = 2131230928;

    public static int app_images_citipoint_prestige = 2131230929;

    public static int app_images_citipoint_redeemsuccess = 2131230930;

    public static int app_images_citipoint_rewards = 2131230931;

    public static int app_images_citipoint_thankyouorder = 2131230932;

    public static int app_images_common_account_icon = 2131230933;

    public static int app_images_common_address_egg_jai = 2131230934;

    public static int app_images_common_all_quick_link = 2131230935;

    public static int app_images_common_arrow_down_wish_list = 2131230936;

    public static int app_images_common_arrow_right = 2131230937;

    public static int app_images_common_arrow_right_blod = 2131230938;

    public static int app_images_common_badgebg = 2131230939;

    public static int app_images_common_baijialogo = 2131230940;

    public static int app_images_common_blue_arrow_down = 2131230941;

    public static int app_images_common_brand = 2131230942;

    public static int app_images_common_brand_select_arrow_right = 2131230943;

    public static int app_images_common_camerapermission = 2131230944;

    public static int app_images_common_cart_tab = 2131230945;

    public static int app_images_common_category_tab = 2131230946;

    public static int app_images_common_checkboxoff = 2131230947;

    public static int app_images_common_checkboxon = 2131230948;

    public static int app_images_common_checkboxticked = 2131230949;

    public static int app_images_common_collapseicon = 2131230950;

    public static int app_images_common_css_tick = 2131230951;

    public static int app_images_common_defaultphysicalproductimage = 2131230952;

    public static int app_images_common_defaultproductdetailen = 2131230953;

    public static int app_images_common_defaultproductdetailzt = 2131230954;

    public static int app_images_common_defaultproductimage = 2131230955;

    public static int app_images_common_diamondbg = 2131230956;

    public static int app_images_common_diamondbg2 = 2131230957;

    public static int app_images_common_diamondpointbalancebg = 2131230958;

    public static int app_images_common_dotted_line = 2131230959;

    public static int app_images_common_emptycart = 2131230960;

    public static int app_images_common_expandicon = 2131230961;

    public static int app_images_common_expressdeliveryheader = 2131230962;

    public static int app_images_common_eye = 2131230963;

    public static int app_images_common_generalblue = 2131230964;

    public static int app_images_common_generalblueiphonex = 2131230965;

    public static int app_images_common_generalgold = 2131230966;

    public static int app_images_common_greyplus = 2131230967;

    public static int app_images_common_headeremptynotiicon = 2131230968;

    public static int app_images_common_headernotiicon = 2131230969;

    public static int app_images_common_home_tab = 2131230970;

    public static int app_images_common_homedelivery = 2131230971;

    public static int app_images_common_ic_video = 2131230972;

    public static int app_images_common_imageunavailablecn = 2131230973;

    public static int app_images_common_imageunavailableen = 2131230974;

    public static int app_images_common_my_list = 2131230975;

    public static int app_images_common_mypnsdiamond = 2131230976;

    public static int app_images_common_mypnshsbc = 2131230977;

    public static int app_images_common_mypnsmb = 2131230978;

    public static int app_images_common_mypnsvip = 2131230979;

    public static int app_images_common_news_empty = 2131230980;

    public static int app_images_common_offericon = 2131230981;

    public static int app_images_common_parknshopicon = 2131230982;

    public static int app_images_common_plus = 2131230983;

    public static int app_images_common_pnsblue = 2131230984;

    public static int app_images_common_pnsblueiphonex = 2131230985;

    public static int app_images_common_pnscny = 2131230986;

    public static int app_images_common_pnscnyiphonex = 2131230987;

    public static int app_images_common_pnslightblue = 2131230988;

    public static int app_images_common_productlistbg = 2131230989;

    public static int app_images_common_redeemeggjai = 2131230990;

    public static int app_images_common_redemptionarrow = 2131230991;

    public static int app_images_common_redpoint = 2131230992;

    public static int app_images_common_refreshbtn = 2131230993;

    public static int app_images_common_search = 2131230994;

    public static int app_images_common_searchdistrictbg = 2131230995;

    public static int app_images_common_searchnobg = 2131230996;

    public static int app_images_common_slidermaxspot = 2131230997;

    public static int app_images_common_sliderminspot = 2131230998;

    public static int app_images_common_sortingdownarrows = 2131230999;

    public static int app_images_common_swipetutorial = 2131231000;

    public static int app_images_common_sync = 2131231001;

    public static int app_images_common_text_clear = 2131231002;

    public static int app_images_common_tick_selected = 2131231003;

    public static int app_images_common_tick_unselected = 2131231004;

    public static int app_images_common_tickcorner = 2131231005;

    public static int app_images_common_tickcornersmall = 2131231006;

    public static int app_images_common_tooltip_orange = 2131231007;

    public static int app_images_common_tooltips = 2131231008;

    public static int app_images_common_tooltipsblue = 2131231009;

    public static int app_images_common_top10_1 = 2131231010;

    public static int app_images_common_top10_10 = 2131231011;

    public static int app_images_common_top10_2 = 2131231012;

    public static int app_images_common_top10_3 = 2131231013;

    public static int app_images_common_top10_4 = 2131231014;

    public static int app_images_common_top10_5 = 2131231015;

    public static int app_images_common_top10_6 = 2131231016;

    public static int app_images_common_top10_7 = 2131231017;

    public static int app_images_common_top10_8 = 2131231018;

    public static int app_images_common_top10_9 = 2131231019;

    public static int app_images_common_top10_crown = 2131231020;

    public static int app_images_common_top10_no_1 = 2131231021;

    public static int app_images_common_top10_no_10 = 2131231022;

    public static int app_images_common_top10_no_2 = 2131231023;

    public static int app_images_common_top10_no_3 = 2131231024;

    public static int app_images_common_top10_no_4 = 2131231025;

    public static int app_images_common_top10_no_5 = 2131231026;

    public static int app_images_common_top10_no_6 = 2131231027;

    public static int app_images_common_top10_no_7 = 2131231028;

    public static int app_images_common_top10_no_8 = 2131231029;

    public static int app_images_common_top10_no_9 = 2131231030;

    public static int app_images_common_top10_number_bottom = 2131231031;

    public static int app_images_common_upgrade = 2131231032;

    public static int app_images_common_whitegradientbar = 2131231033;

    public static int app_images_dealspicked_deal_title_icon = 2131231034;

    public static int app_images_dealspicked_dealsempty = 2131231035;

    public static int app_images_delivery_clickandcollectbanneren = 2131231036;

    public static int app_images_delivery_clickandcollectbannerzt = 2131231037;

    public static int app_images_delivery_clickcollectblueicon = 2131231038;

    public static int app_images_delivery_clickcollectgreyicon = 2131231039;

    public static int app_images_delivery_clickcollectorangeicon = 2131231040;

    public static int app_images_delivery_clickcollectwhiteicon = 2131231041;

    public static int app_images_delivery_cncdeliverymethod = 2131231042;

    public static int app_images_delivery_deliverytohome = 2131231043;

    public static int app_images_delivery_deliveryupdate = 2131231044;

    public static int app_images_delivery_expressdeliverynoaddressicon = 2131231045;

    public static int app_images_delivery_findaddressicon = 2131231046;

    public static int app_images_delivery_hddeliverymethod = 2131231047;

    public static int app_images_delivery_homedeliverybanneren = 2131231048;

    public static int app_images_delivery_homedeliverybannerzt = 2131231049;

    public static int app_images_delivery_homedeliveryfilter = 2131231050;

    public static int app_images_delivery_homedeliveryicon = 2131231051;

    public static int app_images_delivery_homedeliveryorangeicon = 2131231052;

    public static int app_images_delivery_homedeliverywhiteicon = 2131231053;

    public static int app_images_delivery_iconcncblue = 2131231054;

    public static int app_images_delivery_icondeliverygrey = 2131231055;

    public static int app_images_delivery_information = 2131231056;

    public static int app_images_delivery_outlying_islanddeliverymethod = 2131231057;

    public static int app_images_delivery_reminder = 2131231058;

    public static int app_images_delivery_review_delivery_review_clicked = 2131231059;

    public static int app_images_delivery_review_delivery_review_unclick = 2131231060;

    public static int app_images_delivery_sdddeliverymethod = 2131231061;

    public static int app_images_delivery_selectdistricticon = 2131231062;

    public static int app_images_delivery_trackshipments = 2131231063;

    public static int app_images_delivery_vpdeliverymethod = 2131231064;

    public static int app_images_delivery_vpgreyicon = 2131231065;

    public static int app_images_e2_background_moneyback_upgrade = 2131231066;

    public static int app_images_e2_button_close = 2131231067;

    public static int app_images_e2_buttonoutlineuntick = 2131231068;

    public static int app_images_e2_buttonradiobuttonoff = 2131231069;

    public static int app_images_e2_buttonradiobuttonon = 2131231070;

    public static int app_images_e2_emptyproducts = 2131231071;

    public static int app_images_e2_emptysubstitution = 2131231072;

    public static int app_images_e2_forgot_password = 2131231073;

    public static int app_images_e2_ic_image = 2131231074;

    public static int app_images_e2_icon_addimagebtn = 2131231075;

    public static int app_images_e2_icon_arrow_down = 2131231076;

    public static int app_images_e2_icon_check_clicked = 2131231077;

    public static int app_images_e2_icon_check_normal = 2131231078;

    public static int app_images_e2_icon_moneyback_green = 2131231079;

    public static int app_images_e2_icon_notice_white = 2131231080;

    public static int app_images_e2_icon_notice_yellow = 2131231081;

    public static int app_images_e2_icon_password_fill = 2131231082;

    public static int app_images_e2_icon_password_hide = 2131231083;

    public static int app_images_e2_icon_password_show = 2131231084;

    public static int app_images_e2_icon_password_unfill = 2131231085;

    public static int app_images_e2_icon_refresh = 2131231086;

    public static int app_images_e2_icon_sign_in_password_fill = 2131231087;

    public static int app_images_e2_icon_time = 2131231088;

    public static int app_images_e2_iconboxtick = 2131231089;

    public static int app_images_e2_otp_verified = 2131231090;

    public static int app_images_e2_sorry_maintenance = 2131231091;

    public static int app_images_expressmode_address_marker = 2131231092;

    public static int app_images_expressmode_arrow = 2131231093;

    public static int app_images_expressmode_check_box = 2131231094;

    public static int app_images_expressmode_check_box_filled = 2131231095;

    public static int app_images_expressmode_header_arrow_down = 2131231096;

    public static int app_images_expressmode_header_arrow_left = 2131231097;

    public static int app_images_expressmode_header_arrow_thin_right = 2131231098;

    public static int app_images_expressmode_header_arrow_white_right = 2131231099;

    public static int app_images_expressmode_header_close = 2131231100;

    public static int app_images_expressmode_header_delivering = 2131231101;

    public static int app_images_expressmode_header_express_header_bg = 2131231102;

    public static int app_images_expressmode_header_filter = 2131231103;

    public static int app_images_expressmode_header_logo_express_en = 2131231104;

    public static int app_images_expressmode_header_logo_express_yellow = 2131231105;

    public static int app_images_expressmode_header_logo_express_zh = 2131231106;

    public static int app_images_expressmode_header_preparing = 2131231107;

    public static int app_images_expressmode_header_ready_for_ship = 2131231108;

    public static int app_images_expressmode_header_search = 2131231109;

    public static int app_images_expressmode_header_track_all = 2131231110;

    public static int app_images_expressmode_home_navigation_module_view_all = 2131231111;

    public static int app_images_expressmode_intropage_step_title_left = 2131231112;

    public static int app_images_expressmode_intropage_step_title_right = 2131231113;

    public static int app_images_expressmode_moto = 2131231114;

    public static int app_images_expressmode_small_store_icon = 2131231115;

    public static int app_images_expressmode_tab_bar_badge = 2131231116;

    public static int app_images_expressmode_tabbar_category_0 = 2131231117;

    public static int app_images_expressmode_tabbar_category_1 = 2131231118;

    public static int app_images_expressmode_tabbar_home_0 = 2131231119;

    public static int app_images_expressmode_tabbar_home_1 = 2131231120;

    public static int app_images_expressmode_tabbar_order_histroy_0 = 2131231121;

    public static int app_images_expressmode_tabbar_order_histroy_1 = 2131231122;

    public static int app_images_flagshipstore_about = 2131231123;

    public static int app_images_flagshipstore_allproduct = 2131231124;

    public static int app_images_flagshipstore_empty_banner_placeholder = 2131231125;

    public static int app_images_flagshipstore_empty_brand_placeholder = 2131231126;

    public static int app_images_flagshipstore_emptypage = 2131231127;

    public static int app_images_flagshipstore_facebook = 2131231128;

    public static int app_images_flagshipstore_instagram = 2131231129;

    public static int app_images_flagshipstore_left_bubble = 2131231130;

    public static int app_images_flagshipstore_overview = 2131231131;

    public static int app_images_flagshipstore_store_tag_delivery_day = 2131231132;

    public static int app_images_flagshipstore_store_tag_delivery_fee = 2131231133;

    public static int app_images_flagshipstore_store_tag_flagship = 2131231134;

    public static int app_images_flagshipstore_store_tag_supplier = 2131231135;

    public static int app_images_flagshipstore_tnc = 2131231136;

    public static int app_images_flagshipstore_website = 2131231137;

    public static int app_images_flagshipstore_youtube = 2131231138;

    public static int app_images_goodsmarks_exclusive_for_you = 2131231139;

    public static int app_images_goodsmarks_flash = 2131231140;

    public static int app_images_goodsmarks_new_in = 2131231141;

    public static int app_images_goodsmarks_pnsbyebyemicrobeads = 2131231142;

    public static int app_images_goodsmarks_pnsudabest = 2131231143;

    public static int app_images_goodsmarks_pnsudabetteringredients = 2131231144;

    public static int app_images_goodsmarks_pnsudabetterpackaging = 2131231145;

    public static int app_images_goodsmarks_pnsudacleanbeauty = 2131231146;

    public static int app_images_goodsmarks_pnsudacornfree = 2131231147;

    public static int app_images_goodsmarks_pnsudacrustacean = 2131231148;

    public static int app_images_goodsmarks_pnsudaelabchilled = 2131231149;

    public static int app_images_goodsmarks_pnsudaelabfrozen = 2131231150;

    public static int app_images_goodsmarks_pnsudaelabhalal = 2131231151;

    public static int app_images_goodsmarks_pnsudaelabreadymeals = 2131231152;

    public static int app_images_goodsmarks_pnsudafairtrade = 2131231153;

    public static int app_images_goodsmarks_pnsudafishfree = 2131231154;

    public static int app_images_goodsmarks_pnsudafoodangel = 2131231155;

    public static int app_images_goodsmarks_pnsudafortress = 2131231156;

    public static int app_images_goodsmarks_pnsudagobe = 2131231157;

    public static int app_images_goodsmarks_pnsudagreenproducts = 2131231158;

    public static int app_images_goodsmarks_pnsudagultenfee = 2131231159;

    public static int app_images_goodsmarks_pnsudahealthycalorie = 2131231160;

    public static int app_images_goodsmarks_pnsudahealthyfat = 2131231161;

    public static int app_images_goodsmarks_pnsudahealthysalt = 2131231162;

    public static int app_images_goodsmarks_pnsudahealthysugar = 2131231163;

    public static int app_images_goodsmarks_pnsudanew = 2131231164;

    public static int app_images_goodsmarks_pnsudanohormones = 2131231165;

    public static int app_images_goodsmarks_pnsudaonlineexclusive = 2131231166;

    public static int app_images_goodsmarks_pnsudaorganic = 2131231167;

    public static int app_images_goodsmarks_pnsudarefill = 2131231168;

    public static int app_images_goodsmarks_pnsudasdd = 2131231169;

    public static int app_images_goodsmarks_pnsudawatsons = 2131231170;

    public static int app_images_goodsmarks_pnsudaww = 2131231171;

    public static int app_images_goodsmarks_recently_view = 2131231172;

    public static int app_images_grabcoupon_grabcoupon_banner = 2131231173;

    public static int app_images_grabcoupon_grabcoupon_brand = 2131231174;

    public static int app_images_grabcoupon_grabcoupon_cart = 2131231175;

    public static int app_images_grabcoupon_grabcoupon_comingsoon = 2131231176;

    public static int app_images_grabcoupon_grabcoupon_delivery = 2131231177;

    public static int app_images_grabcoupon_grabcoupon_howtouse1 = 2131231178;

    public static int app_images_grabcoupon_grabcoupon_howtouse2 = 2131231179;

    public static int app_images_grabcoupon_grabcoupon_howtouse_hand = 2131231180;

    public static int app_images_grabcoupon_grabcoupon_info = 2131231181;

    public static int app_images_grabcoupon_grabcoupon_module_icon_new = 2131231182;

    public static int app_images_grabcoupon_grabcoupon_orderdiscount = 2131231183;

    public static int app_images_grabcoupon_grabcoupon_subtract = 2131231184;

    public static int app_images_icons_add_to_cart_hd = 2131231185;

    public static int app_images_icons_additionalorderpromotion = 2131231186;

    public static int app_images_icons_alarm = 2131231187;

    public static int app_images_icons_alarmcircle = 2131231188;

    public static int app_images_icons_alarmcirclefill = 2131231189;

    public static int app_images_icons_album = 2131231190;

    public static int app_images_icons_album2 = 2131231191;

    public static int app_images_icons_appratingcolour1 = 2131231192;

    public static int app_images_icons_appratingcolour2 = 2131231193;

    public static int app_images_icons_appratingcolour3 = 2131231194;

    public static int app_images_icons_appratingcolour4 = 2131231195;

    public static int app_images_icons_appratingcolour5 = 2131231196;

    public static int app_images_icons_arrow_blue = 2131231197;

    public static int app_images_icons_arrow_down = 2131231198;

    public static int app_images_icons_arrow_down_thin = 2131231199;

    public static int app_images_icons_arrow_down_yellow = 2131231200;

    public static int app_images_icons_arrow_right_thin_blue = 2131231201;

    public static int app_images_icons_arrow_up = 2131231202;

    public static int app_images_icons_arrowblack = 2131231203;

    public static int app_images_icons_arrowdownactive = 2131231204;

    public static int app_images_icons_arrowdowngray = 2131231205;

    public static int app_images_icons_arrowdownwhite = 2131231206;

    public static int app_images_icons_arrowright = 2131231207;

    public static int app_images_icons_arrowrightgrey = 2131231208;

    public static int app_images_icons_arrowrightwhite = 2131231209;

    public static int app_images_icons_arrowrightwhiterounded = 2131231210;

    public static int app_images_icons_arrowupactive = 2131231211;

    public static int app_images_icons_arrowupcircleblue = 2131231212;

    public static int app_images_icons_arrowupdown = 2131231213;

    public static int app_images_icons_availablestoreicon = 2131231214;

    public static int app_images_icons_barcode = 2131231215;

    public static int app_images_icons_barcode_example = 2131231216;

    public static int app_images_icons_bestguy = 2131231217;

    public static int app_images_icons_bin_bold_grey = 2131231218;

    public static int app_images_icons_black_cnc = 2131231219;

    public static int app_images_icons_black_hd = 2131231220;

    public static int app_images_icons_blue_cnc = 2131231221;

    public static int app_images_icons_blue_hd = 2131231222;

    public static int app_images_icons_bluelocation = 2131231223;

    public static int app_images_icons_bluetick = 2131231224;

    public static int app_images_icons_brandfilter = 2131231225;

    public static int app_images_icons_brandfiltergray = 2131231226;

    public static int app_images_icons_buttonfilternew = 2131231227;

    public static int app_images_icons_buyitagain = 2131231228;

    public static int app_images_icons_buyitagainnonselect = 2131231229;

    public static int app_images_icons_buyitagainselected = 2131231230;

    public static int app_images_icons_cameragray = 2131231231;

    public static int app_images_icons_camerawhite = 2131231232;

    public static int app_images_icons_cancelerroricon = 2131231233;

    public static int app_images_icons_cancelicon = 2131231234;

    public static int app_images_icons_cancelicon2 = 2131231235;

    public static int app_images_icons_canceliconlight = 2131231236;

    public static int app_images_icons_capturebtn = 2131231237;

    public static int app_images_icons_cart = 2131231238;

    public static int app_images_icons_cart_buysome = 2131231239;

    public static int app_images_icons_carterrorwarning = 2131231240;

    public static int app_images_icons_cartfreegiftheadericon = 2131231241;

    public static int app_images_icons_cartshare = 2131231242;

    public static int app_images_icons_cc_alert_bg = 2131231243;

    public static int app_images_icons_ccs_bin = 2131231244;

    public static int app_images_icons_ccs_delivery_car = 2131231245;

    public static int app_images_icons_ccs_heart = 2131231246;

    public static int app_images_icons_ccs_notifyme = 2131231247;

    public static int app_images_icons_ccs_oos = 2131231248;

    public static int app_images_icons_ccs_warning = 2131231249;

    public static int app_images_icons_ccsarrows = 2131231250;

    public static int app_images_icons_ccsdeliveryremark = 2131231251;

    public static int app_images_icons_chat = 2131231252;

    public static int app_images_icons_clickandcollect = 2131231253;

    public static int app_images_icons_clock = 2131231254;

    public static int app_images_icons_closeicon = 2131231255;

    public static int app_images_icons_crown_bronze = 2131231256;

    public static int app_images_icons_crown_golden = 2131231257;

    public static int app_images_icons_crown_silver = 2131231258;

    public static int app_images_icons_deletewhite = 2131231259;

    public static int app_images_icons_deliverycar = 2131231260;

    public static int app_images_icons_deliverycarblue = 2131231261;

    public static int app_images_icons_deliverycargrey = 2131231262;

    public static int app_images_icons_deliverycarwhite = 2131231263;

    public static int app_images_icons_deliverydirect = 2131231264;

    public static int app_images_icons_deliveryhouse = 2131231265;

    public static int app_images_icons_deliveryhousewhite = 2131231266;

    public static int app_images_icons_disabled = 2131231267;

    public static int app_images_icons_discounticon = 2131231268;

    public static int app_images_icons_donateheart = 2131231269;

    public static int app_images_icons_downicon = 2131231270;

    public static int app_images_icons_edit = 2131231271;

    public static int app_images_icons_editcartblue = 2131231272;

    public static int app_images_icons_editcartremove = 2131231273;

    public static int app_images_icons_editcartwishlist = 2131231274;

    public static int app_images_icons_editgray = 2131231275;

    public static int app_images_icons_editname = 2131231276;

    public static int app_images_icons_email = 2131231277;

    public static int app_images_icons_empty_cart = 2131231278;

    public static int app_images_icons_emptyheart = 2131231279;

    public static int app_images_icons_enetnotice = 2131231280;

    public static int app_images_icons_estamp_icon = 2131231281;

    public static int app_images_icons_evoucher_icon = 2131231282;

    public static int app_images_icons_expressblackicon = 2131231283;

    public static int app_images_icons_expressdeliveryicon = 2131231284;

    public static int app_images_icons_expresseggjai = 2131231285;

    public static int app_images_icons_expressyellowblackicon = 2131231286;

    public static int app_images_icons_expressyellowwhiteicon = 2131231287;

    public static int app_images_icons_filter = 2131231288;

    public static int app_images_icons_filter_arrow_up = 2131231289;

    public static int app_images_icons_filter_price_bullet = 2131231290;

    public static int app_images_icons_filter_tick_selected = 2131231291;

    public static int app_images_icons_filter_tick_unselected = 2131231292;

    public static int app_images_icons_filter_white = 2131231293;

    public static int app_images_icons_flagicon = 2131231294;

    public static int app_images_icons_flagstoreicon = 2131231295;

    public static int app_images_icons_flash = 2131231296;

    public static int app_images_icons_flash2 = 2131231297;

    public static int app_images_icons_flash_select = 2131231298;

    public static int app_images_icons_flash_select2 = 2131231299;

    public static int app_images_icons_foodangel = 2131231300;

    public static int app_images_icons_fullscreenad = 2131231301;

    public static int app_images_icons_fusion = 2131231302;

    public static int app_images_icons_garbage = 2131231303;

    public static int app_images_icons_garbagegray = 2131231304;

    public static int app_images_icons_garbagered = 2131231305;

    public static int app_images_icons_garbageredo = 2131231306;

    public static int app_images_icons_garbagewhite = 2131231307;

    public static int app_images_icons_greyclose = 2131231308;

    public static int app_images_icons_headersettingicon = 2131231309;

    public static int app_images_icons_heartborder = 2131231310;

    public static int app_images_icons_heartoff = 2131231311;

    public static int app_images_icons_hearton = 2131231312;

    public static int app_images_icons_hiddenpassword = 2131231313;

    public static int app_images_icons_icon_black_arrow_down = 2131231314;

    public static int app_images_icons_icon_black_arrow_left = 2131231315;

    public static int app_images_icons_icon_black_arrow_right = 2131231316;

    public static int app_images_icons_icon_mute = 2131231317;

    public static int app_images_icons_icon_plus = 2131231318;

    public static int app_images_icons_icon_tick = 2131231319;

    public static int app_images_icons_icon_unmute = 2131231320;

    public static int app_images_icons_icon_untick = 2131231321;

    public static int app_images_icons_iconachieved = 2131231322;

    public static int app_images_icons_iconachieved_white = 2131231323;

    public static int app_images_icons_iconok = 2131231324;

    public static int app_images_icons_info = 2131231325;

    public static int app_images_icons_information = 2131231326;

    public static int app_images_icons_language = 2131231327;

    public static int app_images_icons_lightbluelocation = 2131231328;

    public static int app_images_icons_lightgreyclose = 2131231329;

    public static int app_images_icons_location = 2131231330;

    public static int app_images_icons_locationblue = 2131231331;

    public static int app_images_icons_locationbluebg = 2131231332;

    public static int app_images_icons_locationgray = 2131231333;

    public static int app_images_icons_locationindecator = 2131231334;

    public static int app_images_icons_maplocator = 2131231335;

    public static int app_images_icons_mastermark = 2131231336;

    public static int app_images_icons_mdi_addressmarker = 2131231337;

    public static int app_images_icons_membericon = 2131231338;

    public static int app_images_icons_model = 2131231339;

    public static int app_images_icons_moneybackicon = 2131231340;

    public static int app_images_icons_moneybackpriceicon = 2131231341;

    public static int app_images_icons_moreicon = 2131231342;

    public static int app_images_icons_move = 2131231343;

    public static int app_images_icons_move_2x = 2131231344;

    public static int app_images_icons_moveto = 2131231345;

    public static int app_images_icons_mywishlist = 2131231346;

    public static int app_images_icons_newchat = 2131231347;

    public static int app_images_icons_newinicon = 2131231348;

    public static int app_images_icons_newpayment = 2131231349;

    public static int app_images_icons_newrecycle = 2131231350;

    public static int app_images_icons_news = 2131231351;

    public static int app_images_icons_not_found = 2131231352;

    public static int app_images_icons_notify_me = 2131231353;

    public static int app_images_icons_notifymefill = 2131231354;

    public static int app_images_icons_notifymeoff = 2131231355;

    public static int app_images_icons_notifymeon = 2131231356;

    public static int app_images_icons_numberminus = 2131231357;

    public static int app_images_icons_numberminusdonate = 2131231358;

    public static int app_images_icons_numberminusexpress = 2131231359;

    public static int app_images_icons_numberminusshadow = 2131231360;

    public static int app_images_icons_numberplus = 2131231361;

    public static int app_images_icons_numberplusbrown = 2131231362;

    public static int app_images_icons_numberplusdonate = 2131231363;

    public static int app_images_icons_numberplusexpress = 2131231364;

    public static int app_images_icons_numberplusshadow = 2131231365;

    public static int app_images_icons_orangerightarrow = 2131231366;

    public static int app_images_icons_orangestar = 2131231367;

    public static int app_images_icons_parking = 2131231368;

    public static int app_images_icons_passwordicon = 2131231369;

    public static int app_images_icons_payment = 2131231370;

    public static int app_images_icons_pdp_check_store = 2131231371;

    public static int app_images_icons_plus = 2131231372;

    public static int app_images_icons_plusgreen = 2131231373;

    public static int app_images_icons_plusicon = 2131231374;

    public static int app_images_icons_pricedown = 2131231375;

    public static int app_images_icons_product_example = 2131231376;

    public static int app_images_icons_promotioncode = 2131231377;

    public static int app_images_icons_question = 2131231378;

    public static int app_images_icons_quicklinks = 2131231379;

    public static int app_images_icons_radiobuttonoff = 2131231380;

    public static int app_images_icons_radiobuttonon = 2131231381;

    public static int app_images_icons_receipt_example = 2131231382;

    public static int app_images_icons_recommendgraystar = 2131231383;

    public static int app_images_icons_redirect = 2131231384;

    public static int app_images_icons_remind_white = 2131231385;

    public static int app_images_icons_righticon = 2131231386;

    public static int app_images_icons_rightroundicon = 2131231387;

    public static int app_images_icons_rounded_close = 2131231388;

    public static int app_images_icons_scan_barcode = 2131231389;

    public static int app_images_icons_scan_icon = 2131231390;

    public static int app_images_icons_scan_product = 2131231391;

    public static int app_images_icons_scan_receipt = 2131231392;

    public static int app_images_icons_scanandgo_arrowdown = 2131231393;

    public static int app_images_icons_scanandgo_cart = 2131231394;

    public static int app_images_icons_scanandgo_payment = 2131231395;

    public static int app_images_icons_scanandgo_product = 2131231396;

    public static int app_images_icons_scanandgo_qrcode = 2131231397;

    public static int app_images_icons_scanandgo_receipt = 2131231398;

    public static int app_images_icons_scanandgo_store = 2131231399;

    public static int app_images_icons_scango = 2131231400;

    public static int app_images_icons_searchboxicon = 2131231401;

    public static int app_images_icons_searchgray = 2131231402;

    public static int app_images_icons_searchwhite = 2131231403;

    public static int app_images_icons_sendcodenotify = 2131231404;

    public static int app_images_icons_sendcoderefresh = 2131231405;

    public static int app_images_icons_setting = 2131231406;

    public static int app_images_icons_setting_account = 2131231407;

    public static int app_images_icons_shareblack = 2131231408;

    public static int app_images_icons_sharegrey = 2131231409;

    public static int app_images_icons_showmore = 2131231410;

    public static int app_images_icons_star = 2131231411;

    public static int app_images_icons_star_gray_v2 = 2131231412;

    public static int app_images_icons_star_gray_v3 = 2131231413;

    public static int app_images_icons_star_half_v3 = 2131231414;

    public static int app_images_icons_star_icon = 2131231415;

    public static int app_images_icons_star_v2 = 2131231416;

    public static int app_images_icons_star_v3 = 2131231417;

    public static int app_images_icons_stargray = 2131231418;

    public static int app_images_icons_stickercircleoutline = 2131231419;

    public static int app_images_icons_store_staff = 2131231420;

    public static int app_images_icons_storeicon = 2131231421;

    public static int app_images_icons_storelist = 2131231422;

    public static int app_images_icons_tick = 2131231423;

    public static int app_images_icons_tick_v2 = 2131231424;

    public static int app_images_icons_tickgreen = 2131231425;

    public static int app_images_icons_timeleft = 2131231426;

    public static int app_images_icons_timeleftwhite = 2131231427;

    public static int app_images_icons_timeslotbtnarrow = 2131231428;

    public static int app_images_icons_topnexticon = 2131231429;

    public static int app_images_icons_toponeicon = 2131231430;

    public static int app_images_icons_topthreeicon = 2131231431;

    public static int app_images_icons_toptwoicon = 2131231432;

    public static int app_images_icons_trend_down = 2131231433;

    public static int app_images_icons_trend_same = 2131231434;

    public static int app_images_icons_trend_up = 2131231435;

    public static int app_images_icons_tutor_close = 2131231436;

    public static int app_images_icons_unclicked_heart = 2131231437;

    public static int app_images_icons_upicon = 2131231438;

    public static int app_images_icons_upload = 2131231439;

    public static int app_images_icons_warn = 2131231440;

    public static int app_images_icons_warnicon = 2131231441;

    public static int app_images_icons_warningblack = 2131231442;

    public static int app_images_icons_warningbrown = 2131231443;

    public static int app_images_icons_warninggrey = 2131231444;

    public static int app_images_icons_warningoutlined = 2131231445;

    public static int app_images_icons_warningred = 2131231446;

    public static int app_images_icons_whiteaddicon = 2131231447;

    public static int app_images_icons_whitearrowdown = 2131231448;

    public static int app_images_icons_whitearrowright = 2131231449;

    public static int app_images_icons_whiteleftarrows = 2131231450;

    public static int app_images_icons_whitesearch = 2131231451;

    public static int app_images_icons_yellowstar = 2131231452;

    public static int app_images_logo_newparknshopicon = 2131231453;

    public static int app_images_logo_parknshop = 2131231454;

    public static int app_images_logo_parknshopblue = 2131231455;

    public static int app_images_logo_parknshopdark = 2131231456;

    public static int app_images_logo_parknshopstroke = 2131231457;

    public static int app_images_modalcontent_cart_tutorial = 2131231458;

    public static int app_images_modalcontent_cnc_selected = 2131231459;

    public static int app_images_modalcontent_cncselected = 2131231460;

    public static int app_images_modalcontent_cncunselected = 2131231461;

    public static int app_images_modalcontent_filtericon = 2131231462;

    public static int app_images_modalcontent_hdselected = 2131231463;

    public static int app_images_modalcontent_hdunselected = 2131231464;

    public static int app_images_modalcontent_header_en = 2131231465;

    public static int app_images_modalcontent_header_zh = 2131231466;

    public static int app_images_modalcontent_new_header_step1_en = 2131231467;

    public static int app_images_modalcontent_new_header_step1_zh = 2131231468;

    public static int app_images_modalcontent_new_header_step2_en = 2131231469;

    public static int app_images_modalcontent_new_header_step2_zh = 2131231470;

    public static int app_images_modalcontent_promo_step3_en = 2131231471;

    public static int app_images_modalcontent_promo_step3_zh = 2131231472;

    public static int app_images_modalcontent_promo_step4_en = 2131231473;

    public static int app_images_modalcontent_promo_step4_zh = 2131231474;

    public static int app_images_modalcontent_step1_folded_en = 2131231475;

    public static int app_images_modalcontent_step1_folded_zh = 2131231476;

    public static int app_images_modalcontent_step1_landscape_en = 2131231477;

    public static int app_images_modalcontent_step1_landscape_zh = 2131231478;

    public static int app_images_modalcontent_step1_portrait_en = 2131231479;

    public static int app_images_modalcontent_step1_portrait_zh = 2131231480;

    public static int app_images_modalcontent_step2_folded_en = 2131231481;

    public static int app_images_modalcontent_step2_folded_zh = 2131231482;

    public static int app_images_modalcontent_step2_landscape_en = 2131231483;

    public static int app_images_modalcontent_step2_landscape_zh = 2131231484;

    public static int app_images_modalcontent_step2_portrait_en = 2131231485;

    public static int app_images_modalcontent_step2_portrait_zh = 2131231486;

    public static int app_images_modalcontent_step3_folded_en = 2131231487;

    public static int app_images_modalcontent_step3_folded_zh = 2131231488;

    public static int app_images_modalcontent_step3_landscape_en = 2131231489;

    public static int app_images_modalcontent_step3_landscape_zh = 2131231490;

    public static int app_images_modalcontent_step3_portrait_en = 2131231491;

    public static int app_images_modalcontent_step3_portrait_zh = 2131231492;

    public static int app_images_modalcontent_step4_fake_navbar_horizontal = 2131231493;

    public static int app_images_modalcontent_step4_fake_navbar_vertical = 2131231494;

    public static int app_images_modalcontent_step4_folded_landscape_en = 2131231495;

    public static int app_images_modalcontent_step4_folded_landscape_zh = 2131231496;

    public static int app_images_modalcontent_step4_portrait_en = 2131231497;

    public static int app_images_modalcontent_step4_portrait_zh = 2131231498;

    public static int app_images_modalcontent_tickbutton = 2131231499;

    public static int app_images_modalcontent_tutorarrow = 2131231500;

    public static int app_images_modalcontent_tutorbottombar = 2131231501;

    public static int app_images_myaccount_accountlinkcardbg = 2131231502;

    public static int app_images_myaccount_addressbook = 2131231503;

    public static int app_images_myaccount_addressbookgray = 2131231504;

    public static int app_images_myaccount_addressbookicon = 2131231505;

    public static int app_images_myaccount_addressbookvip = 2131231506;

    public static int app_images_myaccount_app_back_in_stock_banner = 2131231507;

    public static int app_images_myaccount_arrowcollapse = 2131231508;

    public static int app_images_myaccount_arrowexpand = 2131231509;

    public static int app_images_myaccount_basiclefticon = 2131231510;

    public static int app_images_myaccount_basicqrcodeicon = 2131231511;

    public static int app_images_myaccount_binicon = 2131231512;

    public static int app_images_myaccount_buyagain = 2131231513;

    public static int app_images_myaccount_cardempty = 2131231514;

    public static int app_images_myaccount_cardexample = 2131231515;

    public static int app_images_myaccount_ccs_cnc_pickup_store = 2131231516;

    public static int app_images_myaccount_checkemailbg = 2131231517;

    public static int app_images_myaccount_clickandcollectbanner = 2131231518;

    public static int app_images_myaccount_clickandcollectpickupstore = 2131231519;

    public static int app_images_myaccount_clickandcollectpickupstore2 = 2131231520;

    public static int app_images_myaccount_copyiconbtn = 2131231521;

    public static int app_images_myaccount_copyiconbtnblack = 2131231522;

    public static int app_images_myaccount_deleteicon = 2131231523;

    public static int app_images_myaccount_diamondlefticon = 2131231524;

    public static int app_images_myaccount_diamondqrcodeicon = 2131231525;

    public static int app_images_myaccount_ecoupon = 2131231526;

    public static int app_images_myaccount_emptylist = 2131231527;

    public static int app_images_myaccount_face_id = 2131231528;

    public static int app_images_myaccount_homedeliverybanner = 2131231529;

    public static int app_images_myaccount_homedeliverynoaddressicon = 2131231530;

    public static int app_images_myaccount_iconvalidcheck = 2131231531;

    public static int app_images_myaccount_iconwarning = 2131231532;

    public static int app_images_myaccount_linkcardbg = 2131231533;

    public static int app_images_myaccount_locate = 2131231534;

    public static int app_images_myaccount_login_bg = 2131231535;

    public static int app_images_myaccount_mb_coin = 2131231536;

    public static int app_images_myaccount_mb_diamond_qrcode_bg = 2131231537;

    public static int app_images_myaccount_mbdiamondlogo = 2131231538;

    public static int app_images_myaccount_mbtooltipbtn = 2131231539;

    public static int app_images_myaccount_moneyback_app = 2131231540;

    public static int app_images_myaccount_moneyback_diamond = 2131231541;

    public static int app_images_myaccount_moneyback_normal = 2131231542;

    public static int app_images_myaccount_moneyback_normal_icon = 2131231543;

    public static int app_images_myaccount_moneyback_vip = 2131231544;

    public static int app_images_myaccount_moneybackbanner = 2131231545;

    public static int app_images_myaccount_moneybackbannericon = 2131231546;

    public static int app_images_myaccount_moneybackcard = 2131231547;

    public static int app_images_myaccount_moneybackcolorlogo = 2131231548;

    public static int app_images_myaccount_moneybackofcardlayout = 2131231549;

    public static int app_images_myaccount_moneybackofdiamondcardlayout = 2131231550;

    public static int app_images_myaccount_moneybackofvipcardlayout = 2131231551;

    public static int app_images_myaccount_moneybackqrcodebackgroundbasic = 2131231552;

    public static int app_images_myaccount_moneybackqrcodebackgroundvip = 2131231553;

    public static int app_images_myaccount_mycard = 2131231554;

    public static int app_images_myaccount_mycardvip = 2131231555;

    public static int app_images_myaccount_myprofile = 2131231556;

    public static int app_images_myaccount_myprofilevip = 2131231557;

    public static int app_images_myaccount_notransaction = 2131231558;

    public static int app_images_myaccount_onesteptogocardbg = 2131231559;

    public static int app_images_myaccount_orderhistory = 2131231560;

    public static int app_images_myaccount_orderhistoryemptycart = 2131231561;

    public static int app_images_myaccount_pointbalance = 2131231562;

    public static int app_images_myaccount_pointbalancevip = 2131231563;

    public static int app_images_myaccount_qr_page_cart = 2131231564;

    public static int app_images_myaccount_qrcode = 2131231565;

    public static int app_images_myaccount_qrcode2 = 2131231566;

    public static int app_images_myaccount_qrcode2vip = 2131231567;

    public static int app_images_myaccount_qrcodearrow = 2131231568;

    public static int app_images_myaccount_qrcodearrowvip = 2131231569;

    public static int app_images_myaccount_rating = 2131231570;

    public static int app_images_myaccount_remembermeoff = 2131231571;

    public static int app_images_myaccount_remembermeon = 2131231572;

    public static int app_images_myaccount_sign_up_thank_you = 2131231573;

    public static int app_images_myaccount_signupcardbg = 2131231574;

    public static int app_images_myaccount_storeicon = 2131231575;

    public static int app_images_myaccount_thank_you_review = 2131231576;

    public static int app_images_myaccount_thankyouapprating = 2131231577;

    public static int app_images_myaccount_thankyoubg = 2131231578;

    public static int app_images_myaccount_thankyoumemberfailicon = 2131231579;

    public static int app_images_myaccount_thankyoumembericon = 2131231580;

    public static int app_images_myaccount_thankyoumembersiginupfailicon = 2131231581;

    public static int app_images_myaccount_thankyoumembersigningupicom = 2131231582;

    public static int app_images_myaccount_touch_id = 2131231583;

    public static int app_images_myaccount_upgradeassemblybg = 2131231584;

    public static int app_images_myaccount_upgradebg = 2131231585;

    public static int app_images_myaccount_upgradeconnecticon = 2131231586;

    public static int app_images_myaccount_upgradepticon = 2131231587;

    public static int app_images_myaccount_viplefticon = 2131231588;

    public static int app_images_myaccount_viplogov2_color = 2131231589;

    public static int app_images_myaccount_vipqrcodeicon = 2131231590;

    public static int app_images_myaccount_virtualcardface = 2131231591;

    public static int app_images_myaccount_white_arrows = 2131231592;

    public static int app_images_myaccount_white_qr = 2131231593;

    public static int app_images_myaccount_wishlisticon = 2131231594;

    public static int app_images_order_arrowdownexpand = 2131231595;

    public static int app_images_order_arrowupcollapse = 2131231596;

    public static int app_images_order_deliverybeforedelivered = 2131231597;

    public static int app_images_order_deliverybeforedelivering = 2131231598;

    public static int app_images_order_deliverycancelled = 2131231599;

    public static int app_images_order_deliverycc = 2131231600;

    public static int app_images_order_deliverycollected = 2131231601;

    public static int app_images_order_deliverycollectedselect = 2131231602;

    public static int app_images_order_deliverydelivered = 2131231603;

    public static int app_images_order_deliverydelivering = 2131231604;

    public static int app_images_order_deliverydeliveringpandago = 2131231605;

    public static int app_images_order_deliverydeliveringpandagoselect = 2131231606;

    public static int app_images_order_deliverydeliveryingbackground = 2131231607;

    public static int app_images_order_deliverydrivericon = 2131231608;

    public static int app_images_order_deliveryexpiredicon = 2131231609;

    public static int app_images_order_deliverymapzoomicon = 2131231610;

    public static int app_images_order_deliveryphoneicon = 2131231611;

    public static int app_images_order_deliverypreparing = 2131231612;

    public static int app_images_order_deliveryreadyforpandago = 2131231613;

    public static int app_images_order_deliveryreadyforpandagoselect = 2131231614;

    public static int app_images_order_deliveryreadyforpickup = 2131231615;

    public static int app_images_order_deliveryreadyforpickupselect = 2131231616;

    public static int app_images_order_deliverystatussuccess = 2131231617;

    public static int app_images_order_expressdeliverybeforedelivering = 2131231618;

    public static int app_images_order_expressdeliverydelivering = 2131231619;

    public static int app_images_order_mbptbasic = 2131231620;

    public static int app_images_order_mbptdiamond = 2131231621;

    public static int app_images_order_mbptvip = 2131231622;

    public static int app_images_order_moneyback_logo = 2131231623;

    public static int app_images_order_ordercancel = 2131231624;

    public static int app_images_order_ordercradbg = 2131231625;

    public static int app_images_order_orderhomedelivery = 2131231626;

    public static int app_images_order_ordernewcncicon = 2131231627;

    public static int app_images_order_qrcodeborder = 2131231628;

    public static int app_images_order_question = 2131231629;

    public static int app_images_order_refreshbtn = 2131231630;

    public static int app_images_order_scango = 2131231631;

    public static int app_images_order_shopship_warning = 2131231632;

    public static int app_images_order_supplierdirectdeliveryicon = 2131231633;

    public static int app_images_payment_alipay = 2131231634;

    public static int app_images_payment_americanexpress = 2131231635;

    public static int app_images_payment_applepay = 2131231636;

    public static int app_images_payment_unionpay = 2131231637;

    public static int app_images_payment_visamastercard = 2131231638;

    public static int app_images_productreview_starempty = 2131231639;

    public static int app_images_productreview_starorange = 2131231640;

    public static int app_images_startup_nonetwork = 2131231641;

    public static int app_images_storelocator_express_store_icon = 2131231642;

    public static int app_images_storelocator_expressicon = 2131231643;

    public static int app_images_storelocator_food_parc_store_icon = 2131231644;

    public static int app_images_storelocator_foodleparcicon = 2131231645;

    public static int app_images_storelocator_fusion_store_icon = 2131231646;

    public static int app_images_storelocator_fusionicon = 2131231647;

    public static int app_images_storelocator_gourmeicon = 2131231648;

    public static int app_images_storelocator_gourmet_store_icon = 2131231649;

    public static int app_images_storelocator_great_store_icon = 2131231650;

    public static int app_images_storelocator_greaticon = 2131231651;

    public static int app_images_storelocator_horizontal = 2131231652;

    public static int app_images_storelocator_international_store_icon = 2131231653;

    public static int app_images_storelocator_pngicon = 2131231654;

    public static int app_images_storelocator_pns_store_icon = 2131231655;

    public static int app_images_storelocator_pnsfoodshopicon = 2131231656;

    public static int app_images_storelocator_pnsshopicon = 2131231657;

    public static int app_images_storelocator_supadepaicon = 2131231658;

    public static int app_images_storelocator_taste_fresh_store_icon = 2131231659;

    public static int app_images_storelocator_taste_store_icon = 2131231660;

    public static int app_images_storelocator_tasteicon = 2131231661;

    public static int app_images_tabbar2_promtion = 2131231662;

    public static int app_images_tabbar_native_tab_home = 2131231663;

    public static int app_images_tabbar_tab_bar_left = 2131231664;

    public static int app_images_tabbar_tab_bar_right = 2131231665;

    public static int app_images_tabbar_tab_bar_with_img_left = 2131231666;

    public static int app_images_tabbar_tab_bar_with_img_right = 2131231667;

    public static int app_images_vip_card_bg_diamond = 2131231668;

    public static int app_images_vip_card_bg_vip = 2131231669;

    public static int app_images_vip_dashline = 2131231670;

    public static int app_images_vip_ecouponempty = 2131231671;

    public static int app_images_vip_evoucherempty = 2131231672;

    public static int app_images_vip_expandcardcoupon = 2131231673;

    public static int app_images_vip_expandcardcouponhalf2 = 2131231674;

    public static int app_images_vip_howtouse = 2131231675;

    public static int app_images_vip_nocoupon = 2131231676;

    public static int app_images_vip_noexpandcardcoupon = 2131231677;

    public static int app_images_vip_stampbgsmall = 2131231678;

    public static int app_images_vip_stmapcardbg = 2131231679;

    public static int app_images_voppromotion_bankofferbottomsheetarrow = 2131231680;

    public static int app_images_voppromotion_bankoffericon = 2131231681;

    public static int app_images_voppromotion_cardimage = 2131231682;

    public static int app_images_voppromotion_dbs = 2131231683;

    public static int app_images_voppromotion_hsbcvpwithpadding = 2131231684;

    public static int app_images_voppromotion_illustrationfailciti = 2131231685;

    public static int app_images_voppromotion_link = 2131231686;

    public static int app_images_voppromotion_logomoneyback = 2131231687;

    public static int app_images_voppromotion_nonetwork = 2131231688;

    public static int app_images_voppromotion_vipbannerdiamond = 2131231689;

    public static int app_images_voppromotion_vipbannervip = 2131231690;

    public static int app_images_voppromotion_voptag = 2131231691;

    public static int app_pages_guide_images_buywaytip = 2131231692;

    public static int app_pages_guide_images_delivery_home = 2131231693;

    public static int app_pages_guide_images_delivery_pickup = 2131231694;

    public static int app_pages_guide_images_gpsbg = 2131231695;

    public static int app_pages_guide_images_languageicon = 2131231696;

    public static int app_pages_guide_images_new_guide_deliverycn = 2131231697;

    public static int app_pages_guide_images_new_guide_deliveryen = 2131231698;

    public static int app_pages_guide_images_notificationbg = 2131231699;

    public static int app_pages_guide_images_tick_white = 2131231700;

    public static int app_pages_neterror_images_nonetwork_new = 2131231701;

    public static int arrow_back = 2131231702;

    public static int brand_foodleparc = 2131231706;

    public static int brand_great = 2131231707;

    public static int brand_pns = 2131231708;

    public static int cart_bg = 2131231718;

    public static int cart_empty = 2131231719;

    public static int img_splash = 2131231890;

    public static int lanuch_top_bg = 2131231892;

    public static int node_modules_elabasiamobileappreactnativeui_src_image_iconarrowdown = 2131232039;

    public static int node_modules_elabasiamobileappreactnativeui_src_image_iconcalendar = 2131232040;

    public static int node_modules_elabasiamobileappreactnativeui_src_image_iconclear = 2131232041;

    public static int node_modules_elabasiamobileappreactnativeui_src_image_iconclose = 2131232042;

    public static int node_modules_elabasiamobileappreactnativeui_src_image_iconclosewhite = 2131232043;

    public static int node_modules_elabasiamobileappreactnativeui_src_image_iconclosewhite4x = 2131232044;

    public static int node_modules_elabasiamobileappreactnativeui_src_image_iconempty = 2131232045;

    public static int node_modules_elabasiamobileappreactnativeui_src_image_iconerror = 2131232046;

    public static int node_modules_elabasiamobileappreactnativeui_src_image_icongift = 2131232047;

    public static int node_modules_elabasiamobileappreactnativeui_src_image_iconinfo = 2131232048;

    public static int node_modules_elabasiamobileappreactnativeui_src_image_iconinfowhite = 2131232049;

    public static int node_modules_elabasiamobileappreactnativeui_src_image_iconvideored = 2131232050;

    public static int node_modules_elabasiamobileappreactnativeui_src_image_iconvideowhite = 2131232051;

    public static int node_modules_elabasiamobileappreactnativeui_src_image_iconwinecart = 2131232052;

    public static int node_modules_elabasiamobileappreactnativeui_src_image_modaltopbar = 2131232053;

    public static int node_modules_elabasiamobileappreactnativeui_src_image_radiooff = 2131232054;

    public static int node_modules_elabasiamobileappreactnativeui_src_image_radioon = 2131232055;

    public static int node_modules_openspacelabs_reactnativezoomableview_src_assets_pin = 2131232056;

    public static int node_modules_reactnativecheckbox_img_ic_check_box = 2131232057;

    public static int node_modules_reactnativecheckbox_img_ic_check_box_outline_blank = 2131232058;

    public static int node_modules_reactnativecheckbox_img_ic_indeterminate_check_box = 2131232059;

    public static int node_modules_reactnavigation_elements_lib_module_assets_backicon = 2131232060;

    public static int node_modules_reactnavigation_elements_lib_module_assets_backiconmask = 2131232061;

    public static int node_modules_reactnavigation_elements_lib_module_assets_clearicon = 2131232062;

    public static int node_modules_reactnavigation_elements_lib_module_assets_closeicon = 2131232063;

    public static int node_modules_reactnavigation_elements_lib_module_assets_searchicon = 2131232064;

    public static int node_modules_yz1311_reactnativewheelpicker_src_resource_trash = 2131232065;

    public static int splash_gradient_bg = 2131232118;
  }

  public static final class id {
    private id() {}

    public static int cartBtn = 2131362053;

    public static int container = 2131362118;

    public static int img_backgroud = 2131362409;

    public static int launch_layout = 2131362455;

    public static int toolBarBtnBack = 2131362972;

    public static int webViewTitle = 2131363151;

    public static int wv = 2131363173;
  }

  public static final class integer {
    private integer() {}

    public static int react_native_dev_server_port = 2131427402;
  }

  public static final class layout {
    private layout() {}

    public static int activity_base = 2131558428;

    public static int fragment_webview = 2131558490;

    public static int fragment_webviewtocart = 2131558491;

    public static int launch_screen = 2131558510;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int app_icon_618_2026 = 2131755008;

    public static int app_icon_618_2026_background = 2131755009;

    public static int app_icon_618_2026_foreground = 2131755010;

    public static int app_icon_618_2026_round = 2131755011;

    public static int app_icon_cny_2026 = 2131755012;

    public static int app_icon_cny_2026_background = 2131755013;

    public static int app_icon_cny_2026_foreground = 2131755014;

    public static int app_icon_default = 2131755015;

    public static int app_icon_default_background = 2131755016;

    public static int app_icon_default_foreground = 2131755017;

    public static int app_icon_default_round = 2131755018;

    public static int app_icon_new_years_2025 = 2131755019;

    public static int app_icon_new_years_2025_background = 2131755020;

    public static int app_icon_new_years_2025_foreground = 2131755021;

    public static int app_icon_new_years_2025_round = 2131755022;

    public static int arrow_back = 2131755023;

    public static int cart_bg = 2131755024;

    public static int cart_empty = 2131755025;

    public static int ic_launcher = 2131755026;

    public static int ic_launcher_background = 2131755027;

    public static int ic_launcher_foreground = 2131755028;

    public static int ic_launcher_round = 2131755029;

    public static int icon_arrow_back = 2131755030;
  }

  public static final class raw {
    private raw() {}

    public static int keep = 2131886082;
  }

  public static final class string {
    private string() {}

    public static int CODE_PUSH_APK_BUILD_TIME = 2131951616;

    public static int CodePushDeploymentKey = 2131951617;

    public static int CodePushServerUrl = 2131951618;

    public static int app_name = 2131951651;

    public static int com_google_firebase_crashlytics_mapping_file_id = 2131951708;

    public static int default_notification_channel_id = 2131951761;

    public static int default_web_client_id = 2131951763;

    public static int facebook_app_id = 2131951850;

    public static int facebook_client_token = 2131951851;

    public static int fb_login_protocol_scheme = 2131951855;

    public static int firebase_database_url = 2131951864;

    public static int gcm_defaultSenderId = 2131951865;

    public static int google_api_key = 2131951870;

    public static int google_app_id = 2131951871;

    public static int google_crash_reporting_api_key = 2131951872;

    public static int google_map_key = 2131951873;

    public static int google_storage_bucket = 2131951874;

    public static int project_id = 2131952055;

    public static int react_native_dev_server_ip = 2131952058;
  }

  public static final class style {
    private style() {}

    public static int AppTheme = 2132017165;

    public static int SplashTheme = 2132017679;
  }

  public static final class xml {
    private xml() {}

    public static int network_security_config = 2132148233;

    public static int searchable = 2132148236;
  }
}
