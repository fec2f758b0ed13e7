/*
 * Defines only public compile-time String constants, with no methods or state, that name keys for
 * localized text plus a few plain values such as a charset name and boolean words. Because the
 * fields are static final Strings set from literals, Java copies their values into every class
 * that reads them at compile time, so changing a value needs those classes rebuilt too. Several
 * constants share one value, which makes them interchangeable wherever they are used. The value,
 * not the constant's name, is the text that actually gets passed on.
 */
package de.ixlano.dataspace.util;

/*
 * This class stores the keys of the localized messages
 */
public class Messages {

	/**
	 * The three missing-field keys follow the lower-case, underscore-joined style used by most
	 * values here.
	 */
	public static final String NO_FIRSTNAME = "no_firstname";
	public static final String NO_LASTNAME = "no_lastname";
	public static final String NO_EMAIL = "no_email";
	/**
	 * A single key for the text that accompanies a shared link.
	 */
	public static final String SHARE_LINK_MESSAGE = "share_link_message";
	public static final String FOLDER_ACCESS_DENIED = "folder_access_denied";
	/**
	 * SETTINGS_SEND_FEEDBACK below holds this same value, so both constants resolve to one piece
	 * of text.
	 */
	public static final String FEEDBACK_MAIL_SUBJECT = "feedback_mail_subject";
	public static final String MAIL_FOR_FEEDBACK = "mail_for_feedback";

	//	Announcement
	public static final String VERSION_20 = "version_20";
	/**
	 * VERSION_20 and VERSION_21 are separate keys, so each announcement text can be changed
	 * without touching the other.
	 */
	public static final String VERSION_21 = "version_21";
	public static final String REWRITE_FILE = "rewrite_file";
	public static final String NOTHING_RECEIVED = "nothing_received";

	/**
	 * Used when asking for a new folder name; RENAMEFOLDER_ENTERNAME and RENAMEFILE_ENTERNAME are
	 * the rename counterparts.
	 */
	public static final String ADDFOLDER_ENTERNAME = "addfolder_entername";

	//	No Internet Alert messages
	public static final String NO_INTERNET_INFO_OFFLINE = "no_internet_conn_offline_mode";

	//Upload
	public static final String UPLOAD_FILE_UPLOAD = "uploadfile_upload";
	/**
	 * Upload values use the joined prefix "uploadfile_", although the constant names split it as
	 * UPLOAD_FILE.
	 */
	public static final String UPLOAD_FILE_COMMENT = "uploadfile_comment";
	public static final String UPLOAD_FILE_EXPIRATION_DATE = "uploadfile_expirationdate";

	//Groups
	public static final String GROUPS_VIEW_TITLE = "group_view_title";
	/**
	 * The three rights levels carry no "group" prefix in their values, unlike GROUPS_VIEW_TITLE.
	 */
	public static final String GROUPS_ALL_RIGHTS = "all_rights";
	public static final String GROUPS_READ_RIGHTS = "read_rights";
	public static final String GROUPS_NO_RIGHTS = "no_rights";

	//Alert Messages
	public static final String GENERAL_DELETE_FOLDER_MESSAGE = "general_deletefoldermessage";
	/**
	 * The value wording differs from the constant name, so searching for the name will not find
	 * the key text.
	 */
	public static final String FILES_ADDED = "added_files_to_local";
	/**
	 * UPDATE_NONE maps to "no_changes"; the name and the value share no words.
	 */
	public static final String UPDATE_NONE = "no_changes";
	public static final String GENERAL_DELETE_FOLDER_WITH_CONTENT_MESSAGE = "general_delete_folder_with_content_message";
	public static final String DELETE_NON_EMPTY_FOLDERS_CONFIRMATION = "delete_non_empty_folders_confirmation";
	/**
	 * The value is the word "empty" itself, used as a key like the others rather than as an empty
	 * string.
	 */
	public static final String EMPTY = "empty";
	public static final String FAILED_COPY_SOME_FILES = "failed_copy_some_files";
	public static final String FAILED_MOVE_SOME_FOLDERS_OR_FILES = "failed_move_some_folders_or_files";
	public static final String FAILED_DELETE_SOME_FOLDERS_OR_FILES = "failed_delete_some_folders_or_files";

