package de.ixlano.dataspace.wswrapper;

/**
 * The Interface WebServiceConst.
 */
public interface WebServiceConst {

    /**
     * All paths here begin with "/" and are joined to a server base. The timeout is handed on as
     * is; 12000 means 12 seconds only if the receiving API takes milliseconds.
     */
    public final static int CONNECTION_TIMEOUT = 12000;

    /** The user login. */
    public final static String USERS_LOGIN = "/users/auth";

    /** The user signup. */
    public final static String USERS_SIGNUP = "/users/signup";

    /** The user. */
    public final static String USERS_USER = "/users/user";

    /** All users. */
    public final static String USERS_ALL = "/users/all";

    /** The user delete. */
    public final static String USERS_DELETE = "/users/delete";

    /** The user insert. */
    public final static String USERS_INSET = "/users/insert";

    /** The user update. */
    public final static String USERS_UPDATE = "/users/update";

    /** The add upload account. */
    public final static String USERS_ADD_UPLOAD_ACCOUNT = "/users/uploadAccount";

    /** The user for group with keys. */
    public final static String USER_GET_USER_FOR_GROUP = "/users/allForGroupWithKeys";

    public final static String USERS_GET_MASTERKEY_HOLDERS = "/users/masterkeyHolders";

    public final static String USERS_GET_USER_BY_ID = "/users/getuserbyid";

    /** The texte language. */
    public final static String TEXTE_LANGUAGE = "/texte/language";

    /** The user settings. */
    public final static String SETTINGS_USER = "/settings/user";

    public final static String SETTINGS_TESTGET = "/settings/testget";

    public final static String SETTINGS_UPDATECUSTOMER = "/settings/updatecustomer";

    public final static String SETTINGS_ILISTE = "/settings/infoliste";

    public final static String FILES_COPY_ALL_FILES = "/files/copyAllFiles";

    /**
     * Keys come in get/set pairs per kind (private, public, file). Keep each pair in step if the
     * server paths change.
     */
    public final static String CRYPTO_GET_PVT_KEY = "/crypto/getpvtkey";
    
    public final static String CRYPTO_SET_PVT_KEY = "/crypto/setpvtkey";
    
    public final static String CRYPTO_GET_PUB_KEY = "/crypto/getpubkey";
    
    public final static String CRYPTO_SET_PUB_KEY = "/crypto/setpubkey";
    
    public final static String CRYPTO_SIGN_CERT = "/crypto/signcert";
    
    public final static String CRYPTO_GET_FILE_KEY = "/crypto/getfilekey";
    
    public final static String CRYPTO_SET_FILE_KEY = "/crypto/setfilekey";

    /**
     * This test endpoint sits under the /users path, not a path of its own.
     */
    public final static String TEST_WEBSERVICE = "/users/testpost";

    /**
     * Unlike its neighbours this value holds a space and an apostrophe, so it cannot serve as a
     * request path. Keep it character for character as it is wherever it is matched.
     */
    public final static String TEST_SERVER_URL_RESPONSE = "/users it's ok";

    /** The texte all. */
    public final static String TEXTE_ALL = "/texte/all";

    /** The files update. */
    public final static String FILES_UPDATE = "/files/update";

    /** The files download. */
    public final static String FILES_DOWNLOAD = "/files/download";

    /** The files all. */
    public final static String FILES_ALL = "/files/all";

    public final static String FILES_UPLOAD = "/files/upload";

    /** The files move. */
    public final static String FILES_MOVE = "/files/move";
    
    /** The files move all selected items. */
    public final static String FILES_MOVE_ALL = "/files/moveAll";
    
    /** The files copy. */
    public final static String FILES_COPY = "/files/copy";
    
    /** The files move folder. */
    public final static String FILES_MOVE_FOLDER = "/files/movefolder";

    public final static String FILES_RENAME = "/files/rename";

    /** The files rename folder. */
    public final static String FILES_RENAME_FOLDER = "/files/renamefolder";

    /** The files create folder. */
    public final static String FILES_CREATE_FOLDER = "/files/createfolder";

    /** The files delete. */
    public final static String FILES_DELETE = "/files/delete";
    
    /** The files delete all selected items. */
    public final static String FILES_DELETE_ALL = "/files/deleteAll";

    /** The files delete folder. */
    public final static String FILES_DELETE_FOLDER = "/files/deletefolder";

    public static final String CRYPTO_IS_ROOM_ENCRYPTED = "/crypto/isRoomEncrypted";
    
    public static final String CRYPTO_CRYPTO_ENABLE = "/crypto/enable";

    public static final String FILES_CREATE_LINK = "/files/createlink";

}
