package com.talmeria.mainChina;

public final class R {
	public static final class styleable {
		
		public static final int[] Topbar = { 2130771970,
				2130771971, 2130771972,
				2130771973, 2130771974,
				2130771975, 2130771976,
				2130771977, 2130771978, 2130771979,
				2130771980 };
		public static final int Topbar_leftText = 0;
		public static final int Topbar_leftTextBackgound = 1;
		public static final int Topbar_leftTextColor = 2;
		public static final int Topbar_leftTextSize = 3;
		public static final int Topbar_rightText = 4;
		public static final int Topbar_rightTextBackground = 5;
		public static final int Topbar_rightTextColor = 6;
		public static final int Topbar_rightTextSize = 7;
		public static final int Topbar_title = 8;
		public static final int Topbar_titleTextColor = 9;
		public static final int Topbar_titleTextSize = 10;
		
		public static final int[] Gallery = {
			16842828
		};
		/**
		  <p>This symbol is the offset where the {@link android.R.attr#galleryItemBackground}
		  attribute's value can be found in the {@link #Gallery} array.
		
		  @attr description
		  The preferred background for gallery items.  This should be set as the background of any Views you provide from getView().
		  This may be a resource (which will be fetched from your own package), a color value, or a custom background defined by an XML file.
		  <p>This corresponds to the global attribute resource symbol
		  <code>android:galleryItemBackground</code>.
		  
		  <p>Must be a reference to another
		    resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
		    or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
		  </p>
		*/
		public static final int Gallery_android_galleryItemBackground = 0;
		
		public static final int[] SegmentButton = {
			               2130772003, 2130772004,
			               2130772005, 2130772006 };
		public static final int SegmentButton_textSize = 0;
		public static final int SegmentButton_textPressColor = 1;
		public static final int SegmentButton_textNormalColor = 2;
		public static final int SegmentButton_buttonContent = 3;
		public static final int[] StateButton = { 2130772007,
			               2130772008, 2130772009,
			               2130772010 };
		public static final int StateButton_finishStateText = 0;
		public static final int StateButton_progressStateText = 1;
		public static final int StateButton_startStateText = 2;
		public static final int StateButton_dgts__StateButtonStyle = 3;
		public static final int[] ChipEditTextView = { 2130771981,
			               2130771982, 2130771983,
			               2130771984, 2130771985, 2130771986 };
		public static final int ChipEditTextView_chipBackground = 0;
		public static final int ChipEditTextView_chipBackgroundPressed = 1;
		public static final int ChipEditTextView_chipDelete = 2;
		public static final int ChipEditTextView_chipPadding = 3;
		public static final int ChipEditTextView_chipHeight = 4;
		public static final int ChipEditTextView_chipFontSize = 5;
		public static final int[] CustomTheme = { 2130771987 };
		public static final int CustomTheme_chipEditTextViewStyle = 0;
		public static final int[] ToggleImageButton = { 2130772013,
			               2130772014, 2130772015,
			               2130772016 };
		public static final int ToggleImageButton_state_toggled_on = 0;

		public static final int ToggleImageButton_contentDescriptionOn = 1;

		public static final int ToggleImageButton_contentDescriptionOff = 2;

		public static final int ToggleImageButton_toggleOnClick = 3;

		public static final int[] SwitchButton = { 2130772011, 2130772012 };

		public static final int SwitchButton_bmWidth = 0;

		public static final int SwitchButton_bmHeight = 1;

		public static final int[] PagerSlidingTabStrip = { 2130771989,
				2130771990, 2130771991,
				2130771992, 2130771993,
				2130771994, 2130771995,
				2130771996, 2130771997,
				2130771998, 2130771999 };

		public static final int PagerSlidingTabStrip_pstsIndicatorColor = 0;

		public static final int PagerSlidingTabStrip_pstsUnderlineColor = 1;

		public static final int PagerSlidingTabStrip_pstsDividerColor = 2;

		public static final int PagerSlidingTabStrip_pstsIndicatorHeight = 3;

		public static final int PagerSlidingTabStrip_pstsUnderlineHeight = 4;

		public static final int PagerSlidingTabStrip_pstsDividerPadding = 5;

		public static final int PagerSlidingTabStrip_pstsTabPaddingLeftRight = 6;

