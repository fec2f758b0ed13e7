/*
 * Holds only public static final String constants, each a short lowercase identifier such as
 * current_service, with no state or logic. SETTINGS_NEED_TO_UPDATE and SETTINGS_BEZ__DEFAULT_EMAIL
 * depart from the SETTINGS_BEZ_ naming, and the latter's value is mail_for_feedback.
 */
package de.ixlano.dataspace.util;

public class Settings {
	public static final String SETTINGS_BEZ_CURRENT_SERVICE = "current_service";
	public static final String SETTINGS_NEED_TO_UPDATE = "settings_need_to_update";
	public static final String SETTINGS_BEZ_DEFAULT_SERVICE = "default_service";
	public static final String SETTINGS_BEZ_DESIGN = "design";
	// Properties for default languages
	public static final String SETTINGS_BEZ_MOBILE_CURRENT_LANGUAGE = "mobile_current_language";
	public static final String SETTINGS_BEZ_MOBILE_APP_INFOLISTE_VERSION = "mobile_app_infoliste_version";
	public static final String SETTINGS_BEZ_MOBILE_APP_TEXTE_VERSION = "mobile_app_texte_version";
	public static final String SETTINGS_BEZ_MOBILE_APP_LANGUAGES_VERSION = "mobile_app_languages_version";
	public static final String SETTINGS_BEZ_SYSTEMNAME = "systemname";
	public static final String SETTINGS_BEZ__DEFAULT_EMAIL = "mail_for_feedback";
	/**
	 * This stores last user using the app.
	 */
	public static final String SETTINGS_BEZ_MOBILE_LAST_USER = "mobile_last_user";

}
