package com.ixvilin.application;

public final class R {

    public static final class attr {
        public static final int adSize=0x7f010000;
        public static final int adUnitId=0x7f010001;
        /**  Defines the camera orientation. Bearing is defining the camera rotation
 in degrees about the center of the screen.
         */
        public static final int cameraBearing=0x7f010003;
        /**  Defines the camera target for the map. This property defines the
latitude where the camera is looking at.
         */
        public static final int cameraTargetLat=0x7f010004;
        /**  Defines the camera target for the map. This property defines the
longitude where the camera is looking at.
         */
        public static final int cameraTargetLng=0x7f010005;
        /**  Defines the camera orientation. The tilt is defining the camera
angle from the camera target.
         */
        public static final int cameraTilt=0x7f010006;
        /**  Defines the camera distance from its target.
         */
        public static final int cameraZoom=0x7f010007;
        /** Defines the mapType to be used.
         */
        public static final int mapType=0x7f010002;
        /**  Controls if the user can use the compass UI gesture to rotate the map.
         */
        public static final int uiCompass=0x7f010008;
        /**  Controls if the user can use the rotate UI gesture to rotate the map.
         */
        public static final int uiRotateGestures=0x7f010009;
        /**  Controls if the user can use the scroll UI gesture to move around the map.
         */
        public static final int uiScrollGestures=0x7f01000a;
        /**  Controls if the user can use the tilt UI gesture to tilt the map.
         */
        public static final int uiTiltGestures=0x7f01000b;
        /**  Controls if zoom controls are displayed to the user.
         */
        public static final int uiZoomControls=0x7f01000c;
        /**  Controls if the user can use the zoom UI gesture to zoom the map.
         */
        public static final int uiZoomGestures=0x7f01000d;
        /**  Turns on or off the management of loading and destroying the map based on the Android
view lifecycle system.
         */
        public static final int useViewLifecycle=0x7f01000e;
        /**  Defines whether to put the "hole" of the map above the window of the containing
class.
         */
        public static final int zOrderOnTop=0x7f01000f;
        public static final int autoload=0x7f010010;
        /**  The resource ID of a drawable resource for indicating that the WebImageView is loading
an image.
         */
        public static final int loading=0x7f010011;
        /**  The URL to an image resource.
         */
        public static final int imageUrl=0x7f010012;
        /**  Controls whether the WebImageView saves the image to the disk cache.
         */
        public static final int savePermanently=0x7f010013;
        /**  Set the load priority for the images.
         */
        public static final int image_priority=0x7f010014;
    }
    public static final class styleable {
        /** Attributes that can be used with a Ads.
           @see #AdsAttrs_adSize
           @see #AdsAttrs_adUnitId
         */
        public static final int[] AdsAttrs = {
            0x7f010000, 0x7f010001
        };
        /**
          <p>This symbol is the offset where the {@link com.ixvilin.application.R.attr#adSize}
          attribute's value can be found in the {@link #AdsAttrs} array.
          @attr name com.ixvilin.application:adSize
        */
        public static final int AdsAttrs_adSize = 0;
        /**
          <p>This symbol is the offset where the {@link com.ixvilin.application.R.attr#adUnitId}
          attribute's value can be found in the {@link #AdsAttrs} array.
          @attr name com.ixvilin.application:adUnitId
        */
        public static final int AdsAttrs_adUnitId = 1;
        /** Attributes that can be used with a Map.
           @see #MapAttrs_cameraBearing
           @see #MapAttrs_cameraTargetLat
           @see #MapAttrs_cameraTargetLng
           @see #MapAttrs_cameraTilt
           @see #MapAttrs_cameraZoom
           @see #MapAttrs_mapType
           @see #MapAttrs_uiCompass
           @see #MapAttrs_uiRotateGestures
           @see #MapAttrs_uiScrollGestures
           @see #MapAttrs_uiTiltGestures
           @see #MapAttrs_uiZoomControls
           @see #MapAttrs_uiZoomGestures
           @see #MapAttrs_useViewLifecycle
           @see #MapAttrs_zOrderOnTop
         */
        public static final int[] MapAttrs = {
            0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005,
            0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009,
            0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d,
            0x7f01000e, 0x7f01000f
        };
        /**
          <p>This symbol is the offset where the {@link com.ixvilin.application.R.attr#cameraBearing}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.ixvilin.application:cameraBearing
        */
        public static final int MapAttrs_cameraBearing = 1;
        /**
          <p>This symbol is the offset where the {@link com.ixvilin.application.R.attr#cameraTargetLat}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.ixvilin.application:cameraTargetLat
        */
        public static final int MapAttrs_cameraTargetLat = 2;
        /**
          <p>This symbol is the offset where the {@link com.ixvilin.application.R.attr#cameraTargetLng}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.ixvilin.application:cameraTargetLng
        */
        public static final int MapAttrs_cameraTargetLng = 3;
        /**
          <p>This symbol is the offset where the {@link com.ixvilin.application.R.attr#cameraTilt}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.ixvilin.application:cameraTilt
        */
        public static final int MapAttrs_cameraTilt = 4;
        /**
          <p>This symbol is the offset where the {@link com.ixvilin.application.R.attr#cameraZoom}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.ixvilin.application:cameraZoom
        */
        public static final int MapAttrs_cameraZoom = 5;
        /**
          <p>This symbol is the offset where the {@link com.ixvilin.application.R.attr#mapType}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.ixvilin.application:mapType
        */
        public static final int MapAttrs_mapType = 0;
        /**
          <p>This symbol is the offset where the {@link com.ixvilin.application.R.attr#uiCompass}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.ixvilin.application:uiCompass
        */
        public static final int MapAttrs_uiCompass = 6;
        /**
          <p>This symbol is the offset where the {@link com.ixvilin.application.R.attr#uiRotateGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.ixvilin.application:uiRotateGestures
        */
        public static final int MapAttrs_uiRotateGestures = 7;
        /**
          <p>This symbol is the offset where the {@link com.ixvilin.application.R.attr#uiScrollGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.ixvilin.application:uiScrollGestures
        */
        public static final int MapAttrs_uiScrollGestures = 8;
        /**
          <p>This symbol is the offset where the {@link com.ixvilin.application.R.attr#uiTiltGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.ixvilin.application:uiTiltGestures
        */
        public static final int MapAttrs_uiTiltGestures = 9;
        /**
          <p>This symbol is the offset where the {@link com.ixvilin.application.R.attr#uiZoomControls}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.ixvilin.application:uiZoomControls
        */
        public static final int MapAttrs_uiZoomControls = 10;
        /**
          <p>This symbol is the offset where the {@link com.ixvilin.application.R.attr#uiZoomGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.ixvilin.application:uiZoomGestures
        */
        public static final int MapAttrs_uiZoomGestures = 11;
        /**
          <p>This symbol is the offset where the {@link com.ixvilin.application.R.attr#useViewLifecycle}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.ixvilin.application:useViewLifecycle
        */
        public static final int MapAttrs_useViewLifecycle = 12;
        /**
          <p>This symbol is the offset where the {@link com.ixvilin.application.R.attr#zOrderOnTop}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.ixvilin.application:zOrderOnTop
        */
        public static final int MapAttrs_zOrderOnTop = 13;
        /** Attributes that can be used with a WebImageView.
           @see #WebImageView_autoload
           @see #WebImageView_loading
           @see #WebImageView_imageUrl
           @see #WebImageView_savePermanently
           @see #WebImageView_image_priority
         */
        public static final int[] WebImageView = {
            0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013,
            0x7f010014
        };
        /**
          <p>This symbol is the offset where the {@link com.ixvilin.application.R.attr#autoload}
          attribute's value can be found in the {@link #WebImageView} array.
          @attr name com.ixvilin.application:autoload
        */
        public static final int WebImageView_autoload = 0;
        /**
          <p>This symbol is the offset where the {@link com.ixvilin.application.R.attr#loading}
          attribute's value can be found in the {@link #WebImageView} array.
          @attr name com.ixvilin.application:loading
        */
        public static final int WebImageView_loading = 1;
        /**
          <p>This symbol is the offset where the {@link com.ixvilin.application.R.attr#imageUrl}
          attribute's value can be found in the {@link #WebImageView} array.
          @attr name com.ixvilin.application:imageUrl
        */
        public static final int WebImageView_imageUrl = 2;
        /**
          <p>This symbol is the offset where the {@link com.ixvilin.application.R.attr#savePermanently}
          attribute's value can be found in the {@link #WebImageView} array.
          @attr name com.ixvilin.application:savePermanently
        */
        public static final int WebImageView_savePermanently = 3;
        /**
          <p>This symbol is the offset where the {@link com.ixvilin.application.R.attr#image_priority}
          attribute's value can be found in the {@link #WebImageView} array.
          @attr name com.ixvilin.application:image_priority
        */
        public static final int WebImageView_image_priority = 4;
    };