		public static final int PagerSlidingTabStrip_pstsScrollOffset = 7;

		public static final int PagerSlidingTabStrip_pstsTabBackground = 8;

		public static final int PagerSlidingTabStrip_pstsShouldExpand = 9;

		public static final int PagerSlidingTabStrip_pstsTextAllCaps = 10;

		public static final int[] RoundAngleImageView = { 2130772000,
				2130772001, 2130772002 };

		public static final int RoundAngleImageView_roundWidth = 0;

		public static final int RoundAngleImageView_roundHeight = 1;

		public static final int RoundAngleImageView_corner_radius = 2;
		
		public static final int[] roundedimageview = { 2130772029,
				2130772030, 2130772031 };

		public static final int roundedimageview_border_thickness = 0x00000000;

		public static final int roundedimageview_border_inside_color = 0x00000001;

		public static final int roundedimageview_border_outside_color = 0x00000002;

		public static final int[] ExpandableTextView = { 2130771988 };

		public static final int ExpandableTextView_trimLength = 0;

		public static final int[] tw__AspectRatioImageView = { 2130772032,
				2130772033 };

		public static final int tw__AspectRatioImageView_tw__image_aspect_ratio = 0;

		public static final int tw__AspectRatioImageView_tw__image_dimension_to_adjust = 1;
		
		public static final int[] tw__TweetView = { 2130772034,
				2130772035, 2130772036,
				2130772037, 2130772038 };

		public static final int tw__TweetView_tw__tweet_id = 0;

		public static final int tw__TweetView_tw__container_bg_color = 1;

		public static final int tw__TweetView_tw__primary_text_color = 2;

		public static final int tw__TweetView_tw__action_color = 3;

		public static final int tw__TweetView_tw__tweet_actions_enabled = 4;
		
		public static final int[] com_facebook_like_view = { 2130772017,
				2130772018, 2130772019,
				2130772020, 2130772021,
				2130772022 };
		public static final int com_facebook_like_view_com_facebook_foreground_color = 0;
		public static final int com_facebook_like_view_com_facebook_object_id = 1;
		public static final int com_facebook_like_view_com_facebook_object_type = 2;
		public static final int com_facebook_like_view_com_facebook_style = 3;
		public static final int com_facebook_like_view_com_facebook_auxiliary_view_position = 4;
		public static final int com_facebook_like_view_com_facebook_horizontal_alignment = 5;
		public static final int[] com_facebook_login_view = {
			2130772023,
			2130772024,
			2130772025,
			2130772026
		};
		public static final int com_facebook_login_view_com_facebook_confirm_logout = 0;
		public static final int com_facebook_login_view_com_facebook_login_text = 1;
		public static final int com_facebook_login_view_com_facebook_logout_text = 2;
		public static final int com_facebook_login_view_com_facebook_tooltip_mode = 3;
		public static final int[] com_facebook_profile_picture_view = {
			2130772027,
			2130772028
		};
		public static final int com_facebook_profile_picture_view_com_facebook_is_cropped = 1;
		public static final int com_facebook_profile_picture_view_com_facebook_preset_size = 0;
	}
	
	public static final class xml {
		public static final int preference = 0x7f050000;
	}

