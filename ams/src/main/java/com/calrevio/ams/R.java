package com.calrevio.ams;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
	public static final class anim {
		public static final int fixed_animation = 0x7f040002;
		public static final int hide_animation = 0x7f040003;
		public static final int show_animation = 0x7f040009;
	}
	public static final class bool {
		public static final int ga_autoActivityTracking = 0x7f0a0000;
		public static final int ga_reportUncaughtExceptions = 0x7f0a0001;
		public static final int ga_debug = 0x7f0a0002;
	}
	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f060012;
		public static final int activity_vertical_margin = 0x7f060013;
	}
	public static final class drawable {
		public static final int close_ad_btn = 0x7f02002f;
		public static final int close_ad_btn2 = 0x7f020030;
		public static final int ic_launcher = 0x7f020076;
	}
	public static final class id {
		public static final int aMSBannerView = 0x7f05007a;
		public static final int aMSVideoView = 0x7f05007b;
	}
	public static final class layout {
		public static final int activity_main = 0x7f030000;
	}
	public static final class string {
		public static final int ga_trackingId = 0x7f08005f;
		public static final int app_name = 0x7f080060;
		public static final int action_settings = 0x7f080061;
		public static final int hello_world = 0x7f080062;
	}
	public static final class style {
		public static final int AppBaseTheme = 0x7f090002;
		public static final int AppTheme = 0x7f090003;
	}
}
