package com.cyronor;

public final class R {
    public static final class attr {
    }
    public static final class bool {
        public static final int use_activity=2131034112;
        public static final int use_provider=2131034113;
    }
    public static final class color {
        public static final int actionbar_background=2131099658;
        public static final int actionbar_text_white=2131099657;
        public static final int footer_background_gray=2131099648;
        public static final int header_background_purple=2131099654;
        public static final int header_border_purple=2131099655;
        public static final int header_text_white=2131099652;
        public static final int loading_view_purple=2131099649;
        public static final int menu_text_bottom_section=2131099651;
        public static final int menu_text_top_section=2131099650;
        public static final int sticky_footer_text=2131099653;
        public static final int username_text_white=2131099656;
    }
    public static final class dimen {
        public static final int actionbar_text_size=2131165210;
        public static final int drawer_padding_top=2131165187;
        public static final int footer_text_size=2131165193;
        public static final int header_text_size=2131165194;
        public static final int header_top_bottom_border=2131165196;
        public static final int list_item_padding=2131165185;
        public static final int list_padding=2131165184;
        public static final int listview_padding_bottom=2131165198;
        public static final int listview_padding_top=2131165197;
        public static final int menu_bottom_section_padding_bottom=2131165204;
        public static final int menu_bottom_section_padding_top=2131165203;
        public static final int menu_bottom_section_text_size=2131165205;
        public static final int menu_drawer_width=2131165186;
        public static final int menu_footer_height=2131165199;
        public static final int menu_header_height=2131165189;
        public static final int menu_padding_left=2131165188;
        public static final int menu_subitem_padding_bottom=2131165207;
        public static final int menu_subitem_padding_left=2131165208;
        public static final int menu_subitem_padding_top=2131165206;
        public static final int menu_subitem_text_size=2131165209;
        public static final int menu_top_section_padding_bottom=2131165201;
        public static final int menu_top_section_padding_top=2131165200;
        public static final int menu_top_section_text_size=2131165202;
        public static final int profile_picture_side=2131165190;
        public static final int register_text_padding_left=2131165192;
        public static final int signout_text_padding_right=2131165195;
        public static final int username_text_padding_left=2131165191;
    }
    public static final class drawable {
        public static final int drawer_shadow=2130837504;
        public static final int email=2130837505;
        public static final int facebook=2130837506;
        public static final int googleplus=2130837507;
        public static final int ic_chooser=2130837508;
        public static final int ic_file=2130837509;
        public static final int ic_folder=2130837510;
        public static final int ic_navigation_drawer=2130837511;
        public static final int ic_provider=2130837512;
        public static final int icon=2130837513;
        public static final int image_border=2130837514;
        public static final int login=2130837515;
        public static final int logo=2130837516;
        public static final int menu_out_bg=2130837517;
        public static final int splash=2130837518;
        public static final int twitter=2130837519;
        public static final int warning_256=2130837520;
    }
    public static final class id {
        public static final int action_settings=2131427346;
        public static final int bottomSectionItem=2131427343;
        public static final int cordovaWebView=2131427329;
        public static final int drawer_layout=2131427328;
        public static final int footer=2131427333;
        public static final int header_and_listview=2131427332;
        public static final int header_logged_in=2131427334;
        public static final int header_logged_out=2131427337;
        public static final int imageView_header=2131427335;
        public static final int lblListItem=2131427345;
        public static final int left_drawer=2131427340;
        public static final int loading_view=2131427342;
        public static final int menu_layout=2131427331;
        public static final int progress_view=2131427330;
        public static final int register_button=2131427339;
        public static final int sign_in_button=2131427338;
        public static final int sticky_footer_text=2131427341;
        public static final int topSectionItem=2131427344;
        public static final int username_text=2131427336;
    }
    public static final class layout {
        public static final int activity_main=2130903040;
        public static final int activity_splash=2130903041;
        public static final int file=2130903042;
        public static final int menu_item_bottom_section=2130903043;
        public static final int menu_item_top_section=2130903044;
        public static final int submenu_item=2130903045;
    }
    public static final class menu {
        public static final int main=2131361792;
    }
    public static final class string {
        public static final int action_settings=2131230721;
        public static final int app_name=2131230720;
        public static final int base_url=2131230725;
        public static final int choose_file=2131230733;
        public static final int chooser_title=2131230734;
        public static final int drawer_close=2131230724;
        public static final int drawer_open=2131230723;
        public static final int empty_directory=2131230731;
        public static final int error_selecting_file=2131230735;
        public static final int internal_storage=2131230736;
        public static final int launch_url=2131230726;
        public static final int log_in=2131230728;
        public static final int log_out=2131230729;
        public static final int sign_up=2131230730;
        public static final int storage_removed=2131230732;
        public static final int title_activity_main=2131230722;
        public static final int toast_text=2131230727;
    }
    public static final class style {
        public static final int MyActionBar=2131296258;
        public static final int MyTheme=2131296257;
        public static final int MyTheme_ActionBar_TitleTextStyle=2131296259;
        public static final int fileChooserName=2131296256;
    }
    public static final class xml {
        public static final int config=2130968576;
        public static final int mimetypes=2130968577;
    }
}
