/*
 * Keeps the app's local SQLite store of customers, info list entries, languages, settings and
 * per-language UI texts, and syncs it with lists received from the server. A single
 * SQLiteOpenHelper instance is held in the static field database and shared by the public static
 * methods; nearly every one of them holds OBJ_SYNC, gets the helper through getDB, and at the end
 * closes it again unless openDatabase marked it as normally started. Writers use an
 * update-then-insert pattern keyed per table, and list writers wrap all rows in one transaction
 * that commits only if every row succeeds. insertDatabaseData sends a User's lists to these
 * writers in a fixed order. Readers fall back to the key itself, null or 0 when no row matches. A
 * new or version-changed database is rebuilt by onCreate, which creates six tables and seeds
 * texts, two email templates, two languages and two settings rows.
 */
package de.ixlano.dataspace.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import de.ixlano.dataspace.application.SspApp;
import de.ixlano.dataspace.util.Util;
import de.ixlano.dataspace.wswrapper.WebService;
import de.ixlano.dataspace.wswrapper.beans.Customer;
import de.ixlano.dataspace.wswrapper.beans.InfoList;
import de.ixlano.dataspace.wswrapper.beans.Language;
import de.ixlano.dataspace.wswrapper.beans.Settings;
import de.ixlano.dataspace.wswrapper.beans.Texte;
import de.ixlano.dataspace.wswrapper.beans.User;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Only the two private constructors create instances, so the helper is reached through the static
 * field database. Work goes through the static methods rather than through an instance the caller
 * holds.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    // <editor-fold desc="  ---------- DATABASE TABLES ---------">
    private static final String LINE_SEPARATOR = "line.separator";

    // Table Languages
    protected static class TblLanguage {
        protected static final String TABLE_NAME = "language";

        /**
         * The language number stored here is the same kind of number that the texte table's lnr
         * column, the mobile_current_language setting value and the opt_value of the email
         * templates are compared against.
         */
        protected static String LNG_NR = "nr";
        protected static String LNG_NAME = "name";

        /**
         * The column order fixes the cursor indexes that getLanguages and getLanguageWithNr read:
         * 0 is _id, 1 is nr and 2 is name. If the order changes, those index reads must change
         * with it.
         */
        private static String[] COLUMNS = new String[]{"_id", LNG_NR, LNG_NAME};
    }

    /**
     * A text row is identified by the pair lnr and bez. Both insertTexte overloads match on that
     * pair, and getText looks up bez within the current language number.
     */
    protected static class TblTexte {
        protected static final String TABLE_NAME = "texte";

        protected static String TEXTE_LNR = "lnr";
        protected static String TEXTE_TNR = "tnr";
        protected static String TEXTE_BEZ = "bez";
        protected static String TEXTE_TEXT = "text";
    }

    /**
     * getSetting, getLastUserNumber and the version checks look rows up by bez. insertSettings
     * matches by id instead. The value column is VARCHAR but also stores numbers, such as the
     * language number and version counters, which are read back with getInt.
     */
    protected static class TblSettings {
        protected static final String TABLE_NAME = "settings";

        protected static String SETTINGS_ID = "id";
        protected static String SETTINGS_BEZ = "bez";
        protected static String SETTINGS_VALUE = "value";
    }


    /**
     * Columns of the customer table. CREATE_CUSTOMER builds that table, and insertCustomers relies on
     * number being the second column.
     */
    public static class TblCustomer {
        public static final String TABLE_NAME = "customer";

        private static String CUSTOMER_NR = "number";
        private static String CUSTOMER_TYPE = "type";
        private static String CUSTOMER_NAME = "name";

        /**
         * Index order for the customer readers: getCustomers and getCustomerWithNr read 1 as
         * number, 2 as type and 3 as name. Index 0 (_id) is read and discarded.
         */
        private static String[] COLUMNS = new String[]{"_id", CUSTOMER_NR, CUSTOMER_TYPE, CUSTOMER_NAME};
    }

    /**
     * Generic server rows grouped by bez. pk is the key used by the upsert in insertInfoListe and
     * insertInfoList. For email templates, opt_value holds the language number and value_6 and
     * value_7 hold subject and body. For file classifications, value holds the classification
     * number and value_3 holds the key returned by getClassificationKey.
     */
    public static class TblInfoListe {
        public static final String TABLE_NAME = "info_liste";

        private static String ILISTE_BESCHREIBUNG = "beschreibung";
        private static String ILISTE_REIHENFOLGE = "reihenfolge";
        private static String ILISTE_BEZ = "bez";
        private static String ILISTE_PK = "pk";
        private static String ILISTE_OPT_VALUE = "opt_value";
        private static String ILISTE_VALUE = "value";
        private static String ILISTE_VALUE_3 = "value_3";
        private static String ILISTE_VALUE_4 = "value_4";
        private static String ILISTE_VALUE_5 = "value_5";
        private static String ILISTE_VALUE_6 = "value_6";
        private static String ILISTE_VALUE_7 = "value_7";
        private static String ILISTE_VALUE_8 = "value_8";
        private static String ILISTE_VALUE_9 = "value_9";
        private static String ILISTE_VALUE_10 = "value_10";
        private static String ILISTE_VALUE_11 = "value_11";
        private static String ILISTE_VALUE_12 = "value_12";
        private static String ILISTE_VALUE_13 = "value_13";
    }

    /**
     * onCreate creates this table and onUpgrade drops it along with the other tables.
     */
    protected static class TblUserSettings {
        protected static final String TABLE_NAME = "user_settings";

        protected static String USERSET_LNR = "lnr";
        protected static String USERSET_USERID = "user_id";
    }
    // </editor-fold>

    // <editor-fold desc="  ---------- CREATE DATABASE TABLES ---------">
    private static String CREATE_CUSTOMER = "CREATE TABLE " + TblCustomer.TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ," +
            TblCustomer.CUSTOMER_NR + " INTEGER DEFAULT '0' ," +
            TblCustomer.CUSTOMER_TYPE + " VARCHAR,  " +
            TblCustomer.CUSTOMER_NAME + " VARCHAR) ";

    /**
     * Every table gets an autoincrement _id as its first column, so SELECT * puts the declared
     * columns at index 1 onward. IF NOT EXISTS lets the statement run against a file that already
     * has the table without failing.
     */
    private static String CREATE_INFO_LISTE = "CREATE TABLE IF NOT EXISTS " + TblInfoListe.TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ," +
            TblInfoListe.ILISTE_BESCHREIBUNG + " VARCHAR, " +
            TblInfoListe.ILISTE_REIHENFOLGE + " INTEGER, " +
            TblInfoListe.ILISTE_BEZ + " VARCHAR, " +
            TblInfoListe.ILISTE_PK + " INTEGER, " +
            TblInfoListe.ILISTE_OPT_VALUE + " VARCHAR, " +
            TblInfoListe.ILISTE_VALUE + " VARCHAR , " +
            TblInfoListe.ILISTE_VALUE_3 + " VARCHAR , " +
            TblInfoListe.ILISTE_VALUE_4 + " VARCHAR ," +
            TblInfoListe.ILISTE_VALUE_5 + " VARCHAR ," +
            TblInfoListe.ILISTE_VALUE_6 + " VARCHAR ," +
            TblInfoListe.ILISTE_VALUE_7 + " VARCHAR ," +
            TblInfoListe.ILISTE_VALUE_8 + " VARCHAR ," +
            TblInfoListe.ILISTE_VALUE_9 + " VARCHAR ," +
            TblInfoListe.ILISTE_VALUE_10 + " VARCHAR ," +
            TblInfoListe.ILISTE_VALUE_11 + " VARCHAR ," +
            TblInfoListe.ILISTE_VALUE_12 + " VARCHAR ," +
            TblInfoListe.ILISTE_VALUE_13 + " VARCHAR )";

    /**
     * No unique constraint exists on nr. One row per language number is kept only because
     * insertLanguage updates before it inserts, and insertDatabaseData clears the table first.
     */
    private static String CREATE_LANGUAGE = "CREATE TABLE IF NOT EXISTS " + TblLanguage.TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ," +
            TblLanguage.LNG_NR + " INTEGER ," +
            TblLanguage.LNG_NAME + " VARCHAR ) ";

    /**
     * The column order _id, id, bez, value is what makes cursor.getInt(3) in isInfoListeUpdated,
     * isTexteUpdated and getCurrentLanguage read the value column after SELECT *. Adding a column
     * before value would shift that index.
     */
    private static String CREATE_SETTINGS = "CREATE TABLE IF NOT EXISTS " + TblSettings.TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ," +
            TblSettings.SETTINGS_ID + " INTEGER ," +
            TblSettings.SETTINGS_BEZ + " VARCHAR ," +
            TblSettings.SETTINGS_VALUE + " VARCHAR ) ";

    /**
     * No unique constraint exists on (lnr, bez). The upsert in insertTexte keeps pairs unique for
     * server data, but the plain inserts in addDatabaseDefaultValues write rows without checking.
     */
    private static String CREATE_TEXTE = "CREATE TABLE IF NOT EXISTS " + TblTexte.TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ," +
            TblTexte.TEXTE_LNR + " INTEGER ," +
            TblTexte.TEXTE_TNR + " INTEGER ," +
            TblTexte.TEXTE_BEZ + " VARCHAR ," +
            TblTexte.TEXTE_TEXT + " VARCHAR ) ";

    /**
     * Holds only a language number and a user id per row, next to the autoincrement _id.
     */
    private static String CREATE_USER_SETTINGS = "CREATE TABLE IF NOT EXISTS " + TblUserSettings.TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ," +
            TblUserSettings.USERSET_LNR + " INTEGER ," +
            TblUserSettings.USERSET_USERID + " INTEGER )";


    /**
     * The bez under which the active language number is stored. onCreate seeds this row,
     * setCurrentLanguage only updates it, and getCurrentLanguage reads it.
     */
    public static final String SETTINGS_CURRENT_LANGUAGE = "mobile_current_language";
    public static final String SETTINGS_CURRENT_SERVICE = "current_service";
    /**
     * Seeded by onCreate with WebService.WS_URL as its value, so a freshly created database
     * already has a service address before any sync.
     */
    public static final String SETTINGS_DEFAULT_SERVICE = "default_service";
    /**
     * Read by getFaqHelpUrl through getSetting. The row only exists after the server supplies it,
     * because onCreate does not seed it.
     */
    public static final String  SETTINGS_FAQ_HELP_URL = "faq_help_url";
    /**
     * Matches the language number of the "Deutsch" row that addDatabaseDefaultValues inserts into
     * the language table.
     */
    public static final int SETTINGS_CURRENT_LANGUAGE_VALUE = 1; // - Default Language - Deutsch
    /**
     * Written as a literal SQL statement because it runs inside onCreate through execSQL. The
     * language number is stored as the text '1' in the VARCHAR value column, and
     * getCurrentLanguage's getInt(3) reads it back as 1.
     */
    public static String INSERT_CURRENT_LANGUAGE = "INSERT INTO " + TblSettings.TABLE_NAME + "(" + TblSettings.SETTINGS_ID + ", " + TblSettings.SETTINGS_BEZ + ", " + TblSettings.SETTINGS_VALUE + ") " + "VALUES ( '0', '" + SETTINGS_CURRENT_LANGUAGE + "', '" + SETTINGS_CURRENT_LANGUAGE_VALUE + "')";
    /**
     * The URL is concatenated into the statement when the class initializes. This row and the
     * current-language row both get id '0', so only their bez tells them apart.
     */
    public static String INSERT_DEFAULT_SERVICE = "INSERT INTO " + TblSettings.TABLE_NAME + "(" + TblSettings.SETTINGS_ID + ", " + TblSettings.SETTINGS_BEZ + ", " + TblSettings.SETTINGS_VALUE + ") " + "VALUES ('0', '" + SETTINGS_DEFAULT_SERVICE + "', '" + WebService.WS_URL + "')";

    // </editor-fold>

    // <editor-fold desc="  ---------- INFO LISTE VALUES ---------">
    public static final String INFOLIST_EMAIL_LINK_CREATION = "email_link_creation";
    /**
     * These two bez values select info list rows. email_link_creation rows feed
     * getEmailTitlePattern and getEmailBodyPattern, and file_classification rows feed
     * getClassificationKey.
     */
    public static final String INFOLIST_FILE_CLASSIFICATION = "file_classification";
    // </editor-fold>
    // <editor-fold desc="  ---------- SETTINGS VALUES ---------">
    public static final String SETTINGS_INFOLISTE = "mobile_app_infoliste_version";
    /**
     * These two keys store version counters of the info list and texts. isInfoListeUpdated and
     * isTexteUpdated compare a new version against them, and no row counts as version 0.
     */
    public static final String SETTINGS_TEXTE = "mobile_app_texte_version";
    /**
     * Written by insertLastUserNbInSettings from User.getUserNr and read by getLastUserNumber,
     * which returns 0 when the row is absent.
     */
    public static final String SETTINGS_MOBILE_LAST_USER = "mobile_last_user";
    /**
     * Read by getEmailForFeedback, which returns null when no row with this bez exists.
     */
    public static final String SETTINGS_MAIL_FOR_FEEDBACK = "mail_for_feedback";
    // </editor-fold>

    private static final int DATABASE_VERSION = 32;
    /**
     * Used both as the SQLite file name passed to the helper constructors and as the file name of
     * the copy on external storage. The field is not final, so its value is read each time a
     * helper is constructed.
     */
    public static String DATABASE_NAME = "sspeurope.db";

    private static final String INDEX_ID = "idx_Id";
    /**
     * Prefix for error text keys. For example, error code 34 becomes "error_34", which getText
     * then looks up for the current language.
     */
    private static final String BEZ_ERROR = "error_";

    /**
     * The shared helper, or null when none exists. closeDatabase resets it to null, and the next
     * getDB or openDatabase call builds a new one.
     */
    private static DatabaseHelper database = null;
    /**
     * Lock held by the database-touching static methods. Java monitors are reentrant, so
     * getCurrentLanguage can call getLanguageWithNr and copyDatabaseToSdcard can call openDatabase
     * on the same thread without blocking.
     */
    private static final Object OBJ_SYNC = new Object();

    private static long openDbStartTime = 0l;
    /**
     * True only for helpers that went through openDatabase. When it is false, each static
     * operation closes the helper at its end, so the database is opened and closed per call.
     */
    protected boolean normalStarted = false;

    /**
     * Used by getDB. Constructing the helper does not open the file; SQLiteOpenHelper opens it,
     * and runs onCreate or onUpgrade, on the first getWritableDatabase or getReadableDatabase
     * call.
     */
    private DatabaseHelper(Context ctx) {
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
        normalStarted = false;
    }

    /**
     * Used by openDatabase. The boolean argument is never read; this constructor sets
     * normalStarted to true whatever value is passed.
     */
    private DatabaseHelper(Context ctx, boolean normalStart) {
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
        normalStarted = true;
    }

    /**
     * SQLiteOpenHelper calls this inside a transaction when the file has no schema yet, so an
     * exception from any statement rolls back all tables and seed rows together. The tables must
     * exist before the two settings inserts and addDatabaseDefaultValues write into them.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_CUSTOMER);
        db.execSQL(CREATE_INFO_LISTE);
        db.execSQL(CREATE_LANGUAGE);
        db.execSQL(CREATE_SETTINGS);
        db.execSQL(CREATE_TEXTE);
        db.execSQL(CREATE_USER_SETTINGS);
        // These two settings rows exist before any server sync. Without the current-language row,
        // getCurrentLanguage finds no match and returns null.
        db.execSQL(INSERT_CURRENT_LANGUAGE);
        db.execSQL(INSERT_DEFAULT_SERVICE);

        // Runs after every CREATE, because it inserts into texte, info_liste and language.
        addDatabaseDefaultValues(db);

        Util.logD(DatabaseHelper.class, "Datrabase created");
    }

    /**
     * Seeds UI texts for language numbers 3, 2 and 1, two email templates and the language rows 1
     * and 2. db.insert returns -1 instead of throwing when a row fails, so a bad row is skipped
     * without ending onCreate. These are plain inserts with no match on existing rows; they run
     * only from onCreate, on tables that were just created or just dropped by onUpgrade.
     */
    private void addDatabaseDefaultValues(SQLiteDatabase db) {
        ContentValues values = new ContentValues();

        values = new ContentValues();
        // Rows with TEXTE_LNR 3 form the first block. getText returns them when SspApp reports
        // language number 3. No language row with number 3 is seeded, so getLanguages lists only 1
        // and 2 until server data adds more.
        values.put(TblTexte.TEXTE_LNR, 3);
        values.put(TblTexte.TEXTE_BEZ, "settings_language");
        values.put(TblTexte.TEXTE_TEXT, "Idiomas");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 3);
        values.put(TblTexte.TEXTE_BEZ, "info_save");
        values.put(TblTexte.TEXTE_TEXT, "Guardar");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 3);
        values.put(TblTexte.TEXTE_BEZ, "settings_settings");
        values.put(TblTexte.TEXTE_TEXT, "Configuración");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 3);
        values.put(TblTexte.TEXTE_BEZ, "server_link");
        values.put(TblTexte.TEXTE_TEXT, "Dirección de servidor");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 3);
        values.put(TblTexte.TEXTE_BEZ, "use_default_server");
        values.put(TblTexte.TEXTE_TEXT, "Usar servidor Example Cloud");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 3);
        values.put(TblTexte.TEXTE_BEZ, "use_custom_server");
        values.put(TblTexte.TEXTE_TEXT, "Introduzca su propio servidor");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 3);
        values.put(TblTexte.TEXTE_BEZ, "login_remember_email");
        values.put(TblTexte.TEXTE_TEXT, "Guardar Login");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 3);
        values.put(TblTexte.TEXTE_BEZ, "login_remember_credentials");
        values.put(TblTexte.TEXTE_TEXT, "Guardar nombre de usuario y contraseña");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 3);
        values.put(TblTexte.TEXTE_BEZ, "login_login");
        values.put(TblTexte.TEXTE_TEXT, "Login");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 3);
        values.put(TblTexte.TEXTE_BEZ, "no_email");
        values.put(TblTexte.TEXTE_TEXT, "El campo de correo no puede estar vacio");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 3);
        values.put(TblTexte.TEXTE_BEZ, "invalid_email");
        values.put(TblTexte.TEXTE_TEXT, "Correo incorrecto");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 3);
        values.put(TblTexte.TEXTE_BEZ, "login_msg_required_fields");
        values.put(TblTexte.TEXTE_TEXT, "Introduzca nombre de usuario y contraseña");
        db.insert(TblTexte.TABLE_NAME, null, values);
        // The previous ContentValues is reused without a new instance. All three columns are put
        // again, so the inserted row holds only the login_username values.
        values.put(TblTexte.TEXTE_LNR, 3);
        values.put(TblTexte.TEXTE_BEZ, "login_username");
        values.put(TblTexte.TEXTE_TEXT, "Nombre de usuario");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 3);
        values.put(TblTexte.TEXTE_BEZ, "login_password");
        values.put(TblTexte.TEXTE_TEXT, "Contraseña");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 3);
        values.put(TblTexte.TEXTE_BEZ, "error_1");
        values.put(TblTexte.TEXTE_TEXT, "JSON Parsing/Writing Error");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 3);
        values.put(TblTexte.TEXTE_BEZ, "error_2");
        values.put(TblTexte.TEXTE_TEXT, "Nombre de usuario o contraseña incorrecto");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 3);
        values.put(TblTexte.TEXTE_BEZ, "error_3");
        values.put(TblTexte.TEXTE_TEXT, "La cuenta de este usuario está caducada");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 3);
        values.put(TblTexte.TEXTE_BEZ, "error_4");
        values.put(TblTexte.TEXTE_TEXT, "El dispositivo está marcado como perdido. No se puede acceder.");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 3);
        values.put(TblTexte.TEXTE_BEZ, "error_5");
        values.put(TblTexte.TEXTE_TEXT, "Acceso móvil bloqueado");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 3);
        values.put(TblTexte.TEXTE_BEZ, "error_6");
        values.put(TblTexte.TEXTE_TEXT, "Acceso bloqueado por el Admin");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 3);
        values.put(TblTexte.TEXTE_BEZ, "error_7");
        values.put(TblTexte.TEXTE_TEXT, "Sesión caducado");
        db.insert(TblTexte.TABLE_NAME, null, values);

        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 3);
        values.put(TblTexte.TEXTE_BEZ, "error_8");
        values.put(TblTexte.TEXTE_TEXT, "Username already exists");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 3);
        values.put(TblTexte.TEXTE_BEZ, "error_9");
        values.put(TblTexte.TEXTE_TEXT, "Customer was not found");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 3);
        values.put(TblTexte.TEXTE_BEZ, "error_10");
        values.put(TblTexte.TEXTE_TEXT, "Invalid parent path");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 3);
        values.put(TblTexte.TEXTE_BEZ, "error_11");
        values.put(TblTexte.TEXTE_TEXT, "Upload failed");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 3);
        values.put(TblTexte.TEXTE_BEZ, "error_12");
        values.put(TblTexte.TEXTE_TEXT, "Invalid file");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 3);
        values.put(TblTexte.TEXTE_BEZ, "error_13");
        values.put(TblTexte.TEXTE_TEXT, "A file or folder with the given name already exists");
        db.insert(TblTexte.TABLE_NAME, null, values);

        // A language 1 row placed inside the language 3 block. Insert order does not affect
        // lookups, because getText filters by lnr and bez rather than by position.
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "error_13");
        values.put(TblTexte.TEXTE_TEXT, "Eine Datei oder ein Ordner mit dem Namen existiert bereits.");
        db.insert(TblTexte.TABLE_NAME, null, values);

        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 3);
        values.put(TblTexte.TEXTE_BEZ, "error_14");
        values.put(TblTexte.TEXTE_TEXT, "The folder to be deleted is not empty");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 3);
        values.put(TblTexte.TEXTE_BEZ, "error_19");
        values.put(TblTexte.TEXTE_TEXT, "Failed to move some folders or files");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 3);
        values.put(TblTexte.TEXTE_BEZ, "error_20");
        values.put(TblTexte.TEXTE_TEXT, "Failed to copy some folders or files");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 3);
        values.put(TblTexte.TEXTE_BEZ, "error_21");
        values.put(TblTexte.TEXTE_TEXT, "Can't authenticate.");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 3);
        values.put(TblTexte.TEXTE_BEZ, "error_25");
        values.put(TblTexte.TEXTE_TEXT, "Creation of user failed.");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 3);
        values.put(TblTexte.TEXTE_BEZ, "error_26");
        values.put(TblTexte.TEXTE_TEXT, "You are not an admin.");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 3);
        values.put(TblTexte.TEXTE_BEZ, "error_27");
        values.put(TblTexte.TEXTE_TEXT, "Data Room does not exist");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 3);
        values.put(TblTexte.TEXTE_BEZ, "error_29");
        values.put(TblTexte.TEXTE_TEXT, "Key not found.");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 3);
        values.put(TblTexte.TEXTE_BEZ, "error_31");
        values.put(TblTexte.TEXTE_TEXT, "Operation not implemented.");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 3);
        values.put(TblTexte.TEXTE_BEZ, "error_32");
        values.put(TblTexte.TEXTE_TEXT, "The given filename is illegal");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 3);
        values.put(TblTexte.TEXTE_BEZ, "error_33");
        values.put(TblTexte.TEXTE_TEXT, "You are not permitted to execute the requested operation.");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 3);
        values.put(TblTexte.TEXTE_BEZ, "error_34");
        values.put(TblTexte.TEXTE_TEXT, "Can't decrypt data");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 3);
        values.put(TblTexte.TEXTE_BEZ, "error_35");
        values.put(TblTexte.TEXTE_TEXT, "Can't upload file because the booked quota is reached.");
        db.insert(TblTexte.TABLE_NAME, null, values);

        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 3);
        values.put(TblTexte.TEXTE_BEZ, "error_65");
        values.put(TblTexte.TEXTE_TEXT, "No file found to be decrypted");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 3);
        values.put(TblTexte.TEXTE_BEZ, "error_66");
        values.put(TblTexte.TEXTE_TEXT, "Can't get encryption keys. Please contact Support.");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 3);
        values.put(TblTexte.TEXTE_BEZ, "error_67");
        // In this language 3 text, \r\n are real carriage-return and line-feed characters, so the
        // stored text already contains line breaks.
        values.put(TblTexte.TEXTE_TEXT, "Warning, if you do not create an encryption password now, \r\n" +
                "you will not be able to work with encrypted files.\r\n" +
                "You can create them in the context menu.");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 3);
        values.put(TblTexte.TEXTE_BEZ, "error_68");
        values.put(TblTexte.TEXTE_TEXT, "Passwords are not the same. Please change your input.");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 3);
        values.put(TblTexte.TEXTE_BEZ, "error_70");
        values.put(TblTexte.TEXTE_TEXT, "Failed to rename file during upload.");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 3);
        values.put(TblTexte.TEXTE_BEZ, "error_71");
        values.put(TblTexte.TEXTE_TEXT, "This Data Room does not include any user.");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 3);
        values.put(TblTexte.TEXTE_BEZ, "error_72");
        values.put(TblTexte.TEXTE_TEXT, "Can't remove you from the data room. There has to be at least one user assigned minimum.");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 3);
        values.put(TblTexte.TEXTE_BEZ, "error_73");
        values.put(TblTexte.TEXTE_TEXT, "The file was not found in cache.");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 3);
        values.put(TblTexte.TEXTE_BEZ, "error_75");
        // "\\n" in Java source stores the two characters backslash and n, not a line break. The
        // same form is used in the language 2 and 1 versions of error_75 and error_76 and in
        // error_9999.
        values.put(TblTexte.TEXTE_TEXT, "Your public and private keys not found.\\nPlease refresh keys in context menu.");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 3);
        values.put(TblTexte.TEXTE_BEZ, "error_76");
        values.put(TblTexte.TEXTE_TEXT, "Private key not found. \\nPlease refresh keys in context menu.");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 3);
        values.put(TblTexte.TEXTE_BEZ, "error_81");
        values.put(TblTexte.TEXTE_TEXT, "Please enter credentials");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 3);
        values.put(TblTexte.TEXTE_BEZ, "error_82");
        values.put(TblTexte.TEXTE_TEXT, "Key is invalid");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 3);
        // The custom_alert_view_* keys hold the texts for the server-address dialog. Language 3
        // gets the ok, not-ok, connection-problem and no-internet entries here; title and default
        // labels are seeded only for 1 and 2 further down.
        values.put(TblTexte.TEXTE_BEZ, "custom_alert_view_service_ok");
        values.put(TblTexte.TEXTE_TEXT, "Conexión establecida");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 3);
        values.put(TblTexte.TEXTE_BEZ, "custom_alert_view_service_not_ok");
        values.put(TblTexte.TEXTE_TEXT, "No se puede conectar");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 3);
        values.put(TblTexte.TEXTE_BEZ, "custom_alert_view_connection_problem");
        values.put(TblTexte.TEXTE_TEXT, "No se puede conectar");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 3);
        values.put(TblTexte.TEXTE_BEZ, "custom_alert_view_no_internet_connection");
        values.put(TblTexte.TEXTE_TEXT, "No existe una conexión a internet");
        db.insert(TblTexte.TABLE_NAME, null, values);


        // ENGLISH
        values = new ContentValues();
        // Start of the language number 2 block. Keys that the server sends later for this language
        // replace these rows through insertTexte, which matches on lnr and bez.
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "settings_language");
        values.put(TblTexte.TEXTE_TEXT, "Language");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "info_save");
        values.put(TblTexte.TEXTE_TEXT, "Save");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "settings_settings");
        values.put(TblTexte.TEXTE_TEXT, "Settings");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "server_link");
        values.put(TblTexte.TEXTE_TEXT, "Link to Server");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "use_default_server");
        values.put(TblTexte.TEXTE_TEXT, "Use default server");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "use_custom_server");
        values.put(TblTexte.TEXTE_TEXT, "Enter your own server");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "login_remember_email");
        values.put(TblTexte.TEXTE_TEXT, "Remember username");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "login_remember_credentials");
        values.put(TblTexte.TEXTE_TEXT, "Remember username and password");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "login_login");
        values.put(TblTexte.TEXTE_TEXT, "Login");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "no_email");
        values.put(TblTexte.TEXTE_TEXT, "Email field cannot be empty");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "invalid_email");
        values.put(TblTexte.TEXTE_TEXT, "Invalid email address");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "login_msg_required_fields");
        values.put(TblTexte.TEXTE_TEXT, "Enter username and password");
        db.insert(TblTexte.TABLE_NAME, null, values);
        // The ContentValues from login_msg_required_fields is reused, and all three columns are
        // overwritten before the insert.
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "login_username");
        values.put(TblTexte.TEXTE_TEXT, "Username");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "login_password");
        values.put(TblTexte.TEXTE_TEXT, "Password");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "error_1");
        values.put(TblTexte.TEXTE_TEXT, "JSON Parsing/Writing Error");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "error_2");
        values.put(TblTexte.TEXTE_TEXT, "Invalid credentials");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "error_3");
        values.put(TblTexte.TEXTE_TEXT, "Account expired");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "error_4");
        values.put(TblTexte.TEXTE_TEXT, "Mobile lost");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "error_5");
        values.put(TblTexte.TEXTE_TEXT, "Locked for mobile");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "error_6");
        values.put(TblTexte.TEXTE_TEXT, "Locked by admin");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "error_7");
        values.put(TblTexte.TEXTE_TEXT, "Token expired");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "custom_alert_view_service_ok");
        values.put(TblTexte.TEXTE_TEXT, "Connection OK");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "custom_alert_view_service_not_ok");
        values.put(TblTexte.TEXTE_TEXT, "Connection failed");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "custom_alert_view_connection_problem");
        values.put(TblTexte.TEXTE_TEXT, "Connection failed");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "custom_alert_view_no_internet_connection");
        values.put(TblTexte.TEXTE_TEXT, "No Internet connection");
        db.insert(TblTexte.TABLE_NAME, null, values);

        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "error_8");
        values.put(TblTexte.TEXTE_TEXT, "Username already exists");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "error_9");
        values.put(TblTexte.TEXTE_TEXT, "Customer was not found");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "error_10");
        values.put(TblTexte.TEXTE_TEXT, "Invalid parent path");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "error_11");
        values.put(TblTexte.TEXTE_TEXT, "Upload failed");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "error_12");
        values.put(TblTexte.TEXTE_TEXT, "Invalid file");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "error_13");
        values.put(TblTexte.TEXTE_TEXT, "A file or folder with the given name already exists");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "error_14");
        values.put(TblTexte.TEXTE_TEXT, "The folder to be deleted is not empty");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "error_19");
        values.put(TblTexte.TEXTE_TEXT, "Failed to move some folders or files");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "error_20");
        values.put(TblTexte.TEXTE_TEXT, "Failed to copy some folders or files");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "error_21");
        values.put(TblTexte.TEXTE_TEXT, "Can't authenticate.");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "error_25");
        values.put(TblTexte.TEXTE_TEXT, "Creation of user failed.");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "error_26");
        values.put(TblTexte.TEXTE_TEXT, "You are not an admin.");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "error_27");
        values.put(TblTexte.TEXTE_TEXT, "Data Room does not exist");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "error_29");
        values.put(TblTexte.TEXTE_TEXT, "Key not found.");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "error_31");
        values.put(TblTexte.TEXTE_TEXT, "Operation not implemented.");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "error_32");
        values.put(TblTexte.TEXTE_TEXT, "The given filename is illegal");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "error_33");
        values.put(TblTexte.TEXTE_TEXT, "You are not permitted to execute the requested operation.");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "error_34");
        values.put(TblTexte.TEXTE_TEXT, "Can't decrypt data");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "error_35");
        values.put(TblTexte.TEXTE_TEXT, "Can't upload file because the booked quota is reached.");
        db.insert(TblTexte.TABLE_NAME, null, values);

        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "error_65");
        values.put(TblTexte.TEXTE_TEXT, "No file found to be decrypted");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "error_66");
        values.put(TblTexte.TEXTE_TEXT, "Can't get encryption keys. Please contact Support.");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "error_67");
        // Unlike the language 3 version of error_67, "\\r\\n" here stores literal backslash
        // sequences instead of line breaks.
        values.put(TblTexte.TEXTE_TEXT, "Warning, if you do not create an encryption password now, \\r\\n" +
                "you will not be able to work with encrypted files.\\r\\n" +
                "You can create it alter in file-contect menue.");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "error_68");
        values.put(TblTexte.TEXTE_TEXT, "Passwords are not the same. Please change your input.");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "error_70");
        values.put(TblTexte.TEXTE_TEXT, "Failed to rename file during upload.");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "error_71");
        values.put(TblTexte.TEXTE_TEXT, "This Data Room does not include any user.");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "error_72");
        values.put(TblTexte.TEXTE_TEXT, "Can't remove you from the data room. There has to be at least one user assigned minimum.");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "error_73");
        values.put(TblTexte.TEXTE_TEXT, "The file was not found in cache.");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "error_75");
        values.put(TblTexte.TEXTE_TEXT, "Your public and private keys not found.\\nPlease refresh keys in context menu.");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "error_76");
        values.put(TblTexte.TEXTE_TEXT, "Private key not found. \\nPlease refresh keys in context menu.");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "error_81");
        values.put(TblTexte.TEXTE_TEXT, "Please enter credentials");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "error_82");
        values.put(TblTexte.TEXTE_TEXT, "Key is invalid");
        db.insert(TblTexte.TABLE_NAME, null, values);


        // DEUTSCH
        values = new ContentValues();
        // Start of the language number 1 block, the language that INSERT_CURRENT_LANGUAGE makes
        // active on a new database.
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "settings_language");
        values.put(TblTexte.TEXTE_TEXT, "Sprache");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "info_save");
        values.put(TblTexte.TEXTE_TEXT, "Speichern");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "settings_settings");
        values.put(TblTexte.TEXTE_TEXT, "Einstellungen");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "server_link");
        values.put(TblTexte.TEXTE_TEXT, "Serveradresse");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "use_default_server");
        values.put(TblTexte.TEXTE_TEXT, "Standardserver verwenden");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "use_custom_server");
        values.put(TblTexte.TEXTE_TEXT, "Eigenen Server verwenden");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "login_remember_email");
        values.put(TblTexte.TEXTE_TEXT, "Login speichern");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "login_remember_credentials");
        values.put(TblTexte.TEXTE_TEXT, "Login und Passwort speichern");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "login_login");
        values.put(TblTexte.TEXTE_TEXT, "Login");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        // The signup_* and newuser_* labels are seeded only for language 1. For example,
        // getText("signup_title") with language 2 finds no row and returns the key "signup_title"
        // itself, unless server texts add it.
        values.put(TblTexte.TEXTE_BEZ, "signup_title");
        values.put(TblTexte.TEXTE_TEXT, "Registrieren");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "newuser_mrname");
        values.put(TblTexte.TEXTE_TEXT, "Herr");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "newuser_mrsname");
        values.put(TblTexte.TEXTE_TEXT, "Frau");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "newuser_salutation");
        values.put(TblTexte.TEXTE_TEXT, "Anrede");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "newuser_title");
        values.put(TblTexte.TEXTE_TEXT, "Titel");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "newuser_firstname");
        values.put(TblTexte.TEXTE_TEXT, "Vorname");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "newuser_lastname");
        values.put(TblTexte.TEXTE_TEXT, "Nachname");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "newuser_email");
        values.put(TblTexte.TEXTE_TEXT, "E-Mail");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "signup_phonenrlabel");
        values.put(TblTexte.TEXTE_TEXT, "Telefon");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "signup_companylabel");
        values.put(TblTexte.TEXTE_TEXT, "Firma");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "no_email");
        values.put(TblTexte.TEXTE_TEXT, "E-Mail darf nicht leer sein");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "login_msg_required_fields");
        values.put(TblTexte.TEXTE_TEXT, "Bitte geben Sie Ihren Benutzernamen und Ihr Passwort an");
        db.insert(TblTexte.TABLE_NAME, null, values);
        // The ContentValues is reused again; lnr, bez and text are all replaced before this
        // insert.
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "login_username");
        values.put(TblTexte.TEXTE_TEXT, "Login");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "login_password");
        values.put(TblTexte.TEXTE_TEXT, "Passwort");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "no_firstname");
        values.put(TblTexte.TEXTE_TEXT, "Vorname darf nicht leer sein");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "no_lastname");
        values.put(TblTexte.TEXTE_TEXT, "Nachname darf nicht leer sein");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "no_email");
        values.put(TblTexte.TEXTE_TEXT, "E-Mail darf nicht leer sein");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "invalid_email");
        values.put(TblTexte.TEXTE_TEXT, "Ungültige E-Mail-Adresse");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "error_1");
        values.put(TblTexte.TEXTE_TEXT, "JSON Parsing/Writing Error");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "error_2");
        values.put(TblTexte.TEXTE_TEXT, "Falscher Benutzer oder Passwort");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "error_3");
        values.put(TblTexte.TEXTE_TEXT, "Benutzerkonto ist abgelaufen");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "error_4");
        values.put(TblTexte.TEXTE_TEXT, "Gerät ist als verloren markiert - Zugriff nicht möglich");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "error_5");
        values.put(TblTexte.TEXTE_TEXT, "Mobiler Zugriff gesperrt");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "error_6");
        values.put(TblTexte.TEXTE_TEXT, "Zugriff durch Admin gesperrt");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "error_7");
        values.put(TblTexte.TEXTE_TEXT, "Sitzung abgelaufen");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "error_8");
        values.put(TblTexte.TEXTE_TEXT, "Benutzer existiert bereits");
        db.insert(TblTexte.TABLE_NAME, null, values);
        // From here on, many keys are seeded as a language 1 and language 2 pair written next to
        // each other, instead of in separate blocks.
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "error_8");
        values.put(TblTexte.TEXTE_TEXT, "User already exist");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "error_9");
        values.put(TblTexte.TEXTE_TEXT, "Kunde nicht gefunden");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "error_9");
        values.put(TblTexte.TEXTE_TEXT, "Customer not found");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "error_10");
        values.put(TblTexte.TEXTE_TEXT, "Übergeordneter  Pfad ungültig");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "error_10");
        values.put(TblTexte.TEXTE_TEXT, "Parent path invalid");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "error_11");
        values.put(TblTexte.TEXTE_TEXT, "Fehler beim Upload");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "error_11");
        values.put(TblTexte.TEXTE_TEXT, "Error uploading");
        db.insert(TblTexte.TABLE_NAME, null, values);

        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "error_12");
        values.put(TblTexte.TEXTE_TEXT, "Ungültige Datei");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "error_12");
        values.put(TblTexte.TEXTE_TEXT, "Invalid data");
        db.insert(TblTexte.TABLE_NAME, null, values);

        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "error_14");
        values.put(TblTexte.TEXTE_TEXT, "Ordner ist nicht leer");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "error_14");
        values.put(TblTexte.TEXTE_TEXT, "Folder is not empty");
        db.insert(TblTexte.TABLE_NAME, null, values);

        // error_15, error_16 and error_17 are seeded for languages 1 and 2 only. With language 3,
        // getTextFromErrorCode(15) returns the key "error_15".
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "error_15");
        values.put(TblTexte.TEXTE_TEXT, "Link-Erstellung fehlgeschlagen");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "error_15");
        values.put(TblTexte.TEXTE_TEXT, "Link creation failed");
        db.insert(TblTexte.TABLE_NAME, null, values);

        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "error_16");
        values.put(TblTexte.TEXTE_TEXT, "Das Benutzerlimit für diesen Kunden wurde erreicht");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "error_16");
        values.put(TblTexte.TEXTE_TEXT, "The user limit has been reached for this client");
        db.insert(TblTexte.TABLE_NAME, null, values);

        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "error_17");
        values.put(TblTexte.TEXTE_TEXT, "Speicherlimit für diesen Kunden erreicht");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "error_17");
        values.put(TblTexte.TEXTE_TEXT, "Memory limit reached for this client");
        db.insert(TblTexte.TABLE_NAME, null, values);

        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "error_19");
        values.put(TblTexte.TEXTE_TEXT, "Datei oder Ordner wurde aufgrund eines Fehlers nicht verschoben.");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "error_20");
        values.put(TblTexte.TEXTE_TEXT, "Datei oder Ordner wurde aufgrund eines Fehlers nicht kopiert.");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "error_21");
        values.put(TblTexte.TEXTE_TEXT, "Anmeldung fehlgeschlagen");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "error_25");
        values.put(TblTexte.TEXTE_TEXT, "Benutzer konnte nicht angelegt werden.");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "error_26");
        values.put(TblTexte.TEXTE_TEXT, "Sie sind kein Admin");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "error_27");
        values.put(TblTexte.TEXTE_TEXT, "Data Room does existiert nicht");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "error_29");
        values.put(TblTexte.TEXTE_TEXT, "Schlüssel nicht gefunden.");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "error_31");
        values.put(TblTexte.TEXTE_TEXT, "Funktion nicht implementiert.");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "error_32");
        values.put(TblTexte.TEXTE_TEXT, "Der angegebene Dateiname ist ungültig");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "error_33");
        values.put(TblTexte.TEXTE_TEXT, "Sie sind nicht berechtigt, die angeforderte Operation auszuführen.");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "error_34");
        values.put(TblTexte.TEXTE_TEXT, "Konnte Daten nicht entschlüsseln");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "error_35");
        values.put(TblTexte.TEXTE_TEXT, "Die maximale Speicherkapazität wurde erreicht. Die Datei wurde nicht hochgeladen.");
        db.insert(TblTexte.TABLE_NAME, null, values);

        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "error_65");
        values.put(TblTexte.TEXTE_TEXT, "Keine Datei zum entschlüsseln gefunden");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "error_66");
        values.put(TblTexte.TEXTE_TEXT, "Schlüssel konnten nicht geladen werden. Bitte kontaktieren Sie den Support.");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "error_67");
        values.put(TblTexte.TEXTE_TEXT, "Warnung: Wenn Sie die Schlüssel jetzt nicht erstellen, können Sie die Verschlüsselung nicht nutzen. Bitte generieren Sie dies.");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "error_68");
        values.put(TblTexte.TEXTE_TEXT, "Die eingegebenen Passwörter sind nicht identisch. Bitte ändern Sie ihre Eingabe.");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "error_70");
        values.put(TblTexte.TEXTE_TEXT, "Konnte die Datei nicht umbenennen.");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "error_71");
        values.put(TblTexte.TEXTE_TEXT, "Dieser Data Room enthält keinen Benutzer.");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "error_72");
        values.put(TblTexte.TEXTE_TEXT, "Konnte Sie nicht entfernen. Es muss mindestens ein Benutzer zugeordnet sein.");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "error_73");
        values.put(TblTexte.TEXTE_TEXT, "Die Datei wurde nicht im Zwischenspeicher gefunden..");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "error_75");
        values.put(TblTexte.TEXTE_TEXT, "Ihre öffentlichen und privaten Schlüssel wurden nicht gefunden.\\nBitte aktualisieren Sie die Schlüssel im Kontext-Menü");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "error_76");
        values.put(TblTexte.TEXTE_TEXT, "Privater Schlüssel nicht gefunden. \\nBitte aktualisieren Sie den Schlüssel im Kontextmenü.");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "error_81");
        values.put(TblTexte.TEXTE_TEXT, "Bitte geben Sie die erforderlichen Daten ein.");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "error_82");
        values.put(TblTexte.TEXTE_TEXT, "Der eingegebene Schlüssel ist ungültig.");
        db.insert(TblTexte.TABLE_NAME, null, values);

        // User-management labels follow, seeded for languages 1 and 2.
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "newuser_usermanagement");
        values.put(TblTexte.TEXTE_TEXT, "Benutzerverwaltung");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "newuser_usermanagement");
        values.put(TblTexte.TEXTE_TEXT, "User management");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "general_norighttoviewusers");
        values.put(TblTexte.TEXTE_TEXT, "Sie haben nicht das Recht, Benutzer zu verwalten.");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "general_norighttoviewusers");
        values.put(TblTexte.TEXTE_TEXT, "You do not have the right to manage users. ");
        db.insert(TblTexte.TABLE_NAME, null, values);

        // Title and default-button labels of the server-address dialog, for languages 1 and 2.
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "custom_alert_view_title_label");
        values.put(TblTexte.TEXTE_TEXT, "Geben Sie Ihre Serveradresse an");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "custom_alert_view_title_label");
        values.put(TblTexte.TEXTE_TEXT, "Enter your server address");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "custom_alert_view_default_label");
        values.put(TblTexte.TEXTE_TEXT, "Standard verwenden");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "custom_alert_view_default_label");
        values.put(TblTexte.TEXTE_TEXT, "Use standart");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "custom_alert_view_service_ok");
        values.put(TblTexte.TEXTE_TEXT, "Verbindung erfolgreich");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "custom_alert_view_service_not_ok");
        values.put(TblTexte.TEXTE_TEXT, "Verbindung fehlgeschlagen");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "custom_alert_view_connection_problem");
        values.put(TblTexte.TEXTE_TEXT, "Verbindung fehlgeschlagen");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "custom_alert_view_no_internet_connection");
        values.put(TblTexte.TEXTE_TEXT, "Keine Verbindung zum Internet");
        db.insert(TblTexte.TABLE_NAME, null, values);

        // The key matches a negative code. BEZ_ERROR + (-1) yields "error_-1", so
        // getTextFromErrorCode(-1) finds these rows.
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "error_-1");
        values.put(TblTexte.TEXTE_TEXT, "Unbekannter Fehler");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "error_-1");
        values.put(TblTexte.TEXTE_TEXT, "Unknown error");
        db.insert(TblTexte.TABLE_NAME, null, values);

        // error_50 to error_55 cover network and web-service failures and are seeded for languages
        // 1 and 2.
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "error_50");
        values.put(TblTexte.TEXTE_TEXT, "Netzwerk ist nicht erreichbar");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "error_50");
        values.put(TblTexte.TEXTE_TEXT, "Network is unreachable");
        db.insert(TblTexte.TABLE_NAME, null, values);

        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "error_51");
        values.put(TblTexte.TEXTE_TEXT, "TIME OUT WAITING Die Reaktionen von Web-Server. Bitte überprüfen Sie Ihre Netzwerkverbindung und versuchen Sie es erneut.");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "error_51");
        values.put(TblTexte.TEXTE_TEXT, "Time out waiting the response from web server. Please check your network connectivity and try again.");
        db.insert(TblTexte.TABLE_NAME, null, values);

        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "error_52");
        values.put(TblTexte.TEXTE_TEXT, "Fehlende Antwort vom Web-Service");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "error_52");
        values.put(TblTexte.TEXTE_TEXT, "Missing response from web service");
        db.insert(TblTexte.TABLE_NAME, null, values);

        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "error_53");
        values.put(TblTexte.TEXTE_TEXT, "WEB Server-Fehler, fehlende Parameter");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "error_53");
        values.put(TblTexte.TEXTE_TEXT, "Web server error, missing parameters");
        db.insert(TblTexte.TABLE_NAME, null, values);

        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "error_54");
        values.put(TblTexte.TEXTE_TEXT, "Verbindungs-Timeout");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "error_54");
        values.put(TblTexte.TEXTE_TEXT, "Connection timeout");
        db.insert(TblTexte.TABLE_NAME, null, values);

        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "error_55");
        values.put(TblTexte.TEXTE_TEXT, "Ungültige Antwort vom Web-Server");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "error_55");
        values.put(TblTexte.TEXTE_TEXT, "Invalid response from web server");
        db.insert(TblTexte.TABLE_NAME, null, values);

        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "menu_logout");
        values.put(TblTexte.TEXTE_TEXT, "Ausloggen");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "menu_logout");
        values.put(TblTexte.TEXTE_TEXT, "Log out");
        db.insert(TblTexte.TABLE_NAME, null, values);

        // general_ok is seeded with the same text for all three language numbers, so
        // getText("general_ok") finds a row whichever of them is active.
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "general_ok");
        values.put(TblTexte.TEXTE_TEXT, "OK");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "general_ok");
        values.put(TblTexte.TEXTE_TEXT, "OK");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 3);
        values.put(TblTexte.TEXTE_BEZ, "general_ok");
        values.put(TblTexte.TEXTE_TEXT, "OK");
        db.insert(TblTexte.TABLE_NAME, null, values);

        // Email templates keyed by bez email_link_creation. opt_value carries the language number
        // that getEmailTitlePattern and getEmailBodyPattern match against their lnr argument. pk
        // stays NULL, and a where clause such as pk = '7' never matches NULL, so server rows from
        // insertInfoList are inserted alongside these instead of replacing them.
        ContentValues infoListValue = new ContentValues();
        infoListValue.put(TblInfoListe.ILISTE_OPT_VALUE, 1);
        infoListValue.put(TblInfoListe.ILISTE_BEZ, "email_link_creation");
        // The dash-delimited words such as -filename- and -link- are placeholders inside the
        // template; this class stores them unchanged and does not substitute them.
        infoListValue.put(TblInfoListe.ILISTE_VALUE_6, "-vornamename- hat im -systemname- folgende Datei freigegeben: -filename-");
        infoListValue.put(TblInfoListe.ILISTE_VALUE_7, "Sehr geehrte Damen und Herren, \n\n" +
                "hier finden Sie den Link zu \"-filename-\" im -systemname-:\n\n" +
                "-link- \n\n-vornamename- ");
        db.insert(TblInfoListe.TABLE_NAME, null, infoListValue);

        infoListValue = new ContentValues();
        infoListValue.put(TblInfoListe.ILISTE_OPT_VALUE, 2);
        infoListValue.put(TblInfoListe.ILISTE_BEZ, "email_link_creation");
        infoListValue.put(TblInfoListe.ILISTE_VALUE_6, "-vornamename- shared the file -filename- from within -systemname-");
        // The English template for opt_value 2. Its body uses \n escapes, which Java turns into
        // real line breaks here.
        infoListValue.put(TblInfoListe.ILISTE_VALUE_7, "Dear Sir or Madam, \n\n" +
                "here is the link to the file \"-filename-\" from -systemname-:\n\n" +
                " -link- \n\n" +
                "-vornamename-");
        db.insert(TblInfoListe.TABLE_NAME, null, infoListValue);


        // The two seeded languages. When a User carries a language list, insertDatabaseData
        // deletes all language rows, these included, before inserting the server list.
        ContentValues values_lng = new ContentValues();
        values_lng.put(TblLanguage.LNG_NR, 1);
        values_lng.put(TblLanguage.LNG_NAME, "Deutsch");
        db.insert(TblLanguage.TABLE_NAME, null, values_lng);
        values_lng = new ContentValues();
        values_lng.put(TblLanguage.LNG_NR, 2);
        values_lng.put(TblLanguage.LNG_NAME, "English");
        db.insert(TblLanguage.TABLE_NAME, null, values_lng);


        // error_9999 is seeded for all three language numbers, so getTextFromErrorCode(9999) finds
        // a row whichever of them is active.
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 3);
        values.put(TblTexte.TEXTE_BEZ, "error_9999");
        values.put(TblTexte.TEXTE_TEXT, "Connection to server lost.\\nPlease check your connection.");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "error_9999");
        values.put(TblTexte.TEXTE_TEXT, "Connection to server lost.\\nPlease check your connection.");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "error_9999");
        values.put(TblTexte.TEXTE_TEXT, "Die Verbindung zum Server wurde unterbrochen.\\nBitte überprüfen Sie ihre Verbindung.");
        db.insert(TblTexte.TABLE_NAME, null, values);

        // Settings-screen labels follow, each seeded for languages 3, 2 and 1.
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 3);
        values.put(TblTexte.TEXTE_BEZ, "settings_sspeuropehelp");
        values.put(TblTexte.TEXTE_TEXT, "Online-Help");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "settings_sspeuropehelp");
        values.put(TblTexte.TEXTE_TEXT, "Online-Help");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "settings_sspeuropehelp");
        values.put(TblTexte.TEXTE_TEXT, "Online-Hilfe");
        db.insert(TblTexte.TABLE_NAME, null, values);

        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 3);
        values.put(TblTexte.TEXTE_BEZ, "settings_viewintro");
        values.put(TblTexte.TEXTE_TEXT, "View Information to the App");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "settings_viewintro");
        values.put(TblTexte.TEXTE_TEXT, "View Information to the App");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "settings_viewintro");
        values.put(TblTexte.TEXTE_TEXT, "Informationen zur App anzeigen");
        db.insert(TblTexte.TABLE_NAME, null, values);

        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 3);
        values.put(TblTexte.TEXTE_BEZ, "settings_tellfriends");
        values.put(TblTexte.TEXTE_TEXT, "Tell Friends about Secure Data Space");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "settings_tellfriends");
        values.put(TblTexte.TEXTE_TEXT, "Tell Friends about Secure Data Space");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "settings_tellfriends");
        values.put(TblTexte.TEXTE_TEXT, "Einem Freund von Secure Data Space erzählen");
        db.insert(TblTexte.TABLE_NAME, null, values);

        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 3);
        values.put(TblTexte.TEXTE_BEZ, "renamefolder_entername");
        values.put(TblTexte.TEXTE_TEXT, "Enter new foldername");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "renamefolder_entername");
        values.put(TblTexte.TEXTE_TEXT, "Enter new foldername");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "renamefolder_entername");
        values.put(TblTexte.TEXTE_TEXT, "Neuen Ordnernamen eingeben");
        db.insert(TblTexte.TABLE_NAME, null, values);

        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 3);
        values.put(TblTexte.TEXTE_BEZ, "renamefile_entername");
        values.put(TblTexte.TEXTE_TEXT, "Enter new filename");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 2);
        values.put(TblTexte.TEXTE_BEZ, "renamefile_entername");
        values.put(TblTexte.TEXTE_TEXT, "Enter new filename");
        db.insert(TblTexte.TABLE_NAME, null, values);
        values = new ContentValues();
        values.put(TblTexte.TEXTE_LNR, 1);
        values.put(TblTexte.TEXTE_BEZ, "renamefile_entername");
        values.put(TblTexte.TEXTE_TEXT, "Neuen Dateinamen eingeben");
        db.insert(TblTexte.TABLE_NAME, null, values);
    }

    /**
     * SQLiteOpenHelper calls this when the stored schema version is lower than DATABASE_VERSION.
     * Every table is dropped and rebuilt, so raising the version erases all synced data on
     * existing installs.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Util.logD(DatabaseHelper.class, "upgrading database");

        // No foreign keys link the tables, so the drop order does not matter. IF EXISTS keeps the
        // step from failing for a table an older schema never had.
        db.execSQL("DROP TABLE IF EXISTS " + TblCustomer.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TblLanguage.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TblInfoListe.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TblSettings.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TblTexte.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TblUserSettings.TABLE_NAME);

        // Re-seeding also removes the mobile_app_*_version rows, so after an upgrade
        // isTexteUpdated and isInfoListeUpdated return true for any version greater than 0 and the
        // next sync repopulates.
        onCreate(db);
    }

    // ================================================================================================================================
    // ================================================================================================================================
    // ================================================================================================================================

    // retrieves current database
    private static DatabaseHelper getDB() {
        // Every caller in this class calls getDB while holding OBJ_SYNC, which is why the
        // check-then-create needs no lock of its own. A helper created here has normalStarted
        // false, so callers close it again after their operation. Null is returned only when
        // construction throws.
        try {
            if (database != null) {
                return database;
            } else {
                database = new DatabaseHelper(SspApp.i().getApplicationContext());
                return database;
            }
        } catch (Exception e) {
            Util.logE(DatabaseHelper.class, Util.getStackTrace(e));
        }
        return null;
    }

    /**
     * Makes the shared helper persistent across calls. An existing helper is reopened and marked
     * normal. If none exists, or opening the existing one throws SQLException, a new normal helper
     * is created and opened. Returns false only when that second attempt also throws.
     */
    public static boolean openDatabase() {
        synchronized (OBJ_SYNC) {
            openDbStartTime = System.currentTimeMillis();
            try {
                if (database != null) {
                    try {
                        // getWritableDatabase opens the file, or returns the already open
                        // connection, and runs onCreate or onUpgrade if needed. After it succeeds,
                        // a helper that getDB created also counts as normally started.
                        database.getWritableDatabase();
                        database.normalStarted = true;
                        return true;
                    } catch (SQLException e) {
                        Util.logE(DatabaseHelper.class, Util.getStackTrace(e));
                    }
                }

                // Reached when no helper exists or the reopen above failed. The new helper
                // replaces whatever the field held.
                database = new DatabaseHelper(SspApp.i().getApplicationContext(), true);
                database.getWritableDatabase();
                return true;
            } catch (Exception e) {
                Util.logE(DatabaseHelper.class, Util.getStackTrace(e));
            }
        }
        return false;
    }

    /**
     * False when no helper exists or the helper came from getDB. Callers then close the database
     * at the end of their work.
     */
    private static boolean isDatabaseStartedNormal() {
        if (database != null && database.normalStarted) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reports only whether a helper object exists. It is true right after getDB even if no
     * connection was ever opened, and it does not take OBJ_SYNC.
     */
    public static boolean isOpened() {
        if (database != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Takes no lock itself. closeDb and the static methods call it while holding OBJ_SYNC. The
     * stack trace is logged if close throws, and database is then left unchanged.
     */
    private static void closeDatabase() {
        Util.logD(DatabaseHelper.class, "closeDatabase()");
        try {
            if (database != null) {
                // SQLiteOpenHelper.close closes any open connection. Setting the field to null
                // makes the next getDB or openDatabase build a fresh helper.
                database.close();
                database = null;
            }
        } catch (Exception e) {
            Util.logE(DatabaseHelper.class, Util.getStackTrace(e));
        }
    }

    /**
     * The public way to close the shared helper. It holds OBJ_SYNC so the close cannot interleave
     * with a running query or transaction.
     */
    public static void closeDb() {
        synchronized (OBJ_SYNC) {
            closeDatabase();
        }
    }

    /**
     * Copies the raw SQLite file byte for byte to a file named DATABASE_NAME in the external
     * storage root, replacing any older copy. If no helper exists, it opens one only to learn the
     * file path and closes it before copying. Errors are logged and not rethrown.
     */
    public static void copyDatabaseToSdcard() {
        synchronized (OBJ_SYNC) {
            InputStream is = null;
            OutputStream os = null;
            try {
                boolean dbWasStartedHere = false;
                if (database == null) {
                    // openDatabase takes OBJ_SYNC again; the lock is reentrant, so this nested
                    // call does not block the current thread.
                    openDatabase();
                    if (database == null) {
                        return;
                    }
                    dbWasStartedHere = true;
                }

                // The path of the open connection gives the absolute location of the database
                // file, which differs by device and user.
                String dbPath = database.getReadableDatabase().getPath();
                // The helper opened just for the path is closed before the byte copy. A helper
                // that was already open stays open during the copy.
                if (dbWasStartedHere) {
                    closeDatabase();
                }

                // destination path of database
                File sdcardDb = new File(Environment.getExternalStorageDirectory(), DATABASE_NAME);

                Util.logD(DatabaseHelper.class, "database path " + dbPath);
                Util.logD(DatabaseHelper.class, "database sdcard path " + sdcardDb.getAbsolutePath());

                // An existing copy is deleted and an empty file created, so FileOutputStream then
                // writes into a new file instead of one left from an earlier run.
                if (sdcardDb.exists()) {
                    sdcardDb.delete();
                }

                sdcardDb.createNewFile();

                // Open the empty db as the output stream
                is = new FileInputStream(dbPath);
                os = new FileOutputStream(sdcardDb);

                // The file is copied in 1024-byte reads until read returns -1. For a 3000-byte
                // file that is reads of 1024, 1024 and 952 bytes, and nr ends at 3000.
                byte[] buffer = new byte[1024];
                int length;
                int nr = 0;
                while ((length = is.read(buffer)) != -1) {
                    nr += length;
                    os.write(buffer, 0, length);
                }

                // Close the streams
                os.flush();
                // The streams are closed here and again in finally. Calling close a second time on
                // these Java file streams has no further effect.
                os.close();
                is.close();

                Util.logD(DatabaseHelper.class, "  ----------  Database copyed to " + sdcardDb.getAbsolutePath());

            } catch (Exception e) {
                Util.logE(DatabaseHelper.class, Util.getStackTrace(e));
            } finally {
                // When an exception ends the copy midway, this is where the streams opened before
                // it get closed.
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (os != null) {
                        os.close();
                    }
                } catch (Exception e) {
                    Util.logE(DatabaseHelper.class, Util.getStackTrace(e));
                }
            }
        }
    }

    // ================================================================================================================================
    // ================================================================================================================================
    // ================================================================================================================================

    public static void insertLanguage(ArrayList<Language> langList) {
        // Writes the list inside one transaction, updating each language by number and inserting
        // it when no row changed. A null list or a failing row throws inside the try, is logged,
        // and rolls back every row of this call.
        synchronized (OBJ_SYNC) {
            SQLiteDatabase db = DatabaseHelper.getDB().getWritableDatabase();
            long start = System.currentTimeMillis();
            db.beginTransaction();
            String whereClause;
            ContentValues values;
            try {
                for (int i = 0; i < langList.size(); i++) {
                    // The number is quoted as text. Because nr has INTEGER affinity, SQLite
                    // converts '2' to 2 before comparing, so the clause still matches the stored
                    // integer 2.
                    whereClause = TblLanguage.LNG_NR + " = '" + langList.get(i).getNumber() + "'";
                    values = new ContentValues();
                    values.put(TblLanguage.LNG_NR, langList.get(i).getNumber());
                    values.put(TblLanguage.LNG_NAME, langList.get(i).getName());

                    // updateWithOnConflict returns how many rows it changed. 0 means the number is
                    // new, so the row is inserted. insertOrThrow throws on failure, unlike insert,
                    // so a failed insert reaches the catch and the transaction is not committed.
                    if (db.updateWithOnConflict(TblLanguage.TABLE_NAME, values, whereClause, null, SQLiteDatabase.CONFLICT_REPLACE) == 0) {
                        db.insertOrThrow(TblLanguage.TABLE_NAME, null, values);
                    }
                }
                // Marked successful only after every row has been written. endTransaction in
                // finally then commits, or rolls back when this line was never reached.
                db.setTransactionSuccessful();
            } catch (Throwable e) {
                Util.logE(DatabaseHelper.class, Util.getStackTrace(e));
            } finally {
                db.endTransaction();
            }
            Util.logI(DatabaseHelper.class, "Languages transaction end " + (System.currentTimeMillis() - start));

            // Runs after the transaction has ended, so a helper from getDB is closed only once its
            // work is committed or rolled back.
            if (!isDatabaseStartedNormal()) {
                closeDatabase();
            }
        }
    }

    /**
     * Empties the language table in its own transaction, before insertDatabaseData calls
     * insertLanguage. The lock is released between the two calls.
     */
    public static void deleteAllLanguage() {
        synchronized (OBJ_SYNC) {
            SQLiteDatabase db = DatabaseHelper.getDB().getWritableDatabase();
            long start = System.currentTimeMillis();
            db.beginTransaction();
            try {
                db.delete(TblLanguage.TABLE_NAME, null, null);
                db.setTransactionSuccessful();
            } catch (Throwable e) {
                Util.logE(DatabaseHelper.class, Util.getStackTrace(e));
            } finally {
                db.endTransaction();
            }
            Util.logI(DatabaseHelper.class, "Languages transaction end " + (System.currentTimeMillis() - start));

            if (!isDatabaseStartedNormal()) {
                closeDatabase();
            }
        }
    }

    /**
     * Stores one setting keyed by bez, without a transaction, using the same update-then-insert
     * pattern. The key is a bound argument, so its text needs no quoting. Every row already
     * carrying this bez is updated, and errors are only logged.
     */
    public static void insertOrUpdateSettings(String bez, String value) {
        synchronized (OBJ_SYNC) {
            try {
                SQLiteDatabase db = DatabaseHelper.getDB().getWritableDatabase();
                String whereClause;
                ContentValues values;
                whereClause = TblSettings.SETTINGS_BEZ + " = ?";
                values = new ContentValues();
                values.put(TblSettings.SETTINGS_BEZ, bez);
                values.put(TblSettings.SETTINGS_VALUE, value);

                if (db.updateWithOnConflict(TblSettings.TABLE_NAME, values, whereClause, new String[]{String.valueOf(bez)}, SQLiteDatabase.CONFLICT_REPLACE) == 0) {
                    db.insertOrThrow(TblSettings.TABLE_NAME, null, values);
                }
            } catch (Exception e) {
                Util.logE(DatabaseHelper.class, Util.getStackTrace(e));
            }

            if (!isDatabaseStartedNormal()) {
                closeDatabase();
            }
        }
    }

    /**
     * Stores server settings keyed by their numeric id, not by bez, and writes the server's
     * default value into the value column. Returns true only when the transaction was marked
     * successful.
     */
    public static boolean insertSettings(ArrayList<Settings> settList) {
        synchronized (OBJ_SYNC) {
            boolean isOK = false;
            SQLiteDatabase db = DatabaseHelper.getDB().getWritableDatabase();
            long start = System.currentTimeMillis();
            db.beginTransaction();
            String whereClause;
            ContentValues values;
            try {
                for (int i = 0; i < settList.size(); i++) {
                    Settings sett = settList.get(i);
                    // The match is on the id column, so a server setting with the same id as an
                    // existing row overwrites that row's bez and value.
                    whereClause = TblSettings.SETTINGS_ID + " = '" + sett.getId() + "'";
                    values = new ContentValues();
                    values.put(TblSettings.SETTINGS_ID, sett.getId());
                    values.put(TblSettings.SETTINGS_BEZ, sett.getBez());
                    values.put(TblSettings.SETTINGS_VALUE, sett.getDefault_value());

                    if (db.updateWithOnConflict(TblSettings.TABLE_NAME, values, whereClause, null, SQLiteDatabase.CONFLICT_REPLACE) == 0) {
                        db.insertOrThrow(TblSettings.TABLE_NAME, null, values);
                    }
                }
                db.setTransactionSuccessful();
                isOK = true;
            } catch (Throwable e) {
                Util.logE(DatabaseHelper.class, Util.getStackTrace(e));
            } finally {
                db.endTransaction();
            }
            Util.logI(DatabaseHelper.class, "Settings transaction end " + (System.currentTimeMillis() - start));

            if (!isDatabaseStartedNormal()) {
                closeDatabase();
            }
            return isOK;
        }
    }

    /**
     * Mirrors the server's customer list in one transaction: each customer is updated or inserted
     * by number, then local customers whose number is not in the list are deleted. Returns true
     * only if all steps succeeded; any failure rolls everything back.
     */
    public static boolean insertCustomers(ArrayList<Customer> customerList) {
        synchronized (OBJ_SYNC) {
            boolean success = false;
            SQLiteDatabase db = DatabaseHelper.getDB().getWritableDatabase();

            long start = System.currentTimeMillis();
            db.beginTransaction();
            String whereClause;
            ContentValues values;
            try {

                // Collects the numbers of the customers already stored. Whatever is still in this
                // list after the loop is deleted.
                ArrayList<Integer> oldCustomers = new ArrayList<Integer>();
                String selectQuery = "SELECT * FROM " + TblCustomer.TABLE_NAME;
                Cursor cursor = db.rawQuery(selectQuery, null);
                if (cursor.moveToFirst()) {
                    // With SELECT *, index 1 is the number column, because _id sits at index 0.
                    oldCustomers.add(cursor.getInt(1));
                    while (cursor.moveToNext()) {
                        oldCustomers.add(cursor.getInt(1));
                    }
                }
                cursor.close();

                for (int i = 0; i < customerList.size(); i++) {
                    Customer customer = customerList.get(i);
                    whereClause = TblCustomer.CUSTOMER_NR + " = '" + customer.getNumber() + "'";
                    values = new ContentValues();
                    values.put(TblCustomer.CUSTOMER_NR, customer.getNumber());
                    values.put(TblCustomer.CUSTOMER_TYPE, customer.getType());
                    values.put(TblCustomer.CUSTOMER_NAME, customer.getName());

                    if (db.updateWithOnConflict(TblCustomer.TABLE_NAME, values, whereClause, null, SQLiteDatabase.CONFLICT_REPLACE) == 0) {
                        db.insertOrThrow(TblCustomer.TABLE_NAME, null, values);
                    }
                    // The Integer cast selects List.remove(Object), so the customer number is
                    // removed as a value rather than being used as a list index. Only the first
                    // matching entry is removed.
                    oldCustomers.remove((Integer)customer.getNumber());
                }

                // Example: stored numbers 5, 7 and 9 with an incoming list of 7 and 11. Row 7 is
                // updated, 11 is inserted, 7 is removed from the list, and the remaining 5 and 9
                // produce the clause number IN (5,9).
                if (oldCustomers.size() > 0) {
                    // there are some customer removed
                    StringBuilder removeCustomers = new StringBuilder();
                    for (int i = 0; i < oldCustomers.size(); i++) {
                        if (removeCustomers.length() == 0) {
                            removeCustomers.append((oldCustomers.get(i)));
                        } else {
                            removeCustomers.append(("," + String.valueOf(oldCustomers.get(i))));
                        }
                    }
                    
                    // The IN list is built from Integers read from the table, so it contains only
                    // digits, minus signs and commas. delete returns the number of rows removed,
                    // which is logged.
                    long result = db.delete(TblCustomer.TABLE_NAME, TblCustomer.CUSTOMER_NR + " IN ("+removeCustomers.toString()+")", null);
                    Util.logD(DatabaseHelper.class, "DELETED Rows: " + result);

                }

                // The inserts, updates and deletes commit together, or none of them do.
                db.setTransactionSuccessful();
                success = true;
            } catch (Throwable e) {
                Util.logE(DatabaseHelper.class, "_______________________ERROR_______________");
                Util.logE(DatabaseHelper.class, Util.getStackTrace(e));
                Util.logE(DatabaseHelper.class, "_______________________ERROR_______________");
            } finally {
                db.endTransaction();
            }
            Util.logI(DatabaseHelper.class, "Customer transaction end " + (System.currentTimeMillis() - start));

            if (!isDatabaseStartedNormal()) {
                closeDatabase();
            }

            return success;
        }
    }

    /**
     * Writes one info list entry keyed by pk, without a transaction. The row is updated if it
     * exists and inserted otherwise. Errors are logged, not rethrown.
     */
    public static void insertInfoListe(InfoList obj) {
        synchronized (OBJ_SYNC) {
            try {
                SQLiteDatabase db = DatabaseHelper.getDB().getWritableDatabase();
                String whereClause;
                ContentValues values;
                whereClause = TblInfoListe.ILISTE_PK + " = '" + obj.getPk() + "'";
                values = new ContentValues();
                values.put(TblInfoListe.ILISTE_BESCHREIBUNG, obj.getBeschreibung());
                values.put(TblInfoListe.ILISTE_BEZ, obj.getBez());
                values.put(TblInfoListe.ILISTE_OPT_VALUE, obj.getOpt_value());
                values.put(TblInfoListe.ILISTE_PK, obj.getPk());
                values.put(TblInfoListe.ILISTE_REIHENFOLGE, obj.getReihenfolge());
                values.put(TblInfoListe.ILISTE_VALUE, obj.getValue());
                values.put(TblInfoListe.ILISTE_VALUE_3, obj.getValue_3());
                values.put(TblInfoListe.ILISTE_VALUE_4, obj.getValue_4());
                values.put(TblInfoListe.ILISTE_VALUE_5, obj.getValue_5());
                values.put(TblInfoListe.ILISTE_VALUE_6, obj.getValue_6());
                values.put(TblInfoListe.ILISTE_VALUE_7, obj.getValue_7());
                values.put(TblInfoListe.ILISTE_VALUE_8, obj.getValue_8());
                values.put(TblInfoListe.ILISTE_VALUE_9, obj.getValue_9());
                values.put(TblInfoListe.ILISTE_VALUE_10, obj.getValue_10());
                values.put(TblInfoListe.ILISTE_VALUE_11, obj.getValue_11());
                values.put(TblInfoListe.ILISTE_VALUE_12, obj.getValue_12());
                values.put(TblInfoListe.ILISTE_VALUE_13, obj.getValue_13());

                if (db.updateWithOnConflict(TblInfoListe.TABLE_NAME, values, whereClause, null, SQLiteDatabase.CONFLICT_REPLACE) == 0) {
                    db.insertOrThrow(TblInfoListe.TABLE_NAME, null, values);
                }
            } catch (Exception e) {
                Util.logE(DatabaseHelper.class, Util.getStackTrace(e));
            }

            if (!isDatabaseStartedNormal()) {
                closeDatabase();
            }
        }
    }

    /**
     * Transactional form of insertInfoListe for a whole list. Each entry is upserted by pk, and
     * isOK becomes true only after every entry is written and the transaction is marked
     * successful.
     */
    public static boolean insertInfoList(ArrayList<InfoList> infoList) {
        synchronized (OBJ_SYNC) {
            boolean isOK = false;
            SQLiteDatabase db = DatabaseHelper.getDB().getWritableDatabase();
            long start = System.currentTimeMillis();
            db.beginTransaction();
            String whereClause;
            ContentValues values;
            try {
                for (int i = 0; i < infoList.size(); i++) {
                    InfoList info = infoList.get(i);
                    whereClause = TblInfoListe.ILISTE_PK + " = '" + info.getPk() + "'";
                    values = new ContentValues();
                    values.put(TblInfoListe.ILISTE_BESCHREIBUNG, info.getBeschreibung());
                    values.put(TblInfoListe.ILISTE_BEZ, info.getBez());
                    values.put(TblInfoListe.ILISTE_OPT_VALUE, info.getOpt_value());
                    values.put(TblInfoListe.ILISTE_PK, info.getPk());
                    values.put(TblInfoListe.ILISTE_REIHENFOLGE, info.getReihenfolge());
                    values.put(TblInfoListe.ILISTE_VALUE, info.getValue());
                    values.put(TblInfoListe.ILISTE_VALUE_3, info.getValue_3());
                    values.put(TblInfoListe.ILISTE_VALUE_4, info.getValue_4());
                    values.put(TblInfoListe.ILISTE_VALUE_5, info.getValue_5());
                    values.put(TblInfoListe.ILISTE_VALUE_6, info.getValue_6());
                    values.put(TblInfoListe.ILISTE_VALUE_7, info.getValue_7());
                    values.put(TblInfoListe.ILISTE_VALUE_8, info.getValue_8());
                    values.put(TblInfoListe.ILISTE_VALUE_9, info.getValue_9());
                    values.put(TblInfoListe.ILISTE_VALUE_10, info.getValue_10());
                    values.put(TblInfoListe.ILISTE_VALUE_11, info.getValue_11());
                    values.put(TblInfoListe.ILISTE_VALUE_12, info.getValue_12());
                    values.put(TblInfoListe.ILISTE_VALUE_13, info.getValue_13());

                    if (db.updateWithOnConflict(TblInfoListe.TABLE_NAME, values, whereClause, null, SQLiteDatabase.CONFLICT_REPLACE) == 0) {
                        db.insertOrThrow(TblInfoListe.TABLE_NAME, null, values);
                    }
                }
                db.setTransactionSuccessful();
                isOK = true;
            } catch (Throwable e) {
                Util.logE(DatabaseHelper.class, Util.getStackTrace(e));
            } finally {
                db.endTransaction();
            }
            Util.logI(DatabaseHelper.class, "InfoListe transaction end " + (System.currentTimeMillis() - start));

            if (!isDatabaseStartedNormal()) {
                closeDatabase();
            }
            return isOK;
        }
    }

    /**
     * Writes one text keyed by the pair lnr and bez, both passed as bound arguments. Every
     * existing row for that pair is updated; a new row is inserted only when none matched.
     */
    public static void insertTexte(Texte obj) {
        synchronized (OBJ_SYNC) {
            try {
                SQLiteDatabase db = DatabaseHelper.getDB().getWritableDatabase();
                String whereClause;
                ContentValues values;
                whereClause = TblTexte.TEXTE_LNR + " = ? AND " + TblTexte.TEXTE_BEZ + " = ?";
                values = new ContentValues();
                values.put(TblTexte.TEXTE_BEZ, obj.getBez());
                values.put(TblTexte.TEXTE_TEXT, obj.getText());
                values.put(TblTexte.TEXTE_LNR, obj.getLnr());
                values.put(TblTexte.TEXTE_TNR, obj.getTnr());

                if (db.updateWithOnConflict(TblTexte.TABLE_NAME, values, whereClause, new String[]{String.valueOf(obj.getLnr()), String.valueOf(obj.getBez())}, SQLiteDatabase.CONFLICT_REPLACE) == 0) {
                    db.insertOrThrow(TblTexte.TABLE_NAME, null, values);
                }
            } catch (Exception e) {
                Util.logE(DatabaseHelper.class, Util.getStackTrace(e));
            }

            if (!isDatabaseStartedNormal()) {
                closeDatabase();
            }
        }
    }

    /**
     * Transactional form of insertTexte. All texts are written, or none if any row fails. The
     * where clause is the same for every row; only the bound values change.
     */
    public static boolean insertTexte(ArrayList<Texte> txtList) {
        synchronized (OBJ_SYNC) {
            boolean isOK = false;
            SQLiteDatabase db = DatabaseHelper.getDB().getWritableDatabase();
            long start = System.currentTimeMillis();
            db.beginTransaction();
            String whereClause;
            ContentValues values;
            try {
                for (int i = 0; i < txtList.size(); i++) {
                    Texte txte = txtList.get(i);
                    whereClause = TblTexte.TEXTE_LNR + " = ? AND " + TblTexte.TEXTE_BEZ + " = ?";
                    values = new ContentValues();
                    values.put(TblTexte.TEXTE_BEZ, txte.getBez());
                    values.put(TblTexte.TEXTE_TEXT, txte.getText());
                    values.put(TblTexte.TEXTE_LNR, txte.getLnr());
                    values.put(TblTexte.TEXTE_TNR, txte.getTnr());

                    if (db.updateWithOnConflict(TblTexte.TABLE_NAME, values, whereClause, new String[]{String.valueOf(txte.getLnr()), String.valueOf(txte.getBez())}, SQLiteDatabase.CONFLICT_REPLACE) == 0) {
                        db.insertOrThrow(TblTexte.TABLE_NAME, null, values);
                    }
                }
                db.setTransactionSuccessful();
                isOK = true;
            } catch (Throwable e) {
                Util.logE(DatabaseHelper.class, Util.getStackTrace(e));
            } finally {
                db.endTransaction();
            }
            Util.logI(DatabaseHelper.class, "Texte transaction end " + (System.currentTimeMillis() - start));

            if (!isDatabaseStartedNormal()) {
                closeDatabase();
            }
            return isOK;
        }
    }

    /**
     * Stores userNumber under the mobile_last_user bez, updating the existing row or inserting
     * one. The int is stored in the VARCHAR column and read back with getInt by getLastUserNumber.
     */
    public static void insertLastUserNbInSettings(int userNumber) {
        synchronized (OBJ_SYNC) {
            SQLiteDatabase db = DatabaseHelper.getDB().getWritableDatabase();
            String whereClause;
            ContentValues values;
            long result;
            try {
                whereClause = TblSettings.SETTINGS_BEZ + " = '" + DatabaseHelper.SETTINGS_MOBILE_LAST_USER + "'";
                values = new ContentValues();
                values.put(TblSettings.SETTINGS_BEZ, DatabaseHelper.SETTINGS_MOBILE_LAST_USER);
                values.put(TblSettings.SETTINGS_VALUE, userNumber);

                result = db.updateWithOnConflict(TblSettings.TABLE_NAME, values, whereClause, null, SQLiteDatabase.CONFLICT_REPLACE);
                Util.logD(DatabaseHelper.class, "Settings updated user id " + result);

                if (result == 0) {
                    db.insertOrThrow(TblSettings.TABLE_NAME, null, values);
                    Util.logD(DatabaseHelper.class, "Settings inserted user ID");
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the stored last user number. Returns 0 when the row is missing or the query throws.
     */
    public static int getLastUserNumber() {
        synchronized (OBJ_SYNC) {
            Cursor cursor = null;
            int lastUserNumber = 0;
            try {
                SQLiteDatabase db = getDB().getReadableDatabase();
                String selectQuery = "SELECT " + TblSettings.SETTINGS_VALUE + " FROM " + TblSettings.TABLE_NAME + " WHERE " + TblSettings.SETTINGS_BEZ + " ='" + DatabaseHelper.SETTINGS_MOBILE_LAST_USER + "'";
                cursor = db.rawQuery(selectQuery, null);
                // Only the first row is read. If several rows carry this bez, the others are
                // ignored.
                if (cursor.moveToFirst()) {
                    // only one row is requested
                    lastUserNumber = cursor.getInt(0);
                }

            } catch (Throwable e) {
                Util.logE(DatabaseHelper.class, Util.getStackTrace(e));
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                        cursor = null;
                    } catch (Exception e) {
                        Util.logD(DatabaseHelper.class, Util.getStackTrace(e));
                    }
                }
            }

            if (!isDatabaseStartedNormal()) {
                closeDatabase();
            }
            return lastUserNumber;
        }
    }

    /**
     * Sends each non-null list of a logged-in User to its writer in a fixed order: languages,
     * settings, customers, info list, texts, then the last user number. It takes no lock itself,
     * so each step locks and commits on its own and the whole sequence is not one transaction.
     */
    public static void insertDatabaseData(User user) {
        if (user.getLanguages() != null) {
            ArrayList<Language> languages = user.getLanguages();
            // Deleting first makes the server list replace the language table, seeded rows
            // included, instead of being merged into it.
            DatabaseHelper.deleteAllLanguage();
            DatabaseHelper.insertLanguage(languages);
        }
        if (user.getSettings() != null) {
            ArrayList<Settings> settings = user.getSettings();
            DatabaseHelper.insertSettings(settings);
        }
        if (user.getCustomers() != null) {
            ArrayList<Customer> customers = user.getCustomers();
            DatabaseHelper.insertCustomers(customers);
        }
        if (user.getInfoListe() != null) {
            ArrayList<InfoList> iListe = user.getInfoListe();
            DatabaseHelper.insertInfoList(iListe);
        }
        if (user.getTexts() != null) {
            ArrayList<Texte> texts = user.getTexts();
            DatabaseHelper.insertTexte(texts);
        }
        // A user number of 0 is not stored, so an earlier mobile_last_user value stays in place.
        if (user.getUserNr() != 0) {
            DatabaseHelper.insertLastUserNbInSettings(user.getUserNr());
        }
    }

    /**
     * Returns true when newValue is greater than the stored info list version. Example: stored "4"
     * with new 5 gives true, and new 4 gives false. A missing row counts as 0, so any positive
     * version returns true.
     */
    public static boolean isInfoListeUpdated(int newValue) {
        synchronized (OBJ_SYNC) {
            boolean ret = false;
            Cursor cursor = null;
            try {
                SQLiteDatabase db = getDB().getWritableDatabase();
                String selectQuery = "SELECT * FROM " + TblSettings.TABLE_NAME + " WHERE " + TblSettings.SETTINGS_BEZ + " ='" + DatabaseHelper.SETTINGS_INFOLISTE + "'";

                int oldValue = 0;
                cursor = db.rawQuery(selectQuery, null);
                // Index 3 is the value column of the settings table. Text that SQLite cannot read
                // as a number comes back from getInt as 0.
                if (cursor.moveToFirst()) {
                    // there is only one row -> we want only one
                    oldValue = cursor.getInt(3);
                }
                if (newValue > oldValue) {
                    ret = true;
                } else {
                    ret = false;
                }

            } catch (Throwable e) {
                Util.logE(DatabaseHelper.class, Util.getStackTrace(e));
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                    }
                }
            }

            if (!isDatabaseStartedNormal()) {
                closeDatabase();
            }

            return ret;
        }
    }

    /**
     * Same comparison as isInfoListeUpdated, but against the mobile_app_texte_version setting, and
     * on a readable connection. An exception makes it return false.
     */
    public static boolean isTexteUpdated(int newValue) {
        synchronized (OBJ_SYNC) {
            boolean ret = false;
            Cursor cursor = null;
            try {
                SQLiteDatabase db = getDB().getReadableDatabase();
                String selectQuery = "SELECT * FROM " + TblSettings.TABLE_NAME + " WHERE " + TblSettings.SETTINGS_BEZ + " ='" + DatabaseHelper.SETTINGS_TEXTE + "'";

                int oldValue = 0;
                cursor = db.rawQuery(selectQuery, null);

                if (cursor.moveToFirst()) {
                    // there is only one row -> we want only one
                    oldValue = cursor.getInt(3);
                }

                if (newValue > oldValue) {
                    ret = true;
                } else {
                    ret = false;
                }

            } catch (Throwable e) {
                Util.logE(DatabaseHelper.class, Util.getStackTrace(e));
                ret = false;
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                    }
                }
            }

            if (!isDatabaseStartedNormal()) {
                closeDatabase();
            }

            return ret;
        }
    }

    /**
     * Reads the active language number from settings and resolves it to a Language through
     * getLanguageWithNr. Returns null when the setting is missing, which is raised as an exception
     * only so it gets logged, or when no language has that number.
     */
    public static Language getCurrentLanguage() {
        synchronized (OBJ_SYNC) {
            Language currLang = null;
            Cursor cursor = null;
            try {
                SQLiteDatabase db = getDB().getReadableDatabase();
                String selectQuery = "SELECT * FROM " + TblSettings.TABLE_NAME + " WHERE " + TblSettings.SETTINGS_BEZ + " ='" + DatabaseHelper.SETTINGS_CURRENT_LANGUAGE + "'";

                cursor = db.rawQuery(selectQuery, null);

                if (cursor.moveToFirst()) {
                    // there can be only one row
                    int currLangNr = cursor.getInt(3);

                    // The cursor is closed before the nested lookup, because getLanguageWithNr may
                    // close the shared helper at its end. Setting cursor to null keeps finally
                    // from closing it again.
                    if (cursor != null) {
                        try {
                            cursor.close();
                            cursor = null;
                        } catch (Exception e) {
                            Util.logD(DatabaseHelper.class, Util.getStackTrace(e));
                        }
                    }

                    // Re-enters OBJ_SYNC on the same thread. When the helper is not normally
                    // started, this nested call closes it, and the closeDatabase below then finds
                    // database already null.
                    currLang = DatabaseHelper.getLanguageWithNr(currLangNr);

                } else {
                    throw new Exception("Default language not found");
                }
            } catch (Throwable e) {
                Util.logE(DatabaseHelper.class, Util.getStackTrace(e));
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                    }
                }
            }

            if (!isDatabaseStartedNormal()) {
                closeDatabase();
            }

            return currLang;
        }
    }

    /**
     * Only updates the existing mobile_current_language row and never inserts one. If that row is
     * missing, result is 0 and nothing is stored.
     */
    public static void setCurrentLanguage(int languageNr) {
        synchronized (OBJ_SYNC) {
            try {
                SQLiteDatabase db = getDB().getWritableDatabase();
                String whereClause = TblSettings.SETTINGS_BEZ + " = '" + DatabaseHelper.SETTINGS_CURRENT_LANGUAGE + "'";
                ContentValues values = new ContentValues();
                values.put(TblSettings.SETTINGS_VALUE, languageNr);

                int result = db.updateWithOnConflict(TblSettings.TABLE_NAME, values, whereClause, null, SQLiteDatabase.CONFLICT_REPLACE);
                Util.logD(DatabaseHelper.class, "Current language updated " + result);

            } catch (Throwable e) {
                Util.logE(DatabaseHelper.class, Util.getStackTrace(e));
            }

            if (!isDatabaseStartedNormal()) {
                closeDatabase();
            }
        }
    }

    /**
     * Returns the text for bez in the language SspApp reports. If no row matches or the query
     * fails, bez itself is returned. For example, getText("menu_logout") with language 2 returns
     * "Log out", and an unknown key comes back unchanged.
     */
    public static String getText(String bez) {
        synchronized (OBJ_SYNC) {
            String retText = bez;
            Cursor cursor = null;
            try {
                int lngNr = SspApp.i().getLanguageNr();
                SQLiteDatabase db = getDB().getReadableDatabase();
                String selectQuery = "SELECT " + TblTexte.TEXTE_TEXT + " FROM " + TblTexte.TABLE_NAME + " WHERE " + TblTexte.TEXTE_LNR + " = ? AND " + TblTexte.TEXTE_BEZ + " = ?";
                cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(lngNr), String.valueOf(bez)});
                // getCount() > 0 guards against an empty result. If several rows share the
                // language and key, the first one the query yields is returned.
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    retText = cursor.getString(0);
                } else {
                    Util.logE(DatabaseHelper.class, "--- translation not found bez= " + retText);
                }
            } catch (Throwable e) {
                Util.logE(DatabaseHelper.class, Util.getStackTrace(e));
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                    }
                }
            }

            if (!isDatabaseStartedNormal()) {
                closeDatabase();
            }

            return retText;
        }
    }

    /**
     * Turns an error code into its localized text. For example, 2 with language 1 looks up
     * "error_2" and returns "Falscher Benutzer oder Passwort".
     */
    public static String getTextFromErrorCode(int errorCode) {
        return getText(BEZ_ERROR + errorCode);
    }

    /**
     * Builds only the lookup key, for example 51 gives "error_51", without reading the database.
     */
    public static String getBezValueFromError(int errorCode) {
        return BEZ_ERROR + errorCode;
    }

    /**
     * Returns the value column of the first settings row with this bez, or null when none exists
     * or the query fails. Numbers stored there come back as their text form.
     */
    public static String getSetting(String bez) {
        synchronized (OBJ_SYNC) {
            String ret = null;
            Cursor cursor = null;

            try {
                SQLiteDatabase db = getDB().getReadableDatabase();
                String selectQuery = "SELECT " + TblSettings.SETTINGS_VALUE + " FROM " + TblSettings.TABLE_NAME + " WHERE " + TblSettings.SETTINGS_BEZ + " = ?";
                cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(bez)});
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        ret = cursor.getString(0);
                    }
                }
            } catch (Throwable e) {
                Util.logE(DatabaseHelper.class, Util.getStackTrace(e));
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                    }
                }
            }

            if (!isDatabaseStartedNormal()) {
                closeDatabase();
            }

            Util.logD(DatabaseHelper.class, "getSetting for " + bez + " = " + ret);

            return ret;
        }
    }

    /**
     * Builds a Customer for each stored row. Returns an empty list when the table is empty and
     * null when the query fails before the list exists. Without ORDER BY, row order is whatever
     * SQLite returns.
     */
    public static ArrayList<Customer> getCustomers() {
        synchronized (OBJ_SYNC) {

            ArrayList<Customer> items = null;
            Cursor cursor = null;
            try {
                SQLiteDatabase db = getDB().getReadableDatabase();

                cursor = db.query(TblCustomer.TABLE_NAME, TblCustomer.COLUMNS, null, null, null, null, null);
                if (cursor != null) {
                    // getColumnCount is 4 here, and it serves only as the list's initial capacity;
                    // the list grows with the rows read.
                    items = new ArrayList<Customer>(cursor.getColumnCount());
                    while (cursor.moveToNext()) {
                        cursor.getInt(0);
                        int nr = cursor.getInt(1);
                        String type = cursor.getString(2);
                        String name = cursor.getString(3);

                        Customer customer = new Customer();
                        customer.setNumber(nr);
                        customer.setType(type);
                        customer.setName(name);

                        items.add(customer);
                    }
                }
            } catch (Exception e) {
                Util.logE(DatabaseHelper.class, Util.getStackTrace(e));
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        Util.logE(DatabaseHelper.class, Util.getStackTrace(e));
                    }
                }
            }

            if (!isDatabaseStartedNormal()) {
                closeDatabase();
            }

            return items;
        }
    }

    /**
     * Returns the first customer whose number matches, passed as a bound argument, or null when
     * there is none or the query fails.
     */
    public static Customer getCustomerWithNr(int customerNr) {
        synchronized (OBJ_SYNC) {
            Util.logD(DatabaseHelper.class, "getCustomerWithNr " + customerNr);
            Customer customer = null;
            Cursor cursor = null;
            try {
                SQLiteDatabase db = getDB().getReadableDatabase();

                String selection = TblCustomer.CUSTOMER_NR + "=?";
                String[] selectionArgs = new String[]{String.valueOf(customerNr)};

                cursor = db.query(TblCustomer.TABLE_NAME, TblCustomer.COLUMNS, selection, selectionArgs, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        cursor.getInt(0);
                        int nr = cursor.getInt(1);
                        String type = cursor.getString(2);
                        String name = cursor.getString(3);

                        customer = new Customer();
                        customer.setNumber(nr);
                        customer.setType(type);
                        customer.setName(name);

                    }
                }
            } catch (Exception e) {
                Util.logE(DatabaseHelper.class, Util.getStackTrace(e));
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        Util.logE(DatabaseHelper.class, Util.getStackTrace(e));
                    }
                }
            }
            if (!isDatabaseStartedNormal()) {
                closeDatabase();
            }
            Util.logD(DatabaseHelper.class, "getCustomerWithNr returned name " + (customer != null ? customer.getName() : "null"));
            return customer;
        }
    }

    /**
     * Builds a Language for each row of the language table, which holds the seeded 1 and 2 until a
     * server list replaces them. Returns null only when the query fails before the list is
     * created.
     */
    public static ArrayList<Language> getLanguages() {
        synchronized (OBJ_SYNC) {

            ArrayList<Language> items = null;
            Cursor cursor = null;
            try {
                SQLiteDatabase db = getDB().getReadableDatabase();

                cursor = db.query(TblLanguage.TABLE_NAME, TblLanguage.COLUMNS, null, null, null, null, null);
                if (cursor != null) {
                    items = new ArrayList<Language>(cursor.getColumnCount());
                    while (cursor.moveToNext()) {
                        cursor.getInt(0);
                        int nr = cursor.getInt(1);
                        String name = cursor.getString(2);

                        Language language = new Language();
                        language.setNumber(nr);
                        language.setName(name);

                        items.add(language);
                    }
                }
            } catch (Exception e) {
                Util.logE(DatabaseHelper.class, Util.getStackTrace(e));
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        Util.logE(DatabaseHelper.class, Util.getStackTrace(e));
                    }
                }
            }

            if (!isDatabaseStartedNormal()) {
                closeDatabase();
            }

            return items;
        }
    }

    /**
     * Resolves a language number to its row and returns null when it is not found. Besides outside
     * callers, getCurrentLanguage calls it while already holding OBJ_SYNC.
     */
    public static Language getLanguageWithNr(int languageNr) {
        synchronized (OBJ_SYNC) {
            Util.logD(DatabaseHelper.class, "getLanguageWithNr " + languageNr);
            Language language = null;
            Cursor cursor = null;
            try {
                SQLiteDatabase db = getDB().getReadableDatabase();

                String selection = TblLanguage.LNG_NR + "=?";
                String[] selectionArgs = new String[]{String.valueOf(languageNr)};

                cursor = db.query(TblLanguage.TABLE_NAME, TblLanguage.COLUMNS, selection, selectionArgs, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        cursor.getInt(0);
                        int nr = cursor.getInt(1);
                        String name = cursor.getString(2);

                        language = new Language();
                        language.setNumber(nr);
                        language.setName(name);

                    }
                }
            } catch (Exception e) {
                Util.logE(DatabaseHelper.class, Util.getStackTrace(e));
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        Util.logE(DatabaseHelper.class, Util.getStackTrace(e));
                    }
                }
            }

            if (!isDatabaseStartedNormal()) {
                closeDatabase();
            }

            Util.logD(DatabaseHelper.class, "getLanguageWithNr returned name " + (language != null ? language.getName() : "null"));
            return language;
        }
    }

    /**
     * Finds the classification row whose value equals number and returns its value_3 column. value
     * is VARCHAR, so number is compared as text, for example '5'. Returns null when no server row
     * exists.
     */
    public static String getClassificationKey(int number) {
        synchronized (OBJ_SYNC) {
            String key = null;
            try {
                SQLiteDatabase db = getDB().getReadableDatabase();
                String selectQuery = "SELECT " + TblInfoListe.ILISTE_VALUE_3 + " FROM " + TblInfoListe.TABLE_NAME + " WHERE " + TblInfoListe.ILISTE_BEZ + " = '" + DatabaseHelper.INFOLIST_FILE_CLASSIFICATION + "' AND " + TblInfoListe.ILISTE_VALUE + " = '" + number + "'";
                Cursor cursor = db.rawQuery(selectQuery, null);
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        key = cursor.getString(0);
                    }
                }
                cursor.close();
            } catch (Throwable e) {
                Util.logE(DatabaseHelper.class, Util.getStackTrace(e));
            }

            if (!isDatabaseStartedNormal()) {
                closeDatabase();
            }

            Util.logD(DatabaseHelper.class, "key " + key);
            return key;
        }
    }

    /**
     * Shortcut for getSetting with the faq_help_url key, so it returns null until that setting has
     * been synced.
     */
    public static String getFaqHelpUrl() {
        return getSetting(DatabaseHelper.SETTINGS_FAQ_HELP_URL);
    }

    /**
     * Returns the email subject template, value_6, for language number lnr by matching it against
     * opt_value. For example, lnr 2 on a new database yields the English subject seeded in
     * addDatabaseDefaultValues. Returns null when no template matches.
     */
    public static String getEmailTitlePattern(int lnr) {
        synchronized (OBJ_SYNC) {
            String emailTitle = null;
            try {
                SQLiteDatabase db = getDB().getReadableDatabase();
                String selectQuery = "SELECT " + TblInfoListe.ILISTE_VALUE_6 + " FROM " + TblInfoListe.TABLE_NAME + " WHERE " + TblInfoListe.ILISTE_BEZ + " = '" + DatabaseHelper.INFOLIST_EMAIL_LINK_CREATION + "' AND " + TblInfoListe.ILISTE_OPT_VALUE + " = '" + lnr + "'";
                Cursor cursor = db.rawQuery(selectQuery, null);
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        emailTitle = cursor.getString(0);
                    }
                }
                cursor.close();
            } catch (Throwable e) {
                Util.logE(DatabaseHelper.class, Util.getStackTrace(e));
            }

            if (!isDatabaseStartedNormal()) {
                closeDatabase();
            }

            Util.logI(DatabaseHelper.class, "email Title " + emailTitle);
            return emailTitle;
        }
    }

    /**
     * Same lookup as getEmailTitlePattern, but it returns the body template from value_7.
     */
    public static String getEmailBodyPattern(int lnr) {
        synchronized (OBJ_SYNC) {
            String emailBody = null;
            try {
                SQLiteDatabase db = getDB().getReadableDatabase();
                String selectQuery = "SELECT " + TblInfoListe.ILISTE_VALUE_7 + " FROM " + TblInfoListe.TABLE_NAME + " WHERE " + TblInfoListe.ILISTE_BEZ + " = '" + DatabaseHelper.INFOLIST_EMAIL_LINK_CREATION + "' AND " + TblInfoListe.ILISTE_OPT_VALUE + " = '" + lnr + "'";
                Cursor cursor = db.rawQuery(selectQuery, null);
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        emailBody = cursor.getString(0);
                    }
                }
                cursor.close();
            } catch (Throwable e) {
                Util.logE(DatabaseHelper.class, Util.getStackTrace(e));
            }

            if (!isDatabaseStartedNormal()) {
                closeDatabase();
            }

            Util.logD(DatabaseHelper.class, "emailBody " + emailBody);
            return emailBody;
        }
    }

    /**
     * Returns the mail_for_feedback setting, or null when the server never supplied it or the
     * query fails.
     */
    public static String getEmailForFeedback() {
        synchronized (OBJ_SYNC) {
            String emailFound = null;
            try {
                SQLiteDatabase db = getDB().getReadableDatabase();
                String selectQuery = "SELECT " + TblSettings.SETTINGS_VALUE + " FROM " + TblSettings.TABLE_NAME + " WHERE " + TblSettings.SETTINGS_BEZ + " = '" + DatabaseHelper.SETTINGS_MAIL_FOR_FEEDBACK + "'";
                Cursor cursor = db.rawQuery(selectQuery, null);
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        emailFound = cursor.getString(0);
                    }
                }
                cursor.close();
            } catch (Throwable e) {
                Util.logE(DatabaseHelper.class, Util.getStackTrace(e));
            }

            if (!isDatabaseStartedNormal()) {
                closeDatabase();
            }

            Util.logD(DatabaseHelper.class, "email " + emailFound);
            return emailFound;
        }
    }
}
