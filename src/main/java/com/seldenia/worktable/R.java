package com.seldenia.worktable;

/**
 * 自动生成的文件. 请不要修改
 * 
 * @aapt
 * @generated
 */
public final class R {
    public static final class anim {
        public static final int down_in=0x7f040000;
        public static final int gzt_loading=0x7f040001;
        /**
         * 菜单动画
         */
        public static final int gzt_menu_in=0x7f040002;
        public static final int gzt_menu_out=0x7f040003;
        /**
         * PopupWindow弹出动画
         */
        public static final int popup_menu_down=0x7f040004;
        public static final int popup_menu_up=0x7f040005;
        public static final int push_left_in=0x7f040006;
        public static final int push_left_out=0x7f040007;
        public static final int push_right_in=0x7f040008;
        public static final int push_right_out=0x7f040009;
        public static final int push_up_in=0x7f04000a;
        public static final int push_up_out=0x7f04000b;
        public static final int shade_disappear=0x7f04000c;
    }
    public static final class array {
        public static final int main_menu_naem_array=0x7f050004;
        public static final int manager_account_desc_1=0x7f050006;
        public static final int manager_account_desc_2=0x7f050007;
        public static final int manager_account_items_1=0x7f050005;
        public static final int manager_account_items_2=0x7f050008;
        /**
         * 系统消息中心类型
         */
        public static final int message_center_navs=0x7f05000a;
        public static final int message_list_operation=0x7f050009;
        public static final int qygzt_classify=0x7f050000;
        public static final int qygzt_mail_classify=0x7f050001;
        public static final int sys_set_item_des=0x7f050003;
        public static final int sys_set_items=0x7f050002;
    }
    public static final class attr {
    }
    public static final class color {
        /**
         * 透明
         */
        public static final int transparent=0x7f060000;
        /**
         * 输入框字体
         */
        public static final int input=0x7f060001;
        /**
         * 灰色
         */
        public static final int gray=0x7f060002;
        /**
         * 黑色
         */
        public static final int black=0x7f060003;
        /**
         * 白色
         */
        public static final int white=0x7f060004;
        /**
         * 更亮的白色
         */
        public static final int awhite=0x7f060005;
        /**
         * 消息中心消息的标题或描写文字颜色
         */
        public static final int msg_item_title_or_desc=0x7f060006;
        /**
         * 消息中心消息的时间文字颜色
         */
        public static final int msg_item_time=0x7f060007;
        /**
         * 消息中心消息的已读时间文字颜色
         */
        public static final int msg_item_read_time=0x7f060008;
        /**
         * 无数据文字颜色
         */
        public static final int no_data=0x7f060009;
        public static final int title=0x7f06000a;
        /**
         * 系统设置标题文字颜色
         */
        public static final int set_title=0x7f06000b;
        /**
         * 系统设置文字颜色
         */
        public static final int sys_set_txt=0x7f06000c;
        /**
         * 系统设置描述文字颜色
         */
        public static final int sys_set_des=0x7f06000d;
        public static final int hai_color=0x7f06000e;
        /**
         * 行颜色
         */
        public static final int hang_color=0x7f06000f;
        public static final int huise_color=0x7f060010;
        /**
         * 激活按钮文字颜色
         */
        public static final int activate_btn_color=0x7f060011;
        /**
         * 应用中心布局颜色
         */
        public static final int app_center_item=0x7f060013;
        public static final int list_bg=0x7f060012;
        /**
         * 有效
         */
        public static final int enable_color=0x7f060014;
        public static final int font_style_colors=0x7f060015;
        public static final int logo_model=0x7f060016;
        /**
         * 消息中心标题文字颜色
         */
        public static final int msg_center_nav_item=0x7f060017;
        /**
         * 系统设置item
         */
        public static final int set_item=0x7f060018;
    }
    public static final class drawable {
        public static final int action_enterprise_contact=0x7f020000;
        public static final int action_icon_addcontact=0x7f020001;
        public static final int action_icon_senddetail=0x7f020002;
        /**
         * 发短信ico
         */
        public static final int action_icon_sms=0x7f020003;
        /**
         * 电话ico
         */
        public static final int action_icon_tel=0x7f020004;
        /**
         * 查看ico_详情
         */
        public static final int action_icon_xq=0x7f020005;
        public static final int action_item_btn_bg=0x7f020006;
        /**
         * 本地联系人_点击选择背景
         */
        public static final int action_local_contact=0x7f020007;
        /**
         * 最近联系人_点击选择背景
         */
        public static final int action_recently_contact=0x7f020008;
        public static final int activate_btn=0x7f020009;
        public static final int activate_press=0x7f02000a;
        public static final int activate_unpress=0x7f02000b;
        /**
         * 幻灯片焦点图片
         */
        public static final int ad_point_focus=0x7f02000c;
        /**
         * 幻灯片普通图片
         */
        public static final int ad_point_normal=0x7f02000d;
        /**
         * 应用中心列水平空白分隔条
         */
        public static final int app_center_item_gap=0x7f02000e;
        /**
         * 应用中心布局bg
         */
        public static final int app_center_nav_bar_bg=0x7f02000f;
        /**
         * 应用中心行布局
         */
        public static final int app_center_nav_item=0x7f020010;
        /**
         * 应用每行布局点击背景
         */
        public static final int app_center_nav_item_bg=0x7f020011;
        /**
         * 应用每行布局正常背景
         */
        public static final int app_center_nav_item_nbg=0x7f020012;
        /**
         * 应用中心标题栏bg
         */
        public static final int app_center_nav_tab_nbg=0x7f020013;
        /**
         * 应用中心高级行布局
         */
        public static final int app_center_navgroup_item_bg=0x7f020014;
        /**
         * 应用中心高级标题栏bg
         */
        public static final int app_center_navgroup_tab_bg=0x7f020015;
        /**
         * 应用中心高级列水平空白分隔条
         */
        public static final int app_centergroup_item_gap=0x7f020016;
        public static final int app_nav_tab_bg=0x7f020017;
        public static final int app_nav_tab_sbox=0x7f020018;
        /**
         * 底部选项bg
         */
        public static final int bottom_bar_bg=0x7f020019;
        public static final int bottom_bar_tab_bg=0x7f02001a;
        public static final int bottom_menu_all=0x7f02001b;
        public static final int bottom_menu_del=0x7f02001c;
        public static final int bottom_menu_edit=0x7f02001d;
        public static final int btn_bg=0x7f02001e;
        /**
         * 登陆按钮背景-焦点
         */
        public static final int btn_login_focus_bg=0x7f02001f;
        /**
         * 登陆按钮背景-正常
         */
        public static final int btn_login_normal_bg=0x7f020020;
        public static final int btn_title_bg=0x7f020021;
        public static final int btn_title_bg_focus=0x7f020022;
        public static final int btn_title_bg_normal=0x7f020023;
        public static final int button_off=0x7f020024;
        public static final int button_on=0x7f020025;
        public static final int call_tel=0x7f020026;
        public static final int center_radiobutton_bg=0x7f020027;
        public static final int chanage_ec=0x7f020028;
        public static final int check_box=0x7f020029;
        public static final int check_box_focus=0x7f02002a;
        public static final int check_box_unfocus=0x7f02002b;
        public static final int clear_cache=0x7f02002c;
        public static final int clear_history_bg=0x7f02002d;
        public static final int clear_input=0x7f02002e;
        public static final int default_app_icon=0x7f02002f;
        public static final int default_down_load_icon=0x7f020030;
        public static final int default_icon=0x7f020031;
        public static final int detail_back_bg=0x7f020032;
        public static final int detail_back_focus=0x7f020033;
        public static final int detail_back_unfocus=0x7f020034;
        public static final int detail_progressbar=0x7f020035;
        public static final int detail_video=0x7f020036;
        public static final int dialog_bg=0x7f020037;
        public static final int dialog_btn_bg=0x7f020038;
        public static final int dialog_btn_focus=0x7f020039;
        public static final int dialog_btn_normal=0x7f02003a;
        public static final int dialog_divider=0x7f02003b;
        public static final int dialog_icon_warn=0x7f02003c;
        public static final int dialog_wait1=0x7f02003d;
        public static final int dialog_wait2=0x7f02003e;
        public static final int dialog_wait_bg=0x7f02003f;
        public static final int down_load=0x7f020040;
        public static final int down_load_action=0x7f020041;
        public static final int down_load_classfy_bg=0x7f020042;
        public static final int down_load_item_unfocus=0x7f020043;
        public static final int down_load_manage_bg=0x7f020044;
        public static final int down_load_notify=0x7f020045;
        public static final int down_load_over=0x7f020046;
        public static final int down_load_task_lisg_gap=0x7f020047;
        public static final int down_loading=0x7f020048;
        public static final int edit=0x7f020049;
        public static final int edit_focus=0x7f02004a;
        public static final int edit_icon_focus=0x7f02004b;
        public static final int edit_icon_unfocus=0x7f02004c;
        public static final int expand=0x7f02004d;
        public static final int frame_loading_bg=0x7f02004e;
        public static final int gap_line=0x7f02004f;
        public static final int gap_ling=0x7f020050;
        public static final int get_qyxz_tck_bg=0x7f020051;
        public static final int grid_selector=0x7f020052;
        public static final int gzt_applist_l_fgx=0x7f020053;
        public static final int gzt_applist_x_fgx=0x7f020054;
        public static final int gzt_button=0x7f020055;
        public static final int gzt_fgx=0x7f020056;
        public static final int gzt_fgx_h=0x7f020057;
        public static final int gzt_fgx_s=0x7f020058;
        public static final int gzt_function_bg=0x7f020059;
        public static final int gzt_hf_bg=0x7f02005a;
        public static final int gzt_icon_bs=0x7f02005b;
        public static final int gzt_icon_bs_1=0x7f02005c;
        public static final int gzt_icon_bzs=0x7f02005d;
        public static final int gzt_icon_gys=0x7f02005e;
        public static final int gzt_icon_gz=0x7f02005f;
        public static final int gzt_icon_mail_n=0x7f020060;
        public static final int gzt_icon_mail_o=0x7f020061;
        public static final int gzt_icon_sjx=0x7f020062;
        public static final int gzt_icon_sl=0x7f020063;
        public static final int gzt_icon_ss=0x7f020064;
        public static final int gzt_icon_sz=0x7f020065;
        public static final int gzt_icon_tcs=0x7f020066;
        public static final int gzt_icon_xts=0x7f020067;
        public static final int gzt_icon_xx=0x7f020068;
        public static final int gzt_icon_xzgl=0x7f020069;
        public static final int gzt_icon_yfc=0x7f02006a;
        public static final int gzt_icon_yjfk=0x7f02006b;
        public static final int gzt_icon_yy=0x7f02006c;
        public static final int gzt_icon_yys=0x7f02006d;
        public static final int gzt_icon_yyszs=0x7f02006e;
        public static final int gzt_icon_zhs=0x7f02006f;
        public static final int gzt_icon_zj=0x7f020070;
        public static final int gzt_icon_zx=0x7f020071;
        public static final int gzt_icon_zy=0x7f020072;
        public static final int gzt_icon_zys=0x7f020073;
        public static final int gzt_inbox=0x7f020074;
        public static final int gzt_inbox0=0x7f020075;
        public static final int gzt_liat_bg=0x7f020076;
        public static final int gzt_list_bg=0x7f020077;
        public static final int gzt_list_ss=0x7f020078;
        public static final int gzt_list_zk=0x7f020079;
        public static final int gzt_loading_er=0x7f02007a;
        public static final int gzt_loading_liou=0x7f02007b;
        public static final int gzt_loading_san=0x7f02007c;
        public static final int gzt_loading_si=0x7f02007d;
        public static final int gzt_loading_wu=0x7f02007e;
        public static final int gzt_loading_yi=0x7f02007f;
        public static final int gzt_menu_bg=0x7f020080;
        public static final int gzt_menu_none=0x7f020081;
        public static final int gzt_navigation_bg=0x7f020082;
        public static final int gzt_navigation_sbox=0x7f020083;
        public static final int gzt_navigation_tab_bg=0x7f020084;
        public static final int gzt_navigation_ubox=0x7f020085;
        /**
         * 新消息红点
         */
        public static final int gzt_new_dot=0x7f020086;
        public static final int gzt_news_bg=0x7f020087;
        public static final int gzt_qy_gxk=0x7f020088;
        public static final int gzt_qy_xzk=0x7f020089;
        /**
         * 企业登陆单选框选中图标
         */
        public static final int gzt_qydl_icon_xz=0x7f02008a;
        /**
         * 企业登陆提示框按钮
         */
        public static final int gzt_qydl_tck_bt_bg=0x7f02008b;
        public static final int gzt_qyxz_fgx=0x7f02008c;
        public static final int gzt_shixianggenzong_image=0x7f02008d;
        public static final int gzt_ss_button=0x7f02008e;
        public static final int gzt_ss_srk=0x7f02008f;
        public static final int gzt_tab_bg=0x7f020090;
        public static final int gzt_tab_bg_1=0x7f020091;
        public static final int gzt_tab_button_1=0x7f020092;
        public static final int gzt_tab_button_2=0x7f020093;
        public static final int gzt_tab_button_3=0x7f020094;
        public static final int gzt_tab_button_4=0x7f020095;
        public static final int gzt_tab_button_5=0x7f020096;
        public static final int gzt_tab_button_6=0x7f020097;
        public static final int gzt_tb_fgx=0x7f020098;
        public static final int gzt_title_icon_gzt=0x7f020099;
        public static final int gzt_tittle_bg=0x7f02009a;
        public static final int gzt_wdyj_button_1=0x7f02009b;
        public static final int gzt_wdyj_button_2=0x7f02009c;
        public static final int gzt_wxcs_ss_srk=0x7f02009d;
        public static final int gzt_xuanze=0x7f02009e;
        public static final int gzt_yiban_context=0x7f02009f;
        public static final int home_bottom_tab_focus=0x7f0200a0;
        public static final int home_bottom_tab_icon_zwzc=0x7f0200a1;
        public static final int home_bottombar_bg=0x7f0200a2;
        public static final int icon=0x7f0200a3;
        public static final int icon_loading=0x7f0200a4;
        /**
         * 我的应用ico
         */
        public static final int icon_wdyy=0x7f0200a5;
        public static final int input_bg=0x7f0200a6;
        public static final int input_focus=0x7f0200a7;
        public static final int input_unfocus=0x7f0200a8;
        public static final int item_bg_head=0x7f0200a9;
        public static final int item_bg_one=0x7f0200aa;
        public static final int jxc_btn_focus=0x7f0200ab;
        public static final int jxc_btn_normal=0x7f0200ac;
        public static final int jxc_icon_bs_2=0x7f0200ad;
        public static final int jxc_setting_tittle_bg=0x7f0200ae;
        public static final int left_radiobutton_bg=0x7f0200af;
        public static final int line=0x7f0200b0;
        public static final int list_bg=0x7f0200b1;
        public static final int list_bg_focus=0x7f0200b2;
        public static final int list_bg_normal=0x7f0200b3;
        public static final int list_footer_bg=0x7f0200b4;
        public static final int list_gap=0x7f0200b5;
        public static final int list_icon=0x7f0200b6;
        public static final int list_icon_go1=0x7f0200b7;
        public static final int list_item_bg=0x7f0200b8;
        public static final int list_zk=0x7f0200b9;
        public static final int load_progress_style=0x7f0200ba;
        public static final int load_task_action_focus=0x7f0200bb;
        public static final int load_task_action_unfocus=0x7f0200bc;
        public static final int lock_screen_bg=0x7f0200bd;
        public static final int lock_screen_exit=0x7f0200be;
        public static final int login_btn_bg=0x7f0200bf;
        public static final int login_input_left_bg=0x7f0200c0;
        public static final int login_input_right_bg=0x7f0200c1;
        public static final int login_model_bg=0x7f0200c2;
        public static final int login_model_center_bg=0x7f0200c3;
        public static final int login_model_center_focus=0x7f0200c4;
        public static final int login_model_center_unfocus=0x7f0200c5;
        public static final int login_model_focus=0x7f0200c6;
        public static final int login_model_left_bg=0x7f0200c7;
        public static final int login_model_left_focus=0x7f0200c8;
        public static final int login_model_left_unfocus=0x7f0200c9;
        public static final int login_model_right_bg=0x7f0200ca;
        public static final int login_model_right_focus=0x7f0200cb;
        public static final int login_model_right_unfocus=0x7f0200cc;
        public static final int login_model_system=0x7f0200cd;
        public static final int login_modle_service=0x7f0200ce;
        public static final int login_wap_gap=0x7f0200cf;
        public static final int logo=0x7f0200d0;
        public static final int logo_zgyd=0x7f0200d1;
        public static final int logos_loding=0x7f0200d2;
        public static final int logout=0x7f0200d3;
        public static final int mail_button_jia=0x7f0200d4;
        public static final int mail_button_jian=0x7f0200d5;
        public static final int mail_search_press=0x7f0200d6;
        public static final int mail_search_show_time=0x7f0200d7;
        public static final int mail_search_time_bar_bg=0x7f0200d8;
        public static final int mail_search_time_box=0x7f0200d9;
        public static final int mail_search_unpress=0x7f0200da;
        public static final int mailboxincome_button_bg=0x7f0200db;
        public static final int mailboxincome_button_home_bg=0x7f0200dc;
        public static final int menu_search=0x7f0200dd;
        public static final int modify_pwd_bg=0x7f0200de;
        public static final int msg_classfy_arr=0x7f0200df;
        public static final int msg_classfy_bar=0x7f0200e0;
        public static final int msg_classfy_focus=0x7f0200e1;
        public static final int msg_classfy_item_bg=0x7f0200e2;
        public static final int msg_classfy_unfocus=0x7f0200e3;
        public static final int msg_classfy_unread=0x7f0200e4;
        public static final int msg_flag1=0x7f0200e5;
        public static final int msg_flag2=0x7f0200e6;
        /**
         * 消息中心背景焦点
         */
        public static final int msg_list_bg_focus=0x7f0200e7;
        /**
         * 消息中心背景不焦点
         */
        public static final int msg_list_bg_unfocus=0x7f0200e8;
        public static final int msg_list_focus_bg=0x7f0200e9;
        /**
         * 消息中心设置项bg
         */
        public static final int msg_set=0x7f0200ea;
        public static final int my_app_remove=0x7f0200eb;
        public static final int my_locatiom_ad_bar=0x7f0200ec;
        public static final int new_notify=0x7f0200ed;
        public static final int none=0x7f0200ee;
        public static final int notify_bg=0x7f0200ef;
        public static final int notify_close=0x7f0200f0;
        public static final int notify_icon=0x7f0200f1;
        public static final int off=0x7f0200f2;
        public static final int on=0x7f0200f3;
        public static final int on_or_off_checkbox=0x7f0200f4;
        public static final int popup_menu_bg=0x7f0200f5;
        public static final int popup_menu_tab_left_bg=0x7f0200f6;
        public static final int popup_menu_tab_left_focus=0x7f0200f7;
        public static final int popup_menu_tab_left_normal=0x7f0200f8;
        public static final int popup_menu_tab_right_bg=0x7f0200f9;
        public static final int popup_menu_tab_right_focus=0x7f0200fa;
        public static final int popup_menu_tab_right_normal=0x7f0200fb;
        public static final int progressbar_style1=0x7f0200fc;
        public static final int progressbar_style2=0x7f0200fd;
        public static final int qygzt_btn_check=0x7f0200fe;
        public static final int qygzt_btn_check_off=0x7f0200ff;
        public static final int qygzt_btn_check_off_pressed=0x7f020100;
        public static final int qygzt_btn_check_off_selected=0x7f020101;
        public static final int qygzt_btn_check_on=0x7f020102;
        public static final int qygzt_btn_check_on_pressed=0x7f020103;
        public static final int qygzt_btn_check_on_selected=0x7f020104;
        /**
         * GZT按钮
         */
        public static final int qygzt_button2=0x7f020105;
        public static final int qygzt_button2_down=0x7f020106;
        public static final int qygzt_button2_over=0x7f020107;
        public static final int qygzt_button_d=0x7f020108;
        public static final int qygzt_button_p=0x7f020109;
        public static final int qygzt_edit_login=0x7f02010a;
        public static final int qygzt_inbox_bg=0x7f02010b;
        public static final int qygzt_inbox_bgs=0x7f02010c;
        public static final int qygzt_inbox_s=0x7f02010d;
        public static final int qygzt_inbox_x=0x7f02010e;
        public static final int qygzt_input_over=0x7f02010f;
        public static final int qygzt_linearlayout_centerlistitem_image=0x7f020110;
        public static final int qygzt_log_bg=0x7f020111;
        public static final int qygzt_log_bg_yun=0x7f020112;
        public static final int qygzt_log_button=0x7f020113;
        public static final int qygzt_login_input=0x7f020114;
        public static final int qygzt_logo_zgyd=0x7f020115;
        public static final int qygzt_logos=0x7f020116;
        public static final int qygzt_mail_button=0x7f020117;
        public static final int qygzt_mail_button1=0x7f020118;
        public static final int qygzt_mail_button12=0x7f020119;
        public static final int qygzt_mail_button2=0x7f02011a;
        public static final int qygzt_mail_button22=0x7f02011b;
        /**
         * GZT更多选项bg
         */
        public static final int qygzt_more_select=0x7f02011c;
        public static final int qygzt_off_button_home_bg=0x7f02011d;
        public static final int qygzt_readed_hint_image=0x7f02011e;
        public static final int qygzt_readed_hint_image_mail=0x7f02011f;
        public static final int recover_default=0x7f020120;
        public static final int refresh_arrow_down=0x7f020121;
        public static final int refresh_focus=0x7f020122;
        public static final int refresh_unfocus=0x7f020123;
        public static final int reset_pwd=0x7f020124;
        public static final int right_radiobutton_bg=0x7f020125;
        public static final int s_btn_check_off=0x7f020126;
        public static final int screen_pwd_gap=0x7f020127;
        /**
         * 幻灯片左侧按钮
         */
        public static final int scrollable_left=0x7f020128;
        /**
         * 幻灯片右侧按钮
         */
        public static final int scrollable_right=0x7f020129;
        public static final int search=0x7f02012a;
        public static final int search_app=0x7f02012b;
        public static final int search_bar_bg=0x7f02012c;
        public static final int search_bar_btn_focus=0x7f02012d;
        public static final int search_bar_btn_unfocus=0x7f02012e;
        public static final int search_classfy_bg=0x7f02012f;
        public static final int search_classfy_gap=0x7f020130;
        public static final int search_clear_history_focus=0x7f020131;
        public static final int search_clear_history_unfocus=0x7f020132;
        public static final int search_contact=0x7f020133;
        public static final int search_doc=0x7f020134;
        public static final int search_edit=0x7f020135;
        public static final int search_email=0x7f020136;
        public static final int search_focus=0x7f020137;
        public static final int search_gap=0x7f020138;
        public static final int search_history_key=0x7f020139;
        public static final int search_icon=0x7f02013a;
        public static final int search_icon_focus=0x7f02013b;
        public static final int search_icon_unfocus=0x7f02013c;
        public static final int search_input=0x7f02013d;
        /**
         * 搜索输入框图标
         */
        public static final int search_input_icon=0x7f02013e;
        public static final int search_list_selector=0x7f02013f;
        public static final int search_spinner_checked=0x7f020140;
        public static final int search_submit_focus=0x7f020141;
        public static final int search_submit_unfocus=0x7f020142;
        /**
         * 选择条目背景
         */
        public static final int select_item=0x7f020143;
        public static final int select_item_button=0x7f020144;
        /**
         * 选择列表行间分隔线
         */
        public static final int select_list_gap=0x7f020145;
        public static final int set_auto_login=0x7f020146;
        public static final int set_item_gap_line=0x7f020147;
        public static final int set_next=0x7f020148;
        public static final int set_reset_pwd=0x7f020149;
        /**
         * 二级目录bg
         */
        public static final int sub_item_bg=0x7f02014a;
        public static final int subscibe_checkbox=0x7f02014b;
        /**
         * 系统设置子item布局
         */
        public static final int sys_set_item_bg=0x7f02014c;
        public static final int textcolor=0x7f02014d;
        public static final int textcolorskin=0x7f02014e;
        public static final int title_back_focus=0x7f02014f;
        public static final int title_back_unfocus=0x7f020150;
        public static final int title_bar_search_btn=0x7f020151;
        public static final int title_bg=0x7f020152;
        public static final int title_button_city=0x7f020153;
        public static final int title_button_search=0x7f020154;
        public static final int title_edit=0x7f020155;
        public static final int title_refresh=0x7f020156;
        public static final int title_shadow=0x7f020157;
        public static final int to_app_bg=0x7f020158;
        public static final int to_doc_app=0x7f020159;
        public static final int to_doc_app_focus=0x7f02015a;
        public static final int to_doc_app_un=0x7f02015b;
        public static final int to_docapp_bg=0x7f02015c;
        public static final int top_bar_tab_bg=0x7f02015d;
        public static final int top_nav_tag=0x7f02015e;
        public static final int top_tab_bg=0x7f02015f;
        public static final int top_tab_bg_focus=0x7f020160;
        public static final int unexpand=0x7f020161;
        public static final int version_bg=0x7f020162;
        public static final int video_bg=0x7f020163;
        public static final int video_ctr_bar_bg=0x7f020164;
        public static final int video_default=0x7f020165;
        public static final int video_full=0x7f020166;
        public static final int video_toast_bg=0x7f020167;
        public static final int wxcs_ss_button_1=0x7f020168;
        public static final int wxcs_ss_dh_bg=0x7f020169;
        public static final int transparent=0x7f02016a;
    }
    public static final class id {
        public static final int DaiBanBtn=0x7f090134;
        public static final int DaiPiBtn=0x7f090135;
        public static final int DaiYueBtn=0x7f090136;
        public static final int DateTimeTxt=0x7f090065;
        public static final int ItemImage=0x7f09005c;
        public static final int ItemText=0x7f09005d;
        public static final int MemoTxt=0x7f090064;
        public static final int MessageList=0x7f0900f8;
        public static final int RelativeLayout02=0x7f090011;
        public static final int TextView01=0x7f090012;
        public static final int TextView02=0x7f090017;
        public static final int TitleTxt=0x7f090062;
        public static final int YiBanBtn=0x7f090138;
        public static final int YiYueBtn=0x7f090139;
        public static final int about_content=0x7f090007;
        public static final int about_copyright=0x7f090008;
        public static final int about_version=0x7f090006;
        public static final int account=0x7f0900d0;
        public static final int act=0x7f09016d;
        public static final int action=0x7f09002a;
        public static final int action_name=0x7f09000f;
        public static final int actions=0x7f090171;
        public static final int activate=0x7f090018;
        public static final int activate_acc=0x7f090090;
        public static final int activate_account=0x7f090086;
        public static final int alert=0x7f0900f6;
        public static final int alert_dialog_btn_cancel=0x7f090020;
        public static final int alert_dialog_btn_confirm=0x7f09001f;
        public static final int alert_dialog_btns=0x7f09001e;
        public static final int alert_dialog_divider=0x7f090054;
        public static final int alert_dialog_icon=0x7f090001;
        public static final int alert_dialog_message=0x7f090052;
        public static final int alert_dialog_title=0x7f090002;
        public static final int alert_text=0x7f09001b;
        public static final int all=0x7f09018b;
        public static final int allBtn=0x7f090156;
        public static final int allbtn=0x7f090101;
        public static final int app_action=0x7f090170;
        public static final int app_center_nav=0x7f090025;
        public static final int app_icon=0x7f09016e;
        public static final int app_list=0x7f09002b;
        public static final int app_name=0x7f09016f;
        public static final int auto_login=0x7f090082;
        public static final int back=0x7f0900af;
        public static final int backBtn=0x7f090118;
        public static final int back_classfy=0x7f09010c;
        public static final int backup=0x7f090056;
        public static final int banAllBtn=0x7f090137;
        public static final int bar=0x7f090046;
        public static final int begin=0x7f090114;
        public static final int bottom_gap=0x7f090060;
        public static final int btn_back=0x7f09013e;
        public static final int btn_city=0x7f090140;
        public static final int button1=0x7f0900f1;
        public static final int button_plus1=0x7f09011e;
        public static final int button_plus2=0x7f090123;
        public static final int button_reduce1=0x7f09011c;
        public static final int button_reduce2=0x7f090121;
        public static final int call_log_date_tv=0x7f0900e9;
        public static final int call_log_name_tv=0x7f0900e7;
        public static final int call_log_number_tv=0x7f0900e8;
        public static final int calllog_iv=0x7f0900e6;
        public static final int cancle=0x7f090098;
        public static final int chanage_screen=0x7f09004b;
        public static final int check_update=0x7f090069;
        public static final int cicon=0x7f090059;
        public static final int citem=0x7f090058;
        public static final int classfy_four=0x7f0901a3;
        public static final int classfy_one=0x7f0901a0;
        public static final int classfy_three=0x7f0901a2;
        public static final int classfy_two=0x7f0901a1;
        public static final int clear_alter=0x7f09019d;
        public static final int clear_cache=0x7f09019b;
        public static final int clear_key=0x7f090163;
        public static final int clear_set=0x7f09019c;
        public static final int commend=0x7f09006a;
        public static final int commit=0x7f0900a6;
        public static final int confirm_new=0x7f0900a4;
        public static final int confirm_new_password=0x7f09001d;
        public static final int confirm_new_pwd=0x7f0900a5;
        public static final int container=0x7f0900d9;
        public static final int content=0x7f09006b;
        public static final int contentLayout=0x7f090127;
        public static final int context=0x7f0901a6;
        public static final int corporate_styleBean_lv=0x7f0900ea;
        public static final int corporate_style_item_tv_checkbox=0x7f0900ec;
        public static final int corporate_style_item_tv_name=0x7f0900eb;
        public static final int count=0x7f0900a2;
        public static final int ctitle=0x7f09005a;
        public static final int ctr_bar=0x7f09004a;
        public static final int ctr_pwd_bar=0x7f090080;
        public static final int dateTime=0x7f09012f;
        public static final int date_time=0x7f090113;
        public static final int datepicker=0x7f0900ed;
        public static final int default_set=0x7f0900c7;
        public static final int default_tag=0x7f0900c6;
        public static final int delete=0x7f0900f9;
        public static final int delete_all=0x7f0900ad;
        public static final int desc=0x7f0900cf;
        public static final int detail=0x7f09004c;
        public static final int dialog_messages=0x7f090003;
        public static final int dialog_wiat_progress=0x7f090055;
        public static final int doc_sort=0x7f090155;
        public static final int ecid_tag=0x7f09007d;
        public static final int eclist=0x7f09000c;
        public static final int editText1=0x7f0900fd;
        public static final int end=0x7f090116;
        public static final int end_timepicker=0x7f0901a5;
        public static final int error_alert=0x7f09007b;
        public static final int exit=0x7f090172;
        public static final int exit_con=0x7f09017e;
        public static final int exit_curr=0x7f09019f;
        public static final int exit_desc=0x7f090180;
        public static final int exit_set=0x7f090181;
        public static final int exit_title=0x7f09017f;
        public static final int expandableListView1=0x7f090097;
        public static final int expandableListView2=0x7f0900de;
        public static final int feature=0x7f09000d;
        public static final int first=0x7f090083;
        public static final int flash=0x7f0900c3;
        public static final int flash_con=0x7f0900c2;
        public static final int flash_desc=0x7f0900c4;
        public static final int flash_set=0x7f0900c5;
        public static final int flipper=0x7f0900fc;
        public static final int forget_pwd=0x7f09008b;
        public static final int form_area=0x7f090066;
        public static final int gap=0x7f09008d;
        public static final int gap_line=0x7f090051;
        public static final int gap_one=0x7f090173;
        public static final int gap_three=0x7f090177;
        public static final int gap_two=0x7f090175;
        public static final int get_vcode=0x7f090016;
        public static final int get_verfication_code=0x7f09009b;
        public static final int gridView=0x7f090021;
        public static final int gridView1=0x7f0900f7;
        public static final int gzt=0x7f090032;
        public static final int gzt_0=0x7f090033;
        public static final int gzt_1=0x7f090034;
        public static final int gzt_2=0x7f090035;
        public static final int gzt_3=0x7f090036;
        public static final int has_child=0x7f090190;
        public static final int head_arrowImageView=0x7f09015e;
        public static final int head_contentLayout=0x7f09015d;
        public static final int head_lastUpdatedTextView=0x7f090161;
        public static final int head_progressBar=0x7f09015f;
        public static final int head_rootLayout=0x7f09015c;
        public static final int head_tipsTextView=0x7f090160;
        public static final int help_text=0x7f090067;
        public static final int hide=0x7f090174;
        public static final int hide_con=0x7f090182;
        public static final int hide_desc=0x7f090184;
        public static final int hide_set=0x7f090185;
        public static final int hide_title=0x7f090183;
        public static final int hintImageView=0x7f090061;
        public static final int history=0x7f090164;
        public static final int history_list=0x7f090165;
        public static final int home_bottom_bar=0x7f090128;
        public static final int icon=0x7f09000e;
        public static final int icons=0x7f090072;
        public static final int imageView0=0x7f09010e;
        public static final int imageView1=0x7f09010f;
        public static final int img=0x7f09003f;
        public static final int img_0=0x7f090040;
        public static final int img_1=0x7f090041;
        public static final int img_2=0x7f090042;
        public static final int indexnav=0x7f0900da;
        public static final int input_area=0x7f090076;
        public static final int inputs=0x7f090075;
        public static final int inquiry_con=0x7f09017a;
        public static final int inquiry_desc=0x7f09017d;
        public static final int inquiry_set=0x7f09017b;
        public static final int inquiry_title=0x7f09017c;
        public static final int item=0x7f09002c;
        public static final int item_count=0x7f0900ab;
        public static final int item_desc=0x7f09018f;
        public static final int item_dimage=0x7f0900df;
        public static final int item_icon=0x7f0900aa;
        public static final int item_name=0x7f0900a9;
        public static final int item_tag=0x7f090179;
        public static final int item_txt=0x7f09018e;
        public static final int key=0x7f09016c;
        public static final int left=0x7f09006c;
        public static final int left_gap=0x7f09005e;
        public static final int line=0x7f090085;
        public static final int lineLayout1=0x7f09010d;
        public static final int linearLayout=0x7f090009;
        public static final int linearLayout1=0x7f090004;
        public static final int linearLayout2=0x7f090105;
        public static final int linearLayout_centerlistitem=0x7f0900db;
        public static final int linearLayout_centerlistitem_image=0x7f0900dc;
        public static final int linearLayout_centerlistitem_txt=0x7f0900dd;
        public static final int linearLayout_listitem=0x7f0900e0;
        public static final int linearLayout_listitem_image=0x7f0900e1;
        public static final int linearLayout_listitem_txt=0x7f0900e2;
        public static final int list_gap=0x7f090166;
        public static final int loaded_list=0x7f090071;
        public static final int loaded_tag=0x7f090070;
        public static final int loading=0x7f090074;
        public static final int loading_list=0x7f09006f;
        public static final int loading_tag=0x7f09006e;
        public static final int lock_alert=0x7f090195;
        public static final int lock_con=0x7f090194;
        public static final int lock_screen=0x7f090191;
        public static final int lock_set=0x7f090196;
        public static final int loginRoot=0x7f090147;
        public static final int login_btn_login=0x7f09007f;
        public static final int login_cb_savepwd=0x7f090081;
        public static final int login_ctr=0x7f09014a;
        public static final int login_direct=0x7f090084;
        public static final int login_ecid=0x7f09007e;
        public static final int login_edit_account=0x7f090013;
        public static final int login_edit_pwd=0x7f090015;
        public static final int login_image_logo=0x7f090102;
        public static final int login_modle_ec=0x7f090089;
        public static final int login_modle_pwd=0x7f090088;
        public static final int login_toast=0x7f090104;
        public static final int login_version=0x7f090103;
        public static final int logins=0x7f090149;
        public static final int logo=0x7f09001a;
        public static final int logo_footer=0x7f090019;
        public static final int logoimageview=0x7f09013f;
        public static final int logout=0x7f090176;
        public static final int logout_con=0x7f090186;
        public static final int logout_desc=0x7f090189;
        public static final int logout_set=0x7f090187;
        public static final int logout_title=0x7f090188;
        public static final int lv_contact=0x7f0900fe;
        public static final int mQQ=0x7f09013c;
        public static final int mQQDelete=0x7f09013d;
        public static final int mail_allBtn=0x7f09010a;
        public static final int mail_bottom_bar=0x7f090132;
        public static final int mail_sort=0x7f090107;
        public static final int mail_weiDuBtn=0x7f090108;
        public static final int mail_yiDuBtn=0x7f090109;
        public static final int mailbox_title=0x7f090119;
        public static final int mailboxsefor_bn=0x7f090126;
        public static final int mailboxsefor_edittext1=0x7f09011d;
        public static final int mailboxsefor_edittext2=0x7f090122;
        public static final int mailboxview=0x7f090131;
        public static final int mainview=0x7f09008a;
        public static final int manage_list=0x7f0900d1;
        public static final int memo=0x7f090130;
        public static final int models=0x7f090087;
        public static final int msg=0x7f090037;
        public static final int msg_0=0x7f090038;
        public static final int msg_1=0x7f090039;
        public static final int msg_center_nav=0x7f090129;
        public static final int msg_classfy=0x7f0900a8;
        public static final int msg_list_ctr=0x7f0900f2;
        public static final int msgsources=0x7f09018c;
        public static final int myList=0x7f090092;
        public static final int name=0x7f090029;
        public static final int nav_0=0x7f0900d2;
        public static final int nav_1=0x7f0900d3;
        public static final int nav_2=0x7f0900d4;
        public static final int nav_3=0x7f0900d5;
        public static final int nav_4=0x7f0900d6;
        public static final int nav_5=0x7f0900d7;
        public static final int nav_6=0x7f0900d8;
        public static final int nearLayout1=0x7f090153;
        public static final int new_password=0x7f09001c;
        public static final int new_pwd=0x7f0900a1;
        public static final int new_tag=0x7f0900a3;
        public static final int no_automatically_prompts=0x7f09009c;
        public static final int not_have=0x7f090022;
        public static final int noticeImage=0x7f0900fb;
        public static final int notify=0x7f09012a;
        public static final int notify_close=0x7f09012c;
        public static final int notify_icon=0x7f09012b;
        public static final int notify_statusbar=0x7f0900b6;
        public static final int notify_tag=0x7f0900b5;
        public static final int opinions=0x7f0900f4;
        public static final int os=0x7f09002f;
        public static final int os_android=0x7f090030;
        public static final int os_oms=0x7f090031;
        public static final int page=0x7f09003a;
        public static final int page_0=0x7f09003b;
        public static final int page_1=0x7f09003c;
        public static final int page_2=0x7f09003d;
        public static final int page_3=0x7f09003e;
        public static final int phone=0x7f09009e;
        public static final int phone_tag=0x7f09009d;
        public static final int pitem=0x7f09005b;
        public static final int play=0x7f090049;
        public static final int play_bar=0x7f090048;
        public static final int popup_linear=0x7f09013b;
        public static final int popupwindow=0x7f090014;
        public static final int pro=0x7f090154;
        public static final int progress=0x7f09004f;
        public static final int progress_layout=0x7f09004e;
        public static final int progress_text=0x7f090050;
        public static final int pwd_0=0x7f090077;
        public static final int pwd_1=0x7f090078;
        public static final int pwd_2=0x7f090079;
        public static final int pwd_3=0x7f09007a;
        public static final int pwd_classify=0x7f090091;
        public static final int ql_list_button=0x7f090057;
        public static final int qygzt_account_gy=0x7f090159;
        public static final int qygzt_account_jm=0x7f090157;
        public static final int qygzt_account_mz=0x7f090158;
        public static final int qygzt_account_yj=0x7f09015a;
        public static final int qygzt_appsetcti_listitem_zi_cb=0x7f0900e5;
        public static final int qygzt_appsetcti_listitem_zi_titleimag=0x7f0900e3;
        public static final int qygzt_appsetcti_listitem_zi_txt=0x7f0900e4;
        public static final int qygzy_getwholeapp_gv_style_id=0x7f09015b;
        public static final int radioGroup1=0x7f090133;
        public static final int readIcon=0x7f09012d;
        public static final int read_all=0x7f0900ae;
        public static final int refresh=0x7f090142;
        public static final int relativeLayout1=0x7f0900f0;
        public static final int relogin=0x7f09007c;
        public static final int reset=0x7f0900a7;
        public static final int reset_btn=0x7f090100;
        public static final int right=0x7f09006d;
        public static final int right_gap=0x7f09005f;
        public static final int right_tag=0x7f090063;
        public static final int rpage_content=0x7f090047;
        public static final int save=0x7f090178;
        public static final int save_checked=0x7f09002e;
        public static final int save_checked1=0x7f09000a;
        public static final int save_checked2=0x7f09000b;
        public static final int screen_pwd=0x7f090193;
        public static final int screen_pwd_con=0x7f090192;
        public static final int scrollable_left=0x7f090026;
        public static final int scrollable_right=0x7f090027;
        public static final int search=0x7f090111;
        public static final int searchKey=0x7f090112;
        public static final int search_app=0x7f09016b;
        public static final int search_bar=0x7f090162;
        public static final int search_begin_date=0x7f090115;
        public static final int search_classfy=0x7f090167;
        public static final int search_contact=0x7f090168;
        public static final int search_doc=0x7f09016a;
        public static final int search_email=0x7f090169;
        public static final int search_end_date=0x7f090117;
        public static final int select=0x7f09012e;
        public static final int select_all=0x7f0900ac;
        public static final int select_count=0x7f090096;
        public static final int select_count_bar=0x7f090094;
        public static final int shake=0x7f0900bb;
        public static final int shake_con=0x7f0900ba;
        public static final int shake_desc=0x7f0900bc;
        public static final int shake_set=0x7f0900bd;
        public static final int show_time=0x7f090110;
        public static final int sming1=0x7f09014c;
        public static final int sming2=0x7f09014d;
        public static final int sming3=0x7f09014e;
        public static final int sming4=0x7f09014f;
        public static final int sming5=0x7f090150;
        public static final int sming6=0x7f090151;
        public static final int sms_list=0x7f0900b4;
        public static final int smssources=0x7f09018a;
        public static final int sound=0x7f0900c0;
        public static final int sound_con=0x7f0900be;
        public static final int sound_desc=0x7f0900c1;
        public static final int sound_set=0x7f0900bf;
        public static final int sso_login=0x7f09008f;
        public static final int start_timepicker=0x7f0901a4;
        public static final int status=0x7f090073;
        public static final int statusbar=0x7f0900b7;
        public static final int statusbar_desc=0x7f0900b8;
        public static final int statusbar_set=0x7f0900b9;
        public static final int submit=0x7f090099;
        public static final int subscibe_alter=0x7f0900b3;
        public static final int subscibe_alter1=0x7f0900c8;
        public static final int subscibe_con=0x7f0900b1;
        public static final int subscibe_set=0x7f0900b2;
        public static final int subscibe_tag=0x7f0900b0;
        public static final int sys_set_list=0x7f09018d;
        public static final int tag=0x7f090093;
        public static final int taskList=0x7f0900c9;
        public static final int task_act=0x7f0900cb;
        public static final int task_attrs=0x7f0900cc;
        public static final int task_icon=0x7f0900ca;
        public static final int task_name=0x7f0900cd;
        public static final int task_size=0x7f0900ce;
        public static final int text1=0x7f09011a;
        public static final int text2=0x7f09011b;
        public static final int text3=0x7f09011f;
        public static final int text4=0x7f090120;
        public static final int text5=0x7f090124;
        public static final int text6=0x7f090125;
        public static final int textView1=0x7f090005;
        public static final int textView2=0x7f0900fa;
        public static final int timepicker=0x7f0900ee;
        public static final int title=0x7f09002d;
        public static final int titleBar=0x7f09010b;
        public static final int titleLayout=0x7f090023;
        public static final int titleLayout_number=0x7f090095;
        public static final int title_bar=0x7f090053;
        public static final int title_progress=0x7f090141;
        public static final int titles=0x7f090000;
        public static final int to_app=0x7f090106;
        public static final int to_set_exit=0x7f09019e;
        public static final int top_animation=0x7f090028;
        public static final int top_bar=0x7f090152;
        public static final int top_container=0x7f090024;
        public static final int trackingissues_listview1=0x7f0900f3;
        public static final int trackingissues_listview1_item_btn=0x7f090143;
        public static final int trackingissues_listview1_item_tag=0x7f090145;
        public static final int trackingissues_listview1_item_time=0x7f090146;
        public static final int trackingissues_listview1_item_title=0x7f090144;
        public static final int unbtn=0x7f0900ff;
        public static final int upload_log=0x7f0900f5;
        public static final int vcode_edit=0x7f09009f;
        public static final int vcode_model=0x7f090010;
        public static final int vcode_tag=0x7f0900a0;
        public static final int verfication_code=0x7f09009a;
        public static final int version=0x7f090068;
        public static final int version_txt=0x7f09014b;
        public static final int video_toast=0x7f09004d;
        public static final int viewFlipper1=0x7f090148;
        public static final int wap_alert=0x7f09008e;
        public static final int wap_login=0x7f09008c;
        public static final int wcity=0x7f090043;
        public static final int wcity_0=0x7f090044;
        public static final int wcity_1=0x7f090045;
        public static final int webview=0x7f0900ef;
        public static final int working_time_setting=0x7f090197;
        public static final int working_time_setting_content=0x7f09019a;
        public static final int working_time_setting_iamge=0x7f090199;
        public static final int working_time_setting_text=0x7f090198;
        public static final int yueAllBtn=0x7f09013a;
    }
    public static final class layout {
        public static final int about_version_dialog=0x7f030000;
        public static final int about_version_new_dialog=0x7f030001;
        public static final int action_item=0x7f030002;
        public static final int activate_account=0x7f030003;
        public static final int activate_modify_pwd=0x7f030004;
        public static final int app_center_gride=0x7f030005;
        public static final int app_center_table_group=0x7f030006;
        public static final int app_manage_item=0x7f030007;
        public static final int app_manage_list=0x7f030008;
        public static final int bottom_bar=0x7f030009;
        public static final int bottom_bar_item=0x7f03000a;
        public static final int check_login_ec=0x7f03000b;
        public static final int check_qydl_login_ec=0x7f03000c;
        public static final int config_page=0x7f03000d;
        public static final int detail_video=0x7f03000e;
        public static final int dialog_alert=0x7f03000f;
        public static final int dialog_confirm=0x7f030010;
        public static final int dialog_wait=0x7f030011;
        public static final int download_progress=0x7f030012;
        public static final int eclist_item=0x7f030013;
        public static final int eclist_itemr=0x7f030014;
        public static final int expandable_child_item=0x7f030015;
        public static final int expandable_parent_item=0x7f030016;
        public static final int gzt_menu_layout=0x7f030017;
        public static final int gzt_news_item=0x7f030018;
        public static final int help_0=0x7f030019;
        public static final int layout_dialog=0x7f03001a;
        public static final int load_task_manage=0x7f03001b;
        public static final int loading_task_item=0x7f03001c;
        public static final int lock_screen=0x7f03001d;
        public static final int lock_screen_pwd=0x7f03001e;
        public static final int login_ec_model=0x7f03001f;
        public static final int login_first=0x7f030020;
        public static final int login_models=0x7f030021;
        public static final int login_pwd_model=0x7f030022;
        public static final int main_expandlist=0x7f030023;
        public static final int manage_account_item=0x7f030024;
        public static final int manage_my_app=0x7f030025;
        public static final int manage_my_app_new=0x7f030026;
        public static final int modify_pwd=0x7f030027;
        public static final int modify_pwd_page=0x7f030028;
        public static final int msg_classfy=0x7f030029;
        public static final int msg_classfy_item=0x7f03002a;
        public static final int msg_list_ctr_bar=0x7f03002b;
        public static final int msg_list_for_app=0x7f03002c;
        public static final int msg_set=0x7f03002d;
        public static final int msg_source_batch_item=0x7f03002e;
        public static final int msg_source_batch_items=0x7f03002f;
        public static final int msg_source_item=0x7f030030;
        public static final int notify_down_load_list=0x7f030031;
        public static final int notify_load_task=0x7f030032;
        public static final int popup_eclist=0x7f030033;
        public static final int popup_pwd_classify=0x7f030034;
        public static final int qygzt_account_management=0x7f030035;
        public static final int qygzt_app_center_nav_new=0x7f030036;
        public static final int qygzt_app_center_navigation=0x7f030037;
        public static final int qygzt_appcenter_listitem=0x7f030038;
        public static final int qygzt_application=0x7f030039;
        public static final int qygzt_appset_gv_item=0x7f03003a;
        public static final int qygzt_appsetcti_listitem=0x7f03003b;
        public static final int qygzt_appsetcti_listitem_zi=0x7f03003c;
        public static final int qygzt_call_log_item=0x7f03003d;
        public static final int qygzt_corporate_style=0x7f03003e;
        public static final int qygzt_corporatestyle_item=0x7f03003f;
        public static final int qygzt_date=0x7f030040;
        public static final int qygzt_date_and_time=0x7f030041;
        public static final int qygzt_download_webview=0x7f030042;
        public static final int qygzt_error=0x7f030043;
        public static final int qygzt_event=0x7f030044;
        public static final int qygzt_feedback=0x7f030045;
        public static final int qygzt_grid=0x7f030046;
        public static final int qygzt_grid_cell=0x7f030047;
        public static final int qygzt_home=0x7f030048;
        public static final int qygzt_loading=0x7f030049;
        public static final int qygzt_local_address_book=0x7f03004a;
        public static final int qygzt_login=0x7f03004b;
        /**
         * 我的邮箱
         */
        public static final int qygzt_mailbox=0x7f03004c;
        public static final int qygzt_mailbox_app=0x7f03004d;
        public static final int qygzt_mailbox_search=0x7f03004e;
        public static final int qygzt_mailbox_title=0x7f03004f;
        public static final int qygzt_mailboxincomeform=0x7f030050;
        public static final int qygzt_mailboxsendform=0x7f030051;
        public static final int qygzt_mailboxsetform=0x7f030052;
        public static final int qygzt_mailmessageitem=0x7f030053;
        /**
         * 入口文件
         */
        public static final int qygzt_main=0x7f030054;
        public static final int qygzt_message=0x7f030055;
        public static final int qygzt_messageitem=0x7f030056;
        public static final int qygzt_my_mailbox=0x7f030057;
        public static final int qygzt_officedoc_db=0x7f030058;
        public static final int qygzt_officedoc_my=0x7f030059;
        public static final int qygzt_officedoc_yb=0x7f03005a;
        public static final int qygzt_officenotice=0x7f03005b;
        public static final int qygzt_popup=0x7f03005c;
        public static final int qygzt_time=0x7f03005d;
        public static final int qygzt_title=0x7f03005e;
        public static final int qygzt_trackingissues_listview1_item=0x7f03005f;
        public static final int qygzt_uerlogin=0x7f030060;
        public static final int qygzt_version_features=0x7f030061;
        public static final int qygzt_webview=0x7f030062;
        public static final int qygzt_work=0x7f030063;
        public static final int qygzt_worktablehelp=0x7f030064;
        public static final int qygzy_getwholeapp_gv_style=0x7f030065;
        public static final int qyzgt_officedoc=0x7f030066;
        public static final int scroll_refresh=0x7f030067;
        public static final int search=0x7f030068;
        public static final int search_classfy=0x7f030069;
        public static final int search_classfy_item=0x7f03006a;
        public static final int search_history_item=0x7f03006b;
        public static final int search_history_list=0x7f03006c;
        public static final int search_result_apps=0x7f03006d;
        public static final int search_result_for_app=0x7f03006e;
        public static final int select_action_dialog=0x7f03006f;
        public static final int select_item=0x7f030070;
        public static final int select_pwd_model=0x7f030071;
        public static final int set_exit=0x7f030072;
        public static final int sms_settings=0x7f030073;
        public static final int syn_batch_subscibe_msg=0x7f030074;
        public static final int syn_subscibe_msg=0x7f030075;
        public static final int sys_set=0x7f030076;
        public static final int sys_set_item=0x7f030077;
        public static final int sys_set_new=0x7f030078;
        public static final int work_order=0x7f030079;
        public static final int work_qygzt_time=0x7f03007a;
        public static final int yibangongzuo_text=0x7f03007b;
    }
    public static final class string {
        public static final int about_version_1=0x7f070037;
        public static final int about_version_2=0x7f070038;
        public static final int alert_modify_pwd_text=0x7f07002c;
        public static final int alert_modify_pwd_texts=0x7f070035;
        public static final int alert_stream=0x7f07004f;
        public static final int api_result_timeout=0x7f07004e;
        public static final int app_delete=0x7f070036;
        public static final int app_name=0x7f070000;
        public static final int auto_login=0x7f07000a;
        public static final int clear_data=0x7f070016;
        public static final int client_version=0x7f07004c;
        public static final int confirm_logout=0x7f070010;
        public static final int confirm_retrieve_service_pwd=0x7f070052;
        public static final int copyright=0x7f070039;
        public static final int current_account=0x7f070023;
        public static final int dialog_btn_cancel=0x7f070002;
        public static final int dialog_btn_confirm=0x7f070001;
        public static final int dialog_btn_exit=0x7f070003;
        public static final int dialog_exit_title=0x7f070004;
        public static final int enterprise_switch=0x7f070032;
        public static final int filter_toast=0x7f07001f;
        public static final int get_vcode_too_often=0x7f07002a;
        public static final int gzt_to_re_enter=0x7f070034;
        public static final int help=0x7f07004d;
        public static final int load_app_confirm=0x7f07001b;
        public static final int load_app_url_error=0x7f07001a;
        public static final int load_url_timeout=0x7f07002e;
        public static final int login=0x7f07000b;
        public static final int login_no_account=0x7f07000c;
        public static final int login_no_ecid=0x7f07000d;
        public static final int login_no_pwd=0x7f07000e;
        public static final int login_version=0x7f070022;
        public static final int logout=0x7f07000f;
        public static final int no_data=0x7f070014;
        public static final int no_data_contacts=0x7f070015;
        public static final int notify_load_task=0x7f070013;
        public static final int notify_unread=0x7f070012;
        public static final int off_line=0x7f070020;
        public static final int off_line_title=0x7f070021;
        public static final int opt_remember=0x7f070009;
        public static final int phone_number_error=0x7f07002b;
        public static final int qygzt_account_g=0x7f07003b;
        public static final int qygzt_account_j=0x7f07003d;
        public static final int qygzt_account_m=0x7f07003a;
        public static final int qygzt_account_y=0x7f07003c;
        public static final int qygzt_button_download=0x7f070049;
        public static final int qygzt_check_for_updates=0x7f070047;
        public static final int qygzt_china_mobile=0x7f070048;
        public static final int qygzt_edition_prompted=0x7f07004b;
        public static final int qygzt_help_feedback=0x7f07003e;
        public static final int qygzt_help_feedback_sming1=0x7f070046;
        public static final int qygzt_help_feedback_sming2=0x7f070045;
        public static final int qygzt_help_feedback_sming3=0x7f070044;
        public static final int qygzt_help_feedback_sming4=0x7f070043;
        public static final int qygzt_help_feedback_sming5=0x7f070042;
        public static final int qygzt_help_feedback_sming6=0x7f070041;
        public static final int qygzt_help_feedback_title=0x7f070040;
        public static final int qygzt_help_tj=0x7f07003f;
        public static final int qygzt_password_prompt=0x7f070050;
        public static final int qygzt_switching_enterprise=0x7f07004a;
        public static final int reset_sys=0x7f070017;
        public static final int reset_the_passwords=0x7f070033;
        public static final int retrieve_service_pwd=0x7f070051;
        public static final int select_appcount=0x7f070011;
        public static final int sms_verificationcode=0x7f070031;
        public static final int sso_error=0x7f07002f;
        public static final int sso_no_save_pwd=0x7f070030;
        public static final int strAccInputLabel=0x7f070007;
        public static final int strInputAccHint=0x7f070006;
        public static final int strPswInputLabel=0x7f070008;
        public static final int trackingissues_date=0x7f070019;
        public static final int trackingissues_title=0x7f070018;
        public static final int upgrade_features_msg=0x7f07001e;
        public static final int upgrade_msg=0x7f07001c;
        public static final int upgrade_must_msg=0x7f07001d;
        public static final int user_info_set_password_faile1=0x7f070025;
        public static final int user_info_set_password_faile2=0x7f070026;
        public static final int user_info_set_password_faile3=0x7f070027;
        public static final int user_info_set_password_faile4=0x7f070028;
        public static final int user_info_set_password_faile5=0x7f070029;
        public static final int user_info_set_password_success=0x7f070024;
        public static final int user_info_set_password_success_qy=0x7f07002d;
        public static final int video_play_toast=0x7f070005;
    }
    public static final class style {
        public static final int AlertActivity=0x7f08000e;
        public static final int AlertDialogLayoutStyle=0x7f080007;
        public static final int AlertDialogTheme=0x7f080004;
        public static final int DialogButtonStyle=0x7f08000b;
        public static final int DialogLayoutStyle=0x7f080005;
        public static final int DialogLayoutStyle_qyxz=0x7f080008;
        public static final int DialogMessageStyle=0x7f08000a;
        public static final int DialogTitleStyle=0x7f080009;
        public static final int PopupLayoutStyle=0x7f080006;
        public static final int Theme_DetailImage=0x7f080002;
        public static final int Theme_NoTitle=0x7f080000;
        public static final int Theme_NoTitle_FullScreen=0x7f080001;
        public static final int Transparent_FullScreen=0x7f08000f;
        public static final int animStyle=0x7f08000c;
        public static final int home_tab_bottom=0x7f080003;
        public static final int logo_model=0x7f08000d;
    }
}