	/**
	 * Key used when the recipient choice is cancelled.
	 */
	public static final String CANCEL_ON_RECIPIENT_CHOOSE = "cancel_on_recipient_choose";

	//	Actions
	public static final String COPY_CANCELED = "copy_canceled";
	// keys
	public static final String MASTER_KEY_CHECK_BOX = "master_key_check_box";
	/**
	 * Key-handling entries start here; KEYS_RESENDED_SUCCESSFULLY further down holds the matching
	 * success text.
	 */
	public static final String RESEND_KEYS = "resend_keys";
	public static final String KEYS_GENERATION_POPUP_KEYS_NOT_FOUND = "keys_generation_popup_keys_not_found";
	public static final String KEYS_GENERATION_POPUP_KEYS_FOUND = "keys_generation_popup_keys_found";
	/**
	 * The SERVICE_* values and the WEB_URL_DIALOG_* values share the "custom_alert_view_" prefix,
	 * so they belong to one dialog's set of texts.
	 */
	public static final String SERVICE_OK = "custom_alert_view_service_ok";
	public static final String SERVICE_NOT_OK = "custom_alert_view_service_not_ok";
	public static final String SERVICE_PROBLEM = "custom_alert_view_connection_problem";
	public static final String SERVICE_INTERNET_PROBLEM = "custom_alert_view_no_internet_connection";
	/**
	 * The dialog title and checkbox labels reuse the same "custom_alert_view_" family of keys.
	 */
	public static final String WEB_URL_DIALOG_TITLE = "custom_alert_view_title_label";
	public static final String WEB_URL_DIALOG_CHECKBOX_INFO = "custom_alert_view_default_label";
	/**
	 * OTK_HEADER and OTK_OTK both hold "Keys", capitalised and not underscore-joined, so any
	 * lookup sees the two as the same entry.
	 */
	public static final String OTK_HEADER = "Keys";
	public static final String GENERAL_UPLOAD_ANYWAY = "general_uploadanyway";
	public static final String FILE_NOT_FOUND = "file_not_found";
	/**
	 * Key for the text shown when a cryptographic step fails.
	 */
	public static final String ERROR_CRYPTO = "error_crypto";
	/**
	 * Key for the text that describes the rules a new password must meet.
	 */
	public static final String PASSWORD_CREATION_RULES = "password_creation_rules";
	public static final String OTK_OTK = "Keys";
	/**
	 * Success text for a finished upload; UPLOADING and UPLOADING-related keys below cover the
	 * in-progress state.
	 */
	public static final String FILE_UPLOADED_SUCCESSFULLY = "file_uploaded_successfully";
	// Data room
	public static final String DATA_ROOM_RESCUE_KEY = "android_data_room_rescue_key";
	public static final String DATA_SPACE_RESCUE_KEY = "android_data_space_rescue_key";	
	public static final String PRIVATE_KEY_DIALOG_TITLE = "private_key_dialog_title";
	public static final String USERS_USERS = "users_users";
	public static final String USERS_ADMINS = "users_admins";
	/**
	 * Holds "createlink_expirationdate", the same value as CREATE_LINK_EXPIRATION_DATE, so both
	 * produce one text.
	 */
	public static final String USERS_EXPIRATION_DATE = "createlink_expirationdate";
	public static final String USERS_NO_EXPIRATION_DATE = "users_noexpirationdate";
	public static final String USERS_NO_USERS = "users_no_users";
	/**
	 * The rename prompts for folders and for files are kept as distinct keys so each can be worded
	 * differently.
	 */
	public static final String RENAMEFOLDER_ENTERNAME = "renamefolder_entername";
	public static final String RENAMEFILE_ENTERNAME = "renamefile_entername";
	/*
	 * Root View
	 */
	public static final String ROOTVIEW_ENTER_NAME = "rootview_enteraname";
	/**
	 * ROOT_VIEW_CANNOT_MOVE_FOLDER below carries this identical value; either constant gives the
	 * same result.
	 */
	public static final String ROOTVIEW_CANNOT_MOVE_FOLDER = "rootview_cannotmovefolder";
	public static final String ROOTVIEW_NO_NAME_ENTERED = "rootview_nonameentered";
	//  Root View
	public static final String ROOT_VIEW_CANNOT_MOVE_FOLDER = "rootview_cannotmovefolder";
	public static final String ROOT_VIEW_NO_NAME_ENTERED = "rootview_nonameentered";
	/**
	 * The offline, local, local-detail and server values are found only in this block.
	 */
	public static final String ROOT_VIEW_OFFLINE_MODE = "rootview_offlinemode";
	public static final String ROOT_VIEW_LOCAL = "rootview_local";
	public static final String ROOT_VIEW_DETAIL_LOCAL = "rootview_detail_local";
	public static final String ROOT_VIEW_SERVER = "rootview_server";
	/**
	 * "rootview_enteraname" is the same value as ROOTVIEW_ENTER_NAME.
	 */
	public static final String ROOT_VIEW_PLEASE_ENTER_A_NAME = "rootview_enteraname";
	// displaying for a user
	public static final String INFO_SAVE = "info_save";
	/**
	 * Info-view values use the joined prefix "infoview_"; INFO_SAVE uses "info_" instead.
	 */
	public static final String INFO_VIEW_DATE_CREATED = "infoview_datecreated";
	public static final String INFO_VIEW_NAME = "infoview_name";
	public static final String INFO_VIEW_COMMENT = "infoview_comment";
	public static final String INFO_VIEW_CREATED_BY_USER = "infoview_createdbyuser";
	public static final String INFO_VIEW_EXPIRATION_DATE = "infoview_expirationdate";
	/**
	 * QUICK_LOOK sits among the info keys but has no prefix of its own.
	 */
	public static final String QUICK_LOOK = "quick_look";
	// add
	public static final String NEW_USER_ADDUSER = "newuser_adduser";
	/**
	 * New-user values use the joined prefix "newuser_" with the words run together, unlike the
	 * underscore-split constant names.
	 */
	public static final String NEW_USER_USER_MANAGEMENT = "newuser_usermanagement";
	public static final String NEW_USER_ADMINNAME = "newuser_adminname";
	public static final String NEW_USER_CANNOT_SELECT_THIS_ACCOUNT = "newuser_cannotselectthisaccount";
	public static final String NEW_USER_SALUTATION = "newuser_salutation";
	public static final String NEW_USER_MRNAME = "newuser_mrname";
	public static final String NEW_USER_MRSNAME = "newuser_mrsname";
	public static final String NEW_USER_TITLE = "newuser_title";
	public static final String NEW_USER_FIRSTNAME = "newuser_firstname";
	public static final String NEW_USER_LASTNAME = "newuser_lastname";
	public static final String NEW_USER_EMAIL = "newuser_email";
	public static final String NEW_USER_USERNAME = "newuser_username";
	public static final String NEW_USER_RIGHTS = "newuser_rights";
	public static final String NEW_USER_ACCOUNTTYPE = "newuser_accounttype";
	public static final String NEW_USER_EXPIRATIONDATE = "newuser_expirationdate";
	public static final String NEW_USER_GROUP = "newuser_group";
	/**
	 * The value's spelling differs from the constant name's words; a lookup only matches if the
	 * spelling stays exactly as written.
	 */
	public static final String NEW_USER_EDIT_FILE_AND_FOLD = "newuser_editfildesandfolders";
	public static final String NEW_USER_DELETE_FILE_AND_FOLD = "newuser_deletefilesandfolders";
	public static final String NEW_USER_CLASSIFING_FILES = "newuser_classifingfiles";
	public static final String NEW_USER_UPLOAD_CREATE_MOVE_FILE_AND_FOLD = "newuser_uploadcreatemovefilesandfolders";
	public static final String NEW_USER_CREATE_SUBROOMS = "newuser_createsubrooms";
	public static final String NEW_USER_PUBLIC_SHARES = "newuser_publicshares";
	public static final String NEW_USER_OTHER_GROUPS = "newuser_othergroups";
	public static final String NEW_USER_ADMIN_FOR_SOME_DATAROOM = "newuser_adminforsomedataroom";
	/**
	 * Both admin-name keys exist: NEW_USER_ADMINNAME and this data-space variant.
	 */
	public static final String NEW_USER_DATA_SPACE_ADMIN_NAME = "newuser_data_space_adminname";
	public static final String NEW_USER_CONTACT_SSP = "newuser_contactssp";
	/**
	 * From here to FILE_SIZE the values no longer carry the "newuser_" prefix, even though they
	 * sit in this block.
	 */
	public static final String ENCRYPTING_CANCELED = "encrypting_canceled";
	public static final String REMOVED_INVALID_CHARACTERS = "removed_invalid_characters";
	public static final String GENERAL_NOAPP = "general_noapp";
	public static final String FILE_CLASSIFICATION = "file_classification";
	public static final String FILE_SIZE = "file_size";
	// create link
	public static final String CREATE_LINK_NOTICE = "createlink_notice";
	public static final String CREATE_LINK_COMMENT = "createlink_comment";
	public static final String CREATE_LINK_EXPIRATION_DATE = "createlink_expirationdate";
	public static final String CREATE_LINK_PASSWORD = "createlink_password";
	public static final String CREATE_LINK_SEND_TO = "createlink_sendto";
	public static final String CREATE_LINK_SUBJECT = "createlink_subject";
	public static final String CREATE_LINK_NO_SUBJECT_SET = "createlink_nosubjectset";
	public static final String CREATE_LINK_NO_EMAIL_SET = "createlink_noemailset";
	public static final String CREATE_LINK_NO_COMMENT_ENTERED = "createlink_nocommententered";
	/**
	 * This value is written "create_link_" with an underscore, unlike every sibling in this block.
	 */
	public static final String CREATE_LINK_SAVE_BUTTON = "create_link_save_button";
	public static final String CREATE_LINK_SEND_BUTTON = "createlink_sendbutton";
	public static final String CREATE_LINK_CANCEL_BUTTON = "createlink_cancelbutton";
	public static final String CREATE_LINK_ADD_A_SUBJECT = "createlink_addasubject";
	public static final String CREATE_LINK_ADD_A_COMMENT = "createlink_addacomment";
	public static final String CREATE_LINK_ADD_AN_EMAIL = "createlink_addanemail";
	//Groups
	public static final String TITLE_USERS_DETAILS = "group_view_title";
	/**
	 * TITLE_USERS_LIST and TAB_BAR_USERS both hold "tabbar_users", and TITLE_ADD_USERS equals
	 * NEW_USER_ADDUSER.
	 */
	public static final String TITLE_USERS_LIST = "tabbar_users";
	public static final String TITLE_ADD_USERS = "newuser_adduser";
	public static final String TAB_BAR_USERS = "tabbar_users";
	public static final String TAB_BAR_GROUPS = "tabbar_groups";
	public static final String TAB_BAR_SETTINGS = "tabbar_settings";
	// signup
	public static final String SIGNUP_COMPANY_LABEL = "signup_companylabel";
	public static final String SIGNUP_PHONENR_LABEL = "signup_phonenrlabel";
	public static final String SIGNUP_SUCCESS_MESSAGE = "signup_success_message";
	public static final String SIGNUP_TITLE = "signup_title";
	// settings
	public static final String SETTINGS_SETTINGS = "settings_settings";
	public static final String SETTINGS_CUSTOMER = "settings_customer";
	public static final String SETTINGS_CUSTOMERS = "settings_customers";
	public static final String SETTINGS_LANGUAGE = "settings_language";
	public static final String SETTINGS_LANGUAGES = "settings_languages";
	public static final String SETTINGS_VIEW_INTRO = "settings_viewintro";
	public static final String SETTINGS_ACCOUNT = "settings_account";
	public static final String SETTINGS_EMAIL = "settings_email";
	public static final String SETTINGS_NEW_USER = "settings_newuser";
	public static final String SETTINGS_UPGRADE_ACCOUNT = "settings_upgradeaccount";
	public static final String SETTINGS_APP_VERSION = "settings_appversion";
	public static final String SETTINGS_TELL_FRIENDS = "settings_tellfriends";
	public static final String SETTINGS_SYMEVIA_HELP = "settings_sspeuropehelp";
	public static final String SETTINGS_LOCAL_STORAGE = "settings_localstorage";
	/**
	 * SETTINGS_SERVER_SPACE_USED and SETTINGS_SERVER_LINK have no "settings_" prefix in their
	 * values.
	 */
	public static final String SETTINGS_SERVER_SPACE_USED = "server_space_used";
	public static final String SETTINGS_SERVER_LINK = "server_link";
	/**
	 * Despite the name, this holds "feedback_mail_subject", the FEEDBACK_MAIL_SUBJECT value, while
	 * SETTINGS_FEEDBACK holds "settings_sendfeedback".
	 */
	public static final String SETTINGS_SEND_FEEDBACK = "feedback_mail_subject";
	public static final String SETTINGS_FEEDBACK = "settings_sendfeedback";
	public static final String SETTINGS_DEVICE_CANNOT_SEND_EMAIL = "settings_cannot_send_email";
	/**
	 * The custom-server and default-server labels, and the service-link prompt, use values without
	 * the "settings_" prefix.
	 */
	public static final String SETTINGS_CUSTOM_SERVER = "use_custom_server";
	public static final String SETTINGS_DEFAULT_SERVER = "use_default_server";
	public static final String SETTINGS_SERVICE_LINK = "set_service_url";
	//Login
	public static final String LOGIN_USERNAME = "login_username";
	public static final String LOGIN_PASSWORD = "login_password";
	public static final String LOGIN_LOGIN = "login_login";
	
