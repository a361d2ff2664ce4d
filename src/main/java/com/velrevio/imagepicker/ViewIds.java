/*
 * Collects int view identifiers under one class so views can be looked up by name through ViewIds.
 * Most fields are fixed int literals, but six fields near the end (the album and media card, image
 * and text ids) copy their values from R.id. AlbumViewHolder and MediaViewHolder pass those six to
 * findViewById once for each created cell, to cache the card, image and text views they later
 * bind. There are no methods and no state to manage: every member is a public static final int
 * that callers read directly.
 */
package com.velrevio.imagepicker;

/**
 * The class is final and holds only static constants, so it acts as a namespace; there is no
 * instance state, and an instance would have nothing to offer.
 */
public final class ViewIds {

	/**
	 * A static final int with a literal initializer is a compile-time constant, so Java copies its
	 * value into every class that reads it. After changing any number here, recompile all users,
	 * or they keep the old value.
	 */
	public static final int up = 2131755075;

	public static final int home = 2131755033;

	public static final int item_touch_helper_previous_elevation = 2131755034;

	public static final int view_offset_helper = 2131755078;

	/**
	 * These are plain ints, not an enum or an annotated type, so the compiler cannot stop an id
	 * from one group here being passed where an id from another group is expected.
	 */
	public static final int listMode = 2131755080;

	public static final int normal = 2131755081;

	public static final int tabMode = 2131755082;

	public static final int homeAsUp = 2131755084;

	public static final int none = 2131755085;

	public static final int showCustom = 2131755086;

	public static final int showHome = 2131755087;

	public static final int showTitle = 2131755088;

	public static final int useLogo = 2131755089;

	/**
	 * From here on, numeric order does not follow field order: title is followed by smaller values
	 * such as scrollView and scrollIndicatorUp. Code must not assume that neighbouring fields hold
	 * consecutive or increasing values.
	 */
	public static final int title = 2131755180;

	public static final int textSpacerNoButtons = 2131755190;

	public static final int scrollView = 2131755189;

	public static final int scrollIndicatorUp = 2131755188;

	public static final int scrollIndicatorDown = 2131755191;

	public static final int customPanel = 2131755192;

	public static final int expanded_menu = 2131755193;

	public static final int shortcut = 2131755195;

	public static final int checkbox = 2131755194;

	public static final int radio = 2131755196;

	/**
	 * Related action_bar names are far apart in value: action_bar_activity_content and
	 * action_bar_spinner hold much smaller numbers than action_bar itself. Sorting these ids by
	 * value, or testing them against a range, would not keep them together.
	 */
	public static final int action_bar = 2131755202;

	public static final int action_bar_activity_content = 2131755008;

	public static final int action_bar_container = 2131755201;

	public static final int action_bar_root = 2131755197;

	public static final int action_bar_spinner = 2131755009;

	public static final int split_action_bar = 2131755055;

	public static final int action_bar_subtitle = 2131755172;

	public static final int action_bar_title = 2131755171;

	public static final int action_context_bar = 2131755203;

	public static final int action_menu_divider = 2131755010;

	public static final int action_menu_presenter = 2131755011;

	public static final int activity_chooser_view_content = 2131755174;

	public static final int default_activity_button = 2131755177;

	public static final int expand_activities_button = 2131755175;

	public static final int icon = 2131755179;

	public static final int image = 2131755176;

	public static final int list_item = 2131755178;

	public static final int title_template = 2131755185;

	public static final int contentPanel = 2131755187;

	public static final int topPanel = 2131755184;

	public static final int action_mode_bar = 2131755199;

	public static final int action_mode_bar_stub = 2131755198;

	public static final int action_mode_close_button = 2131755173;

	public static final int decor_content_parent = 2131755200;

	public static final int alertTitle = 2131755186;

	public static final int buttonPanel = 2131755181;

	public static final int edit_query = 2131755204;

	public static final int search_bar = 2131755205;

	public static final int search_badge = 2131755206;

	public static final int search_button = 2131755207;

	public static final int search_edit_frame = 2131755208;

	public static final int search_mag_icon = 2131755209;

	public static final int search_plate = 2131755210;

	public static final int search_src_text = 2131755211;

	public static final int search_voice_btn = 2131755215;

	public static final int select_dialog_listview = 2131755216;

	public static final int spacer = 2131755182;

	public static final int submit_area = 2131755213;

	public static final int not_show = 2131755168;

	public static final int show_always = 2131755169;

	public static final int show_on_touch = 2131755170;

	/**
	 * circle through square form one unbroken run of consecutive literals. Because they are plain
	 * ints, a switch over them must list every case by hand and gets no exhaustiveness check.
	 */
	public static final int circle = 2131755158;

	public static final int circle_square = 2131755159;

	public static final int custom = 2131755160;

	public static final int fit_image = 2131755161;

	public static final int free = 2131755162;

	public static final int ratio_16_9 = 2131755163;

