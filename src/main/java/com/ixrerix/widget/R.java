package com.ixrerix.widget;

public final class R {

	private R() {
	}

	public static final class attr {

		public static final int dropDownSpinnerStyle = 0x7f040091;
		public static final int spinnerStyle = 0x7f040123;

		private attr() {
		}
	}

	public static final class drawable {

		public static final int list_focused_holo = 0x7f0800d1;
		public static final int list_longpressed_holo = 0x7f0800d2;
		public static final int list_pressed_holo_dark = 0x7f0800d3;
		public static final int list_pressed_holo_light = 0x7f0800d4;
		public static final int list_selector_background = 0x7f0800d5;
		public static final int list_selector_background_disabled = 0x7f0800d6;
		public static final int list_selector_background_disabled_light = 0x7f0800d7;
		public static final int list_selector_background_focus = 0x7f0800d8;
		public static final int list_selector_background_focused_light = 0x7f0800d9;
		public static final int list_selector_background_light = 0x7f0800da;
		public static final int list_selector_background_longpress = 0x7f0800db;
		public static final int list_selector_background_longpress_light = 0x7f0800dc;
		public static final int list_selector_background_pressed = 0x7f0800dd;
		public static final int list_selector_background_pressed_light = 0x7f0800de;
		public static final int list_selector_background_transition = 0x7f0800df;
		public static final int list_selector_background_transition_holo_dark = 0x7f0800e0;
		public static final int list_selector_background_transition_holo_light = 0x7f0800e1;
		public static final int list_selector_background_transition_light = 0x7f0800e2;
		public static final int list_selector_disabled_holo_dark = 0x7f0800e3;
		public static final int list_selector_disabled_holo_light = 0x7f0800e4;
		public static final int list_selector_holo_dark = 0x7f0800e5;
		public static final int list_selector_holo_light = 0x7f0800e6;
		public static final int spinner_ab_default_holo_dark = 0x7f08010f;
		public static final int spinner_ab_default_holo_light = 0x7f080110;
		public static final int spinner_ab_disabled_holo_dark = 0x7f080111;
		public static final int spinner_ab_disabled_holo_light = 0x7f080112;
		public static final int spinner_ab_focused_holo_dark = 0x7f080113;
		public static final int spinner_ab_focused_holo_light = 0x7f080114;
		public static final int spinner_ab_holo_dark = 0x7f080115;
		public static final int spinner_ab_holo_light = 0x7f080116;
		public static final int spinner_ab_pressed_holo_dark = 0x7f080117;
		public static final int spinner_ab_pressed_holo_light = 0x7f080118;
		public static final int spinner_background = 0x7f080119;
		public static final int spinner_background_holo_dark = 0x7f08011a;
		public static final int spinner_background_holo_light = 0x7f08011b;
		public static final int spinner_default_holo_dark = 0x7f08011c;
		public static final int spinner_default_holo_light = 0x7f08011d;
		public static final int spinner_disabled_holo_dark = 0x7f08011e;
		public static final int spinner_disabled_holo_light = 0x7f08011f;
		public static final int spinner_dropdown_background = 0x7f080120;
		public static final int spinner_dropdown_background_down = 0x7f080121;
		public static final int spinner_dropdown_background_up = 0x7f080122;
		public static final int spinner_focused_holo_dark = 0x7f080123;
		public static final int spinner_focused_holo_light = 0x7f080124;
		public static final int spinner_normal = 0x7f080125;
		public static final int spinner_press = 0x7f080126;
		public static final int spinner_pressed_holo_dark = 0x7f080127;
		public static final int spinner_pressed_holo_light = 0x7f080128;
		public static final int spinner_select = 0x7f080129;

		private drawable() {
		}
	}

	public static final class style {

		public static final int Theme = 0x7f120103;
		public static final int Theme_Holo = 0x7f12011f;
		public static final int Theme_Holo_Light = 0x7f120120;
		public static final int Widget = 0x7f120128;
		public static final int Widget_Holo_Light_Spinner = 0x7f12017d;
		public static final int Widget_Holo_Light_Spinner_DropDown = 0x7f12017e;
		public static final int Widget_Holo_Spinner = 0x7f12017f;
		public static final int Widget_Holo_Spinner_DropDown = 0x7f120180;
		public static final int Widget_Spinner = 0x7f120181;
		public static final int Widget_Spinner_DropDown = 0x7f120182;

		private style() {
		}
	}

	public static final class styleable {

		public static final int[] Theme = { 0x7f040091, 0x7f040123 };
		public static final int Theme_dropDownSpinnerStyle = 0;
		public static final int Theme_spinnerStyle = 1;

		private styleable() {
		}
	}
}