	// file server alert sheet
	public static final String FILE_SERVER_ALTERT_SHEET_RENAME = "fileserveraltertsheet_rename";
	public static final String FILE_SERVER_ALTERT_SHEET_MOVE = "fileserveraltertsheet_move";
	public static final String FILE_SERVER_ALTERT_SHEET_DELETE = "fileserveraltertsheet_delete";
	public static final String FILE_SERVER_ALTERT_SHEET_DOWNLOAD = "fileserveraltertsheet_download";
	public static final String FILE_SERVER_ALTERT_SHEET_SHARELINK = "fileserveraltertsheet_sharelink";
	public static final String FILE_SERVER_ALTERT_SHEET_INFO = "fileserveraltertsheet_info";
	public static final String FILE_SERVER_ALERT_SHEET_COPY = "fileserveralertsheet_copy";
	/**
	 * The paste action uses a folder-specific prefix instead of the file-server one.
	 */
	public static final String FOLDER_SERVER_ALTERT_SHEET_PASTE = "folderserveraltertsheet_paste";

	// ENCRYPTION MESSAGE
	public static final String KEYS_RESENDED_SUCCESSFULLY = "keys_resended_successfully";
	public static final String ENCRYPTING = "encrypting";
	public static final String DECRYPTING = "decrypting";
	public static final String GETTING_USER_KEY = "getting_user_key";
	public static final String SENDING_USER_KEY = "sending_user_key";
	/**
	 * The value is "Creating keys", with a space and a capital letter, unlike the underscore keys
	 * around it.
	 */
	public static final String CREATING_KEYS = "Creating keys";
	public static final String SENDING_GROUP_KEYS = "sending_group_keys";
	public static final String KEYS_GENERATION_SUCCESSFUL = "keys_generation_successful";
	public static final String KEYS_OBTAINED_SUCCESSFUL = "keys_obtained_successful";

