package com.renroren.jrh;

public final class R {
    public static final class anim {
        public static final int interpolator_cycle=0x7f040000;
        public static final int push_bottom_in=0x7f040001;
        public static final int push_bottom_out=0x7f040002;
        public static final int push_top_in=0x7f040003;
        public static final int push_top_out=0x7f040004;
        public static final int shake=0x7f040005;
        public static final int shake_x=0x7f040006;
        public static final int shake_y=0x7f040007;
        public static final int slide_in_from_left=0x7f040008;
        public static final int slide_in_from_right=0x7f040009;
        public static final int slide_out_to_left=0x7f04000a;
        public static final int slide_out_to_right=0x7f04000b;
    }
    public static final class attr {
        public static final int arrowGreenUp=0x7f010007;
        public static final int arrowRedUp=0x7f010008;
        public static final int aspect=0x7f010000;
        public static final int btnNormal=0x7f010002;
        public static final int btnTouched=0x7f010003;
        public static final int circleGreen=0x7f010005;
        public static final int circleNormal=0x7f010004;
        public static final int circleRed=0x7f010006;
        public static final int line=0x7f010001;
    }
    public static final class color {
        public static final int background_color=0x7f070000;
        public static final int color_hei_8=0x7f070001;
        public static final int label_color=0x7f070002;
        public static final int line_color=0x7f070003;
        public static final int link_color=0x7f070004;
        public static final int placeholder_color=0x7f070005;
        public static final int title_color=0x7f070006;
    }
    public static final class drawable {
        public static final int BackBar=0x7f02000f;
        public static final int corners_bg=0x7f020000;
        public static final int corners_bottom=0x7f020001;
        public static final int errorlogo=0x7f020002;
        public static final int gesture_guide_pic=0x7f020003;
        public static final int gesture_pattern_item_bg=0x7f020004;
        public static final int gesture_pattern_selected=0x7f020005;
        public static final int gesture_pattern_selected_wrong=0x7f020006;
        public static final int ic_ab_back_holo_dark=0x7f020007;
        public static final int icon=0x7f020008;
        public static final int loginlogo=0x7f020009;
        public static final int mm_title_back=0x7f02000a;
        public static final int progressbar=0x7f02000b;
        public static final int round_corner_bg=0x7f02000c;
        public static final int screen=0x7f02000d;
        public static final int share=0x7f02000e;
        public static final int trans1=0x7f020010;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
    }
    public static final class id {
        public static final int activityProgressBar=0x7f0a0005;
        public static final int activityWebview=0x7f0a0006;
        public static final int backLayout=0x7f0a0008;
        public static final int create_guestpassword=0x7f0a001e;
        public static final int errorLayout=0x7f0a0007;
        public static final int gesturepwd_creat_gap1=0x7f0a000a;
        public static final int gesturepwd_creat_gap4=0x7f0a000e;
        public static final int gesturepwd_create_lockview=0x7f0a000c;
        public static final int gesturepwd_create_text=0x7f0a000b;
        public static final int gesturepwd_guide_btn=0x7f0a0010;
        public static final int gesturepwd_guide_text=0x7f0a000f;
        public static final int gesturepwd_root=0x7f0a0011;
        public static final int gesturepwd_start_btn=0x7f0a000d;
        public static final int gesturepwd_unlock_face=0x7f0a0012;
        public static final int gesturepwd_unlock_forget=0x7f0a0015;
        public static final int gesturepwd_unlock_lockview=0x7f0a0014;
        public static final int gesturepwd_unlock_text=0x7f0a0013;
        public static final int inputPassWd=0x7f0a001c;
        public static final int inputtips_text=0x7f0a0019;
        public static final int lockHeight=0x7f0a0000;
        public static final int lockWidth=0x7f0a0001;
        public static final int mobievalue=0x7f0a001b;
        public static final int mobiletext=0x7f0a001a;
        public static final int square=0x7f0a0002;
        public static final int title=0x7f0a0003;
        public static final int titlebarId=0x7f0a0004;
        public static final int title_back=0x7f0a0009;
        public static final int upgradeleft=0x7f0a0017;
        public static final int upgraderight=0x7f0a0018;
        public static final int userinput_done_btn=0x7f0a001d;
        public static final int userpasswd_input=0x7f0a0016;
    }
    public static final class layout {
        public static final int activity_webview=0x7f030000;
        public static final int commom_back_btn=0x7f030001;
        public static final int custom_webview=0x7f030002;
        public static final int gesturepassword_create=0x7f030003;
        public static final int gesturepassword_guide=0x7f030004;
        public static final int gesturepassword_unlock=0x7f030005;
        public static final int upgradeview=0x7f030006;
        public static final int upgradeview_force=0x7f030007;
        public static final int userinputpasswd=0x7f030008;
        public static final int welcome=0x7f030009;
    }
    public static final class string {
        public static final int activity_name=0x7f080000;
        public static final int activity_web_errortips=0x7f080001;
        public static final int activity_web_title=0x7f080002;
        public static final int app_name=0x7f080003;
        public static final int common_network_no=0x7f080004;
        public static final int exit_tip=0x7f080005;
        public static final int gesture_guide_title=0x7f080006;
        public static final int gesture_password_done=0x7f080007;
        public static final int gesture_password_forget_passwd=0x7f080008;
        public static final int gesture_password_guide_creat_btn=0x7f080009;
        public static final int gesture_password_guide_text=0x7f08000a;
        public static final int gesture_password_input_passwd=0x7f08000b;
        public static final int gesture_unlock_done=0x7f08000c;
        public static final int gesture_unlock_locktips=0x7f08000d;
        public static final int gesture_unlock_title=0x7f08000e;
        public static final int input_mobile_text=0x7f08000f;
        public static final int input_passwd_tips=0x7f080010;
        public static final int input_passwdtips_empty=0x7f080011;
        public static final int input_unlock_done=0x7f080012;
        public static final int input_unlock_error=0x7f080013;
        public static final int input_unlock_error_redirect_begin=0x7f080014;
        public static final int input_unlock_error_redirect_end=0x7f080015;
        public static final int input_unlock_forget_title=0x7f080016;
        public static final int input_unlock_title=0x7f080017;
        public static final int input_unlock_use=0x7f080018;
        public static final int input_userlock_tip_begin=0x7f080019;
        public static final int input_userlock_tip_end=0x7f08001a;
        public static final int launcher_name=0x7f08001b;
        public static final int lockpattern_confirm_button_text=0x7f08001c;
        public static final int lockpattern_continue_button_text=0x7f08001d;
        public static final int lockpattern_need_to_confirm=0x7f08001e;
        public static final int lockpattern_need_to_unlock_wrong=0x7f08001f;
        public static final int lockpattern_recording_incorrect_too_short=0x7f080020;
        public static final int lockpattern_recording_inprogress=0x7f080021;
        public static final int lockpattern_recording_intro_header=0x7f080022;
        public static final int lockpattern_retry_button_text=0x7f080023;
        public static final int lockpattern_settings_help_how_to_record=0x7f080024;
        public static final int lockscreen_access_pattern_cell_added=0x7f080025;
        public static final int lockscreen_access_pattern_cleared=0x7f080026;
        public static final int lockscreen_access_pattern_detected=0x7f080027;
        public static final int lockscreen_access_pattern_start=0x7f080028;
        public static final int unlock_tips_begin=0x7f080029;
        public static final int unlock_tips_end=0x7f08002a;
    }
    public static final class style {
        public static final int AnimBottom=0x7f090000;
        public static final int AnimFade=0x7f090001;
        public static final int AnimTop=0x7f090002;
        public static final int Anim_style=0x7f090003;
        public static final int AppTheme=0x7f090004;
        public static final int ButtonColor=0x7f090005;
        public static final int horizontal_slide=0x7f090006;
    }
    public static final class styleable {
        public static final int[] LockPatternView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
            0x7f010008
        };
        public static final int LockPatternView_arrowGreenUp = 7;
        public static final int LockPatternView_arrowRedUp = 8;
        public static final int LockPatternView_aspect = 0;
        public static final int LockPatternView_btnNormal = 2;
        public static final int LockPatternView_btnTouched = 3;
        public static final int LockPatternView_circleGreen = 5;
        public static final int LockPatternView_circleNormal = 4;
        public static final int LockPatternView_circleRed = 6;
        public static final int LockPatternView_line = 1;
    }
    public static final class xml {
        public static final int config=0x7f050000;
    }
}
