package cn.callera.esate;

public final class R {
  public static final class anim {
    public static final int push_left_in=0x7f050000;

    public static final int push_left_out=0x7f050001;

    public static final int push_right_in=0x7f050002;

    public static final int push_right_out=0x7f050003;

    public static final int zoomin=0x7f050004;

    public static final int zoomout=0x7f050005;
  }
  public static final class attr {
    public static final int actionSheetBackground=0x7f010000;

    public static final int actionSheetPadding=0x7f010008;

    public static final int actionSheetStyle=0x7f01000c;

    public static final int actionSheetTextSize=0x7f01000b;

    public static final int cancelButtonBackground=0x7f010001;

    public static final int cancelButtonMarginTop=0x7f01000a;

    public static final int cancelButtonTextColor=0x7f010006;

    public static final int civ_border_color=0x7f01000e;

    public static final int civ_border_overlay=0x7f01000f;

    public static final int civ_border_width=0x7f01000d;

    public static final int civ_fill_color=0x7f010010;

    public static final int cutmarginleft=0x7f010019;

    public static final int hideback=0x7f010018;

    public static final int icon=0x7f010015;

    public static final int key=0x7f010011;

    public static final int marginleftlength=0x7f010017;

    public static final int otherButtonBottomBackground=0x7f010004;

    public static final int otherButtonMiddleBackground=0x7f010003;

    public static final int otherButtonSingleBackground=0x7f010005;

    public static final int otherButtonSpacing=0x7f010009;

    public static final int otherButtonTextColor=0x7f010007;

    public static final int otherButtonTopBackground=0x7f010002;

    public static final int right_width=0x7f01001a;

    public static final int showarrow=0x7f010016;

    public static final int subtitle=0x7f010014;

    public static final int tintColor=0x7f010012;

    public static final int title=0x7f010013;
  }
  public static final class color {
    public static final int BG=0x7f060000;

    public static final int H=0x7f060001;

    public static final int L=0x7f060002;

    public static final int LINE=0x7f060003;

    public static final int M=0x7f060004;

    public static final int NAV_B=0x7f060005;

    public static final int NAV_F=0x7f060006;

    public static final int P=0x7f060007;

    public static final int SG_S_B=0x7f060008;

    public static final int SG_S_F=0x7f060009;

    public static final int SG_U_B=0x7f06000a;

    public static final int SG_U_F=0x7f06000b;

    public static final int T=0x7f06000c;

    public static final int TAB_B=0x7f06000d;

    public static final int TAB_F=0x7f06000e;

    public static final int UNIT_DZ=0x7f06000f;

    public static final int UNIT_SD=0x7f060010;

    public static final int UNIT_WCL=0x7f060011;

    public static final int UNIT_ZZ=0x7f060012;

    public static final int V=0x7f060013;

    public static final int W=0x7f060014;

    public static final int colorAccent=0x7f060015;

    public static final int colorPrimary=0x7f060016;

    public static final int colorPrimaryDark=0x7f060017;
  }
  public static final class dimen {
    public static final int activity_horizontal_margin=0x7f070000;

    public static final int activity_vertical_margin=0x7f070001;

    public static final int size0=0x7f070002;

    public static final int size00=0x7f070003;

    public static final int size1=0x7f070004;

    public static final int size2=0x7f070005;

    public static final int size3=0x7f070006;

    public static final int size4=0x7f070007;
  }
  public static final class drawable {
    public static final int arrow_down=0x7f020000;

    public static final int arrow_left=0x7f020001;

    public static final int arrow_left_=0x7f020002;

    public static final int arrow_left_sm=0x7f020003;

    public static final int arrow_left_white=0x7f020004;

    public static final int arrow_right=0x7f020005;

    public static final int arrow_right_=0x7f020006;

    public static final int arrow_right_white=0x7f020007;

    public static final int attention=0x7f020008;

    public static final int avatar=0x7f020009;

    public static final int avatar_s=0x7f02000a;

    public static final int back_green=0x7f02000b;

    public static final int background_popover=0x7f02000c;

    public static final int building=0x7f02000d;

    public static final int button_style=0x7f02000e;

    public static final int caseover_checkbox=0x7f02000f;

    public static final int caseover_checkbox_text=0x7f020010;

    public static final int check=0x7f020011;

    public static final int check_=0x7f020012;