    public static final class string {
        public static final int Cancel=0x7f07001a;
        public static final int Delete=0x7f07001b;
        public static final int accept_term=0x7f07001c;
        public static final int add_contact=0x7f07001d;
        public static final int add_contact_title=0x7f07001e;
        public static final int add_contact_username=0x7f07001f;
        public static final int add_to_cart=0x7f070020;
        public static final int add_to_coupon=0x7f070021;
        public static final int alreadyregistered=0x7f070022;
        /**  Application name 
         */
        public static final int app_name=0x7f070023;
        public static final int auth_client_needs_enabling_title=0x7f070000;
        public static final int auth_client_needs_installation_title=0x7f070001;
        public static final int auth_client_needs_update_title=0x7f070002;
        public static final int auth_client_play_services_err_notification_msg=0x7f070003;
        public static final int auth_client_requested_by_msg=0x7f070004;
        public static final int auth_client_using_bad_version_title=0x7f070005;
        public static final int button_add_calendar=0x7f070024;
        public static final int button_add_contact=0x7f070025;
        public static final int button_book_search=0x7f070026;
        public static final int button_custom_product_search=0x7f070027;
        public static final int button_dial=0x7f070028;
        public static final int button_mms=0x7f070029;
        public static final int button_product_search=0x7f07002a;
        public static final int button_search_book_contents=0x7f07002b;
        public static final int button_share_by_email=0x7f07002c;
        public static final int button_share_by_sms=0x7f07002d;
        public static final int button_sms=0x7f07002e;
        public static final int button_web_search=0x7f07002f;
        public static final int camera=0x7f070030;
        public static final int chat=0x7f070031;
        public static final int chat_composing=0x7f070032;
        public static final int chat_download=0x7f070033;
        public static final int chat_empty=0x7f070034;
        public static final int chat_error=0x7f070035;
        public static final int chat_error_join=0x7f070036;
        public static final int chat_input_default_value=0x7f070037;
        public static final int chat_is_inactive=0x7f070038;
        public static final int chat_join=0x7f070039;
        public static final int chat_left=0x7f07003a;
        public static final int chat_menu_close_chat=0x7f07003b;
        public static final int chat_occupants=0x7f07003c;
        public static final int chat_select_image=0x7f07003d;
        public static final int chat_self=0x7f07003e;
        public static final int chat_send_message=0x7f07003f;
        public static final int chat_view=0x7f070040;
        public static final int chatbillpayment=0x7f070041;
        public static final int chatfood=0x7f070042;
        public static final int chattopup=0x7f070043;
        public static final int chattravel=0x7f070044;
        public static final int comment=0x7f070045;
        public static final int common_google_play_services_enable_button=0x7f070006;
        public static final int common_google_play_services_enable_text=0x7f070007;
        public static final int common_google_play_services_enable_title=0x7f070008;
        public static final int common_google_play_services_install_button=0x7f070009;
        public static final int common_google_play_services_install_text_phone=0x7f07000a;
        public static final int common_google_play_services_install_text_tablet=0x7f07000b;
        public static final int common_google_play_services_install_title=0x7f07000c;
        public static final int common_google_play_services_invalid_account_text=0x7f07000d;
        public static final int common_google_play_services_invalid_account_title=0x7f07000e;
        public static final int common_google_play_services_network_error_text=0x7f07000f;
        public static final int common_google_play_services_network_error_title=0x7f070010;
        public static final int common_google_play_services_unknown_issue=0x7f070011;
        public static final int common_google_play_services_unsupported_date_text=0x7f070012;
        public static final int common_google_play_services_unsupported_text=0x7f070013;
        public static final int common_google_play_services_unsupported_title=0x7f070014;
        public static final int common_google_play_services_update_button=0x7f070015;
        public static final int common_google_play_services_update_text=0x7f070016;
        public static final int common_google_play_services_update_title=0x7f070017;
        public static final int common_signin_button_text=0x7f070018;
        public static final int common_signin_button_text_long=0x7f070019;
        public static final int complete_profile=0x7f070046;
        public static final int complete_term=0x7f070047;
        public static final int confirm=0x7f070048;
        public static final int confirm_delete=0x7f070049;
        public static final int confirmation_will_be_sent=0x7f07004a;
        public static final int coupon_more=0x7f07004b;
        public static final int del_card=0x7f07004c;
        public static final int delete_card=0x7f07004d;
        public static final int deny=0x7f07004e;
        public static final int enter_password_deletecard=0x7f07004f;
        public static final int enter_password_login=0x7f070050;
        public static final int enter_password_unreg=0x7f070051;
        public static final int enter_user_id=0x7f070052;
        public static final int enter_your_name=0x7f070053;
        public static final int error_data=0x7f070054;
        public static final int error_file_not_found=0x7f070055;
        public static final int error_http=0x7f070056;
        public static final int error_network=0x7f070057;
        public static final int fail_get_token=0x7f070058;
        public static final int file_transfer=0x7f070059;
        public static final int fill_valid_bday=0x7f07005a;
        public static final int fill_valid_code=0x7f07005b;
        public static final int fill_valid_datetime=0x7f07005c;
        public static final int fill_valid_email=0x7f07005d;
        public static final int fill_valid_email1=0x7f07005e;
        public static final int forgot_password=0x7f07005f;
        public static final int form_empty_warning=0x7f070060;
        public static final int gallery=0x7f070061;
        public static final int groupchat_default=0x7f070062;
        public static final int hint_address=0x7f070063;
        public static final int hint_city=0x7f070064;
        public static final int hint_companyname=0x7f070065;
        public static final int hint_email=0x7f070066;
        public static final int hint_enterid=0x7f070067;
        public static final int hint_enterphoneformat=0x7f070068;
        public static final int hint_favamount=0x7f070069;
        public static final int hint_favname=0x7f07006a;
        public static final int hint_favnumber=0x7f07006b;
        public static final int hint_firstname=0x7f07006c;
        public static final int hint_fullname=0x7f07006d;
        public static final int hint_fullnamemandatory=0x7f07006e;
        public static final int hint_fullnameoptional=0x7f07006f;
        public static final int hint_input_customerid=0x7f070070;
        public static final int hint_input_customerid_area=0x7f070071;
        public static final int hint_input_customerid_building=0x7f070072;
        public static final int hint_input_customerid_idpel=0x7f070073;
        public static final int hint_input_customerid_studentid=0x7f070074;
        public static final int hint_input_game_voucher=0x7f070075;
        public static final int hint_lastname=0x7f070076;
        public static final int hint_message=0x7f070077;
        public static final int hint_password=0x7f070078;
        public static final int hint_phonenumber=0x7f070079;
        public static final int hint_poscode=0x7f07007a;
        public static final int hint_province=0x7f0701c3;
        public static final int hint_repeat_password=0x7f07007b;
        public static final int hint_reset_code=0x7f07007c;
        public static final int hint_subject=0x7f07007d;
        public static final int hint_type_something=0x7f07007e;
        public static final int hint_verification_code=0x7f07007f;
        public static final int homecart=0x7f070080;
        public static final int homechat=0x7f070081;
        public static final int homeflower=0x7f070082;
        public static final int homefood=0x7f070083;
        public static final int homegame=0x7f070084;
        public static final int homegift=0x7f070085;
        public static final int homeinsurance=0x7f070086;
        public static final int homeother=0x7f070087;
        public static final int homeotp=0x7f070088;
        public static final int homepdam=0x7f070089;
        public static final int homepln=0x7f07008a;
        public static final int hometicket=0x7f07008b;
        public static final int hometopup=0x7f07008c;
        public static final int input_password_lenminmax=0x7f07008d;
        public static final int input_password_maximum=0x7f07008e;
        public static final int input_password_minimum=0x7f07008f;
        public static final int input_password_notmatch=0x7f070090;
        public static final int input_validcustid=0x7f070091;
        public static final int invalidview_struk=0x7f070092;
        public static final int key_0=0x7f070093;
        public static final int key_1=0x7f070094;
        public static final int key_2=0x7f070095;
        public static final int key_3=0x7f070096;
        public static final int keyword_apartement=0x7f070097;
        public static final int keyword_course=0x7f070098;
        public static final int keyword_custom_response=0x7f070099;
        public static final int keyword_food=0x7f07009a;
        public static final int keyword_game_voucher=0x7f07009b;
        public static final int keyword_go_tochat=0x7f07009c;
        public static final int keyword_insurance=0x7f07009d;
        public static final int keyword_internet=0x7f07009e;
        public static final int keyword_kai=0x7f07009f;
        public static final int keyword_karaoke=0x7f0700a0;
        public static final int keyword_konser=0x7f0700a1;
        public static final int keyword_movie=0x7f0700a2;
        public static final int keyword_paketwisata=0x7f0700a3;
        public static final int keyword_parkir=0x7f0700a4;
        public static final int keyword_pdam=0x7f0700a5;
        public static final int keyword_perumahan=0x7f0700a6;
        public static final int keyword_pesawat=0x7f0700a7;
        public static final int keyword_pln=0x7f0700a8;
        public static final int keyword_pln_token=0x7f0700a9;
        public static final int keyword_school=0x7f0700aa;
        public static final int keyword_shuttle=0x7f0700ab;
        public static final int keyword_telkom=0x7f0700ac;
        public static final int keyword_topup=0x7f0700ad;
        public static final int keyword_topup_postpaid=0x7f0700ae;
        public static final int keyword_travel=0x7f0700af;
        public static final int keyword_tv=0x7f0700b0;
        public static final int keyword_wisata=0x7f0700b1;
        public static final int like=0x7f0700b2;
        public static final int location_access=0x7f0700b3;
        public static final int mainbillpayment=0x7f0700b4;
        public static final int mainfood=0x7f0700b5;
        public static final int mainshopping=0x7f0700b6;
        public static final int mainticketevent=0x7f0700b7;
        public static final int maintopupvoucher=0x7f0700b8;
        public static final int maintravel=0x7f0700b9;
        public static final int menu_about=0x7f0700ba;
        public static final int menu_add_contact=0x7f0700bb;
        public static final int menu_addcard=0x7f0700bc;
        public static final int menu_address=0x7f0700bd;
        public static final int menu_change_status=0x7f0700be;
        public static final int menu_changepwd=0x7f0700bf;
        public static final int menu_chat_close=0x7f0700c0;
        public static final int menu_chatroom=0x7f0700c1;
        public static final int menu_contacts=0x7f0700c2;
        public static final int menu_contactus=0x7f0700c3;
        public static final int menu_create_group=0x7f0700c4;
        public static final int menu_credits=0x7f0700c5;
        public static final int menu_deletecard=0x7f0700c6;
        public static final int menu_editprofile=0x7f0700c7;
        public static final int menu_faq=0x7f0700c8;
        public static final int menu_favorite=0x7f0700c9;
        public static final int menu_friendrequest=0x7f0700ca;
        public static final int menu_help=0x7f0700cb;
        public static final int menu_history=0x7f0700cc;
        public static final int menu_home=0x7f0700cd;
        public static final int menu_logout=0x7f0700ce;
        public static final int menu_member=0x7f0700cf;
        public static final int menu_messages=0x7f0700d0;
        public static final int menu_pulse=0x7f0700d1;
        public static final int menu_rateapp=0x7f0700d2;
        public static final int menu_remove_avatar=0x7f0700d3;
        public static final int menu_setting=0x7f0700d4;
        public static final int menu_settings=0x7f0700d5;
        public static final int menu_socialnetwork=0x7f0700d6;
        public static final int menu_unreg=0x7f0700d7;
        public static final int message_deletecard=0x7f0700d8;
        public static final int message_pay_creditcard=0x7f0700d9;
        public static final int message_pay_ecash=0x7f0700da;
        public static final int message_unreg=0x7f0700db;
        public static final int msg_bulk_mode_scanned=0x7f0700dc;
        public static final int msg_camera_framework_bug=0x7f0700dd;
        public static final int msg_default_format=0x7f0700de;
        public static final int msg_default_meta=0x7f0700df;
        public static final int msg_default_mms_subject=0x7f0700e0;
        public static final int msg_default_status=0x7f0700e1;
        public static final int msg_default_time=0x7f0700e2;
        public static final int msg_default_type=0x7f0700e3;
        public static final int msg_intent_failed=0x7f0700e4;
        public static final int msg_share_subject_line=0x7f0700e5;
        public static final int need_valid_email=0x7f0700e6;
        public static final int new_password=0x7f0700e7;
        public static final int new_password_hint=0x7f0700e8;
        public static final int new_user_desc=0x7f0700e9;
        public static final int no_simcard=0x7f0700ea;
        public static final int notification=0x7f0700eb;
        public static final int notyetregister=0x7f0700ec;
        public static final int old_password=0x7f0700ed;
        public static final int order_more=0x7f0700ee;
        public static final int phone_hint=0x7f0700ef;
        public static final int pictalk=0x7f0700f0;
        public static final int post=0x7f0700f1;
        public static final int pref_hashtag=0x7f0700f2;
        public static final int pref_hashtag_summ=0x7f0700f3;
        public static final int preferences_actions_title=0x7f0700f4;
        public static final int preferences_auto_focus_title=0x7f0700f5;
        public static final int preferences_bulk_mode_summary=0x7f0700f6;
        public static final int preferences_bulk_mode_title=0x7f0700f7;
        public static final int preferences_copy_to_clipboard_title=0x7f0700f8;
        public static final int preferences_custom_product_search_summary=0x7f0700f9;
        public static final int preferences_custom_product_search_title=0x7f0700fa;
        public static final int preferences_decode_1D_title=0x7f0700fb;
        public static final int preferences_decode_Data_Matrix_title=0x7f0700fc;
        public static final int preferences_decode_QR_title=0x7f0700fd;
        public static final int preferences_device_bug_workarounds_title=0x7f0700fe;
        public static final int preferences_disable_continuous_focus_summary=0x7f0700ff;
        public static final int preferences_disable_continuous_focus_title=0x7f070100;
        public static final int preferences_disable_exposure_title=0x7f070101;
        public static final int preferences_front_light_auto=0x7f070102;
        public static final int preferences_front_light_off=0x7f070103;
        public static final int preferences_front_light_on=0x7f070104;
        public static final int preferences_front_light_summary=0x7f070105;
        public static final int preferences_front_light_title=0x7f070106;
        public static final int preferences_general_title=0x7f070107;
        public static final int preferences_invert_scan_summary=0x7f070108;
        public static final int preferences_invert_scan_title=0x7f070109;
        public static final int preferences_name=0x7f07010a;
        public static final int preferences_play_beep_title=0x7f07010b;
        public static final int preferences_remember_duplicates_summary=0x7f07010c;
        public static final int preferences_remember_duplicates_title=0x7f07010d;
        public static final int preferences_result_title=0x7f07010e;
        public static final int preferences_scanning_title=0x7f07010f;
        public static final int preferences_search_country=0x7f070110;
        public static final int preferences_supplemental_summary=0x7f070111;
        public static final int preferences_supplemental_title=0x7f070112;
        public static final int preferences_try_bsplus=0x7f070113;
        public static final int preferences_try_bsplus_summary=0x7f070114;
        public static final int preferences_vibrate_title=0x7f070115;
        public static final int ptr_last_updated=0x7f070116;
        public static final int ptr_pull_to_refresh=0x7f070117;
        public static final int ptr_refreshing=0x7f070118;
        public static final int ptr_release_to_refresh=0x7f070119;
        public static final int pulse_new_post=0x7f07011a;
        public static final int repeat_password=0x7f07011b;
        public static final int repeat_password_wrong=0x7f07011c;
        public static final int resend_verification_code=0x7f07011d;
        public static final int reset_code=0x7f07011e;
        public static final int reset_question=0x7f07011f;
        public static final int result_address_book=0x7f070120;
        public static final int result_calendar=0x7f070121;
        public static final int result_email_address=0x7f070122;
        public static final int result_geo=0x7f070123;
        public static final int result_isbn=0x7f070124;
        public static final int result_product=0x7f070125;
        public static final int result_sms=0x7f070126;
        public static final int result_tel=0x7f070127;
        public static final int result_text=0x7f070128;
        public static final int result_uri=0x7f070129;
        public static final int result_wifi=0x7f07012a;
        public static final int service_desc=0x7f07012b;
        public static final int str_acceptterm=0x7f07012c;
        public static final int str_activate=0x7f07012d;
        public static final int str_addfavorite=0x7f07012e;
        public static final int str_address=0x7f07012f;
        public static final int str_address_hint=0x7f070130;
        public static final int str_agree=0x7f070131;
        public static final int str_amount=0x7f070132;
        public static final int str_bday=0x7f070133;
        public static final int str_bill=0x7f070134;
        public static final int str_buy=0x7f070135;
        public static final int str_callus=0x7f070136;
        public static final int str_cancel=0x7f070137;
        public static final int str_card_expired=0x7f070138;
        public static final int str_category=0x7f070139;
        public static final int str_chat_now=0x7f07013a;
        public static final int str_children=0x7f07013b;
        public static final int str_city=0x7f07013c;
        public static final int str_class=0x7f07013d;
        public static final int str_confirm=0x7f07013e;
        public static final int str_connecting=0x7f07013f;
        public static final int str_contactus=0x7f070140;
        public static final int str_cvv_hint=0x7f070141;
        public static final int str_cvv_input=0x7f070142;
        public static final int str_date=0x7f070143;
        public static final int str_debet=0x7f070144;
        public static final int str_deleteaddress=0x7f070145;
        public static final int str_deletefavorite=0x7f070146;
        public static final int str_detail=0x7f070147;
        public static final int str_disagree=0x7f070148;
        public static final int str_done=0x7f070149;
        public static final int str_editfavorite=0x7f07014a;
        public static final int str_email=0x7f07014b;
        public static final int str_expired=0x7f07014c;
        public static final int str_fail=0x7f07014d;
        public static final int str_family=0x7f07014e;
        public static final int str_favorite=0x7f07014f;
        public static final int str_fboff=0x7f070150;
        public static final int str_fbon=0x7f070151;
        public static final int str_female=0x7f070152;
        public static final int str_firstname=0x7f070153;
        public static final int str_free=0x7f070154;
        public static final int str_from=0x7f070155;
        public static final int str_fromprofile=0x7f070156;
        public static final int str_fullname=0x7f070157;
        public static final int str_game=0x7f070158;
        public static final int str_gender=0x7f070159;
        public static final int str_heir=0x7f07015a;
        public static final int str_home=0x7f07015b;
        public static final int str_idcard=0x7f07015c;
        public static final int str_input=0x7f07015d;
        public static final int str_lastname=0x7f07015e;
        public static final int str_lastname_hint=0x7f07015f;
        public static final int str_lastname_input=0x7f070160;
        public static final int str_license=0x7f070161;
        public static final int str_list=0x7f070162;
        public static final int str_loading=0x7f070163;
        public static final int str_login=0x7f070164;
        public static final int str_loginas=0x7f070165;
        public static final int str_male=0x7f070166;
        public static final int str_message=0x7f070167;
        public static final int str_mmyy=0x7f070168;
        public static final int str_mynumber=0x7f070169;
        public static final int str_newaddress=0x7f07016a;
        public static final int str_next=0x7f07016b;
        public static final int str_no=0x7f07016c;
        public static final int str_nolist=0x7f07016d;
        public static final int str_nominal=0x7f07016e;
        public static final int str_nophone=0x7f07016f;
        public static final int str_notvalid_expired=0x7f070170;
        public static final int str_notvalid_poscode=0x7f070171;
        public static final int str_notvalid_vcc=0x7f070172;
        public static final int str_notvalid_visacard=0x7f070173;
        public static final int str_number=0x7f070174;
        public static final int str_office=0x7f070175;
        public static final int str_ok=0x7f070176;
        public static final int str_ongkir=0x7f070177;
        public static final int str_operator=0x7f070178;
        public static final int str_or=0x7f070179;
        public static final int str_order=0x7f07017a;
        public static final int str_orderid=0x7f07017b;
        public static final int str_other=0x7f07017c;
        public static final int str_paidacount=0x7f07017d;
        public static final int str_paidto=0x7f07017e;
        public static final int str_password=0x7f07017f;
        public static final int str_pay=0x7f070180;
        public static final int str_paycard=0x7f070181;
        public static final int str_paycash=0x7f070182;
        public static final int str_payecash=0x7f070183;
        public static final int str_payment=0x7f070184;
        public static final int str_paywallet=0x7f070185;
        public static final int str_personal=0x7f070186;
        public static final int str_phonebook=0x7f070187;
        public static final int str_phonenumber=0x7f070188;
        public static final int str_plan=0x7f070189;
        public static final int str_poscode=0x7f07018a;
        public static final int str_price=0x7f07018b;
        public static final int str_procdate=0x7f07018c;
        public static final int str_process=0x7f07018d;
        public static final int str_quantity=0x7f07018e;
        public static final int str_receipt=0x7f07018f;
        public static final int str_redeem=0x7f070190;
        public static final int str_registrasi=0x7f070191;
        public static final int str_registration=0x7f070192;
        public static final int str_reqdate=0x7f070193;
        public static final int str_requesting=0x7f070194;
        public static final int str_save=0x7f070195;
        public static final int str_saving=0x7f070196;
        public static final int str_scancard=0x7f070197;
        public static final int str_search=0x7f070198;
        public static final int str_selectpayment=0x7f070199;
        public static final int str_send=0x7f07019a;
        public static final int str_sender=0x7f07019b;
        public static final int str_sending=0x7f07019c;
        public static final int str_share=0x7f07019d;
        public static final int str_shipping=0x7f07019e;
        public static final int str_skip=0x7f07019f;
        public static final int str_speech=0x7f0701a0;
        public static final int str_spouse=0x7f0701a1;
        public static final int str_subject=0x7f0701a2;
        public static final int str_submit=0x7f0701a3;
        public static final int str_success=0x7f0701a4;
        public static final int str_taptoconnect=0x7f0701a5;
        public static final int str_taptodisconnect=0x7f0701a6;
        public static final int str_ticket=0x7f0701a7;
        public static final int str_time=0x7f0701a8;
        public static final int str_to=0x7f0701a9;
        public static final int str_token=0x7f0701aa;
        public static final int str_total=0x7f0701ab;
        public static final int str_transaction=0x7f0701ac;
        public static final int str_twoff=0x7f0701ad;
        public static final int str_twon=0x7f0701ae;
        public static final int str_type=0x7f0701af;
        public static final int str_update=0x7f0701b0;
        public static final int str_visacard_hint=0x7f0701b1;
        public static final int str_visacard_number=0x7f0701b2;
        public static final int str_vouchercode=0x7f0701b3;
        public static final int str_writeaddress=0x7f0701b4;
        public static final int str_writespeech=0x7f0701b5;
        public static final int str_yes=0x7f0701b6;
        public static final int str_zoom=0x7f0701b7;
        public static final int title_deletecard=0x7f0701b8;
        public static final int title_unreg=0x7f0701b9;
        public static final int unreg=0x7f0701ba;
        public static final int unreg_account=0x7f0701bb;
        public static final int user_not_found=0x7f0701bc;
        public static final int view_cart=0x7f0701bd;
        public static final int view_coupon=0x7f0701be;
        public static final int wallet_add=0x7f0701bf;
        public static final int wallet_balance=0x7f0701c0;
        public static final int wallet_info=0x7f0701c1;
        public static final int want_to_add_as_friend=0x7f0701c2;
    }

