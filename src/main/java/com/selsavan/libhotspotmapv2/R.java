package com.selsavan.libhotspotmapv2;

public final class R {
    public static final class attr {
        public static final int adSize=0x7f010000;
        public static final int adUnitId=0x7f010001;
        public static final int mapType=0x7f010002;
        public static final int cameraBearing=0x7f010003;
        public static final int cameraTargetLat=0x7f010004;
        public static final int cameraTargetLng=0x7f010005;
        public static final int cameraTilt=0x7f010006;
        public static final int cameraZoom=0x7f010007;
        public static final int uiCompass=0x7f010008;
        public static final int uiRotateGestures=0x7f010009;
        public static final int uiScrollGestures=0x7f01000a;
        public static final int uiTiltGestures=0x7f01000b;
        public static final int uiZoomControls=0x7f01000c;
        public static final int uiZoomGestures=0x7f01000d;
        public static final int useViewLifecycle=0x7f01000e;
        public static final int zOrderOnTop=0x7f01000f;
        public static final int server_url=0x7f010010;
        public static final int server_url2=0x7f010011;
        public static final int display_search_bar=0x7f010012;
        public static final int enable_gps_on_start=0x7f010013;
        public static final int max_hotspot=0x7f010014;
        public static final int default_location_latitude=0x7f010015;
        public static final int default_location_longitude=0x7f010016;
        public static final int user_location_icon=0x7f010017;
        public static final int hotspot_location_icon=0x7f010018;
        public static final int hotspot_location_icon2=0x7f010019;
    }
    public static final class color {
        public static final int common_action_bar_splitter=0x7f070009;
        public static final int common_signin_btn_dark_text_default=0x7f070000;
        public static final int common_signin_btn_dark_text_disabled=0x7f070002;
        public static final int common_signin_btn_dark_text_focused=0x7f070003;
        public static final int common_signin_btn_dark_text_pressed=0x7f070001;
        public static final int common_signin_btn_default_background=0x7f070008;
        public static final int common_signin_btn_light_text_default=0x7f070004;
        public static final int common_signin_btn_light_text_disabled=0x7f070006;
        public static final int common_signin_btn_light_text_focused=0x7f070007;
        public static final int common_signin_btn_light_text_pressed=0x7f070005;
        public static final int common_signin_btn_text_dark=0x7f07000e;
        public static final int common_signin_btn_text_light=0x7f07000f;
    }
    public static final class drawable {
        public static final int background_white_border_gray=0x7f020065;
        public static final int common_signin_btn_icon_dark=0x7f020066;
        public static final int common_signin_btn_icon_disabled_dark=0x7f020067;
        public static final int common_signin_btn_icon_disabled_focus_dark=0x7f020068;
        public static final int common_signin_btn_icon_disabled_focus_light=0x7f020069;
        public static final int common_signin_btn_icon_disabled_light=0x7f02006a;
        public static final int common_signin_btn_icon_focus_dark=0x7f02006b;
        public static final int common_signin_btn_icon_focus_light=0x7f02006c;
        public static final int common_signin_btn_icon_light=0x7f02006d;
        public static final int common_signin_btn_icon_normal_dark=0x7f02006e;
        public static final int common_signin_btn_icon_normal_light=0x7f02006f;
        public static final int common_signin_btn_icon_pressed_dark=0x7f020070;
        public static final int common_signin_btn_icon_pressed_light=0x7f020071;
        public static final int common_signin_btn_text_dark=0x7f020072;
        public static final int common_signin_btn_text_disabled_dark=0x7f020073;
        public static final int common_signin_btn_text_disabled_focus_dark=0x7f020074;
        public static final int common_signin_btn_text_disabled_focus_light=0x7f020075;
        public static final int common_signin_btn_text_disabled_light=0x7f020076;
        public static final int common_signin_btn_text_focus_dark=0x7f020077;
        public static final int common_signin_btn_text_focus_light=0x7f020078;
        public static final int common_signin_btn_text_light=0x7f020079;
        public static final int common_signin_btn_text_normal_dark=0x7f02007a;
        public static final int common_signin_btn_text_normal_light=0x7f02007b;
        public static final int common_signin_btn_text_pressed_dark=0x7f02007c;
        public static final int common_signin_btn_text_pressed_light=0x7f02007d;
        public static final int ic_launcher=0x7f020080;
        public static final int ic_plusone_medium_off_client=0x7f020081;
        public static final int ic_plusone_small_off_client=0x7f020082;
        public static final int ic_plusone_standard_off_client=0x7f020083;
        public static final int ic_plusone_tall_off_client=0x7f020084;
        public static final int icon_direction=0x7f020086;
        public static final int icon_location_directions=0x7f020095;
        public static final int searchbar_background=0x7f02009c;
    }
    public static final class id {
        public static final int auto_complete_textview=0x7f0b0069;
        public static final int gms_message_layout=0x7f0b006a;
        public static final int hybrid=0x7f0b0006;
        public static final int map_fragment_container=0x7f0b0068;
        public static final int map_marker_direction=0x7f0b006c;
        public static final int map_marker_text1=0x7f0b006d;
        public static final int map_marker_text2=0x7f0b006e;
        public static final int none=0x7f0b0007;
        public static final int normal=0x7f0b0008;
        public static final int satellite=0x7f0b0009;
        public static final int terrain=0x7f0b000a;
        public static final int update_gms_button=0x7f0b006b;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f080000;
    }
    public static final class layout {
        public static final int hotspotmap=0x7f03001d;
        public static final int hotspotmap_infowindow=0x7f03001e;
        public static final int search_list_item=0x7f030020;
    }
    public static final class string {
        public static final int address=0x7f05001c;
        public static final int alert_geocoder_not_available=0x7f050020;
        public static final int alert_no_address_found=0x7f05001f;
        public static final int app_name=0x7f050000;
        public static final int auth_client_needs_enabling_title=0x7f050016;
        public static final int auth_client_needs_installation_title=0x7f050017;
        public static final int auth_client_needs_update_title=0x7f050018;
        public static final int auth_client_play_services_err_notification_msg=0x7f050019;
        public static final int auth_client_requested_by_msg=0x7f05001a;
        public static final int auth_client_using_bad_version_title=0x7f050015;
        public static final int common_google_play_services_enable_button=0x7f050007;
        public static final int common_google_play_services_enable_text=0x7f050006;
        public static final int common_google_play_services_enable_title=0x7f050005;
        public static final int common_google_play_services_install_button=0x7f050004;
        public static final int common_google_play_services_install_text_phone=0x7f050002;
        public static final int common_google_play_services_install_text_tablet=0x7f050003;
        public static final int common_google_play_services_install_title=0x7f050001;
        public static final int common_google_play_services_invalid_account_text=0x7f05000d;
        public static final int common_google_play_services_invalid_account_title=0x7f05000c;
        public static final int common_google_play_services_network_error_text=0x7f05000b;
        public static final int common_google_play_services_network_error_title=0x7f05000a;
        public static final int common_google_play_services_unknown_issue=0x7f05000e;
        public static final int common_google_play_services_unsupported_date_text=0x7f050011;
        public static final int common_google_play_services_unsupported_text=0x7f050010;
        public static final int common_google_play_services_unsupported_title=0x7f05000f;
        public static final int common_google_play_services_update_button=0x7f050012;
        public static final int common_google_play_services_update_text=0x7f050009;
        public static final int common_google_play_services_update_title=0x7f050008;
        public static final int common_signin_button_text=0x7f050013;
        public static final int common_signin_button_text_long=0x7f050014;
        public static final int error_gms_not_installed=0x7f05001d;
        public static final int map_loading=0x7f05001b;
        public static final int update=0x7f05001e;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
        public static final int BlueBoldMessage=0x7f060002;
    }
    public static final class styleable {
        /** Attributes that can be used with a AdsAttrs.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #AdsAttrs_adSize com.selsavan.libhotspotmapv2:adSize}</code></td><td></td></tr>
           <tr><td><code>{@link #AdsAttrs_adUnitId com.selsavan.libhotspotmapv2:adUnitId}</code></td><td></td></tr>
           </table>
           @see #AdsAttrs_adSize
           @see #AdsAttrs_adUnitId
         */
        public static final int[] AdsAttrs = {
            0x7f010000, 0x7f010001
        };
        /**
          <p>This symbol is the offset where the {@link com.selsavan.libhotspotmapv2.R.attr#adSize}
          attribute's value can be found in the {@link #AdsAttrs} array.
          @attr name com.selsavan.libhotspotmapv2:adSize
        */
        public static final int AdsAttrs_adSize = 0;
        /**
          <p>This symbol is the offset where the {@link com.selsavan.libhotspotmapv2.R.attr#adUnitId}
          attribute's value can be found in the {@link #AdsAttrs} array.
          @attr name com.selsavan.libhotspotmapv2:adUnitId
        */
        public static final int AdsAttrs_adUnitId = 1;
        /** Attributes that can be used with a HotSpotMapV2.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #HotSpotMapV2_default_location_latitude com.selsavan.libhotspotmapv2:default_location_latitude}</code></td><td></td></tr>
           <tr><td><code>{@link #HotSpotMapV2_default_location_longitude com.selsavan.libhotspotmapv2:default_location_longitude}</code></td><td></td></tr>
           <tr><td><code>{@link #HotSpotMapV2_display_search_bar com.selsavan.libhotspotmapv2:display_search_bar}</code></td><td></td></tr>
           <tr><td><code>{@link #HotSpotMapV2_enable_gps_on_start com.selsavan.libhotspotmapv2:enable_gps_on_start}</code></td><td></td></tr>
           <tr><td><code>{@link #HotSpotMapV2_hotspot_location_icon com.selsavan.libhotspotmapv2:hotspot_location_icon}</code></td><td></td></tr>
           <tr><td><code>{@link #HotSpotMapV2_hotspot_location_icon2 com.selsavan.libhotspotmapv2:hotspot_location_icon2}</code></td><td></td></tr>
           <tr><td><code>{@link #HotSpotMapV2_max_hotspot com.selsavan.libhotspotmapv2:max_hotspot}</code></td><td></td></tr>
           <tr><td><code>{@link #HotSpotMapV2_server_url com.selsavan.libhotspotmapv2:server_url}</code></td><td></td></tr>
           <tr><td><code>{@link #HotSpotMapV2_server_url2 com.selsavan.libhotspotmapv2:server_url2}</code></td><td></td></tr>
           <tr><td><code>{@link #HotSpotMapV2_user_location_icon com.selsavan.libhotspotmapv2:user_location_icon}</code></td><td></td></tr>
           </table>
           @see #HotSpotMapV2_default_location_latitude
           @see #HotSpotMapV2_default_location_longitude
           @see #HotSpotMapV2_display_search_bar
           @see #HotSpotMapV2_enable_gps_on_start
           @see #HotSpotMapV2_hotspot_location_icon
           @see #HotSpotMapV2_hotspot_location_icon2
           @see #HotSpotMapV2_max_hotspot
           @see #HotSpotMapV2_server_url
           @see #HotSpotMapV2_server_url2
           @see #HotSpotMapV2_user_location_icon
         */
        public static final int[] HotSpotMapV2 = {
            0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013,
            0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017,
            0x7f010018, 0x7f010019
        };
        /**
          <p>This symbol is the offset where the {@link com.selsavan.libhotspotmapv2.R.attr#default_location_latitude}
          attribute's value can be found in the {@link #HotSpotMapV2} array.
          @attr name com.selsavan.libhotspotmapv2:default_location_latitude
        */
        public static final int HotSpotMapV2_default_location_latitude = 5;
        /**
          <p>This symbol is the offset where the {@link com.selsavan.libhotspotmapv2.R.attr#default_location_longitude}
          attribute's value can be found in the {@link #HotSpotMapV2} array.
          @attr name com.selsavan.libhotspotmapv2:default_location_longitude
        */
        public static final int HotSpotMapV2_default_location_longitude = 6;
        /**
          <p>This symbol is the offset where the {@link com.selsavan.libhotspotmapv2.R.attr#display_search_bar}
          attribute's value can be found in the {@link #HotSpotMapV2} array.
          @attr name com.selsavan.libhotspotmapv2:display_search_bar
        */
        public static final int HotSpotMapV2_display_search_bar = 2;
        /**
          <p>This symbol is the offset where the {@link com.selsavan.libhotspotmapv2.R.attr#enable_gps_on_start}
          attribute's value can be found in the {@link #HotSpotMapV2} array.
          @attr name com.selsavan.libhotspotmapv2:enable_gps_on_start
        */
        public static final int HotSpotMapV2_enable_gps_on_start = 3;
        /**
          <p>This symbol is the offset where the {@link com.selsavan.libhotspotmapv2.R.attr#hotspot_location_icon}
          attribute's value can be found in the {@link #HotSpotMapV2} array.
          @attr name com.selsavan.libhotspotmapv2:hotspot_location_icon
        */
        public static final int HotSpotMapV2_hotspot_location_icon = 8;
        /**
          <p>This symbol is the offset where the {@link com.selsavan.libhotspotmapv2.R.attr#hotspot_location_icon2}
          attribute's value can be found in the {@link #HotSpotMapV2} array.
          @attr name com.selsavan.libhotspotmapv2:hotspot_location_icon2
        */
        public static final int HotSpotMapV2_hotspot_location_icon2 = 9;
        /**
          <p>This symbol is the offset where the {@link com.selsavan.libhotspotmapv2.R.attr#max_hotspot}
          attribute's value can be found in the {@link #HotSpotMapV2} array.
          @attr name com.selsavan.libhotspotmapv2:max_hotspot
        */
        public static final int HotSpotMapV2_max_hotspot = 4;
        /**
          <p>This symbol is the offset where the {@link com.selsavan.libhotspotmapv2.R.attr#server_url}
          attribute's value can be found in the {@link #HotSpotMapV2} array.
          @attr name com.selsavan.libhotspotmapv2:server_url
        */
        public static final int HotSpotMapV2_server_url = 0;
        /**
          <p>This symbol is the offset where the {@link com.selsavan.libhotspotmapv2.R.attr#server_url2}
          attribute's value can be found in the {@link #HotSpotMapV2} array.
          @attr name com.selsavan.libhotspotmapv2:server_url2
        */
        public static final int HotSpotMapV2_server_url2 = 1;
        /**
          <p>This symbol is the offset where the {@link com.selsavan.libhotspotmapv2.R.attr#user_location_icon}
          attribute's value can be found in the {@link #HotSpotMapV2} array.
          @attr name com.selsavan.libhotspotmapv2:user_location_icon
        */
        public static final int HotSpotMapV2_user_location_icon = 7;
        /** Attributes that can be used with a MapAttrs.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #MapAttrs_cameraBearing com.selsavan.libhotspotmapv2:cameraBearing}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_cameraTargetLat com.selsavan.libhotspotmapv2:cameraTargetLat}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_cameraTargetLng com.selsavan.libhotspotmapv2:cameraTargetLng}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_cameraTilt com.selsavan.libhotspotmapv2:cameraTilt}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_cameraZoom com.selsavan.libhotspotmapv2:cameraZoom}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_mapType com.selsavan.libhotspotmapv2:mapType}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_uiCompass com.selsavan.libhotspotmapv2:uiCompass}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_uiRotateGestures com.selsavan.libhotspotmapv2:uiRotateGestures}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_uiScrollGestures com.selsavan.libhotspotmapv2:uiScrollGestures}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_uiTiltGestures com.selsavan.libhotspotmapv2:uiTiltGestures}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_uiZoomControls com.selsavan.libhotspotmapv2:uiZoomControls}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_uiZoomGestures com.selsavan.libhotspotmapv2:uiZoomGestures}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_useViewLifecycle com.selsavan.libhotspotmapv2:useViewLifecycle}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_zOrderOnTop com.selsavan.libhotspotmapv2:zOrderOnTop}</code></td><td></td></tr>
           </table>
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
          <p>This symbol is the offset where the {@link com.selsavan.libhotspotmapv2.R.attr#cameraBearing}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.selsavan.libhotspotmapv2:cameraBearing
        */
        public static final int MapAttrs_cameraBearing = 1;
        /**
          <p>This symbol is the offset where the {@link com.selsavan.libhotspotmapv2.R.attr#cameraTargetLat}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.selsavan.libhotspotmapv2:cameraTargetLat
        */
        public static final int MapAttrs_cameraTargetLat = 2;
        /**
          <p>This symbol is the offset where the {@link com.selsavan.libhotspotmapv2.R.attr#cameraTargetLng}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.selsavan.libhotspotmapv2:cameraTargetLng
        */
        public static final int MapAttrs_cameraTargetLng = 3;
        /**
          <p>This symbol is the offset where the {@link com.selsavan.libhotspotmapv2.R.attr#cameraTilt}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.selsavan.libhotspotmapv2:cameraTilt
        */
        public static final int MapAttrs_cameraTilt = 4;
        /**
          <p>This symbol is the offset where the {@link com.selsavan.libhotspotmapv2.R.attr#cameraZoom}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.selsavan.libhotspotmapv2:cameraZoom
        */
        public static final int MapAttrs_cameraZoom = 5;
        /**
          <p>This symbol is the offset where the {@link com.selsavan.libhotspotmapv2.R.attr#mapType}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.selsavan.libhotspotmapv2:mapType
        */
        public static final int MapAttrs_mapType = 0;
        /**
          <p>This symbol is the offset where the {@link com.selsavan.libhotspotmapv2.R.attr#uiCompass}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.selsavan.libhotspotmapv2:uiCompass
        */
        public static final int MapAttrs_uiCompass = 6;
        /**
          <p>This symbol is the offset where the {@link com.selsavan.libhotspotmapv2.R.attr#uiRotateGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.selsavan.libhotspotmapv2:uiRotateGestures
        */
        public static final int MapAttrs_uiRotateGestures = 7;
        /**
          <p>This symbol is the offset where the {@link com.selsavan.libhotspotmapv2.R.attr#uiScrollGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.selsavan.libhotspotmapv2:uiScrollGestures
        */
        public static final int MapAttrs_uiScrollGestures = 8;
        /**
          <p>This symbol is the offset where the {@link com.selsavan.libhotspotmapv2.R.attr#uiTiltGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.selsavan.libhotspotmapv2:uiTiltGestures
        */
        public static final int MapAttrs_uiTiltGestures = 9;
        /**
          <p>This symbol is the offset where the {@link com.selsavan.libhotspotmapv2.R.attr#uiZoomControls}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.selsavan.libhotspotmapv2:uiZoomControls
        */
        public static final int MapAttrs_uiZoomControls = 10;
        /**
          <p>This symbol is the offset where the {@link com.selsavan.libhotspotmapv2.R.attr#uiZoomGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.selsavan.libhotspotmapv2:uiZoomGestures
        */
        public static final int MapAttrs_uiZoomGestures = 11;
        /**
          <p>This symbol is the offset where the {@link com.selsavan.libhotspotmapv2.R.attr#useViewLifecycle}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.selsavan.libhotspotmapv2:useViewLifecycle
        */
        public static final int MapAttrs_useViewLifecycle = 12;
        /**
          <p>This symbol is the offset where the {@link com.selsavan.libhotspotmapv2.R.attr#zOrderOnTop}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.selsavan.libhotspotmapv2:zOrderOnTop
        */
        public static final int MapAttrs_zOrderOnTop = 13;
    };
}