	// local alert sheet
	public static final String LOCAL_ALERT_SHEET_UPLOAD = "localalertsheet_upload";
	/**
	 * ERROR, WARNING and SUCCESS are single-word keys, likely used as general headings.
	 */
	public static final String ERROR = "error";
	public static final String WARNING = "warning";
	public static final String SUCCESS = "success";
	/**
	 * One more value with the "android_" prefix.
	 */
	public static final String ENCRYPTION_PASSWORD = "android_encryption_password";
	public static final String UPLOADING = "uploading";
	public static final String DOWNLOADING = "downloading";
	/**
	 * "UTF-8" is a standard charset name, the form accepted by calls such as
	 * String.getBytes(String); it is not a message key.
	 */
	public static final String UTF8 = "UTF-8";
	/**
	 * TRUE and FALSE match Boolean.toString output, and Boolean.parseBoolean returns true only for
	 * "true", ignoring case.
	 */
	public static final String TRUE = "true";
	public static final String FALSE = "false";
	/**
	 * The menu keys cover logout, refresh, and a separate refresh of keys.
	 */
	public static final String MENU_LOGOUT = "menu_logout";
	public static final String MENU_REFRESH = "menu_refresh";
	public static final String MENU_REFRESH_KEYS = "menu_refresh_keys";
	/**
	 * The "ak_" prefix here is unique in this class; it is used as written.
	 */
	public static final String AK_FILE_CLASSIFICATION_NONE = "ak_file_classification_none";
	public static final String MOBILE_PASSWORD_REENTER = "mobile_password_reenter";
	public static final String GENERAL_NONE = "general_none";
	public static final String GENERAL_NO_RIGHT_TO_VIEW_USERS = "general_norighttoviewusers";
	public static final String SELECT_EMAIL_CLIENT = "select_email_client";
	/**
	 * Key for a copy that fails because of space.
	 */
	public static final String COPY_FAILED_SPACE = "copy_failed_space";
	/**
	 * There are four single-file delete keys here and four plural DELETE_FILES_* keys below,
	 * covering remote only, local, remote and local, and confirmation.
	 */
	public static final String DELETE_FILE_ONLY_REMOTE = "deletefile_onlyremote";
	public static final String DELETE_FILE_DELETE_LOCAL = "deletefile_deletelocal";
	public static final String DELETE_FILE_REMOTE_AND_LOCAL = "deletefile_remoteandlocal";
	public static final String DELETE_FILE_ARE_YOU_SURE = "deletefile_areyousure";
	public static final String DELETE_FILES_ONLY_REMOTE = "deletefiles_onlyremote";
	public static final String DELETE_FILES_DELETE_LOCAL = "deletefiles_deletelocal";
	public static final String DELETE_FILES_REMOTE_AND_LOCAL = "deletefiles_remoteandlocal";
	public static final String DELETE_FILES_ARE_YOU_SURE = "deletefiles_areyousure";
	/**
	 * The constant says ONE_MORE while the value says "once_more".
	 */
	public static final String LOGOUT_PRESS_ONE_MORE = "logout_press_once_more";
	public static final String COMMON_USER = "common_user";
	public static final String GENERAL_CANCEL = "general_cancel";
	public static final String GENERAL_DONE = "general_done";
	/**
	 * Shown when required login fields are left empty.
	 */
	public static final String LOGIN_MSG_REQUIRED_FIELDS = "login_msg_required_fields";
	public static final String GENERAL_OK = "general_ok";
	public static final String GENERAL_NO = "general_no";
	/**
	 * There are separate keys for remembering full credentials and for remembering only the email.
	 */
	public static final String LOGIN_REMEMBER_CREDENTIALS = "login_remember_credentials";
	public static final String INVALID_EMAIL = "invalid_email";
	public static final String LOGIN_REMEMBER_EMAIL = "login_remember_email";
	/**
	 * A plain "send_to" key, distinct from CREATE_LINK_SEND_TO's "createlink_sendto".
	 */
	public static final String SEND_TO = "send_to";
}