    public static final class color {
        public static final int black=0x7f090000;
        public static final int black_font=0x7f090001;
        public static final int blue_background=0x7f090002;
        public static final int blue_background2=0x7f090003;
        public static final int blue_button=0x7f090004;
        public static final int blue_button_click=0x7f090005;
        public static final int blue_font=0x7f090006;
        public static final int blue_font_dark=0x7f090007;
        public static final int blue_font_tab=0x7f090008;
        public static final int clear=0x7f090009;
        public static final int color_font_black=0x7f09000a;
        public static final int color_font_date=0x7f09000b;
        public static final int color_font_hint=0x7f09000c;
        public static final int color_font_label=0x7f09000d;
        public static final int color_font_red=0x7f09000e;
        public static final int common_action_bar_splitter=0x7f09000f;
        public static final int common_signin_btn_dark_text_default=0x7f090010;
        public static final int common_signin_btn_dark_text_disabled=0x7f090011;
        public static final int common_signin_btn_dark_text_focused=0x7f090012;
        public static final int common_signin_btn_dark_text_pressed=0x7f090013;
        public static final int common_signin_btn_default_background=0x7f090014;
        public static final int common_signin_btn_light_text_default=0x7f090015;
        public static final int common_signin_btn_light_text_disabled=0x7f090016;
        public static final int common_signin_btn_light_text_focused=0x7f090017;
        public static final int common_signin_btn_light_text_pressed=0x7f090018;
        public static final int common_signin_btn_text_dark=0x7f09003d;
        public static final int common_signin_btn_text_light=0x7f09003e;
        public static final int darktrans=0x7f090019;
        public static final int editbox_activ=0x7f09001a;
        public static final int editbox_inact=0x7f09001b;
        public static final int gray_font=0x7f09001c;
        public static final int gray_font_hint=0x7f09001d;
        public static final int gray_font_semi=0x7f09001e;
        public static final int gray_msg_background=0x7f09001f;
        public static final int green=0x7f090020;
        public static final int green_msg_background=0x7f090021;
        public static final int greenblue_bg=0x7f090022;
        public static final int greenblue_dis=0x7f090023;
        public static final int greenblue_ft=0x7f090024;
        public static final int header_bg=0x7f090025;
        public static final int hitam=0x7f090026;
        public static final int itemselected=0x7f090027;
        public static final int keypadblue=0x7f090028;
        public static final int keypadwhite=0x7f090029;
        public static final int leftbtn=0x7f09002a;
        public static final int light_blue=0x7f09002b;
        public static final int lighttrans=0x7f09002c;
        public static final int listline=0x7f09002d;
        public static final int main_bg=0x7f09002e;
        public static final int possible_result_points=0x7f09002f;
        public static final int red=0x7f090030;
        public static final int result_minor_text=0x7f090031;
        public static final int result_points=0x7f090032;
        public static final int result_text=0x7f090033;
        public static final int result_view=0x7f090034;
        public static final int rightbtn=0x7f090035;
        public static final int status_text=0x7f090036;
        public static final int transparent=0x7f090037;
        public static final int viewfinder_laser=0x7f090038;
        public static final int viewfinder_mask=0x7f090039;
        public static final int white=0x7f09003a;
        public static final int white_background=0x7f09003b;
        public static final int white_font=0x7f09003c;
    }

    public static final class anim {
        public static final int activity_indown=0x7f040000;
        public static final int activity_infade=0x7f040001;
        public static final int activity_inright=0x7f040002;
        public static final int activity_inup=0x7f040003;
        public static final int activity_out=0x7f040004;
        public static final int activity_outdown=0x7f040005;
        public static final int fade_in=0x7f040006;
        public static final int fade_out=0x7f040007;
        public static final int flipin=0x7f040008;
        public static final int flipin_reverse=0x7f040009;
        public static final int flipout=0x7f04000a;
        public static final int flipout_reverse=0x7f04000b;
        public static final int header_inright1=0x7f04000c;
        public static final int header_inright2=0x7f04000d;
        public static final int view_indown=0x7f04000e;
        public static final int view_inright=0x7f04000f;
        public static final int view_inup=0x7f040010;
    }