	public static final class style {
		public static final int AppBaseTheme = 0x7f0a0002;
		public static final int ChatTextStyle = 0x7f0a0003;
		public static final int ChipEditTextViewStyle = 0x7f0a0004;
		public static final int CustomizedWindowTitleBackgroundColor = 0x7f0a0005;
		public static final int Dialog = 0x7f0a0006;
		public static final int Dialog_translucent = 0x7f0a0007;
		public static final int Digits_default = 0x7f0a0000;
		public static final int MessengerButton = 0x7f0a0008;
		public static final int MessengerButtonText = 0x7f0a000f;
		public static final int MessengerButtonText_Blue = 0x7f0a0010;
		public static final int MessengerButtonText_Blue_Large = 0x7f0a0011;
		public static final int MessengerButtonText_Blue_Small = 0x7f0a0012;
		public static final int MessengerButtonText_White = 0x7f0a0013;
		public static final int MessengerButtonText_White_Large = 0x7f0a0014;
		public static final int MessengerButtonText_White_Small = 0x7f0a0015;
		public static final int MessengerButton_Blue = 0x7f0a0009;
		public static final int MessengerButton_Blue_Large = 0x7f0a000a;
		public static final int MessengerButton_Blue_Small = 0x7f0a000b;
		public static final int MessengerButton_White = 0x7f0a000c;
		public static final int MessengerButton_White_Large = 0x7f0a000d;
		public static final int MessengerButton_White_Small = 0x7f0a000e;
		public static final int NOBackGroundDialog = 0x7f0a0016;
		public static final int ProgressBarBig = 0x7f0a0017;
		public static final int ProgressBarSmall = 0x7f0a0018;
		public static final int assistColor = 0x7f0a0019;
		public static final int assistSecondTitleBackColor = 0x7f0a001a;
		public static final int blueTextColor = 0x7f0a001b;
		public static final int bottomBackColor = 0x7f0a001c;
		public static final int bottomTitleBackColor = 0x7f0a001d;
		public static final int bottom_popwindow = 0x7f0a001e;
		public static final int breakLine1 = 0x7f0a001f;
		public static final int breakLine2 = 0x7f0a0020;
		public static final int button_dialog_style = 0x7f0a0021;
		public static final int button_style = 0x7f0a0022;
		public static final int chatTimeItem = 0x7f0a0023;
		public static final int chatTimeStyle = 0x7f0a0024;
		public static final int club_detail_text = 0x7f0a0025;
		public static final int club_popwindow_text = 0x7f0a0026;
		public static final int com_facebook_button = 0x7f0a0027;
		public static final int com_facebook_button_like = 0x7f0a0028;
		public static final int com_facebook_button_send = 0x7f0a0029;
		public static final int com_facebook_button_share = 0x7f0a002a;
		public static final int com_facebook_loginview_default_style = 0x7f0a002b;
		public static final int com_facebook_loginview_silver_style = 0x7f0a002c;
		public static final int comment_dialog_style = 0x7f0a002d;
		public static final int dgts__ButtonText = 0x7f0a002e;
		public static final int dgts__Container = 0x7f0a002f;
		public static final int dgts__HeaderMargin = 0x7f0a0030;
		public static final int dgts__Terms = 0x7f0a0031;
		public static final int dgts__Title = 0x7f0a0032;
		public static final int dialog = 0x7f0a0033;
		public static final int dianping_bt = 0x7f0a0034;
		public static final int dot_style = 0x7f0a0035;
		public static final int grayTextColor = 0x7f0a0036;
		public static final int head_style = 0x7f0a0037;
		public static final int home_tab_bottom = 0x7f0a0038;
		public static final int home_tab_dianping = 0x7f0a0039;
		public static final int index_tab_top = 0x7f0a003a;
		public static final int index_tab_top_news = 0x7f0a003b;
		public static final int item_text_style_blue = 0x7f0a003c;
		public static final int item_text_style_nomal = 0x7f0a003d;
		public static final int item_title_style = 0x7f0a003e;
		public static final int loading_jiaye = 0x7f0a003f;
		public static final int loading_small = 0x7f0a0040;
		public static final int loadingdialog = 0x7f0a0041;
		public static final int loginColor = 0x7f0a0042;
		public static final int mainColor = 0x7f0a0043;
		public static final int main_tab_but_linear = 0x7f0a0044;
		public static final int normalNoteText = 0x7f0a0045;
		public static final int normalText = 0x7f0a0046;
		public static final int normalTitleText = 0x7f0a0047;
		public static final int normalnfoText = 0x7f0a0048;
		public static final int old_user_dialog_style = 0x7f0a0049;
		public static final int registerbackcolor = 0x7f0a004a;
		public static final int registereditercolor = 0x7f0a004b;
		public static final int registertextcolor = 0x7f0a004c;
		public static final int settingstyle = 0x7f0a004d;
		public static final int single_image_style = 0x7f0a004e;
		public static final int text_flag_01 = 0x7f0a004f;
		public static final int three_image_style = 0x7f0a0050;
		public static final int titlebarstyle = 0x7f0a0051;
		public static final int titlebarstyle1 = 0x7f0a0052;
		public static final int titlebarstyle2 = 0x7f0a0053;
		public static final int titletextstyle1 = 0x7f0a0054;
		public static final int titletextstyle2 = 0x7f0a0055;
		public static final int tooltip_bubble_text = 0x7f0a0056;
		public static final int top_category_scroll_view_item_text = 0x7f0a0057;
		public static final int top_category_scroll_view_item_text2 = 0x7f0a0058;
		public static final int tw__AttributionText = 0x7f0a0059;
		public static final int tw__Button = 0x7f0a005a;
		public static final int tw__ButtonBar = 0x7f0a005c;
		public static final int tw__Button_Light = 0x7f0a005b;
		public static final int tw__CompactAttributionLine = 0x7f0a005d;
		public static final int tw__CompactTweetContainer = 0x7f0a005e;
		public static final int tw__Permission_Container = 0x7f0a005f;
		public static final int tw__Permission_Description = 0x7f0a0060;
		public static final int tw__Permission_Title = 0x7f0a0061;
		public static final int tw__TweetActionButton = 0x7f0a0062;
		public static final int tw__TweetActionButtonBar = 0x7f0a0064;
		public static final int tw__TweetActionButtonBar_Compact = 0x7f0a0065;
		public static final int tw__TweetActionButton_Share = 0x7f0a0063;
		public static final int tw__TweetAvatar = 0x7f0a0066;
		public static final int tw__TweetAvatar_Compact = 0x7f0a0067;
		public static final int tw__TweetContainer = 0x7f0a0068;
		public static final int tw__TweetDarkStyle = 0x7f0a0069;
		public static final int tw__TweetDarkWithActionsStyle = 0x7f0a006a;
		public static final int tw__TweetFillWidth = 0x7f0a006b;
		public static final int tw__TweetFullName = 0x7f0a0001;
		public static final int tw__TweetFullNameBase = 0x7f0a006d;
		public static final int tw__TweetFullName_Compact = 0x7f0a006c;
		public static final int tw__TweetLightStyle = 0x7f0a006e;
		public static final int tw__TweetLightWithActionsStyle = 0x7f0a006f;
		public static final int tw__TweetMedia = 0x7f0a0070;
		public static final int tw__TweetMedia_Compact = 0x7f0a0071;
		public static final int tw__TweetRetweetedBy = 0x7f0a0072;
		public static final int tw__TweetRetweetedBy_Compact = 0x7f0a0073;
		public static final int tw__TweetScreenName = 0x7f0a0074;
		public static final int tw__TweetScreenName_Compact = 0x7f0a0075;
		public static final int tw__TweetText = 0x7f0a0076;
		public static final int tw__TweetText_Compact = 0x7f0a0077;
		public static final int tw__TweetTimestamp = 0x7f0a0078;
		public static final int tw__TweetTimestamp_Compact = 0x7f0a0079;
		public static final int tw__TweetVerifiedCheck = 0x7f0a007a;
		public static final int tw__TwitterLogo = 0x7f0a007b;
		public static final int tw__TwitterLogo_Compact = 0x7f0a007c;
		public static final int userinfo_change_backcolor = 0x7f0a007d;
		public static final int voiceDialogStyle = 0x7f0a007e;
		public static final int yimin_tab_bottom = 0x7f0a007f;
	}