	public static final int ratio_3_4 = 2131755164;

	public static final int ratio_4_3 = 2131755165;

	public static final int ratio_9_16 = 2131755166;

	public static final int square = 2131755167;

	public static final int design_menu_item_action_area = 2131755277;

	public static final int design_menu_item_action_area_stub = 2131755276;

	public static final int design_menu_item_text = 2131755275;

	public static final int design_navigation_view = 2131755274;

	public static final int navigation_header_container = 2131755273;

	public static final int snackbar_text = 2131755271;

	public static final int snackbar_action = 2131755272;

	public static final int appBarLayout = 2131755242;

	public static final int coordinatorLayout = 2131755241;

	public static final int recycler = 2131755244;

	public static final int toolbar = 2131755243;

	/**
	 * civ_photo and iv_viewer hold literals rather than R.id references, so their values change
	 * only when these lines are edited.
	 */
	public static final int civ_photo = 2131755245;

	public static final int iv_viewer = 2131755246;

	public static final int end_padder = 2131755433;

	public static final int info = 2131755432;

	public static final int line1 = 2131755426;

	public static final int line3 = 2131755430;

	public static final int media_actions = 2131755424;

	public static final int text = 2131755431;

	public static final int text2 = 2131755429;

	public static final int time = 2131755427;

	public static final int status_bar_latest_event_content = 2131755423;

	public static final int action0 = 2131755421;

	public static final int cancel_action = 2131755422;

	public static final int action_divider = 2131755425;

	public static final int chronometer = 2131755428;

	/**
	 * From always down to wrap_content, the fields are sorted alphabetically by name, ignoring
	 * case, rather than by value. Keeping that order makes any name in this block easy to find.
	 */
	public static final int always = 2131755127;

	public static final int beginning = 2131755118;

	public static final int bottom = 2131755095;

	public static final int center = 2131755101;

	public static final int center_horizontal = 2131755102;

	public static final int center_vertical = 2131755103;

	public static final int clip_horizontal = 2131755112;

	public static final int clip_vertical = 2131755113;

	public static final int collapseActionView = 2131755128;

	public static final int disableHome = 2131755083;

	public static final int end = 2131755104;

	public static final int enterAlways = 2131755090;

	public static final int enterAlwaysCollapsed = 2131755091;

	public static final int exitUntilCollapsed = 2131755092;

	public static final int fill = 2131755114;

	public static final int fill_horizontal = 2131755115;

	public static final int fill_vertical = 2131755105;

	public static final int fixed = 2131755142;

	public static final int ifRoom = 2131755129;

	public static final int left = 2131755096;

	public static final int middle = 2131755119;

	public static final int mini = 2131755117;

	public static final int multiply = 2131755107;

	public static final int never = 2131755130;

	public static final int parallax = 2131755099;

	public static final int parentPanel = 2131755183;

	public static final int pin = 2131755100;

	public static final int progress_circular = 2131755052;

	public static final int progress_horizontal = 2131755053;

	public static final int right = 2131755097;

	public static final int screen = 2131755108;

	public static final int scroll = 2131755093;

	public static final int scrollable = 2131755143;

	public static final int search_close_btn = 2131755212;

	public static final int search_go_btn = 2131755214;

	public static final int snap = 2131755094;

	public static final int src_atop = 2131755109;

	public static final int src_in = 2131755110;

	public static final int src_over = 2131755111;

	public static final int start = 2131755106;

	public static final int top = 2131755098;

	public static final int withText = 2131755131;

	/**
	 * wrap_content ends the block of literals; the fields after it mix R.id-backed values with
	 * three more literals.
	 */
	public static final int wrap_content = 2131755144;


	/**
	 * TextView的tv_album控件,类型: {@link android.widget.TextView}.
	 */
	public static final int tv_album = R.id.tv_album;

	/**
	 * ImageView的iv_album控件,类型: {@link android.widget.ImageView}.
	 */
	public final static int iv_album = R.id.iv_album;

	/**
	 * TextView的tv_num_medias控件,类型: {@link android.widget.TextView}.
	 */
	public final static int tv_num_medias = R.id.tv_num_medias;

	/**
	 * CardView的cv_album控件,类型: {@link android.support.v7.widget.CardView}.
	 */
	public final static int cv_album = R.id.cv_album;


	/**
	 * tv_button_back, tv_button_send and ll_buttons are fixed literals, although the fields around
	 * them take their values from R.id. Their values stay the same whatever R.id holds.
	 */
	public final static int tv_button_back = 2131755653;

	public final static int tv_button_send = 2131755654;

	public final static int ll_buttons = 2131755652;

	/**
	 * CardView的cv_media控件,类型: {@link android.support.v7.widget.CardView}.
	 */
	public final static int cv_media = R.id.cv_media;

	/**
	 * ImageView的iv_media控件,类型: {@link android.widget.ImageView}.
	 */
	public final static int iv_media = R.id.iv_media;
}