    public static final class dimen {
        public static final int actionbar_height=0x7f0a0000;
        public static final int actionbar_home_width=0x7f0a0001;
        public static final int actionbar_item_height=0x7f0a0002;
        public static final int actionbar_item_width=0x7f0a0003;
        public static final int camera_filter_list_first_element_list_padding=0x7f0a0004;
        public static final int camera_filter_list_height=0x7f0a0005;
        public static final int half_padding=0x7f0a0006;
        public static final int list_padding=0x7f0a0007;
        public static final int margin_common=0x7f0a0008;
        public static final int margin_common_2x=0x7f0a0009;
        public static final int margin_common_3x=0x7f0a000a;
        public static final int padding_large=0x7f0a000b;
        public static final int padding_medium=0x7f0a000c;
        public static final int padding_small=0x7f0a000d;
        public static final int pin_content_layout_padding=0x7f0a000e;
        public static final int pin_label_margin=0x7f0a000f;
        public static final int pin_min_width=0x7f0a0010;
        public static final int shadow_width=0x7f0a0011;
        public static final int standard_padding=0x7f0a0012;
    }

    public static final class drawable {
        public static final int anticode=0x7f020000;
        public static final int background_btn=0x7f020001;
        public static final int background_btn_blue_rd3=0x7f020002;
        public static final int background_btn_circle=0x7f020003;
        public static final int background_btn_textlines=0x7f020004;
        public static final int background_btn_white_rd3=0x7f020005;
        public static final int background_btn_white_rd6=0x7f020006;
        public static final int background_button=0x7f020007;
        public static final int background_button_left=0x7f020008;
        public static final int background_button_right=0x7f020009;
        public static final int background_cart=0x7f02000a;
        public static final int background_combo_textlines=0x7f02000b;
        public static final int background_confirm_shape=0x7f02000c;
        public static final int background_dialog_circle=0x7f02000d;
        public static final int background_favourit_menu=0x7f02000e;
        public static final int background_list=0x7f02000f;
        public static final int background_menu=0x7f020010;
        public static final int background_msgbox=0x7f020011;
        public static final int background_msgbox_both=0x7f020012;
        public static final int background_msgbox_me=0x7f020013;
        public static final int background_msgbox_transparant_struk=0x7f020014;
        public static final int background_notify=0x7f020015;
        public static final int background_radio_tab_center=0x7f020016;
        public static final int background_radio_tab_left=0x7f020017;
        public static final int background_radio_tab_right=0x7f020018;
        public static final int background_toggle=0x7f020019;
        public static final int bg_chat=0x7f02001a;
        public static final int bg_commentbox=0x7f02001b;
        public static final int bg_delete=0x7f02001c;
        public static final int bg_ecashcard=0x7f02001d;
        public static final int bg_login=0x7f02001e;
        public static final int bg_login2=0x7f02001f;
        public static final int bg_main=0x7f020020;
        public static final int bg_main_gray=0x7f020021;
        public static final int bg_white=0x7f020022;
        public static final int bgbtn_pressed=0x7f020023;
        public static final int btn_emoticon=0x7f020024;
        public static final int btn_red=0x7f020025;
        public static final int bubble=0x7f020026;
        public static final int bubble2=0x7f020027;
        public static final int button_ecash=0x7f020028;
        public static final int button_green=0x7f020029;
        public static final int camera_background=0x7f02002a;
        public static final int camera_close_background=0x7f02002b;
        public static final int camera_close_background_button=0x7f02002c;
        public static final int camera_close_background_pressed=0x7f02002d;
        public static final int camera_lens_=0x7f02002e;
        public static final int camera_lens_3d=0x7f02002f;
        public static final int camera_lens_tray=0x7f020030;
        public static final int camera_library=0x7f020031;
        public static final int camera_library_background=0x7f020032;
        public static final int camera_library_background_button=0x7f020033;
        public static final int camera_library_background_pressed=0x7f020034;
        public static final int camera_library_button=0x7f020035;
        public static final int camera_shutter_background=0x7f020036;
        public static final int camera_shutter_background_button=0x7f020037;
        public static final int camera_texture=0x7f020038;
        public static final int camera_toolbar=0x7f020039;
        public static final int camera_toolbar_background=0x7f02003a;
        public static final int close=0x7f02003b;
        public static final int common_signin_btn_icon_dark=0x7f02003c;
        public static final int common_signin_btn_icon_disabled_dark=0x7f02003d;
        public static final int common_signin_btn_icon_disabled_focus_dark=0x7f02003e;
        public static final int common_signin_btn_icon_disabled_focus_light=0x7f02003f;
        public static final int common_signin_btn_icon_disabled_light=0x7f020040;
        public static final int common_signin_btn_icon_focus_dark=0x7f020041;
        public static final int common_signin_btn_icon_focus_light=0x7f020042;
        public static final int common_signin_btn_icon_light=0x7f020043;
        public static final int common_signin_btn_icon_normal_dark=0x7f020044;
        public static final int common_signin_btn_icon_normal_light=0x7f020045;
        public static final int common_signin_btn_icon_pressed_dark=0x7f020046;
        public static final int common_signin_btn_icon_pressed_light=0x7f020047;
        public static final int common_signin_btn_text_dark=0x7f020048;
        public static final int common_signin_btn_text_disabled_dark=0x7f020049;
        public static final int common_signin_btn_text_disabled_focus_dark=0x7f02004a;
        public static final int common_signin_btn_text_disabled_focus_light=0x7f02004b;
        public static final int common_signin_btn_text_disabled_light=0x7f02004c;
        public static final int common_signin_btn_text_focus_dark=0x7f02004d;
        public static final int common_signin_btn_text_focus_light=0x7f02004e;
        public static final int common_signin_btn_text_light=0x7f02004f;
        public static final int common_signin_btn_text_normal_dark=0x7f020050;
        public static final int common_signin_btn_text_normal_light=0x7f020051;
        public static final int common_signin_btn_text_pressed_dark=0x7f020052;
        public static final int common_signin_btn_text_pressed_light=0x7f020053;
        public static final int cvvimg=0x7f020054;
        public static final int delete=0x7f020055;
        public static final int dialog_round=0x7f020056;
        public static final int disc=0x7f020057;
        public static final int editbg=0x7f020058;
        public static final int eula=0x7f020059;
        public static final int favdel=0x7f02005a;
        public static final int favedit=0x7f02005b;
        public static final int favsel=0x7f02005c;
        public static final int finger=0x7f02005d;
        public static final int form_add=0x7f02005e;
        public static final int form_address=0x7f02005f;
        public static final int form_calendar=0x7f020060;
        public static final int form_dropdown=0x7f020061;
        public static final int form_fav=0x7f020062;
        public static final int form_subtract=0x7f020063;
        public static final int form_time=0x7f020064;
        public static final int hd_creditcard=0x7f020065;
        public static final int hd_gameblue=0x7f020066;
        public static final int hd_phoneblue=0x7f020067;
        public static final int hd_warning=0x7f020068;
        public static final int head_address=0x7f020069;
        public static final int head_cart=0x7f02006a;
        public static final int head_complete=0x7f02006b;
        public static final int head_confirm=0x7f02006c;
        public static final int head_delivery=0x7f02006d;
        public static final int head_edit=0x7f02006e;
        public static final int head_elec=0x7f02006f;
        public static final int head_fav=0x7f020070;
        public static final int head_flower=0x7f020071;
        public static final int head_food=0x7f020072;
        public static final int head_game=0x7f020073;
        public static final int head_help=0x7f020074;
        public static final int head_history=0x7f020075;
        public static final int head_insurance=0x7f020076;
        public static final int head_message=0x7f020077;
        public static final int head_other=0x7f020078;
        public static final int head_phone=0x7f020079;
        public static final int head_promo=0x7f02007a;
        public static final int head_security=0x7f02007b;
        public static final int head_settings=0x7f02007c;
        public static final int head_socmed=0x7f02007d;
        public static final int head_ticket=0x7f02007e;
        public static final int head_voucher=0x7f02007f;
        public static final int head_water=0x7f020080;
        public static final int hover_cart=0x7f020081;
        public static final int ic_accept=0x7f020082;
        public static final int ic_add=0x7f020083;
        public static final int ic_avatar=0x7f020084;
        public static final int ic_baggage=0x7f020085;
        public static final int ic_bill_small_blue=0x7f020086;
        public static final int ic_bunga=0x7f020087;
        public static final int ic_cabin=0x7f020088;
        public static final int ic_call=0x7f020089;
        public static final int ic_camera=0x7f02008a;
        public static final int ic_camera_white=0x7f02008b;
        public static final int ic_cancel=0x7f02008c;
        public static final int ic_cancel_white=0x7f02008d;
        public static final int ic_cancelgrey=0x7f02008e;
        public static final int ic_caption=0x7f02008f;
        public static final int ic_card=0x7f020090;
        public static final int ic_cc_mastercard=0x7f020091;
        public static final int ic_cc_visa=0x7f020092;
        public static final int ic_chat_camera=0x7f020093;
        public static final int ic_chev_left=0x7f020094;
        public static final int ic_chev_right_blue=0x7f020095;
        public static final int ic_chevron_gray=0x7f020096;
        public static final int ic_chevron_white=0x7f020097;
        public static final int ic_contact_name_blue=0x7f020098;
        public static final int ic_country=0x7f020099;
        public static final int ic_creditcard=0x7f02009a;
        public static final int ic_date=0x7f02009b;
        public static final int ic_date_statusbar=0x7f02009c;
        public static final int ic_default=0x7f02009d;
        public static final int ic_delete=0x7f02009e;
        public static final int ic_departure=0x7f02009f;
        public static final int ic_destination=0x7f0200a0;
        public static final int ic_e_cash_logo=0x7f0200a1;
        public static final int ic_edit=0x7f0200a2;
        public static final int ic_email=0x7f0200a3;
        public static final int ic_eye=0x7f0200a4;
        public static final int ic_facebook=0x7f0200a5;
        public static final int ic_favorite=0x7f0200a6;
        public static final int ic_filter=0x7f0200a7;
        public static final int ic_food_location=0x7f0200a8;
        public static final int ic_food_small_blue=0x7f0200a9;
        public static final int ic_group=0x7f0200aa;
        public static final int ic_hd_about=0x7f0200ab;
        public static final int ic_hd_address=0x7f0200ac;
        public static final int ic_hd_bill=0x7f0200ad;
        public static final int ic_hd_contact_name_white=0x7f0200ae;
        public static final int ic_hd_favorite=0x7f0200af;
        public static final int ic_hd_food=0x7f0200b0;
        public static final int ic_hd_game=0x7f0200b1;
        public static final int ic_hd_history=0x7f0200b2;
        public static final int ic_hd_lock=0x7f0200b3;
        public static final int ic_hd_phone=0x7f0200b4;
        public static final int ic_hd_setting=0x7f0200b5;
        public static final int ic_hd_share=0x7f0200b6;
        public static final int ic_hd_text=0x7f0200b7;
        public static final int ic_hd_travel=0x7f0200b8;
        public static final int ic_head_chevron=0x7f0200b9;
        public static final int ic_head_close_dark=0x7f0200ba;
        public static final int ic_head_close_white=0x7f0200bb;
        public static final int ic_head_menu=0x7f0200bc;
        public static final int ic_head_menunotif=0x7f0200bd;
        public static final int ic_head_notif=0x7f0200be;
        public static final int ic_launcher=0x7f0200bf;
        public static final int ic_list_option=0x7f0200c0;
        public static final int ic_loading=0x7f0200c1;
        public static final int ic_location=0x7f0200c2;
        public static final int ic_location_white=0x7f0200c3;
        public static final int ic_lock_blue=0x7f0200c4;
        public static final int ic_logo_ixvilin=0x7f0200c5;
        public static final int ic_logo_ixvilin_white=0x7f0200c6;
        public static final int ic_menu_attach=0x7f0200c7;
        public static final int ic_mood_share_ixvilin=0x7f0200c8;
        public static final int ic_nationality=0x7f0200c9;
        public static final int ic_passport=0x7f0200ca;
        public static final int ic_phone_small_blue=0x7f0200cb;
        public static final int ic_phone_small_white=0x7f0200cc;
        public static final int ic_phonebook=0x7f0200cd;
        public static final int ic_plusone_medium_off_client=0x7f0200ce;
        public static final int ic_plusone_small_off_client=0x7f0200cf;
        public static final int ic_plusone_standard_off_client=0x7f0200d0;
        public static final int ic_plusone_tall_off_client=0x7f0200d1;
        public static final int ic_profile=0x7f0200d2;
        public static final int ic_profile_placeholder=0x7f0200d3;
        public static final int ic_questionmark=0x7f0200d4;
        public static final int ic_questionmark_orange=0x7f0200d5;
        public static final int ic_quick_add=0x7f0200d6;
        public static final int ic_quick_fav=0x7f0200d7;
        public static final int ic_quick_fav_inactive=0x7f0200d8;
        public static final int ic_quick_repeat=0x7f0200d9;
        public static final int ic_quick_share=0x7f0200da;
        public static final int ic_roomtype_blue_small=0x7f0200db;
        public static final int ic_search=0x7f0200dc;
        public static final int ic_sendtext=0x7f0200dd;
        public static final int ic_small_edit=0x7f0200de;
        public static final int ic_small_help=0x7f0200df;
        public static final int ic_smallbill=0x7f0200e0;
        public static final int ic_smallfood=0x7f0200e1;
        public static final int ic_smallphonewhite=0x7f0200e2;
        public static final int ic_smalltravel=0x7f0200e3;
        public static final int ic_starwhite=0x7f0200e4;
        public static final int ic_text=0x7f0200e5;
        public static final int ic_travel_small_blue=0x7f0200e6;
        public static final int ic_twitter=0x7f0200e7;
        public static final int ic_warning=0x7f0200e8;
        public static final int ic_writetext=0x7f0200e9;
        public static final int ic_yellownotif=0x7f0200ea;
        public static final int ic_yellowswipe=0x7f0200eb;
        public static final int ic_zoom_in=0x7f0200ec;
        public static final int icon114=0x7f0200ed;
        public static final int icon20=0x7f0200ee;
        public static final int iconfb_off=0x7f0200ef;
        public static final int iconfb_on=0x7f0200f0;
        public static final int iconfboff=0x7f0200f1;
        public static final int iconfbon=0x7f0200f2;
        public static final int icontw_off=0x7f0200f3;
        public static final int icontw_on=0x7f0200f4;
        public static final int icontwoff=0x7f0200f5;
        public static final int icontwon=0x7f0200f6;
        public static final int key_blue_del=0x7f0200f7;
        public static final int key_blue_del_press=0x7f0200f8;
        public static final int key_white_del=0x7f0200f9;
        public static final int key_white_del_press=0x7f0200fa;
        public static final int logo_receipt=0x7f0200fb;
        public static final int main_bill=0x7f0200fc;
        public static final int main_entertainment=0x7f0200fd;
        public static final int main_food=0x7f0200fe;
        public static final int main_hotdeals=0x7f0200ff;
        public static final int main_lingkungan=0x7f020100;
        public static final int main_others=0x7f020101;
        public static final int main_parkir=0x7f020102;
        public static final int main_phone=0x7f020103;
        public static final int main_sekolah=0x7f020104;
        public static final int main_shopping=0x7f020105;
        public static final int main_ticket=0x7f020106;
        public static final int main_topup=0x7f020107;
        public static final int main_travel=0x7f020108;
        public static final int ixvilin_operator=0x7f020109;
        public static final int ixvilin_user=0x7f02010a;
        public static final int msakulogo=0x7f02010b;
        public static final int msakuwhite=0x7f02010c;
        public static final int notif_alert=0x7f02010d;
        public static final int notif_fail=0x7f02010e;
        public static final int notif_success=0x7f02010f;
        public static final int page_active=0x7f020110;
        public static final int page_inactive=0x7f020111;
        public static final int pocket=0x7f020112;
        public static final int profile_header_placeholder=0x7f020113;
        public static final int progress_indeterminate_horizontal_holo=0x7f020114;
        public static final int progressbar_indeterminate_holo1=0x7f020115;
        public static final int progressbar_indeterminate_holo2=0x7f020116;
        public static final int progressbar_indeterminate_holo3=0x7f020117;
        public static final int progressbar_indeterminate_holo4=0x7f020118;
        public static final int progressbar_indeterminate_holo5=0x7f020119;
        public static final int progressbar_indeterminate_holo6=0x7f02011a;
        public static final int progressbar_indeterminate_holo7=0x7f02011b;
        public static final int progressbar_indeterminate_holo8=0x7f02011c;
        public static final int pulsa_phone=0x7f02011d;
        public static final int receipt_download=0x7f02011e;
        public static final int receipt_fav=0x7f02011f;
        public static final int receipt_favorite=0x7f020120;
        public static final int receipt_sendtext=0x7f020121;
        public static final int receipt_share=0x7f020122;
        public static final int receipt_writetext=0x7f020123;
        public static final int receiptbg=0x7f020124;
        public static final int scanbarcode=0x7f020125;
        public static final int smiley_1=0x7f020126;
        public static final int smiley_10=0x7f020127;
        public static final int smiley_11=0x7f020128;
        public static final int smiley_12=0x7f020129;
        public static final int smiley_13=0x7f02012a;
        public static final int smiley_14=0x7f02012b;
        public static final int smiley_2=0x7f02012c;
        public static final int smiley_3=0x7f02012d;
        public static final int smiley_4=0x7f02012e;
        public static final int smiley_5=0x7f02012f;
        public static final int smiley_6=0x7f020130;
        public static final int smiley_7=0x7f020131;
        public static final int smiley_8=0x7f020132;
        public static final int smiley_9=0x7f020133;
        public static final int spinner_bigtrans=0x7f020134;
        public static final int spinner_trans=0x7f020135;
        public static final int swipimage_border=0x7f020136;
        public static final int test=0x7f020137;
        public static final int text_red=0x7f020138;
        public static final int toggleknob=0x7f020139;
        public static final int toggleoff=0x7f02013a;
        public static final int toggleon=0x7f02013b;
        public static final int twitter_1616=0x7f02013c;
        public static final int wallet=0x7f02013d;
    }