	public static final class string {
		public static final int BBSpicks = 2131165320;
		public static final int ProgressDialog_message = 2131165321;
		public static final int ProgressDialog_post = 2131165322;
		public static final int ProgressDialog_title = 2131165323;
		public static final int SC_NO_PREMISSION = 2131165324;
		public static final int SC_TIP = 2131165325;
		public static final int SC_cancel_alter_club = 2131165326;
		public static final int SC_cancel_create_club = 2131165327;
		public static final int SC_cancel_feedback = 2131165328;
		public static final int SC_comment_tip = 2131165329;
		public static final int SC_delete = 2131165330;
		public static final int SC_delete_message = 2131165331;
		public static final int SC_delete_title = 2131165332;
		public static final int SC_fix_title = 2131165333;
		public static final int SC_login_again = 2131165334;
		public static final int SC_message1 = 2131165335;
		public static final int SC_message2 = 2131165336;
		public static final int SC_no_content = 2131165337;
		public static final int SC_repost_message = 2131165338;
		public static final int UMAppUpdate = 2131165339;
		public static final int UMBreak_Network = 2131165340;
		public static final int UMDialog_InstallAPK = 2131165341;
		public static final int UMGprsCondition = 2131165342;
		public static final int UMNewVersion = 2131165343;
		public static final int UMNotNow = 2131165344;
		public static final int UMToast_IsUpdating = 2131165345;
		public static final int UMUpdateNow = 2131165346;
		public static final int UMUpdateTitle = 2131165347;
		public static final int access_permission = 2131165348;
		public static final int action_settings = 2131165349;
		public static final int addcomment = 2131165350;
		public static final int address_tips = 2131165351;
		public static final int admin = 2131165352;
		public static final int after_auth = 2131165353;
		public static final int again_auth = 2131165354;
		public static final int app_downloading = 2131165258;
		public static final int app_name = 2131165355;
		public static final int app_picker_name = 2131165356;
		public static final int apply_for_club_success = 2131165357;
		public static final int articleFrom = 2131165358;
		public static final int article_title = 2131165359;
		public static final int auth_cancel = 2131165360;
		public static final int auth_complete = 2131165361;
		public static final int auth_error = 2131165362;
		public static final int author = 2131165363;
		public static final int back = 2131165364;
		public static final int back_ok = 2131165365;
		public static final int back_register = 2131165366;
		public static final int best = 2131165367;
		public static final int bookmark_picker_name = 2131165368;
		public static final int button_add_calendar = 2131165369;
		public static final int button_add_contact = 2131165370;
		public static final int button_back = 2131165371;
		public static final int button_book_search = 2131165372;
		public static final int button_cancel = 2131165373;
		public static final int button_custom_product_search = 2131165374;
		public static final int button_dial = 2131165375;
		public static final int button_done = 2131165376;
		public static final int button_email = 2131165377;
		public static final int button_get_directions = 2131165378;
		public static final int button_google_shopper = 2131165379;
		public static final int button_mms = 2131165380;
		public static final int button_ok = 2131165381;
		public static final int button_open_browser = 2131165382;
		public static final int button_product_search = 2131165383;
		public static final int button_search_book_contents = 2131165384;
		public static final int button_share_app = 2131165385;
		public static final int button_share_bookmark = 2131165386;
		public static final int button_share_by_email = 2131165387;
		public static final int button_share_by_sms = 2131165388;
		public static final int button_share_clipboard = 2131165389;
		public static final int button_share_contact = 2131165390;
		public static final int button_show_map = 2131165391;
		public static final int button_sms = 2131165392;
		public static final int button_web_search = 2131165393;
		public static final int button_wifi = 2131165394;
		public static final int cancel = 2131165259;
		public static final int chat_msgtype_location = 2131165395;
		public static final int chat_msgtype_pic = 2131165396;
		public static final int chat_msgtype_video = 2131165397;
		public static final int chat_msgtype_voice = 2131165398;
		public static final int chat_rcd_maxtime = 2131165399;
		public static final int chat_video_isplay = 2131165400;
		public static final int check_sdcard = 2131165401;
		public static final int choose_operator = 2131165402;
		public static final int city_address = 2131165403;
		public static final int classifiedDiscussionArea = 2131165404;
		public static final int club = 2131165405;
		public static final int club_add_member_title = 2131165406;
		public static final int club_alter_detail_button = 2131165407;
		public static final int club_alter_detail_title = 2131165408;
		public static final int club_create = 2131165409;
		public static final int club_create_club = 2131165410;
		public static final int club_create_club_access_permission = 2131165411;
		public static final int club_create_club_alter_chinese_name = 2131165412;
		public static final int club_create_club_alter_english_name = 2131165413;
		public static final int club_create_club_alter_introduction = 2131165414;
		public static final int club_create_club_chinese_name = 2131165415;
		public static final int club_create_club_classification_text = 2131165416;
		public static final int club_create_club_click_input = 2131165417;
		public static final int club_create_club_english_name = 2131165418;
		public static final int club_create_club_fail = 2131165419;
		public static final int club_create_club_instruction1 = 2131165420;
		public static final int club_create_club_instruction2 = 2131165421;
		public static final int club_create_club_introduction = 2131165422;
		public static final int club_create_club_join_way = 2131165423;
		public static final int club_create_club_post_permission = 2131165424;
		public static final int club_create_club_selection_text = 2131165425;
		public static final int club_create_club_submit_fail_for_club_en_name_error = 2131165426;
		public static final int club_create_club_submit_fail_for_club_en_name_repeat = 2131165427;
		public static final int club_create_club_submit_fail_for_no_money = 2131165428;
		public static final int club_create_club_submit_fail_for_over_count = 2131165429;
		public static final int club_create_club_submit_no_finished = 2131165430;
		public static final int club_create_club_submit_no_finished_need_input = 2131165431;
		public static final int club_create_club_submit_no_finished_need_select = 2131165432;
		public static final int club_create_club_submit_tip = 2131165433;
		public static final int club_create_club_success = 2131165434;
		public static final int club_create_club_type_text = 2131165435;
		public static final int club_create_input_count = 2131165436;
		public static final int club_create_input_count_over = 2131165437;
		public static final int club_create_input_count_over_tip = 2131165438;
		public static final int club_create_input_english_name_error = 2131165439;
		public static final int club_create_input_english_name_null_error = 2131165440;
		public static final int club_detail_title = 2131165441;
		public static final int club_enter_forbid = 2131165442;
		public static final int club_get_hot_club_fail = 2131165443;
		public static final int club_hot = 2131165444;
		public static final int club_hot_load_more = 2131165445;
		public static final int club_index_select_section_classification = 2131165446;
		public static final int club_index_select_section_recommendation = 2131165447;
		public static final int club_info_active_degree = 2131165448;
		public static final int club_info_admin = 2131165449;
		public static final int club_info_club_article_count = 2131165450;
		public static final int club_info_club_category = 2131165451;
		public static final int club_info_club_post_article_type = 2131165452;
		public static final int club_info_club_theme_count = 2131165453;
		public static final int club_info_club_type = 2131165454;
		public static final int club_info_club_view_type = 2131165455;
		public static final int club_info_clubid = 2131165456;
		public static final int club_info_clubname = 2131165457;
		public static final int club_info_createtime = 2131165458;
		public static final int club_info_creator = 2131165459;
		public static final int club_info_dialog_clubid = 2131165460;
		public static final int club_info_hardwork_degree = 2131165461;
		public static final int club_info_max_member_count = 2131165462;
		public static final int club_info_member_count = 2131165463;
		public static final int club_info_undetermined_member = 2131165464;
		public static final int club_info_vice_admin = 2131165465;
		public static final int club_join_button = 2131165466;
		public static final int club_name = 2131165467;
		public static final int club_permission = 2131165468;
		public static final int club_quit_button = 2131165469;
		public static final int club_requst_join_message = 2131165470;
		public static final int club_requst_join_tips = 2131165471;
		public static final int club_search_ch_hint = 2131165472;
		public static final int club_search_en_hint = 2131165473;
		public static final int club_search_result_empty = 2131165474;
		public static final int club_selection = 2131165475;
		public static final int club_type = 2131165476;
		public static final int club_undetermined_access = 2131165477;
		public static final int club_undetermined_error = 2131165478;
		public static final int club_undetermined_refuse = 2131165479;
		public static final int com_crashlytics_android_build_id = 2131165480;
		public static final int com_facebook_image_download_unknown_error = 2131165184;
		public static final int com_facebook_internet_permission_error_message = 2131165185;
		public static final int com_facebook_internet_permission_error_title = 2131165186;
		public static final int com_facebook_like_button_liked = 2131165187;
		public static final int com_facebook_like_button_not_liked = 2131165188;
		public static final int com_facebook_loading = 2131165189;
		public static final int com_facebook_loginview_cancel_action = 2131165190;
		public static final int com_facebook_loginview_log_in_button = 2131165191;
		public static final int com_facebook_loginview_log_in_button_long = 2131165192;
		public static final int com_facebook_loginview_log_out_action = 2131165193;
		public static final int com_facebook_loginview_log_out_button = 2131165194;
		public static final int com_facebook_loginview_logged_in_as = 2131165195;
		public static final int com_facebook_loginview_logged_in_using_facebook = 2131165196;
		public static final int com_facebook_send_button_text = 2131165197;
		public static final int com_facebook_share_button_text = 2131165198;
		public static final int com_facebook_tooltip_default = 2131165199;
	}
}