    public static final int checkbox=0x7f020013;

    public static final int checkbox_1=0x7f020014;

    public static final int choose_lg=0x7f020015;

    public static final int choose_md=0x7f020016;

    public static final int choose_sm=0x7f020017;

    public static final int collect=0x7f020018;

    public static final int confirmed=0x7f020019;

    public static final int edit=0x7f02001a;

    public static final int fabu=0x7f02001b;

    public static final int green=0x7f02001c;

    public static final int grey=0x7f02001d;

    public static final int group_checkbox=0x7f02001e;

    public static final int heart=0x7f02001f;

    public static final int heart_1=0x7f020020;

    public static final int ic_launcher=0x7f020021;

    public static final int icn_email=0x7f020022;

    public static final int icn_message=0x7f020023;

    public static final int icn_tel=0x7f020024;

    public static final int icon_add=0x7f020025;

    public static final int icon_arrow_up3x=0x7f020026;

    public static final int icon_change=0x7f020027;

    public static final int icon_delete=0x7f020028;

    public static final int icon_popover_arrow_down=0x7f020029;

    public static final int icon_popover_arrow_left=0x7f02002a;

    public static final int icon_popover_arrow_right=0x7f02002b;

    public static final int icon_popover_arrow_up=0x7f02002c;

    public static final int icon_setting=0x7f02002d;

    public static final int icon_share=0x7f02002e;

    public static final int icon_unit_grid=0x7f02002f;

    public static final int icon_unit_list=0x7f020030;

    public static final int jpush_ic_richpush_actionbar_back=0x7f020031;

    public static final int jpush_ic_richpush_actionbar_divider=0x7f020032;

    public static final int jpush_richpush_btn_selector=0x7f020033;

    public static final int jpush_richpush_progressbar=0x7f020034;

    public static final int login_bg=0x7f020035;

    public static final int login_bg_=0x7f020036;

    public static final int logo_en=0x7f020037;

    public static final int menu_buildings=0x7f020038;

    public static final int menu_buildings_=0x7f020039;

    public static final int menu_find=0x7f02003a;

    public static final int menu_mine=0x7f02003b;

    public static final int menu_mine_=0x7f02003c;

    public static final int menu_my=0x7f02003d;

    public static final int menu_order=0x7f02003e;

    public static final int menu_rental=0x7f02003f;

    public static final int menu_rental_=0x7f020040;

    public static final int menu_team=0x7f020041;

    public static final int menu_team_=0x7f020042;

    public static final int menu_unit=0x7f020043;

    public static final int mnu_banding=0x7f020044;

    public static final int mnu_bind=0x7f020045;

    public static final int mnu_cs=0x7f020046;

    public static final int mnu_favorites=0x7f020047;

    public static final int mnu_history=0x7f020048;

    public static final int mnu_password=0x7f020049;

    public static final int mnu_profile=0x7f02004a;

    public static final int mnu_records=0x7f02004b;

    public static final int mnu_setting=0x7f02004c;

    public static final int my_bg=0x7f02004d;

    public static final int my_head=0x7f02004e;

    public static final int mycorn=0x7f02004f;

    public static final int next=0x7f020050;

    public static final int nextnor=0x7f020051;

    public static final int over_case_button=0x7f020052;

    public static final int project=0x7f020053;

    public static final int radio=0x7f020054;

    public static final int radio_1=0x7f020055;

    public static final int radio_3=0x7f020056;

    public static final int radio_button_left_background=0x7f020057;

    public static final int radio_button_left_click=0x7f020058;

    public static final int radio_button_left_normal=0x7f020059;

    public static final int radio_button_right_background=0x7f02005a;

    public static final int radio_button_right_click=0x7f02005b;

    public static final int radio_button_right_normal=0x7f02005c;

    public static final int red=0x7f02005d;

    public static final int seg_left=0x7f02005e;

    public static final int seg_right=0x7f02005f;

    public static final int seg_text_color_selector=0x7f020060;

    public static final int shape_blue_corners_button=0x7f020061;

    public static final int shape_blue_corners_button_press=0x7f020062;

    public static final int slt_as_ios7_cancel_bt=0x7f020063;

    public static final int slt_as_ios7_other_bt_bottom=0x7f020064;

    public static final int slt_as_ios7_other_bt_middle=0x7f020065;