    public static final class id {
        public static final int MessageslistView=0x7f0b01c4;
        public static final int OK_button=0x7f0b00b7;
        public static final int RelativeLayout01=0x7f0b01be;
        public static final int aboutbg=0x7f0b0040;
        public static final int aboutfooter=0x7f0b0044;
        public static final int aboutlayout=0x7f0b0042;
        public static final int aboutversion=0x7f0b0043;
        public static final int acceptButton=0x7f0b0211;
        public static final int acceptButtonBackground=0x7f0b0210;
        public static final int actionbar_actions=0x7f0b004c;
        public static final int actionbar_home=0x7f0b0046;
        public static final int actionbar_home_bg=0x7f0b0048;
        public static final int actionbar_home_btn=0x7f0b0049;
        public static final int actionbar_home_is_back=0x7f0b004b;
        public static final int actionbar_home_logo=0x7f0b0047;
        public static final int actionbar_home_number=0x7f0b004a;
        public static final int actionbar_item=0x7f0b0050;
        public static final int actionbar_progress=0x7f0b004d;
        public static final int actionbar_subtitle=0x7f0b004f;
        public static final int actionbar_title=0x7f0b004e;
        public static final int actionlayout=0x7f0b006e;
        public static final int addmoney=0x7f0b0254;
        public static final int address=0x7f0b014a;
        public static final int adr=0x7f0b0064;
        public static final int adrdelete=0x7f0b0070;
        public static final int adredit=0x7f0b006f;
        public static final int alert_btn=0x7f0b0071;
        public static final int alert_msg=0x7f0b0075;
        public static final int amount=0x7f0b013d;
        public static final int applywaletcredit1=0x7f0b015a;
        public static final int applywaletcredit2=0x7f0b015b;
        public static final int area=0x7f0b00e0;
        public static final int attachement=0x7f0b00c4;
        public static final int audio_object_mainview=0x7f0b0069;
        public static final int auto_focus=0x7f0b0000;
        public static final int avatar=0x7f0b01c7;
        public static final int back_button=0x7f0b0001;
        public static final int backlogin=0x7f0b0220;
        public static final int balance=0x7f0b016c;
        public static final int banerdesc=0x7f0b0182;
        public static final int banertitle=0x7f0b0181;
        public static final int barcode_image_view=0x7f0b0002;
        public static final int bill=0x7f0b01d0;
        public static final int billavatar=0x7f0b01d2;
        public static final int billdate=0x7f0b01d3;
        public static final int billdelete=0x7f0b01d6;
        public static final int billheader=0x7f0b01d1;
        public static final int billmessagesRowSubTextView=0x7f0b01d7;
        public static final int billname=0x7f0b01d4;
        public static final int billtext_newcount=0x7f0b01d5;
        public static final int bookmark_title=0x7f0b0003;
        public static final int bookmark_url=0x7f0b0004;
        public static final int bottombutton=0x7f0b00d6;
        public static final int bottombutton2=0x7f0b00f6;
        public static final int bottomimage=0x7f0b00e7;
        public static final int btnCabin=0x7f0b0108;
        public static final int btnCall=0x7f0b0119;
        public static final int btnCreditcard=0x7f0b0230;
        public static final int btnDate=0x7f0b0147;
        public static final int btnDelete=0x7f0b017e;
        public static final int btnDeparture=0x7f0b0100;
        public static final int btnDestination=0x7f0b0102;
        public static final int btnFavorit=0x7f0b00d4;
        public static final int btnFavorit2=0x7f0b00d3;
        public static final int btnFavorit3=0x7f0b00fc;
        public static final int btnFavorit4=0x7f0b00ff;
        public static final int btnSave=0x7f0b0058;
        public static final int btnScan=0x7f0b01a8;
        public static final int btnSend=0x7f0b0118;
        public static final int btn_cancel=0x7f0b0072;
        public static final int btn_del=0x7f0b0073;
        public static final int btn_no=0x7f0b0116;
        public static final int btn_yes=0x7f0b0115;
        public static final int btnbuy=0x7f0b0060;
        public static final int btndateGo=0x7f0b0104;
        public static final int btndateReturn=0x7f0b0106;
        public static final int btnecash=0x7f0b0231;
        public static final int btnpay=0x7f0b012b;
        public static final int btnsubmit=0x7f0b0128;
        public static final int btnwallet=0x7f0b009c;
        public static final int building=0x7f0b00e5;
        public static final int buildingid=0x7f0b00e1;
        public static final int button_exit=0x7f0b010f;
        public static final int button_left_menu=0x7f0b0078;
        public static final int button_notification=0x7f0b01c5;
        public static final int button_phone_change=0x7f0b0251;
        public static final int button_resend=0x7f0b0252;
        public static final int button_right_menu=0x7f0b0164;
        public static final int button_verify_ok=0x7f0b01cd;
        public static final int buttons=0x7f0b020c;
        public static final int buttonscreen=0x7f0b01c2;
        public static final int cabin=0x7f0b0109;
        public static final int cancel=0x7f0b005f;
        public static final int captionButton=0x7f0b020f;
        public static final int chatAvatar=0x7f0b00c9;
        public static final int chatStatus=0x7f0b00ce;
        public static final int chat_input=0x7f0b00c5;
        public static final int chat_messages=0x7f0b00c0;
        public static final int chat_send_message=0x7f0b00c6;
        public static final int chatbox=0x7f0b00c1;
        public static final int chatmessageButton=0x7f0b00cd;
        public static final int chatmessageImage=0x7f0b00cc;
        public static final int chatmessagedate=0x7f0b00cb;
        public static final int chatmessagename=0x7f0b00ca;
        public static final int chatmessagetext=0x7f0b00cf;
        public static final int chatmessagetext2=0x7f0b00e9;
        public static final int checkno=0x7f0b00b1;
        public static final int checkyes=0x7f0b00b0;
        public static final int child1=0x7f0b0094;
        public static final int child2=0x7f0b0095;
        public static final int child3=0x7f0b0096;
        public static final int city=0x7f0b0065;
        public static final int citybtn=0x7f0b014c;
        public static final int citytxt=0x7f0b014b;
        public static final int classkursus=0x7f0b00de;
        public static final int code=0x7f0b0131;
        public static final int code_name=0x7f0b0005;
        public static final int confirmbutton=0x7f0b0132;
        public static final int confirmpassword=0x7f0b00ba;
        public static final int contactlist=0x7f0b0112;
        public static final int contentpage=0x7f0b0139;
        public static final int contents_supplement_text_view=0x7f0b0006;
        public static final int contents_text_view=0x7f0b0007;
        public static final int count_notification=0x7f0b01c6;
        public static final int couponcode=0x7f0b024a;
        public static final int coupondetail=0x7f0b0249;
        public static final int couponimg=0x7f0b024b;
        public static final int couponname=0x7f0b0248;
        public static final int courseproduk=0x7f0b00dd;
        public static final int date=0x7f0b00b6;
        public static final int datereturn=0x7f0b0107;
        public static final int debetbtn=0x7f0b0084;
        public static final int debettxt=0x7f0b0083;
        public static final int decode=0x7f0b0008;
        public static final int decode_failed=0x7f0b0009;
        public static final int decode_succeeded=0x7f0b000a;
        public static final int delete=0x7f0b01c9;
        public static final int denom=0x7f0b00dc;
        public static final int departure=0x7f0b0101;
        public static final int descheader=0x7f0b0208;
        public static final int destination=0x7f0b0103;
        public static final int detail1=0x7f0b007e;
        public static final int detail2=0x7f0b0244;
        public static final int detail3=0x7f0b007f;
        public static final int discount=0x7f0b0183;
        public static final int done_button=0x7f0b000b;
        public static final int edit_confirmation=0x7f0b024f;
        public static final int edit_country_code=0x7f0b024c;
        public static final int edit_id=0x7f0b01cc;
        public static final int edit_name=0x7f0b01cb;
        public static final int edit_phone_number=0x7f0b024d;
        public static final int editname=0x7f0b0223;
        public static final int email=0x7f0b0142;
        public static final int emojiImageView=0x7f0b012f;
        public static final int emptylist=0x7f0b013a;
        public static final int emptylist1=0x7f0b01b3;
        public static final int emptylist2=0x7f0b01b7;
        public static final int encode_view=0x7f0b000c;
        public static final int familyfield=0x7f0b00a4;
        public static final int favamount=0x7f0b0056;
        public static final int favcat1=0x7f0b0135;
        public static final int favcat2=0x7f0b0136;
        public static final int favcat3=0x7f0b0137;
        public static final int favcat4=0x7f0b0138;
        public static final int favdelete=0x7f0b013f;
        public static final int favedit=0x7f0b013e;
        public static final int favname=0x7f0b0054;
        public static final int favnumber=0x7f0b0055;
        public static final int favorit=0x7f0b00d9;
        public static final int filterBottom=0x7f0b0216;
        public static final int filterCenter=0x7f0b0217;
        public static final int filterList=0x7f0b0214;
        public static final int filtersContainer=0x7f0b0215;
        public static final int fingerbtn=0x7f0b0247;
        public static final int flower=0x7f0b01fd;
        public static final int food=0x7f0b01d8;
        public static final int foodavatar=0x7f0b01da;
        public static final int fooddate=0x7f0b01db;
        public static final int fooddelete=0x7f0b01de;
        public static final int foodheader=0x7f0b01d9;
        public static final int foodmessagesRowSubTextView=0x7f0b01df;
        public static final int foodname=0x7f0b01dc;
        public static final int foodo=0x7f0b01ff;
        public static final int foodtext_newcount=0x7f0b01dd;
        public static final int foodticket=0x7f0b01fe;
        public static final int forgot=0x7f0b01c1;
        public static final int format_text_view=0x7f0b000d;
        public static final int format_text_view_label=0x7f0b000e;
        public static final int formtitle=0x7f0b0140;
        public static final int frame1=0x7f0b021e;
        public static final int frame2=0x7f0b021f;
        public static final int from=0x7f0b0144;
        public static final int game=0x7f0b01fc;
        public static final int gameflower=0x7f0b01fb;
        public static final int genderspinner=0x7f0b008b;
        public static final int godate=0x7f0b0105;
        public static final int gridview=0x7f0b00b5;
        public static final int hdicon=0x7f0b0110;
        public static final int header=0x7f0b00b2;
        public static final int heir1=0x7f0b0098;
        public static final int heir2=0x7f0b0099;
        public static final int heir3=0x7f0b009a;
        public static final int heirfield=0x7f0b00a9;
        public static final int heirspinner=0x7f0b0097;
        public static final int help_contents=0x7f0b000f;
        public static final int history_detail=0x7f0b0010;
        public static final int history_title=0x7f0b0011;
        public static final int hybrid=0x7f0b003b;
        public static final int idcard=0x7f0b008a;
        public static final int idpel=0x7f0b00d5;
        public static final int idpln=0x7f0b0203;
        public static final int idtitle=0x7f0b0202;
        public static final int idvoucher=0x7f0b015d;
        public static final int image=0x7f0b0012;
        public static final int imageEditor=0x7f0b0219;
        public static final int imageScreen=0x7f0b017f;
        public static final int imageScreen1=0x7f0b019b;
        public static final int imageScreen2=0x7f0b01a0;
        public static final int imageTrans=0x7f0b0180;
        public static final int image_view=0x7f0b0013;
        public static final int imagecenter=0x7f0b01b9;
        public static final int imagefboff=0x7f0b0234;
        public static final int imagefbon=0x7f0b0235;
        public static final int imagetwoff=0x7f0b0238;
        public static final int imagetwon=0x7f0b0239;
        public static final int imgdownload=0x7f0b020a;
        public static final int imgedit=0x7f0b0221;
        public static final int imgfacebook=0x7f0b01ac;
        public static final int imgfavorit=0x7f0b0196;
        public static final int imgheader=0x7f0b0162;
        public static final int imgleft=0x7f0b0225;
        public static final int imgleft2=0x7f0b0228;
        public static final int imgmenu=0x7f0b0193;
        public static final int imgmenuheader=0x7f0b0167;
        public static final int imgright=0x7f0b0226;
        public static final int imgright2=0x7f0b022a;
        public static final int imgright3=0x7f0b022c;
        public static final int imgscan=0x7f0b022f;
        public static final int imgseditemail=0x7f0b01bd;
        public static final int imgshare=0x7f0b020b;
        public static final int imgshowpassword=0x7f0b01c0;
        public static final int imgtwitter=0x7f0b01ae;
        public static final int imgwhite=0x7f0b023b;
        public static final int input=0x7f0b011f;
        public static final int input_cvv=0x7f0b022b;
        public static final int input_expire=0x7f0b0229;
        public static final int inputbtn=0x7f0b0088;
        public static final int inputspinner=0x7f0b0086;
        public static final int inputtxt=0x7f0b0087;
        public static final int item_caption=0x7f0b0187;
        public static final int item_desc=0x7f0b0188;
        public static final int itemtext=0x7f0b018c;
        public static final int itemtextlocation=0x7f0b018d;
        public static final int key0=0x7f0b017a;
        public static final int key1=0x7f0b0170;
        public static final int key2=0x7f0b0171;
        public static final int key3=0x7f0b0172;
        public static final int key4=0x7f0b0173;
        public static final int key5=0x7f0b0174;
        public static final int key6=0x7f0b0175;
        public static final int key7=0x7f0b0176;
        public static final int key8=0x7f0b0177;
        public static final int key9=0x7f0b0178;
        public static final int keyABC=0x7f0b0179;
        public static final int keyDEL=0x7f0b017b;
        public static final int keyboard=0x7f0b0207;
        public static final int label=0x7f0b00af;
        public static final int label1=0x7f0b01a7;
        public static final int label2=0x7f0b01a9;
        public static final int labelfacebook=0x7f0b01ab;
        public static final int labelshare=0x7f0b01af;
        public static final int labeltwitter=0x7f0b01ad;
        public static final int lati=0x7f0b0014;
        public static final int launch_product_query=0x7f0b0015;
        public static final int layoudenom=0x7f0b00f2;
        public static final int layout=0x7f0b0074;
        public static final int layout1=0x7f0b019a;
        public static final int layout2=0x7f0b019f;
        public static final int layout3=0x7f0b0242;
        public static final int layoutaddfavorit=0x7f0b0053;
        public static final int layoutbillinfo=0x7f0b0156;
        public static final int layoutbtton=0x7f0b0160;
        public static final int layoutcurrentlocation=0x7f0b010a;
        public static final int layouteditaddress=0x7f0b0062;
        public static final int layouteditfavorit=0x7f0b013b;
        public static final int layouteditname=0x7f0b0222;
        public static final int layoutfacebook=0x7f0b0232;
        public static final int layoutfavorit=0x7f0b01b8;
        public static final int layoutotal=0x7f0b00f3;
        public static final int layoutpaidto=0x7f0b00f0;
        public static final int layoutscreen=0x7f0b00f5;
        public static final int layoutsearch=0x7f0b010d;
        public static final int layoutshare=0x7f0b01aa;
        public static final int layoutsplash=0x7f0b023a;
        public static final int layouttelco=0x7f0b00d7;
        public static final int layouttwitter=0x7f0b0236;
        public static final int layouttype=0x7f0b00ee;
        public static final int leftbtn=0x7f0b0133;
        public static final int lensButtonBackground=0x7f0b020e;
        public static final int levelid=0x7f0b00ec;
        public static final int libraryButtonBackground=0x7f0b0212;
        public static final int limage=0x7f0b0198;
        public static final int line=0x7f0b0155;
        public static final int line1=0x7f0b0159;
        public static final int linelanganan=0x7f0b015c;
        public static final int linewhite=0x7f0b023d;
        public static final int link=0x7f0b00ae;
        public static final int list=0x7f0b016e;
        public static final int listScreen=0x7f0b0186;
        public static final int listproduct=0x7f0b0057;
        public static final int listscreen=0x7f0b0059;
        public static final int listscreen1=0x7f0b01b2;
        public static final int listscreen2=0x7f0b01b6;
        public static final int lname=0x7f0b011a;
        public static final int login=0x7f0b0240;
        public static final int loginanim_cancel_button=0x7f0b01bc;
        public static final int loginanim_number=0x7f0b01bb;
        public static final int loginanim_status_text=0x7f0b01ba;
        public static final int longi=0x7f0b0016;
        public static final int lpaymenttype=0x7f0b0243;
        public static final int lphone=0x7f0b011b;
        public static final int main_layout=0x7f0b00bd;
        public static final int mainlayout=0x7f0b016f;
        public static final int mainscroll=0x7f0b0052;
        public static final int mainscroll1=0x7f0b01b1;
        public static final int mainscroll2=0x7f0b01b5;
        public static final int mapview=0x7f0b010c;
        public static final int menu_settings=0x7f0b0017;
        public static final int menuatas=0x7f0b018f;
        public static final int menubawah=0x7f0b0192;
        public static final int menuspace=0x7f0b018e;
        public static final int merchant=0x7f0b00ea;
        public static final int merchantPrice=0x7f0b005d;
        public static final int message=0x7f0b0076;
        public static final int messagesRowSubTextView=0x7f0b01ca;
        public static final int meta_text_view=0x7f0b0018;
        public static final int meta_text_view_label=0x7f0b0019;
        public static final int minusbutton=0x7f0b01a5;
        public static final int ixvilin=0x7f0b023e;
        public static final int mynumber=0x7f0b00d8;
        public static final int name=0x7f0b0089;
        public static final int namemenuheader=0x7f0b0168;
        public static final int newpassword=0x7f0b00b9;
        public static final int next=0x7f0b00b4;
        public static final int nextbutton=0x7f0b0080;
        public static final int nexttext=0x7f0b0166;
        public static final int nominal=0x7f0b00e4;
        public static final int none=0x7f0b003c;
        public static final int normal=0x7f0b003d;
        public static final int notifmenu=0x7f0b0191;
        public static final int number=0x7f0b013c;
        public static final int ok=0x7f0b0041;
        public static final int oldpassword=0x7f0b00b8;
        public static final int ongkir=0x7f0b014d;
        public static final int openclose1=0x7f0b019d;
        public static final int openclose2=0x7f0b01a2;
        public static final int operator=0x7f0b00d2;
        public static final int orline=0x7f0b022d;
        public static final int orline2=0x7f0b0227;
        public static final int other=0x7f0b01fa;
        public static final int owned_stickers_continer=0x7f0b012e;
        public static final int page_number_view=0x7f0b001a;
        public static final int pageheader=0x7f0b0051;
        public static final int pageheader1=0x7f0b01b0;
        public static final int pageheader2=0x7f0b01b4;
        public static final int pagetitle=0x7f0b0141;
        public static final int paidto=0x7f0b00db;
        public static final int panel_emoji=0x7f0b00c8;
        public static final int panel_no_friends=0x7f0b0113;
        public static final int pdam=0x7f0b01f9;
        public static final int personal=0x7f0b023f;
        public static final int phonebook=0x7f0b00da;
        public static final int phonemenuheader=0x7f0b0169;
        public static final int pin=0x7f0b01bf;
        public static final int pin_fifth_edittext=0x7f0b0125;
        public static final int pin_first_edittext=0x7f0b0121;
        public static final int pin_forth_edittext=0x7f0b0124;
        public static final int pin_hidden_edittext=0x7f0b0127;
        public static final int pin_layout=0x7f0b0120;
        public static final int pin_second_edittext=0x7f0b0122;
        public static final int pin_six_edittext=0x7f0b0126;
        public static final int pin_third_edittext=0x7f0b0123;
        public static final int pln=0x7f0b01f8;
        public static final int plusbutton=0x7f0b01a6;
        public static final int plusminus=0x7f0b01a4;
        public static final int pluswallet=0x7f0b016d;
        public static final int preview_view=0x7f0b001b;
        public static final int previous=0x7f0b00b3;
        public static final int price=0x7f0b00eb;
        public static final int price1=0x7f0b007b;
        public static final int price2=0x7f0b007c;
        public static final int price3=0x7f0b0201;
        public static final int pricetext=0x7f0b018b;
        public static final int progressBar_panel=0x7f0b00be;
        public static final int progressBar_send=0x7f0b00bf;
        public static final int progress_bar=0x7f0b0079;
        public static final int province=0x7f0b0066;
        public static final int quantity=0x7f0b014e;
        public static final int query_button=0x7f0b001c;
        public static final int query_text_view=0x7f0b001d;
        public static final int quit=0x7f0b001e;
        public static final int radiodomestic=0x7f0b00f8;
        public static final int radiointernational=0x7f0b00f9;
        public static final int rdogrp=0x7f0b00f7;
        public static final int receipt=0x7f0b00e6;
        public static final int refav=0x7f0b0195;
        public static final int relativeLayout1=0x7f0b00c2;
        public static final int relative_layout=0x7f0b012c;
        public static final int relcarier=0x7f0b00fd;
        public static final int relchatdate=0x7f0b00bb;
        public static final int relcountry=0x7f0b00fa;
        public static final int reldefault=0x7f0b0224;
        public static final int reledit=0x7f0b011d;
        public static final int relinput=0x7f0b011c;
        public static final int relnominal=0x7f0b0158;
        public static final int reltopup=0x7f0b00d1;
        public static final int reltopup2=0x7f0b00e8;
        public static final int relwallet=0x7f0b016a;
        public static final int reshare=0x7f0b018a;
        public static final int restart_preview=0x7f0b001f;
        public static final int result_button_view=0x7f0b0020;
        public static final int result_list_view=0x7f0b0021;
        public static final int result_view=0x7f0b0022;
        public static final int retrx=0x7f0b0189;
        public static final int return_scan_result=0x7f0b0023;
        public static final int rightbtn=0x7f0b0134;
        public static final int rootscreen=0x7f0b021c;
        public static final int s=0x7f0b01ce;
        public static final int satellite=0x7f0b003e;
        public static final int save=0x7f0b0068;
        public static final int sbj=0x7f0b0063;
        public static final int scan=0x7f0b022e;
        public static final int screen=0x7f0b0045;
        public static final int screenCaption=0x7f0b0197;
        public static final int screenCaption1=0x7f0b019e;
        public static final int screenCaption2=0x7f0b01a3;
        public static final int screenDescription=0x7f0b0199;
        public static final int search=0x7f0b010b;
        public static final int search_book_contents_failed=0x7f0b0024;
        public static final int search_book_contents_succeeded=0x7f0b0025;
        public static final int selectFromLibraryBtn=0x7f0b0213;
        public static final int selector=0x7f0b0184;
        public static final int send=0x7f0b0026;
        public static final int separator=0x7f0b0027;
        public static final int share_app_button=0x7f0b0028;
        public static final int share_bookmark_button=0x7f0b0029;
        public static final int share_clipboard_button=0x7f0b002a;
        public static final int share_contact_button=0x7f0b002b;
        public static final int share_text_view=0x7f0b002c;
        public static final int shopper_button=0x7f0b002d;
        public static final int shopping=0x7f0b01e8;
        public static final int shoppingavatar=0x7f0b01ea;
        public static final int shoppingdate=0x7f0b01eb;
        public static final int shoppingdelete=0x7f0b01ee;
        public static final int shoppingheader=0x7f0b01e9;
        public static final int shoppingmessagesRowSubTextView=0x7f0b01ef;
        public static final int shoppingname=0x7f0b01ec;
        public static final int shoppingtext_newcount=0x7f0b01ed;
        public static final int skip=0x7f0b0241;
        public static final int smileyButton=0x7f0b00c3;
        public static final int snippet_view=0x7f0b002e;
        public static final int space1=0x7f0b008d;
        public static final int space2=0x7f0b008f;
        public static final int speech=0x7f0b0145;
        public static final int spinner=0x7f0b0111;
        public static final int spinnerbtn=0x7f0b0082;
        public static final int spinnertxt=0x7f0b0081;
        public static final int spouse=0x7f0b0093;
        public static final int statusBarBackground=0x7f0b010e;
        public static final int status_view=0x7f0b002f;
        public static final int stub_emoji=0x7f0b00c7;
        public static final int subject=0x7f0b0117;
        public static final int submit=0x7f0b0061;
        public static final int subtitle=0x7f0b007d;
        public static final int surfaceContainer=0x7f0b0218;
        public static final int tabBar=0x7f0b0161;
        public static final int tab_button=0x7f0b0130;
        public static final int tabs_container=0x7f0b012d;
        public static final int takePicture=0x7f0b0030;
        public static final int take_barcode=0x7f0b0031;
        public static final int telp=0x7f0b00df;
        public static final int term=0x7f0b00ad;
        public static final int terrain=0x7f0b003f;
        public static final int textRoboto1=0x7f0b0165;
        public static final int textView1=0x7f0b024e;
        public static final int text_newcount=0x7f0b01c8;
        public static final int text_phone_number=0x7f0b0250;
        public static final int textfield=0x7f0b017c;
        public static final int textlayout=0x7f0b006a;
        public static final int textmenu1=0x7f0b0190;
        public static final int textmenu2=0x7f0b0194;
        public static final int ticket=0x7f0b0200;
        public static final int ticket_even=0x7f0b01f0;
        public static final int ticket_evenavatar=0x7f0b01f2;
        public static final int ticket_evendate=0x7f0b01f3;
        public static final int ticket_evendelete=0x7f0b01f6;
        public static final int ticket_evenheader=0x7f0b01f1;
        public static final int ticket_evenmessagesRowSubTextView=0x7f0b01f7;
        public static final int ticket_evenname=0x7f0b01f4;
        public static final int ticket_eventext_newcount=0x7f0b01f5;
        public static final int time_text_view=0x7f0b0032;
        public static final int time_text_view_label=0x7f0b0033;
        public static final int timebtn=0x7f0b0255;
        public static final int timetxt=0x7f0b0256;
        public static final int title=0x7f0b0034;
        public static final int title1=0x7f0b00d0;
        public static final int title2=0x7f0b00e2;
        public static final int title3=0x7f0b00e3;
        public static final int titledate=0x7f0b00bc;
        public static final int titleheader=0x7f0b0163;
        public static final int titlelogo=0x7f0b021d;
        public static final int to=0x7f0b0143;
        public static final int toolbar=0x7f0b020d;
        public static final int topup=0x7f0b01cf;
        public static final int total=0x7f0b0085;
        public static final int translayout1=0x7f0b019c;
        public static final int translayout2=0x7f0b01a1;
        public static final int travel=0x7f0b01e0;
        public static final int travelavatar=0x7f0b01e2;
        public static final int traveldate=0x7f0b01e3;
        public static final int traveldelete=0x7f0b01e6;
        public static final int travelheader=0x7f0b01e1;
        public static final int travelmessagesRowSubTextView=0x7f0b01e7;
        public static final int travelname=0x7f0b01e4;
        public static final int traveltext_newcount=0x7f0b01e5;
        public static final int tvSaldo=0x7f0b012a;
        public static final int tvSaldoinfo=0x7f0b0129;
        public static final int tvedit=0x7f0b011e;
        public static final int txtAddress=0x7f0b0153;
        public static final int txtAdr=0x7f0b006d;
        public static final int txtBday=0x7f0b00a1;
        public static final int txtBillOpt=0x7f0b0205;
        public static final int txtBillinfo=0x7f0b0157;
        public static final int txtBilling=0x7f0b0206;
        public static final int txtCC=0x7f0b005e;
        public static final int txtChild1=0x7f0b00a6;
        public static final int txtChild2=0x7f0b00a7;
        public static final int txtChild3=0x7f0b00a8;
        public static final int txtCity=0x7f0b0154;
        public static final int txtClassTicket=0x7f0b0246;
        public static final int txtConcertName=0x7f0b0245;
        public static final int txtDate=0x7f0b0146;
        public static final int txtEM=0x7f0b00a3;
        public static final int txtEmail=0x7f0b0092;
        public static final int txtFrom=0x7f0b0150;
        public static final int txtGameName=0x7f0b0253;
        public static final int txtGender=0x7f0b00a0;
        public static final int txtID=0x7f0b009f;
        public static final int txtName=0x7f0b009e;
        public static final int txtNominal=0x7f0b005c;
        public static final int txtOperator=0x7f0b021b;
        public static final int txtOptName=0x7f0b005b;
        public static final int txtOrderid=0x7f0b00ed;
        public static final int txtPH=0x7f0b00a2;
        public static final int txtPaid=0x7f0b00f1;
        public static final int txtPhone=0x7f0b005a;
        public static final int txtPhoneNumber=0x7f0b0091;
        public static final int txtPlan=0x7f0b009b;
        public static final int txtSpeech=0x7f0b0151;
        public static final int txtSpouse=0x7f0b00a5;
        public static final int txtStatus=0x7f0b0209;
        public static final int txtTime=0x7f0b0152;
        public static final int txtTitle=0x7f0b006b;
        public static final int txtTo=0x7f0b014f;
        public static final int txtTotal=0x7f0b00f4;
        public static final int txtType=0x7f0b00ef;
        public static final int txtVoucher=0x7f0b015e;
        public static final int txtVoucherInfo=0x7f0b015f;
        public static final int txtWaris1=0x7f0b00aa;
        public static final int txtWaris2=0x7f0b00ab;
        public static final int txtWaris3=0x7f0b00ac;
        public static final int txtZip=0x7f0b006c;
        public static final int txt_code=0x7f0b0035;
        public static final int txt_dia=0x7f0b0114;
        public static final int txt_lati=0x7f0b0036;
        public static final int txt_longi=0x7f0b0037;
        public static final int txtcarier=0x7f0b00fe;
        public static final int txtcountry=0x7f0b00fb;
        public static final int txtdate=0x7f0b008c;
        public static final int txtinfoCust=0x7f0b0204;
        public static final int txtinfoPLN=0x7f0b021a;
        public static final int txtmonth=0x7f0b008e;
        public static final int txtwallet=0x7f0b009d;
        public static final int txtyear=0x7f0b0090;
        public static final int type_text_view=0x7f0b0038;
        public static final int type_text_view_label=0x7f0b0039;
        public static final int value=0x7f0b017d;
        public static final int viewfinder_view=0x7f0b003a;
        public static final int viewflipperbanner=0x7f0b007a;
        public static final int viewflipperfacebook=0x7f0b0233;
        public static final int viewflippertwitter=0x7f0b0237;
        public static final int walletlayout=0x7f0b016b;
        public static final int webview=0x7f0b0077;
        public static final int welcome=0x7f0b023c;
        public static final int welcomeLayoutView=0x7f0b01c3;
        public static final int zip=0x7f0b0067;
        public static final int zoom=0x7f0b0185;
    }

