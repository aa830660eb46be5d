/*
 * Holds integer view id constants, one per name, with no other members or logic. Entries are
 * listed in ASCII name order, where capitals sort before underscore and underscore before
 * lowercase, so priceSubscription and priceText precede price_block. Values rise strictly in that
 * same order, which means no two names share a value. Names such as cl_root and tv_count_coins
 * also appear as R.id fields in CampaignCompletedActivity.
 */
package com.lanrevio.ninetyfour.percent;

public final class R$id {
    /**
     * The smallest value. Successive values differ by one or more, for example 2131296368 to
     * 2131296401 for the first two entries.
     */
    public static final int background_text = 2131296368;
    public static final int bt_bonus_level = 2131296401;
    public static final int bt_menu = 2131296407;
    public static final int bt_price = 2131296411;
    public static final int btv_bottom_bar = 2131296418;
    public static final int buttonGiveConsent = 2131296420;
    public static final int buttonPremiumSubscription = 2131296422;
    public static final int cl_coins_and_stars_root = 2131296466;
    public static final int cl_fragment_root = 2131296467;
    public static final int cl_header = 2131296468;
    /**
     * cl_root sits one value above cl_header and one below cl_root_store_fragment.
     */
    public static final int cl_root = 2131296469;
    public static final int cl_root_store_fragment = 2131296470;
    public static final int cl_tutorial_container = 2131296471;
    public static final int collect_bt = 2131296478;
    public static final int collect_iv = 2131296479;
    public static final int collect_tv = 2131296480;
    public static final int container_help_joker = 2131296502;
    public static final int cv_calendar = 2131296520;
    /**
     * cv_day_1 to cv_day_7 are consecutive, so day n has the value 2131296520 + n, which is
     * cv_calendar's value plus n.
     */
    public static final int cv_day_1 = 2131296521;
    public static final int cv_day_2 = 2131296522;
    public static final int cv_day_3 = 2131296523;
    public static final int cv_day_4 = 2131296524;
    public static final int cv_day_5 = 2131296525;
    public static final int cv_day_6 = 2131296526;
    public static final int cv_day_7 = 2131296527;
    public static final int dcv_finished_level_count_icon = 2131296535;
    public static final int double_coins_bt = 2131296576;
    public static final int double_coins_grp = 2131296577;
    public static final int drawer_layout = 2131296588;
    public static final int et_add_word = 2131296603;
    public static final int fl_action_bar = 2131296647;
    public static final int fl_buttons_action_bar = 2131296651;
    public static final int fl_notif_polls_container = 2131296656;
    public static final int fl_root_fragment = 2131296661;
    public static final int ib_back = 2131296736;
    public static final int ib_joker = 2131296740;
    public static final int ib_joker_button = 2131296741;
    public static final int ib_joker_container = 2131296742;
    public static final int image = 2131296758;
    public static final int iv_anchor_bonus_level = 2131296780;
    public static final int iv_arrow = 2131296782;
    public static final int iv_bg_splash = 2131296783;
    public static final int iv_bonus_level = 2131296784;
    public static final int iv_checkmark = 2131296786;
    /**
     * iv_circle_1 to iv_circle_4 are consecutive, so circle n has the value 2131296787 + n.
     */
    public static final int iv_circle_1 = 2131296788;
    public static final int iv_circle_2 = 2131296789;
    public static final int iv_circle_3 = 2131296790;
    public static final int iv_circle_4 = 2131296791;
    public static final int iv_coin = 2131296792;
    public static final int iv_drawable = 2131296794;
    public static final int iv_header_background = 2131296798;
    public static final int iv_header_logo = 2131296799;
    public static final int iv_icon = 2131296800;
    public static final int iv_jackpot_img = 2131296802;
    public static final int iv_joker_used = 2131296804;
    public static final int iv_level_completed = 2131296805;
    public static final int iv_lock = 2131296806;
    public static final int iv_star_shine = 2131296815;
    public static final int iv_thematic_themes_logo = 2131296816;
    public static final int iv_theme_picture = 2131296817;
    public static final int ll_anchor_bonus_level = 2131296846;
    public static final int ll_answer = 2131296847;
    public static final int ll_game_action = 2131296851;
    public static final int ll_poll_type_container = 2131296855;
    public static final int messageText = 2131296899;
    public static final int notif_polls_container = 2131297000;
    public static final int on_boarding_layout = 2131297007;
    public static final int on_boarding_start_button = 2131297010;
    public static final int pb_loader = 2131297036;
    public static final int priceSubscription = 2131297086;
    public static final int priceText = 2131297087;
    public static final int price_block = 2131297088;
    public static final int price_progress = 2131297089;
    public static final int progress_percent_view = 2131297094;
    public static final int ptv_answer_poll = 2131297095;
    public static final int ptv_offer_poll = 2131297096;
    public static final int ptv_vote_poll = 2131297097;
    public static final int recyclerView = 2131297156;
    public static final int recycler_right_drawer = 2131297158;
    public static final int rl_action_bar = 2131297175;
    public static final int rl_bonus_level = 2131297176;
    public static final int root_joker_circles_for_theme_b = 2131297185;
    public static final int save_icon = 2131297193;
    public static final int save_title = 2131297196;
    /**
     * store_item_1 to store_item_5 have the value 2131297278 + n. The other four store_item names
     * continue from 2131297284 to 2131297287 in name order.
     */
    public static final int store_item_1 = 2131297279;
    public static final int store_item_2 = 2131297280;
    public static final int store_item_3 = 2131297281;
    public static final int store_item_4 = 2131297282;
    public static final int store_item_5 = 2131297283;
    public static final int store_item_no_pub = 2131297284;
    public static final int store_item_pollfish = 2131297285;
    public static final int store_item_premium = 2131297286;
    public static final int store_item_video = 2131297287;
    public static final int text_help_joker = 2131297340;
    /**
     * theme_level_checkmark_n has the value 2131297368 + n for n from 1 to 3.
     */
    public static final int theme_level_checkmark_1 = 2131297369;
    public static final int theme_level_checkmark_2 = 2131297370;
    public static final int theme_level_checkmark_3 = 2131297371;
    /**
     * The capital suffixes A, B and C take consecutive values, and "tu" sorts before "tv", so they
     * come ahead of tv_answer at 2131297408.
     */
    public static final int tutorial_A = 2131297404;
    public static final int tutorial_B = 2131297405;
    public static final int tutorial_C = 2131297406;
    public static final int tv_answer = 2131297408;
    public static final int tv_answer_horizontal = 2131297409;
    public static final int tv_call_to_action = 2131297411;
    public static final int tv_coins_count = 2131297415;
    public static final int tv_coins_won = 2131297416;
    /**
     * tv_count_coins lies between tv_coins_won (2131297416) and tv_count_stars (2131297423).
     */
    public static final int tv_count_coins = 2131297420;
    public static final int tv_count_stars = 2131297423;
    public static final int tv_day_number = 2131297426;
    public static final int tv_finished_level_count = 2131297430;
    public static final int tv_letter = 2131297435;
    public static final int tv_notif_polls = 2131297440;
    public static final int tv_poll_name = 2131297442;
    public static final int tv_price = 2131297443;
    public static final int tv_promote = 2131297446;
    public static final int tv_subtext = 2131297452;
    public static final int tv_thematics = 2131297454;
    public static final int tv_theme_title = 2131297455;
    public static final int tv_title = 2131297456;
    public static final int tv_toast = 2131297459;
    public static final int tv_tutorial_title = 2131297460;
    public static final int v_action_bar_logo = 2131297478;
    public static final int v_background = 2131297479;
    public static final int v_background_blocking_actions_to_force_joker = 2131297480;
    public static final int v_bg_button_selected = 2131297481;
    public static final int v_day_validated = 2131297482;
    public static final int v_separator = 2131297484;
    /**
     * v_spine_1 and v_spine_2 are consecutive and directly follow v_separator at 2131297484.
     */
    public static final int v_spine_1 = 2131297485;
    public static final int v_spine_2 = 2131297486;
    /**
     * The last name in sort order, and the largest value.
     */
    public static final int v_top_part_background = 2131297488;
}