    public static final int slt_as_ios7_other_bt_single=0x7f020066;

    public static final int slt_as_ios7_other_bt_top=0x7f020067;

    public static final int split=0x7f020068;

    public static final int sub_contract=0x7f020069;

    public static final int sub_csconfirm=0x7f02006a;

    public static final int sub_deal=0x7f02006b;

    public static final int sub_quote=0x7f02006c;

    public static final int sub_visit=0x7f02006d;

    public static final int tablerow=0x7f02006e;

    public static final int tv_lock_selector=0x7f02006f;

    public static final int tv_lock_shape=0x7f020070;

    public static final int tv_lock_shape_normal=0x7f020071;

    public static final int tv_unlock_selector=0x7f020072;

    public static final int tv_unlock_shape=0x7f020073;

    public static final int tv_unlock_shape_normal=0x7f020074;

    public static final int tv_unlock_txtselector=0x7f020075;

    public static final int uc_unitbutton=0x7f020076;

    public static final int uc_unitgridview_header=0x7f020077;

    public static final int valid=0x7f020078;

    public static final int xlistview_arrow=0x7f020079;

    public static final int yellow=0x7f02007a;
  }
  public static final class id {
    public static final int ScrollView=0x7f0a0061;

    public static final int TableHeaderTip=0x7f0a003a;

    public static final int LinearLayout=0x7f0a0001;

    public static final int Linear_all=0x7f0a0011;

    public static final int Linear_all_1=0x7f0a0009;

    public static final int Linear_all_2=0x7f0a0013;

    public static final int RL_log=0x7f0a006c;

    public static final int acceptButton=0x7f0a0058;

    public static final int actionbarLayoutId=0x7f0a00a5;

    public static final int agentTextView=0x7f0a0052;

    public static final int avatarImageView=0x7f0a004f;

    public static final int avatarRow=0x7f0a0088;

    public static final int backImageButton=0x7f0a009d;

    public static final int btn_area=0x7f0a006b;

    public static final int btn_confirm=0x7f0a0035;

    public static final int btn_deal_ok=0x7f0a0069;

    public static final int btn_deal_return=0x7f0a0068;

    public static final int btn_form_over=0x7f0a0047;

    public static final int btn_guestlogin_login=0x7f0a0070;

    public static final int btn_login2activity_login=0x7f0a0077;

    public static final int btn_login_getcode=0x7f0a0076;

    public static final int btn_price=0x7f0a0037;

    public static final int btn_reset=0x7f0a0015;

    public static final int btn_submit=0x7f0a0039;

    public static final int btn_switch=0x7f0a006a;

    public static final int btn_visit=0x7f0a0033;

    public static final int buildingTextView=0x7f0a00b5;

    public static final int button=0x7f0a00bc;

    public static final int cancelAt=0x7f0a004a;

    public static final int cancelBy=0x7f0a0049;

    public static final int cancelReason=0x7f0a004b;

    public static final int cancel_action_block=0x7f0a0046;

    public static final int cancel_desc_block=0x7f0a0048;

    public static final int caseListView=0x7f0a004d;

    public static final int caseListView2=0x7f0a004e;

    public static final int che_1=0x7f0a0026;

    public static final int che_2=0x7f0a0028;

    public static final int che_3=0x7f0a002a;

    public static final int che_4=0x7f0a002e;

    public static final int che_5=0x7f0a0030;

    public static final int codeEditText=0x7f0a0086;

    public static final int commonWebView=0x7f0a0092;

    public static final int companyTextView=0x7f0a007a;

    public static final int contactTextView=0x7f0a0054;

    public static final int customerTextView=0x7f0a0053;

    public static final int edt_commission_ratio=0x7f0a002d;

    public static final int edt_company=0x7f0a0005;

    public static final int edt_decoration_situation=0x7f0a0003;

    public static final int edt_final_time=0x7f0a0006;

    public static final int edt_free_time=0x7f0a0007;

    public static final int edt_furniture_situation=0x7f0a0004;

    public static final int edt_hire_money=0x7f0a0002;

    public static final int edt_pay_days=0x7f0a002c;

    public static final int edt_people=0x7f0a0063;

    public static final int edt_phone=0x7f0a0064;

    public static final int edt_remark=0x7f0a0066;

    public static final int edt_rent_time=0x7f0a005c;