    public static final class layout {
        public static final int about=0x7f030000;
        public static final int actionbar=0x7f030001;
        public static final int actionbar_item=0x7f030002;
        public static final int addfavourite=0x7f030003;
        public static final int addmoney=0x7f030004;
        public static final int addressform=0x7f030005;
        public static final int addressitem=0x7f030006;
        public static final int alert_dialog=0x7f030007;
        public static final int anticode=0x7f030008;
        public static final int asuransi1=0x7f030009;
        public static final int asuransi2=0x7f03000a;
        public static final int asuransi3a=0x7f03000b;
        public static final int asuransi3b=0x7f03000c;
        public static final int asuransi3c=0x7f03000d;
        public static final int asuransi4=0x7f03000e;
        public static final int asuransiqueitem=0x7f03000f;
        public static final int asuransiquestion=0x7f030010;
        public static final int calendar=0x7f030011;
        public static final int calendar_item=0x7f030012;
        public static final int capture=0x7f030013;
        public static final int changepage=0x7f030014;
        public static final int chat=0x7f030015;
        public static final int chat_msg_ft=0x7f030016;
        public static final int chat_msg_ft_me=0x7f030017;
        public static final int chat_msg_row=0x7f030018;
        public static final int chat_msg_row_billpayment=0x7f030019;
        public static final int chat_msg_row_billpayment_repeat=0x7f03001a;
        public static final int chat_msg_row_course=0x7f03001b;
        public static final int chat_msg_row_course_repeat=0x7f03001c;
        public static final int chat_msg_row_event=0x7f03001d;
        public static final int chat_msg_row_food=0x7f03001e;
        public static final int chat_msg_row_food_repeat=0x7f03001f;
        public static final int chat_msg_row_game_voucher=0x7f030020;
        public static final int chat_msg_row_game_voucher_repet=0x7f030021;
        public static final int chat_msg_row_me=0x7f030022;
        public static final int chat_msg_row_menu_bill_payment_order=0x7f030023;
        public static final int chat_msg_row_menu_food_order=0x7f030024;
        public static final int chat_msg_row_menu_food_order_area=0x7f030025;
        public static final int chat_msg_row_menu_image=0x7f030026;
        public static final int chat_msg_row_menu_image_receiped=0x7f030027;
        public static final int chat_msg_row_menu_image_send=0x7f030028;
        public static final int chat_msg_row_menu_otherpayment_order=0x7f030029;
        public static final int chat_msg_row_menu_topup_order=0x7f03002a;
        public static final int chat_msg_row_mpay=0x7f03002b;
        public static final int chat_msg_row_mpay_other=0x7f03002c;
        public static final int chat_msg_row_otherpayment=0x7f03002d;
        public static final int chat_msg_row_otherpayment2=0x7f03002e;
        public static final int chat_msg_row_otherpayment_repeat=0x7f03002f;
        public static final int chat_msg_row_pln=0x7f030030;
        public static final int chat_msg_row_pln_repet=0x7f030031;
        public static final int chat_msg_row_receipt=0x7f030032;
        public static final int chat_msg_row_receipt_struk=0x7f030033;
        public static final int chat_msg_row_topup=0x7f030034;
        public static final int chat_msg_row_topup_repet=0x7f030035;
        public static final int chat_msg_row_travel=0x7f030036;
        public static final int chat_msg_row_travel_pesawat=0x7f030037;
        public static final int chat_msg_row_travel_repeat=0x7f030038;
        public static final int chat_msg_sticker=0x7f030039;
        public static final int chat_msg_sticker_me=0x7f03003a;
        public static final int confirmarea=0x7f03003b;
        public static final int confirmfav=0x7f03003c;
        public static final int confirmmap=0x7f03003d;
        public static final int confirmmapbuilding=0x7f03003e;
        public static final int confirmnom=0x7f03003f;
        public static final int confirmoption=0x7f030040;
        public static final int contactlist=0x7f030041;
        public static final int custom_dialog=0x7f030042;
        public static final int customerservice=0x7f030043;
        public static final int cvvhelp=0x7f030044;
        public static final int ecash=0x7f030045;
        public static final int ecash_saldo=0x7f030046;
        public static final int ecash_token=0x7f030047;
        public static final int emoji=0x7f030048;
        public static final int emoji_item=0x7f030049;
        public static final int emoji_tab_button=0x7f03004a;
        public static final int emoji_tab_button_custom=0x7f03004b;
        public static final int errormessage=0x7f03004c;
        public static final int eulamessage=0x7f03004d;
        public static final int favourite=0x7f03004e;
        public static final int favouritelist=0x7f03004f;
        public static final int forgotpage=0x7f030050;
        public static final int gift3a=0x7f030051;
        public static final int gift3b=0x7f030052;
        public static final int gift3c=0x7f030053;
        public static final int gift4=0x7f030054;
        public static final int giftconfirm=0x7f030055;
        public static final int headerimage=0x7f030056;
        public static final int headerimageright=0x7f030057;
        public static final int headerroot=0x7f030058;
        public static final int headerstep=0x7f030059;
        public static final int horz_scroll_menu=0x7f03005a;
        public static final int infomessage=0x7f03005b;
        public static final int keyboardblue=0x7f03005c;
        public static final int keyboardwhite=0x7f03005d;
        public static final int layout_button=0x7f03005e;
        public static final int layout_calendar=0x7f03005f;
        public static final int layout_editbox=0x7f030060;
        public static final int layout_editfavorit=0x7f030061;
        public static final int layout_editspinner=0x7f030062;
        public static final int layout_headerscreen=0x7f030063;
        public static final int layout_listcart=0x7f030064;
        public static final int layout_listhistory=0x7f030065;
        public static final int layout_listitem=0x7f030066;
        public static final int layout_listitem2=0x7f030067;
        public static final int layout_listmenu=0x7f030068;
        public static final int layout_listrecent1=0x7f030069;
        public static final int layout_listrecent2=0x7f03006a;
        public static final int layout_listscreen=0x7f03006b;
        public static final int layout_listscreen1=0x7f03006c;
        public static final int layout_listscreen2=0x7f03006d;
        public static final int layout_listscreen3=0x7f03006e;
        public static final int layout_listscreen4=0x7f03006f;
        public static final int layout_listuserrow=0x7f030070;
        public static final int layout_pagetitle=0x7f030071;
        public static final int layout_scanbox=0x7f030072;
        public static final int layout_spinner=0x7f030073;
        public static final int layout_textcenter=0x7f030074;
        public static final int layout_textright=0x7f030075;
        public static final int layout_textrightbold=0x7f030076;
        public static final int layout_texttitle=0x7f030077;
        public static final int layout_textview=0x7f030078;
        public static final int layout_textview2=0x7f030079;
        public static final int layout_wallet=0x7f03007a;
        public static final int leftmenu=0x7f03007b;
        public static final int listhistory=0x7f03007c;
        public static final int listrecent=0x7f03007d;
        public static final int listrowuser=0x7f03007e;
        public static final int localscreen=0x7f03007f;
        public static final int login_anim=0x7f030080;
        public static final int loginpage=0x7f030081;
        public static final int mainscreen=0x7f030082;
        public static final int member=0x7f030083;
        public static final int messages=0x7f030084;
        public static final int messagesrow=0x7f030085;
        public static final int new_profile=0x7f030086;
        public static final int newhome=0x7f030087;
        public static final int oshop1=0x7f030088;
        public static final int oshop2=0x7f030089;
        public static final int oshop3a=0x7f03008a;
        public static final int oshop3b=0x7f03008b;
        public static final int oshop3c=0x7f03008c;
        public static final int oshop4=0x7f03008d;
        public static final int otherpayment1=0x7f03008e;
        public static final int otherpayment2=0x7f03008f;
        public static final int pascabayar1=0x7f030090;
        public static final int pascabayar2=0x7f030091;
        public static final int payreceipt=0x7f030092;
        public static final int pictalk=0x7f030093;
        public static final int plnpra1=0x7f030094;
        public static final int plnpra2=0x7f030095;
        public static final int promodetail1=0x7f030096;
        public static final int promodetail2=0x7f030097;
        public static final int reconnect=0x7f030098;
        public static final int registrationform=0x7f030099;
        public static final int registrationformedit=0x7f03009a;
        public static final int registrationformvisa=0x7f03009b;
        public static final int registrationpaymentoption=0x7f03009c;
        public static final int scanpayment1=0x7f03009d;
        public static final int scanpayment2=0x7f03009e;
        public static final int settingscreen=0x7f03009f;
        public static final int snssetting=0x7f0300a0;
        public static final int spinner_dropdown=0x7f0300a1;
        public static final int spinner_text=0x7f0300a2;
        public static final int splashanim=0x7f0300a3;
        public static final int telcopra1=0x7f0300a4;
        public static final int telcopra2=0x7f0300a5;
        public static final int ticket1=0x7f0300a6;
        public static final int ticket2=0x7f0300a7;
        public static final int ticket3=0x7f0300a8;
        public static final int ticket4=0x7f0300a9;
        public static final int validation=0x7f0300aa;
        public static final int verify_phone=0x7f0300ab;
        public static final int verify_phone_confirmation=0x7f0300ac;
        public static final int voucher1=0x7f0300ad;
        public static final int voucher2=0x7f0300ae;
        public static final int wallet=0x7f0300af;
        public static final int webbrowser=0x7f0300b0;
        public static final int xwalkbrowser=0x7f0300b1;
        public static final int zoomimage=0x7f0300b2;
    }

