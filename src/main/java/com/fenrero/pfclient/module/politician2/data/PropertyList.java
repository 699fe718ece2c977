/*
 * Holds the key names used to look up configuration values, grouped by the type of value expected
 * under each key. The nested classes contain only string constants and no lookup code, so a key's
 * group states how its value is meant to be read, not where it is stored.
 */
package com.fenrero.pfclient.module.politician2.data;

public class PropertyList {
	/**
	 * Keys whose values are text. The grouping follows value type, not content, so the image-list
	 * and rotating-ads keys sit here rather than under Images.
	 */
	public static class Strings {
		public static final String IMAGE_LISTS = "image_lists";
		public static final String SUPPORT_EMAIL_ADDRESS = "support_email_address";
		public static final String AUTH_USERNAME = "authentication_username_display_text";
		public static final String AUTH_PASSWORD = "authentication_password_display_text";
		public static final String AUTH_BLANK = "authentication_bad_un_pw_text";
		public static final String AUTH_FAILURE = "authentication_failure_text";
		public static final String GARBAGE_DEFAULT_NAME = "garbage_default_street_name";
		public static final String GARBAGE_DEFAULT_NUMBER = "garbage_default_street_number";
		public static final String APP_FIRST_USE_TEXT = "app_first_use_text";
		public static final String APP_FIRST_USE_STYLE = "app_first_use_style";
		public static final String CONTEST_DECLINE_CONTEST = "contest_decline_contest";
		public static final String CONTEST_AGREE_TO_CONTEST = "contest_agree_to_contest";
		public static final String CONTEST_INITIAL_PROMPT_TEXT = "contest_initial_prompt_text";
		public static final String CONTEST_TERMS_AND_CONDITIONS_TITLE_TEXT = "contest_terms_and_conditions_title_text";
		public static final String CONTEST_SOCIAL_LOGIN_TITLE_TEXT = "contest_social_login_title_text";
		public static final String CONTEST_SOCIAL_LOGIN_EXPLANATION_TEXT = "contest_social_login_explanation_text";
		public static final String CONTEST_NO_CONTEST_SLI_LOGIN_PROMPT_TEXT = "contest_no_contest_sli_login_prompt_text";
		public static final String GOOGLE_ANALYTICS = "android_google_analytics_id";
		/**
		 * This key is grouped with the string keys even though its name describes a count.
		 */
		public static final String CONTEST_NUM_TIMES_TO_PROMPT_USER = "contest_num_times_to_prompt_user";
		public static final String ANDROID_LINK = "lp_link_android";
		public static final String IL_ROTATING_ADS = "il_rotating_ads";
		public static final String HELP_IMAGE_LIST = "help_image_list";
	}

	/**
	 * Keys whose values are whole numbers.
	 */
	public static class Integers {
		public static final String DIRECTORY_DB_ID = "directory_db_id";
		public static final String APP_FIRST_USE_OCCURRENCE = "app_first_use_occurrence";
		/**
		 * JSONManager reads this same key name with getInt to validate a JSON copy and to read its
		 * timestamp. A downloaded file with -1 here is discarded rather than stored.
		 */
		public static final String UPDATED = "updated";
		public static final String SLI_NUM_TIMES_FOR_PROMPT_USER = "sli_num_times_for_prompt_user";
		public static final String CONTEST_SURVEY_ID = "contest_survey_id";
	}

	/**
	 * Keys whose values are true/false flags.
	 */
	public static class Booleans {
		public static final String DIR_SHOW_DISTANCE_IN_MILES = "dir_show_distance_in_miles";
		public static final String CONTEST_ENABLED_TRUE = "contest_enabled_true";
		public static final String USE_SLI_FOR_SOCIAL = "use_sli_for_social";
	}

	/**
	 * No keys are declared in this group.
	 */
	public static class JSONObjects {
	}

	/**
	 * Keys that name image entries. Each highlighted button key pairs with the plain button key
	 * above it, which gives the normal and pressed looks of the same button.
	 */
	public static class Images {
		public static final String ANDROID_IMAGE_MAIN_SCREEN = "android_image_main_screen";
		public static final String ANDROID_IL_ROTATING_MAIN = "android_il_rotating_main";
		public static final String ANDROID_IL_ROTATING_BANNER_ADS = "android_imagelist_rotating_banner_ads";
		public static final String SECONDARY_SPLASH = "android_secondary_splash";
		public static final String CONTEST_TERMS_BUTTON_IMAGE = "contest_terms_button_image";
        public static final String CONTEST_TERMS_BUTTON_HIGHLIGHTED_IMAGE = "contest_terms_button_highlighted_image";
		public static final String CONTEST_ACCEPT_TERMS_BUTTON_IMAGE = "contest_accept_terms_button_image";
        public static final String CONTEST_ACCEPT_TERMS_BUTTON_HIGHLIGHTED_IMAGE = "contest_accept_terms_button_highlighted_image";
	}
}