    public static final int edt_time=0x7f0a0062;

    public static final int edt_unit_rent=0x7f0a005b;

    public static final int edt_workname=0x7f0a0025;

    public static final int emailEditText=0x7f0a008d;

    public static final int estateTextView=0x7f0a0056;

    public static final int firstView=0x7f0a00b4;

    public static final int fullWebView=0x7f0a00ab;

    public static final int gridView=0x7f0a00c4;

    public static final int gridview=0x7f0a005a;

    public static final int headerView=0x7f0a0094;

    public static final int headertextView=0x7f0a00be;

    public static final int iconImageView=0x7f0a00a2;

    public static final int imageView=0x7f0a00bf;

    public static final int imgRichpushBtnBack=0x7f0a00a7;

    public static final int imgView=0x7f0a00a8;

    public static final int img_guestlogin_back=0x7f0a0073;

    public static final int img_split1=0x7f0a0034;

    public static final int img_split2=0x7f0a0036;

    public static final int img_split3=0x7f0a0038;

    public static final int imgtitle_guestlogin=0x7f0a006d;

    public static final int imgtitle_guestlogin2=0x7f0a0072;

    public static final int item_left=0x7f0a00ae;

    public static final int item_right=0x7f0a00b2;

    public static final int layout_header=0x7f0a0093;

    public static final int leftButton=0x7f0a009e;

    public static final int leftImageButton=0x7f0a009f;

    public static final int listrow=0x7f0a0044;

    public static final int mainScrollView=0x7f0a00ac;

    public static final int mobileTextView=0x7f0a0051;

    public static final int myheadshow_myadminis=0x7f0a0079;

    public static final int nameEditText=0x7f0a008a;

    public static final int nameTextView=0x7f0a0050;

    public static final int navigationBar=0x7f0a0000;

    public static final int nextcompanyinfo=0x7f0a007b;

    public static final int noTextView=0x7f0a00b6;

    public static final int numbersView=0x7f0a00c2;

    public static final int ownerships=0x7f0a007e;

    public static final int passwordEditText=0x7f0a006f;

    public static final int passwordEditText2=0x7f0a0075;

    public static final int phoneTextView=0x7f0a0055;

    public static final int popLayoutId=0x7f0a00a3;

    public static final int post_personinfo=0x7f0a008b;

    public static final int pushPrograssBar=0x7f0a00aa;

    public static final int reasons_checkbox=0x7f0a009a;

    public static final int reassignButton=0x7f0a0059;

    public static final int rightButton=0x7f0a00a0;

    public static final int rightImageButton=0x7f0a00a1;

    public static final int rlRichpushTitleBar=0x7f0a00a6;

    public static final int rl_myactivity_nexttochange=0x7f0a0078;

    public static final int rl_myactivity_pohne=0x7f0a0080;

    public static final int rl_myactivity_serch=0x7f0a007c;

    public static final int rl_myactivity_setting=0x7f0a0082;

    public static final int rootView=0x7f0a000f;

    public static final int scrollView=0x7f0a00c3;

    public static final int sectionsScrollView=0x7f0a00c0;

    public static final int sectionsView=0x7f0a00c1;

    public static final int see_house_listview=0x7f0a0060;

    public static final int set_Logout=0x7f0a0091;

    public static final int set_about=0x7f0a0090;

    public static final int set_clear_cache=0x7f0a008f;

    public static final int set_switch=0x7f0a0008;

    public static final int staffTextView=0x7f0a00b7;

    public static final int statusTextView=0x7f0a00b3;

    public static final int subtitleTextView=0x7f0a00bd;

    public static final int switch_listview=0x7f0a000e;

    public static final int switch_lsv_txt=0x7f0a00ba;

    public static final int swithButton=0x7f0a0012;

    public static final int textView=0x7f0a00bb;

    public static final int textView1=0x7f0a00ad;

    public static final int timeTextView=0x7f0a0057;

    public static final int tipBlock=0x7f0a003b;

    public static final int tipTextView=0x7f0a003c;

    public static final int titleEditText=0x7f0a008c;

    public static final int titleTextView=0x7f0a009b;

    public static final int titleViewPH=0x7f0a009c;

    public static final int tvRichpushTitle=0x7f0a00a9;

    public static final int tv_case_list=0x7f0a0099;

    public static final int tv_case_list_name=0x7f0a0095;