    public static final class xml {
        public static final int preferences=0x7f050000;
    }

    public static final class raw {
        public static final int beep=0x7f060000;
    }

    public static final class style {
        /**  Action bar style
         */
        public static final int ActionBar=0x7f0d0000;
        /**  Action bar home item + label
         */
        public static final int ActionBarHomeItem=0x7f0d0001;
        /**  Action bar home logo
         */
        public static final int ActionBarHomeLogo=0x7f0d0002;
        /**  Base style for action bar items
         */
        public static final int ActionBarItem=0x7f0d0003;
        /**  Action bar progress bar
         */
        public static final int ActionBarProgressBar=0x7f0d0004;
        /**  Application themes.
         */
        public static final int AppBaseTheme=0x7f0d0005;
        /** 
        Application theme.
     
         */
        public static final int AppTheme=0x7f0d0006;
        public static final int CenterJustifyTextView=0x7f0d0007;
        public static final int CenterJustifyTheme=0x7f0d0008;
        public static final int CustomAlertDialogStyle=0x7f0d0009;
        public static final int TrasparentTheme=0x7f0d000a;
        public static final int pin_edittext_style=0x7f0d000b;
    }

    public static final class integer {
        public static final int google_play_services_version=0x7f0c0000;
    }

    public static final class array {
        public static final int countries=0x7f080000;
        public static final int country_codes=0x7f080001;
        public static final int menus=0x7f080002;
        public static final int pick_photo_items=0x7f080003;
        public static final int pick_photo_items_pictalk=0x7f080004;
        public static final int popup_avatar_changes=0x7f080005;
        public static final int preferences_front_light_options=0x7f080006;
        public static final int preferences_front_light_values=0x7f080007;
    }
}