    public static final int tv_case_list_number=0x7f0a0098;

    public static final int tv_case_list_people=0x7f0a0096;

    public static final int tv_case_list_place=0x7f0a0097;

    public static final int tv_com=0x7f0a0087;

    public static final int tv_cs=0x7f0a0081;

    public static final int tv_dz_1=0x7f0a0016;

    public static final int tv_dz_2=0x7f0a0017;

    public static final int tv_dz_3=0x7f0a0018;

    public static final int tv_dz_4=0x7f0a0019;

    public static final int tv_dz_5=0x7f0a001a;

    public static final int tv_dz_6=0x7f0a001c;

    public static final int tv_dz_6_0=0x7f0a001b;

    public static final int tv_head=0x7f0a0089;

    public static final int tv_in_rent_ratio=0x7f0a0014;

    public static final int tv_lock=0x7f0a00c7;

    public static final int tv_records=0x7f0a007d;

    public static final int tv_records1=0x7f0a007f;

    public static final int tv_setting=0x7f0a0083;

    public static final int tv_unlock=0x7f0a00c6;

    public static final int tv_zz_1=0x7f0a001d;

    public static final int tv_zz_2=0x7f0a001e;

    public static final int tv_zz_3=0x7f0a001f;

    public static final int tv_zz_4=0x7f0a0020;

    public static final int tv_zz_5_0=0x7f0a0021;

    public static final int tv_zz_6=0x7f0a0022;

    public static final int txt_agent=0x7f0a0024;

    public static final int txt_agent_people=0x7f0a0041;

    public static final int txt_custom=0x7f0a0023;

    public static final int txt_decoration_situation=0x7f0a005d;

    public static final int txt_eara=0x7f0a00b0;

    public static final int txt_form_note=0x7f0a0045;

    public static final int txt_form_number=0x7f0a003f;

    public static final int txt_form_situation=0x7f0a0040;

    public static final int txt_form_time=0x7f0a0043;

    public static final int txt_furniture_situation=0x7f0a005e;

    public static final int txt_guestlogin_codelogin=0x7f0a0071;

    public static final int txt_name=0x7f0a003d;

    public static final int txt_owner_people=0x7f0a0042;

    public static final int txt_price=0x7f0a00b1;

    public static final int txt_require1=0x7f0a0027;

    public static final int txt_require2=0x7f0a0029;

    public static final int txt_require3=0x7f0a002b;

    public static final int txt_see_house_situation=0x7f0a00b9;

    public static final int txt_see_house_time=0x7f0a00b8;

    public static final int txt_setFree=0x7f0a000c;

    public static final int txt_setHiring=0x7f0a000b;

    public static final int txt_setVisible=0x7f0a000d;

    public static final int txt_state=0x7f0a0065;

    public static final int txt_type1=0x7f0a002f;

    public static final int txt_type2=0x7f0a0031;

    public static final int txt_unit_number=0x7f0a00af;

    public static final int uctablerow_myprofile_changepassword=0x7f0a008e;

    public static final int unitButton=0x7f0a00c5;

    public static final int unitGridView=0x7f0a000a;

    public static final int usernameEditText=0x7f0a006e;

    public static final int usernameEditText2=0x7f0a0074;

    public static final int usernameTextView=0x7f0a0085;

    public static final int warningImageView=0x7f0a003e;

    public static final int webView=0x7f0a0084;

    public static final int web_building_detail=0x7f0a0010;

    public static final int web_confirm=0x7f0a0032;

    public static final int web_deal_f=0x7f0a0067;

    public static final int web_deal_h=0x7f0a004c;

    public static final int webview=0x7f0a005f;

    public static final int wvPopwin=0x7f0a00a4;

    public static final int xlistview_footer_content=0x7f0a00c8;

    public static final int xlistview_footer_hint_textview=0x7f0a00ca;

    public static final int xlistview_footer_progressbar=0x7f0a00c9;

    public static final int xlistview_header_arrow=0x7f0a00cf;

    public static final int xlistview_header_content=0x7f0a00cb;

    public static final int xlistview_header_hint_textview=0x7f0a00cd;

    public static final int xlistview_header_progressbar=0x7f0a00d0;

    public static final int xlistview_header_text=0x7f0a00cc;

    public static final int xlistview_header_time=0x7f0a00ce;
  }
  public static final class layout {
    public static final int activity_about=0x7f040000;

    public static final int activity_building_detail=0x7f040001;

    public static final int activity_building_set_free=0x7f040002;

    public static final int activity_building_set_hiring=0x7f040003;

    public static final int activity_building_set_visible=0x7f040004;

    public static final int activity_building_setting=0x7f040005;

    public static final int activity_building_switch=0x7f040006;

    public static final int activity_building_units=0x7f040007;

    public static final int activity_building_units_dz=0x7f040008;

    public static final int activity_building_units_zz=0x7f040009;

    public static final int activity_case_custom_sure=0x7f04000a;

    public static final int activity_case_custom_sure1=0x7f04000b;

    public static final int activity_case_custom_sure2=0x7f04000c;

    public static final int activity_case_detail=0x7f04000d;

    public static final int activity_case_done1=0x7f04000e;

    public static final int activity_case_history=0x7f04000f;

    public static final int activity_case_list=0x7f040010;

    public static final int activity_case_new=0x7f040011;

    public static final int activity_case_over=0x7f040012;

    public static final int activity_case_price=0x7f040013;

    public static final int activity_case_price_list=0x7f040014;

    public static final int activity_case_price_watch=0x7f040015;

    public static final int activity_case_see_house=0x7f040016;

    public static final int activity_case_see_house1=0x7f040017;

    public static final int activity_case_trade_sure=0x7f040018;

    public static final int activity_case_unit=0x7f040019;

    public static final int activity_form1=0x7f04001a;

    public static final int activity_guest_login=0x7f04001b;

    public static final int activity_guest_login2=0x7f04001c;

    public static final int activity_main=0x7f04001d;

    public static final int activity_my=0x7f04001e;

    public static final int activity_my_about=0x7f04001f;

    public static final int activity_my_password=0x7f040020;

    public static final int activity_my_profile=0x7f040021;

    public static final int activity_my_setting=0x7f040022;

    public static final int activity_news=0x7f040023;

    public static final int activity_ownership=0x7f040024;

    public static final int activity_splash=0x7f040025;

    public static final int activity_team=0x7f040026;

    public static final int case_list_head=0x7f040027;

    public static final int case_list_new=0x7f040028;

    public static final int case_list_view=0x7f040029;

    public static final int grid_item=0x7f04002a;

    public static final int ios_uinavigationbar=0x7f04002b;

    public static final int ios_uitab=0x7f04002c;

    public static final int jpush_popwin_layout=0x7f04002d;

    public static final int jpush_webview_layout=0x7f04002e;

    public static final int popover_showed_view=0x7f04002f;

    public static final int price_case_content=0x7f040030;

    public static final int price_case_header=0x7f040031;

    public static final int row_case=0x7f040032;

    public static final int row_case_header=0x7f040033;

    public static final int row_case_new=0x7f040034;

    public static final int row_case_other=0x7f040035;

    public static final int see_house_list_item=0x7f040036;

    public static final int switch_list_view=0x7f040037;

    public static final int uc_smsbutton=0x7f040038;

    public static final int uc_subtitleview=0x7f040039;

    public static final int uc_tableheader=0x7f04003a;

    public static final int uc_unitbutton=0x7f04003b;

    public static final int uc_unitgridview=0x7f04003c;

    public static final int uc_unitgridview_cell=0x7f04003d;

    public static final int uc_unitgridview_empty=0x7f04003e;

    public static final int uc_unitgridview_floor=0x7f04003f;

    public static final int uc_unitgridview_number=0x7f040040;

    public static final int uc_unitgridview_section=0x7f040041;

    public static final int view_segment=0x7f040042;

    public static final int xlistview_footer=0x7f040043;

    public static final int xlistview_header=0x7f040044;
  }
  public static final class mipmap {
    public static final int actionsheet_bg_ios6=0x7f030000;

    public static final int actionsheet_bottom_normal=0x7f030001;

    public static final int actionsheet_bottom_pressed=0x7f030002;

    public static final int actionsheet_cancel_bt_bg=0x7f030003;

    public static final int actionsheet_middle_normal=0x7f030004;

    public static final int actionsheet_middle_pressed=0x7f030005;

    public static final int actionsheet_other_bt_bg=0x7f030006;

    public static final int actionsheet_single_normal=0x7f030007;

    public static final int actionsheet_single_pressed=0x7f030008;

    public static final int actionsheet_top_normal=0x7f030009;

    public static final int actionsheet_top_pressed=0x7f03000a;
  }
  public static final class string {
    public static final int S_=0x7f080000;

    public static final int action_settings=0x7f080001;

    public static final int app_name=0x7f080002;

    public static final int btn_login=0x7f080003;

    public static final int btn_regist=0x7f080004;

    public static final int btn_save=0x7f080005;

    public static final int et_code=0x7f080006;

    public static final int et_password=0x7f080007;

    public static final int et_phone_num=0x7f080008;

    public static final int hello_world=0x7f080009;

    public static final int tab_home_manage=0x7f08000a;

    public static final int tab_home_massage=0x7f08000b;

    public static final int tab_home_res=0x7f08000c;

    public static final int tab_my=0x7f08000d;

    public static final int tab_rent=0x7f08000e;

    public static final int title_activity_about=0x7f08000f;

    public static final int title_activity_building_detail=0x7f080010;

    public static final int title_activity_building_set_free=0x7f080011;

    public static final int title_activity_building_set_hiring=0x7f080012;

    public static final int title_activity_building_set_visible=0x7f080013;

    public static final int title_activity_building_setting=0x7f080014;

    public static final int title_activity_building_switch=0x7f080015;

    public static final int title_activity_case_custom_sure=0x7f080016;

    public static final int title_activity_case_custom_sure1=0x7f080017;

    public static final int title_activity_case_custom_sure2=0x7f080018;

    public static final int title_activity_case_detail=0x7f080019;

    public static final int title_activity_case_done1=0x7f08001a;

    public static final int title_activity_case_history=0x7f08001b;

    public static final int title_activity_case_list=0x7f08001c;

    public static final int title_activity_case_new=0x7f08001d;

    public static final int title_activity_case_over=0x7f08001e;

    public static final int title_activity_case_price=0x7f08001f;

    public static final int title_activity_case_price_list=0x7f080020;

    public static final int title_activity_case_price_watch=0x7f080021;

    public static final int title_activity_case_see_house=0x7f080022;

    public static final int title_activity_case_see_house1=0x7f080023;

    public static final int title_activity_case_trade_sure=0x7f080024;

    public static final int title_activity_case_unit=0x7f080025;

    public static final int title_activity_form1=0x7f080026;

    public static final int title_activity_guest_login=0x7f080027;

    public static final int title_activity_guest_login2=0x7f080028;

    public static final int title_activity_my_adminis=0x7f080029;

    public static final int title_activity_other_setting=0x7f08002a;

    public static final int title_activity_personinfo=0x7f08002b;

    public static final int title_activity_rigest=0x7f08002c;

    public static final int tv_code_login=0x7f08002d;

    public static final int tv_decoration_situation=0x7f08002e;

    public static final int tv_decoration_situation_unit=0x7f08002f;

    public static final int tv_final_time=0x7f080030;

    public static final int tv_free_time=0x7f080031;

    public static final int tv_furniture_situation=0x7f080032;

    public static final int tv_getcode=0x7f080033;

    public static final int tv_hint_code=0x7f080034;

    public static final int tv_hint_final_time_unit=0x7f080035;

    public static final int tv_hint_free_time_unit=0x7f080036;

    public static final int tv_hint_have_no=0x7f080037;

    public static final int tv_hint_head=0x7f080038;

    public static final int tv_hint_modification=0x7f080039;

    public static final int tv_hint_money_unit=0x7f08003a;

    public static final int tv_hint_newpassword=0x7f08003b;

    public static final int tv_hint_phone=0x7f08003c;

    public static final int tv_hire_money=0x7f08003d;

    public static final int tv_log_logname=0x7f08003e;

    public static final int tv_my_com_name=0x7f08003f;

    public static final int tv_my_cus_manage=0x7f080040;

    public static final int tv_my_serch=0x7f080041;

    public static final int tv_my_serve_phone=0x7f080042;

    public static final int tv_my_setting=0x7f080043;

    public static final int tv_my_staff_name=0x7f080044;

    public static final int tv_personinfo_change_password=0x7f080045;

    public static final int tv_personinfo_com=0x7f080046;

    public static final int tv_personinfo_email=0x7f080047;

    public static final int tv_personinfo_head=0x7f080048;

    public static final int tv_personinfo_job=0x7f080049;

    public static final int tv_personinfo_name=0x7f08004a;

    public static final int tv_selected_unit=0x7f08004b;

    public static final int tv_set_about_us=0x7f08004c;

    public static final int tv_set_clear=0x7f08004d;

    public static final int tv_set_introduce=0x7f08004e;

    public static final int tv_set_logout=0x7f08004f;

    public static final int tv_set_visible_to_agent=0x7f080050;

    public static final int tv_title_choose=0x7f080051;

    public static final int tv_title_save=0x7f080052;

    public static final int xlistview_footer_hint_normal=0x7f080053;

    public static final int xlistview_footer_hint_ready=0x7f080054;

    public static final int xlistview_header_hint_loading=0x7f080055;

    public static final int xlistview_header_hint_normal=0x7f080056;

    public static final int xlistview_header_hint_ready=0x7f080057;

    public static final int xlistview_header_last_time=0x7f080058;
  }
  public static final class style {
    public static final int ActionBar=0x7f090000;

    public static final int ActionSheetStyleiOS6=0x7f090001;

    public static final int ActionSheetStyleiOS7=0x7f090002;

    public static final int AppBaseTheme=0x7f090003;

    public static final int AppTheme=0x7f090004;

    public static final int H0=0x7f090005;

    public static final int H1=0x7f090006;

    public static final int H2=0x7f090007;

    public static final int H3=0x7f090008;

    public static final int H4=0x7f090009;

    public static final int L0=0x7f09000a;

    public static final int L1=0x7f09000b;

    public static final int L2=0x7f09000c;

    public static final int L3=0x7f09000d;

    public static final int L4=0x7f09000e;

    public static final int MyDialogStyle=0x7f09000f;

    public static final int T0=0x7f090010;

    public static final int T1=0x7f090011;

    public static final int T2=0x7f090012;

    public static final int T3=0x7f090013;

    public static final int T4=0x7f090014;

    public static final int V0=0x7f090015;

    public static final int V1=0x7f090016;

    public static final int V2=0x7f090017;

    public static final int V3=0x7f090018;

    public static final int V4=0x7f090019;

    public static final int W0=0x7f09001a;

    public static final int W1=0x7f09001b;

    public static final int W2=0x7f09001c;

    public static final int W3=0x7f09001d;

    public static final int W4=0x7f09001e;

    public static final int alert=0x7f09001f;

    public static final int login_button_style=0x7f090020;
  }
  public static final class styleable {
    public static final int[] ActionSheet={ 0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b };
    public static final int ActionSheet_actionSheetBackground=0;
    public static final int ActionSheet_actionSheetPadding=8;
    public static final int ActionSheet_actionSheetTextSize=11;
    public static final int ActionSheet_cancelButtonBackground=1;
    public static final int ActionSheet_cancelButtonMarginTop=10;
    public static final int ActionSheet_cancelButtonTextColor=6;
    public static final int ActionSheet_otherButtonBottomBackground=4;
    public static final int ActionSheet_otherButtonMiddleBackground=3;
    public static final int ActionSheet_otherButtonSingleBackground=5;
    public static final int ActionSheet_otherButtonSpacing=9;
    public static final int ActionSheet_otherButtonTextColor=7;
    public static final int ActionSheet_otherButtonTopBackground=2;
    public static final int[] ActionSheets={ 0x7f01000c };
    public static final int ActionSheets_actionSheetStyle=0;
    public static final int[] CircleImageView={ 0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010 };
    public static final int CircleImageView_civ_border_color=1;
    public static final int CircleImageView_civ_border_overlay=2;
    public static final int CircleImageView_civ_border_width=0;
    public static final int CircleImageView_civ_fill_color=3;
    public static final int[] ios={ 0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018, 0x7f010019 };
    public static final int ios_cutmarginleft=8;
    public static final int ios_hideback=7;
    public static final int ios_icon=4;
    public static final int ios_key=0;
    public static final int ios_marginleftlength=6;
    public static final int ios_showarrow=5;
    public static final int ios_subtitle=3;
    public static final int ios_tintColor=1;
    public static final int ios_title=2;
    public static final int[] swipelistviewstyle={ 0x7f01001a };
    public static final int swipelistviewstyle_right_width=0;
  }
}
