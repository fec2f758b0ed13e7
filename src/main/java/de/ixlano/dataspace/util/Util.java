/*
 * Collects the app's shared static helpers: mapping error codes and exceptions to messages, gated
 * logging, stream and file copying with cancellation and progress, per-user values in the
 * "userData" shared preferences, date and file-size formatting, and building Android intents to
 * open, send or mail files. Most helpers reach the application through SspApp.i(), so they need
 * the application object to exist before they are called. Error handling mostly logs through the
 * log helpers and returns null, false, an empty string or a partial result instead of throwing.
 * Connectivity checks feed findCommonError, whose codes come from the Errors constants and are
 * turned into text by getErrorMessageFromCode.
 */
package de.ixlano.dataspace.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.Toast;

import de.ixlano.dataspace.activities.IAsyncTask;
import de.ixlano.dataspace.activities.UsersCreateView;
import de.ixlano.dataspace.application.SspApp;
import de.ixlano.dataspace.database.DatabaseHelper;
import de.ixlano.dataspace.wswrapper.WebService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

import fenbetia.CustomFenbeTiaHandler;

/**
 * Final holder of static members only; its nested classes carry the constant tables used by the
 * helpers and their callers.
 */
public final class Util {
	/**
	 * System property key read by divideString to get the platform line break that it inserts.
	 */
	private static final String LINE_SEPARATOR = "line.separator";
	/**
	 * Master switch for every log helper below; when false, none of them reaches android.util.Log.
	 * It is public and mutable, so any caller can turn logging on or off at run time.
	 */
	public static boolean debugOn = true;
	/**
	 * Type markers kept as strings, "1" for a folder and "2" for a file, so they can be compared
	 * with string fields directly.
	 */
	public static final String TYPE_FOLDER = "1", TYPE_FILE = "2";
	/**
	 * Name of the internal-storage file that getLastFileTree passes to readLocal.
	 */
	public static final String LAST_FILE_TREE = "LastFileTree";

	/**
	 * Name of the private SharedPreferences file that holds credentials, crypt keys, checkbox
	 * flags and the login retry counter.
	 */
	public static final String SHARED_USER_DATA = "userData";

	/**
	 * Charset objects resolved once at class load; readInto decodes with the UTF-16 one.
	 */
	public static final Charset UTF8_CHARSET = Charset.forName("UTF-8");
	public static final Charset UTF16_CHARSET = Charset.forName("UTF-16");
	public static final Charset US_ASCII = Charset.forName("US-ASCII");
	public static final Charset ISO_88591_CHARSET = Charset
			.forName("ISO-8859-1");

	/**
	 * Base key names for the "userData" preferences; the credential, flag and crypt key entries
	 * get the numeric user id appended, while LOGIN_RETRY is used bare.
	 */
	public class SharedKeys {
		public static final String USERNAME = "userName";
		public static final String PASSWORD = "password";
		public static final String SAVE_USERNAME = "saveUsername";
		public static final String SAVE_BOTH = "saveBoth";
		public static final String LOGIN_RETRY = "loginRetry";
		public static final String ACCESS_TOKEN = "accessToken";
		public static final String CRYPT_KEY = "cryptKey";
	}

	public static final int TRUE = 1;
	public static final int FALSE = 0;
	public static final int BASE64_LINE_LENGTH = 50;

	/**
	 * Looks the code up in the database text table and always returns something printable.
	 * Example: code 42 with no stored text gives the text stored for ERROR_UNKNOWN, a newline,
	 * then "Error code: 42".
	 */
	public static String getErrorMessageFromCode(int pErrorCode) {
		Util.logI(Util.class, "Error_" + pErrorCode);

		String errorText = DatabaseHelper.getTextFromErrorCode(pErrorCode);
		if(TextUtils.isEmpty(errorText))
		{
			// Fallback keeps the raw number visible, so an unmapped server or client code can
			// still be identified from the message.
			errorText = DatabaseHelper.getTextFromErrorCode(Errors.ERROR_UNKNOWN) 
					+ '\n' + "Error code: " + pErrorCode;
		}
		return errorText;
	}
	
	/**
	 * Maps the network and parsing exceptions the app expects onto Errors codes; anything else,
	 * including null (instanceof is false for null), yields ERROR_UNKNOWN.
	 */
	public static int getErrorCodeFromException(Throwable e)
	{
		int error = Errors.ERROR_UNKNOWN;
		// SocketException and UnknownHostException both end up as ERROR_NETWORK_UNREACHABLE, so
		// callers cannot tell a DNS failure from a broken socket by code alone.
		if (e instanceof SocketException) {
			error = Errors.ERROR_NETWORK_UNREACHABLE;
		} else if (e instanceof SocketTimeoutException) {
			error = Errors.ERROR_TIME_OUT_WAITING_RESPOSE;
		} else if (e instanceof UnknownHostException) {
			error = Errors.ERROR_NETWORK_UNREACHABLE;
		} else if (e instanceof JSONException) {
			error = Errors.ERROR_JSON_EXCEPTION;
		} else if (e instanceof ConnectTimeoutException) {
			error = Errors.ERROR_CONNECT_TIMEOUT_EXCEPTION;
		}
		return error;
	}

	/**
	 * Checks only if the app is online and can connect to the server.
	 */
	public static int findCommonError() {
		// Passing -1 skips the storage-space check and leaves only the network and server checks.
		return findCommonError(-1);
	}

	/**
	 * This function check, if files size bigger then free memory on phone. If
	 * file size parameter is -1 then check only if app can connect to server.
	 * 
	 * @param fileSize
	 *            - size of file in bytes
	 */
	public static int findCommonError(long fileSize) {
		// Returns -1 when no problem is found. The device network state is checked first and the
		// server check runs only if that succeeds, because the && short-circuits; either failing
		// gives ERROR_NETWORK_UNREACHABLE.
		int errCode = -1;
		// internet connection
		if (isConnectedToNetwork()
				&& WebService.checkConnectionToServer()) {
			// The free-space check on the SD card is only reached when connectivity is fine, so a
			// full card is reported only while online.
			if (fileSize != -1) {
				// check files size
				if (!SdCard.isSpaceOnSDcard(fileSize)) {
					errCode = Errors.ERROR_NO_SPACE_ON_SDCARD;
				}
			}
		} else {
			errCode = Errors.ERROR_NETWORK_UNREACHABLE;
		}
		return errCode;
	}

	/**
	 * Parses a {@link Throwable} for logging.
	 * 
	 * @param pException
	 *            The exception.
	 * @return The message <i>plus</i> stack trace, or a newly created error
	 *         message if an exception occurs.
	 */
	public static String getStackTrace(Throwable pException) {
		// A null argument makes getMessage throw inside the try; the catch then returns " Error
		// parsing error message: null".
		String s;
		try {
			StringWriter out = new StringWriter();
			// The message goes first, separated by " -- ", so a log line shows it before the often
			// long stack trace.
			out.append(pException.getMessage() + " -- ");
			pException.printStackTrace(new PrintWriter(out));
			s = out.toString();
		} catch (Exception e) {
			e.printStackTrace();
			s = " Error parsing error message: "
					+ (pException != null ? pException.getLocalizedMessage()
							: null);
		}
		return s;
	}

	/**
	 * Returns a basic "identifier" for an object: It's class name and the
	 * {@link Object#hashCode()}.
	 * 
	 * @param pObject
	 *            An object.
	 * @return The string as above.
	 */
	public static String id(Object pObject) {
		// Builds "SimpleName / hashCode", for example "String / 12345" for a String. A null
		// argument throws, so the Object logging overloads must not get a null tag.
		return pObject.getClass().getSimpleName() + " / " + pObject.hashCode();
	}

	/**
	 * Size in chars of the buffer readInto decodes into per read call.
	 */
	private static final int CHAR_BUF_SIZE = 4096;
	/**
	 * Single Logcat tag shared by all log helpers, so app output can be filtered on it.
	 */
	private static final String TAG = "AppLog";

	/**
	 * Logs a debug message.
	 * 
	 * @param pTag
	 *            The calling object.
	 * @param pMessage
	 *            The message.
	 */
	public static void logD(Object pTag, String pMessage) {
		// The Object overloads prefix the caller's class and hash code; the Class overloads below
		// prefix only the simple class name.
		if (debugOn)
			Log.d(TAG, id(pTag) + " - " + pMessage);
	}

	/**
	 * Logs an error message.
	 * 
	 * @param pTag
	 *            The calling object.
	 * @param pMessage
	 *            The message.
	 */
	public static void logE(Object pTag, String pMessage) {
		if (debugOn)
			Log.e(TAG, id(pTag) + " - " + pMessage);
	}

	/**
	 * Logs an info message.
	 * 
	 * @param pTag
	 *            The calling object.
	 * @param pMessage
	 *            The message.
	 */
	public static void logI(Object pTag, String pMessage) {
		if (debugOn)
			Log.i(TAG, id(pTag) + " - " + pMessage);
	}

	/**
	 * @param pTag
	 *            The calling class.
	 * @param pMessage
	 *            The message.
	 */
	public static void logD(Class<?> pTag, String pMessage) {
		// The Class overloads are picked when a class literal such as Util.class is passed, so no
		// instance or hash code is needed.
		if (debugOn)
			Log.d(TAG, pTag.getSimpleName() + " - " + pMessage);
	}

	/**
	 * @param pTag
	 *            The calling class.
	 * @param pMessage
	 *            The message.
	 */
	public static void logI(Class<?> pTag, String pMessage) {
		if (debugOn)
			Log.i(TAG, pTag.getSimpleName() + " - " + pMessage);
	}

	/**
	 * @param pTag
	 *            The calling class.
	 * @param pMessage
	 *            The message.
	 */
	public static void logE(Class<?> pTag, String pMessage) {
		if (debugOn)
			Log.e(TAG, pTag.getSimpleName() + " - " + pMessage);
	}

	/**
	 * @param pTag
	 *            The calling class.
	 * @param pMessage
	 *            The message.
	 */
	public static void logV(Class<?> pTag, String pMessage) {
		if (debugOn)
			Log.v(TAG, pTag.getSimpleName() + " - " + pMessage);
	}

	/**
	 * @param pTag
	 *            The calling class.
	 * @param pMessage
	 *            The message.
	 */
	public static void logW(Class<?> pTag, String pMessage) {
		if (debugOn)
			Log.w(TAG, pTag.getSimpleName() + " - " + pMessage);
	}

	/**
	 * 
	 * @param millis
	 *            - time in milisec
	 * @return true - if sleep success, false - if fail
	 */
	public static boolean trySleep(long millis) {
		try {
			Thread.sleep(millis);
			return true;
		} catch (InterruptedException e) {
			// An interrupted sleep returns false without logging; only unexpected exceptions, such
			// as a negative duration, are logged.
			return false;
		} catch (Exception e) {
			// TAG is a String, so this resolves to the Object overload of logE and the prefix is
			// "String / " plus the hash code of TAG.
			Util.logE(TAG, Util.getStackTrace(e));
			return false;
		}
	}

	/**
	 * Reads all data from the input stream and returns it as a string.
	 * 
	 * @param pIn
	 *            The input stream.
	 * @param pOut
	 *            The output string buffer.
	 * @return The string/text.
	 */
	public static StringBuilder readInto(InputStream pIn, StringBuilder pOut) {
		// Appends everything decoded from the stream to the given builder and returns that same
		// builder. On a read error the text read so far stays in it and the error is only logged.
		Reader in = null;
		char[] buf = new char[CHAR_BUF_SIZE];
		try {
			in = new InputStreamReader(pIn, Util.UTF16_CHARSET);
			// The input is decoded as UTF-16, so it must be in that encoding; other bytes decode
			// into wrong characters and are not rejected. The loop ends when read returns -1.
			for (int read; (read = in.read(buf)) > 0;) {
				pOut.append(buf, 0, read);
			}
		} catch (Exception e) {
			// A failure here is not passed on to the caller; pOut then holds only the text read
			// before the error.
			Util.logE(
					Util.class,
					new StringBuilder().append("Failed to read entire InputStream! -- ")
							.append(Util.getStackTrace(e)).toString());
		} finally {
			// Closing the reader also closes the wrapped InputStream, so callers must not reuse
			// pIn afterwards.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Util.logE(
							Util.class,
							new StringBuilder()
									.append("Failed to close InputStream! -- ")
									.append(Util.getStackTrace(e)).toString());
				}
			}
		}
		// The returned object is pOut itself, which lets calls be chained.
		return pOut;
	}

	/**
	 * Reads all data from the input stream and returns it as a string.
	 * 
	 * @param pIn
	 *            The input stream.
	 * @return The string/text.
	 */
	public static CharSequence read(InputStream pIn) {
		// Thin wrapper that gives readInto a new builder and returns it as a CharSequence; the
		// same UTF-16 decoding and error handling apply.
		StringBuilder sb = new StringBuilder();
		readInto(pIn, sb);
		return sb;
	}

	/**
	 * Converts a duration in seconds to a time string in the format "MM:SS".
	 * 
	 * @param pBuffer
	 *            A string builder to be used as the output buffer.
	 * @param pSeconds
	 *            The time in seconds.
	 */
	public static void toClockFormat(StringBuilder pBuffer, int pSeconds) {
		// Minutes are not wrapped at 60. Example: 125 seconds gives "02:05", and 3725 seconds
		// gives "62:05".
		int minutes = pSeconds / 60;
		int seconds = pSeconds % 60;

		// Clears the buffer first so one StringBuilder can be reused, for example on every timer
		// tick, without growing.
		pBuffer.delete(0, pBuffer.length());
		// Zero padding is applied only below 10, so three or more digits of minutes appear as they
		// are.
		if (minutes < 10) {
			pBuffer.append('0');
		}
		pBuffer.append(minutes).append(':');

		if (seconds < 10) {
			pBuffer.append('0');
		}
		pBuffer.append(seconds);
	}

	/**
	 * Converts a time in milliseconds to a string in the format "MM/dd HH:mm".
	 * 
	 * @param pBuffer
	 *            A string builder to be used as the output buffer.
	 * @param pMiliseconds
	 *            The time in milliseconds.
	 */
	public static void toDateFormat(StringBuilder pBuffer, long pMiliseconds) {
		// Formats in the device's default time zone and locale using a 24-hour clock, for example
		// "07/14 18:30" for that moment.
		Date dt = new Date(pMiliseconds);

		// A new SimpleDateFormat is created per call; the class is not thread-safe, so this avoids
		// sharing one instance between threads.
		SimpleDateFormat dtForm = new SimpleDateFormat("MM/dd HH:mm");

		// Like toClockFormat, the buffer is emptied first and then receives only the formatted
		// text.
		pBuffer.delete(0, pBuffer.length());
		pBuffer.append(dtForm.format(dt));
	}

	/**
	 * Formats a year, zero-based month and day as a long date in a locale chosen from the app
	 * language. It returns null if anything fails, such as SspApp.i() being unavailable.
	 */
	public static String toLocalDateString(int year, int month, int day) {
		String strDate = null;
		try {
			Locale deviceLocale = Locale.getDefault();
			// Language 1 forces Locale.GERMANY unless the device locale is the German or Germany
			// constant; language 2 forces Locale.ENGLISH unless it is English, UK or US; other
			// numbers keep the device locale.
			int lng = SspApp.i().getLanguageNr();

			logD(Util.class, "device locale " + deviceLocale);

			// get locale depends on language
			if (lng == DEFAULT_LANGUAGE_NR) {
				if (deviceLocale != Locale.GERMAN
						&& deviceLocale != Locale.GERMANY) {
					deviceLocale = Locale.GERMANY;
				}
			}

			else if (lng == DEFAULT_LANGUAGE_NR_ENGLISH) {
				if (deviceLocale != Locale.ENGLISH && deviceLocale != Locale.UK
						&& deviceLocale != Locale.US) {
					deviceLocale = Locale.ENGLISH;
				}
			}

			logD(UsersCreateView.class, "selected locale " + deviceLocale);

			// DateFormat.LONG gives a spelled-out month, whose wording depends on the locale
			// picked above.
			DateFormat dtf = DateFormat.getDateInstance(DateFormat.LONG,
					deviceLocale);

			// Calendar starts at the current moment, so only year, month and day are replaced
			// while the time of day is kept; month follows Calendar's zero-based numbering.
			final Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH, month);
			c.set(Calendar.DAY_OF_MONTH, day);
			strDate = dtf.format(c.getTime());
			return strDate;
		} catch (Throwable e) {
			// Errors are only logged, and strDate is still null at this point, so callers get
			// null.
			Util.logE(Util.class, Util.getStackTrace(e));
		}
		return strDate;
	}

	/**
	 * Copies all data from the {@link InputStream} to the {@link OutputStream}.
	 * 
	 * @param pIn
	 *            The input stream.
	 * @param pOut
	 *            The output stream.
	 * @param callingTask
	 *            The task to check for cancellation and report progress to, or null.
	 * @return true if all data has been copied and the copy wasn't canceled.
	 */
	public static synchronized boolean copyFromInputStreamToOutputStream(
			InputStream pIn, OutputStream pOut, AsyncTask callingTask) {
		// The method is static synchronized, so copies from all threads are serialized on the Util
		// class and only one stream copy runs at a time.
		boolean status = false;
		try {
			boolean canceled = false;

			// Copies in 32 KB chunks; nr counts the total written and is used only for the log
			// line.
			byte[] buf = new byte[32 * 1024];

			int nr = 0;
			int len;

			// read returns -1 only at end of stream. Each chunk is written before cancellation is
			// checked, so a cancel takes effect after the current chunk has been written.
			while ((len = pIn.read(buf)) != -1) {
				nr += len;
				pOut.write(buf, 0, len);
				// With no task there is no cancellation or progress, and the loop simply copies to
				// the end.
				if(callingTask == null) continue;
				// Stops at the first chunk after the task is cancelled; status then stays false
				// and the caller is expected to discard what was written.
				if(callingTask.isCancelled()) {
					canceled = true;
					break;
				}
				// Progress is posted per chunk as that chunk's byte count, not as a running total;
				// the receiver has to add the values up. Tasks that are not IAsyncTask get no
				// progress.
				if(callingTask instanceof IAsyncTask) {
					((IAsyncTask)callingTask).postProgress(len);
				}
			}

			logI(Util.class, "Util writed " + nr + " bytes");
			// Only a completed copy flushes; a cancelled copy closes the output without an
			// explicit flush.
			if(canceled) {
				logI(Util.class, "Copy process canceled, part file must be deleted");
				status = false;
			} else {
				status = true;
				pOut.flush();
			}

			// Both streams are closed here on success and cancel, and again in the finally block
			// so they are also closed after an exception; the second close calls swallow any
			// error.
			pOut.close();
			try {
				pIn.close();
			} catch (Throwable th) {
			}
			logI(Util.class, "Streams closed");
		} catch (IOException e) {
			logE(Util.class, getStackTrace(e));
		} catch (Exception e) {
			logE(Util.class, getStackTrace(e));
		} finally {
			// Closing in finally also covers exceptions thrown before the early close, so the
			// caller never needs to close either stream itself.
			try {
				pOut.close();
			} catch (Throwable th) {
			}
			try {
				pIn.close();
			} catch (Throwable th) {
			}
		}
		return status;

	}

	/**
	 * Returns true only when the source exists and the whole copy finished without cancellation. A
	 * missing source returns false and leaves fileTo alone.
	 */
	public static boolean copyFileToFile(File fileFrom, File fileTo, AsyncTask callingTask) {
		boolean status = false;
		InputStream is = null;
		try {

			logD(Util.class, "copyFileToFile from " + fileFrom.getAbsolutePath());
			logD(Util.class, "copyFileToFile to   " + fileTo.getAbsolutePath());

			// The input stream is opened before the destination is touched, so a source that
			// cannot be read leaves an existing target in place.
			if (fileFrom.exists()) {
				is = new FileInputStream(fileFrom);
				// An existing destination is deleted first, so the copy never appends to or partly
				// overwrites an older file.
				if (fileTo.exists()) {
					fileTo.delete();
					logD(
							Util.class,
							"File deleted: " + fileTo.getPath());
				}

				// Creates any missing parent folders so the FileOutputStream below can be opened.
				File parentFolder = new File(fileTo.getParent());

				parentFolder.mkdirs();

				// The output stream is handed over to copyFromInputStreamToOutputStream, which
				// closes it on every path.
				fileTo.createNewFile();
				OutputStream out = new FileOutputStream(fileTo);

				status = copyFromInputStreamToOutputStream(is, out, callingTask);

				// On a failed or cancelled copy the partly written destination is deleted so no
				// truncated file is left behind.
				if (status == false) {
					logD(
							Util.class,
							"copy to " + fileTo.getPath()
									+ "  FAILED");
					try {
						if (fileTo.exists()) {
							fileTo.delete();
							logI(
									Util.class,
									"FILE  " + fileTo.getPath()
											+ "  DELETED");
						}
					} catch (Throwable err) {
						logE(Util.class, getStackTrace(err));
					}
				}

			}
		} catch (Throwable e) {
			logI(Util.class, "copyFileToFile method ERROR: " + e.getMessage());
			logE(Util.class, getStackTrace(e));
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Throwable th) {
			}
		}
		return status;
	}



	/**
	 * Create simple message toast, always pop up for long time
	 * 
	 * @param context
	 * @param value
	 */
	public static void showLongToast(Context context, String value) {
		// An empty or null text still shows a toast, with the literal word "nothing", so the call
		// never shows a blank toast.
		if (!TextUtils.isEmpty(value)) {
			Toast.makeText(context, value, Toast.LENGTH_LONG).show();
		} else
			Toast.makeText(context, "nothing", Toast.LENGTH_LONG).show();

	}

	/**
	 * Create simple message toast, always pop up for short time
	 * 
	 * @param context
	 * @param value
	 */
	public static void showShortToast(Context context, String value) {
		if (!TextUtils.isEmpty(value)) {
			Toast.makeText(context, value, Toast.LENGTH_SHORT).show();
		} else
			Toast.makeText(context, "nothing", Toast.LENGTH_SHORT).show();

	}

	public static boolean isValidEmail(String value) {
		String regExpn = "\\b[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}\\b";

		CharSequence inputStr = value;

		Pattern pattern = Pattern.compile(regExpn);

		Matcher matcher = pattern.matcher(inputStr);

		// The Pattern is compiled again on every call.
		return matcher.matches();
	}

	public static void saveCredentials(Context context, String name,
			String value, boolean saveNameClick, boolean saveBothClick,
			int userId) {
		// Every key gets the numeric user id appended, so several users share the one preferences
		// file. Example: user 7's name is stored under "userName7".
		SharedPreferences.Editor editor = context.getSharedPreferences(
				SHARED_USER_DATA, Activity.MODE_PRIVATE).edit();

		editor.putString(SharedKeys.USERNAME + userId, name);
		editor.putString(SharedKeys.PASSWORD + userId, value);
		editor.putBoolean(SharedKeys.SAVE_USERNAME + userId, saveNameClick);
		editor.putBoolean(SharedKeys.SAVE_BOTH + userId, saveBothClick);
		// commit writes synchronously, so the values are on disk when this method returns.
		editor.commit();
	}

	/**
	 * Stores the key under "cryptKey" plus the user id, in the same preferences file as the
	 * credentials.
	 */
	public static void saveUserCryptKey(Context context, String key, int userId) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				SHARED_USER_DATA, Activity.MODE_PRIVATE).edit();
		editor.putString(SharedKeys.CRYPT_KEY + userId, key);
		logI(Util.class, "saveUserCryptKey");
		editor.commit();
	}

	public static String getUserCryptKey(Context context, int userId) {
		SharedPreferences pref = context
				.getSharedPreferences(SHARED_USER_DATA, Activity.MODE_PRIVATE);

		// Returns null when nothing was saved for this user; userHasCryptKey treats null and an
		// empty string as no key.
		String key = pref.getString(SharedKeys.CRYPT_KEY + userId, null);
		logI(Util.class, "getUserCryptKey");
		return key;
	}

	public static boolean userHasCryptKey(Context context, int userId) {
		String key = getUserCryptKey(context, userId);
		return !TextUtils.isEmpty(key);

	}

	/**
	 * Read the user name from shared preferences.
	 * 
	 * @param Context
	 *            context - current context of application.
	 * @return String - user name or null if name not saved in shared
	 *         preferences (user only log in)
	 */
	public static String getUserName(Context context, int userId) {

		// Returns null unless saveCredentials stored a name for this user id.
		SharedPreferences pref = context
				.getSharedPreferences(SHARED_USER_DATA, Activity.MODE_PRIVATE);

		return pref.getString(SharedKeys.USERNAME + userId, null);
	}

	/**
	 * Read the password from shared preferences.
	 * 
	 * @param Context
	 *            context - current context of application.
	 * @return String - password or null if password not saved in shared
	 *         preferences.
	 */
	public static String getPassword(Context context, int userId) {
		SharedPreferences pref = context
				.getSharedPreferences(SHARED_USER_DATA, Activity.MODE_PRIVATE);

		return pref.getString(SharedKeys.PASSWORD + userId, null);
	}

	/**
	 * Read the checked flag of Username check box
	 * 
	 * @param Context
	 *            context - current context of application.
	 * @return boolean flag - state of check box.
	 */
	public static boolean isUserNameChecked(Context context, int userId) {
		SharedPreferences pref = context
				.getSharedPreferences(SHARED_USER_DATA, Activity.MODE_PRIVATE);

		// Both checkbox flags default to false when nothing was saved for the user id.
		return pref.getBoolean(SharedKeys.SAVE_USERNAME + userId, false);
	}

	/**
	 * Read the checked flag of username and password check box
	 * 
	 * @param Context
	 *            context - current context of application.
	 * @return boolean flag - state of check box.
	 */
	public static boolean isUserNamePassChecked(Context context, int userId) {
		SharedPreferences pref = context
				.getSharedPreferences(SHARED_USER_DATA, Activity.MODE_PRIVATE);

		return pref.getBoolean(SharedKeys.SAVE_BOTH + userId, false);
	}

	/**
	 * The counter key has no user id suffix, so one counter is shared by all users. It uses the
	 * application context from SspApp.i() rather than a passed Context.
	 */
	public static void incrementLoginAtemptsNr() {
		int retryes = getLoginAtemptsNr();
		retryes++;
		SharedPreferences.Editor editor = SspApp.i().getSharedPreferences(
				SHARED_USER_DATA, Activity.MODE_PRIVATE).edit();

		// Read, add one and write happen without a lock, so two concurrent calls can both store
		// the same value.
		editor.putInt(SharedKeys.LOGIN_RETRY, retryes);
		logI(Util.class, "incrementLoginAtemptsNr " + retryes);
		editor.commit();
	}

	/**
	 * Returns 0 if no attempt has been counted yet.
	 */
	public static int getLoginAtemptsNr() {
		SharedPreferences pref = SspApp.i().getSharedPreferences(
				SHARED_USER_DATA, Activity.MODE_PRIVATE);

		int retryes = pref.getInt(SharedKeys.LOGIN_RETRY, 0);
		logI(Util.class, "getLoginAtemptsNr " + retryes);

		return retryes;

	}
	
	/**
	 * A null zero-size text makes the two-argument version fall back to "0 bytes".
	 */
	public static String formatFileSize(long fileSizeB)
	{
		return formatFileSize(fileSizeB, null);
	}
	
	public static String formatFileSize(long fileSizeB, String zeroSizeText) 
	{

		// Units use powers of 1024 and one fixed decimal place, with the decimal separator of the
		// default locale. Example: 1536 gives "1.5 KB", or "1,5 KB" under a German locale.
		String strBytes = " bytes";
		String strKb = " KB";
		String strMb = " MB";
		String strGB = " GB";
		// An empty or null custom text is replaced, so a size of 0 always prints something.
		if(TextUtils.isEmpty(zeroSizeText))
		zeroSizeText = "0" + strBytes;
		// Minimum and maximum fraction digits are both 1, so whole values still show ".0", for
		// example 2048 gives "2.0 KB".
		DecimalFormat decF = new DecimalFormat();
		decF.setMaximumFractionDigits(1);
		decF.setMinimumFractionDigits(1);

		StringBuilder result = new StringBuilder();
		try {
			// Negative sizes match none of the branches and give an empty string.
			if (fileSizeB == 0) {
				result.append(zeroSizeText);
			} else if (fileSizeB > 0 && fileSizeB < 1024) {
				// Below 1024 the value is printed as a whole number with " bytes" and no decimals.
				result.append(fileSizeB);
				result.append(strBytes);
			} else if (fileSizeB >= 1024
					&& fileSizeB < Math.pow(1024, 2)) {
				// From 1024 up to just under 1024 squared the value is shown in KB.
				result.append(decF.format(fileSizeB / 1024.0));
				result.append(strKb);
			} else if (fileSizeB >= Math.pow(1024, 2)
					&& fileSizeB < Math.pow(1024, 3)) {
				// From 1024 squared up to just under 1024 cubed the value is shown in MB.
				result.append(decF.format(fileSizeB
						/ (Math.pow(1024, 2))));
				result.append(strMb);
			} else if (fileSizeB >= (Math.pow(1024, 3))) {
				// There is no larger unit, so sizes of 1024 GB or more are still shown in GB, for
				// example "2048.0 GB".
				result.append(decF.format(fileSizeB
						/ (Math.pow(1024, 3))));
				result.append(strGB);
			}
		} catch (Throwable e) {
			logD(Util.class, getStackTrace(e));
		}

		// Throwable is caught around the formatting, so the method always returns a String,
		// possibly empty.
		return result.toString();

	}

	/**
	 * Null File gives null; otherwise the result is the same as for the file's name string.
	 */
	public static String getExtension(File file) {
		String extension = null;
		if (file == null) {
			return null;
		} else {
			extension = getExtension(file.getName());
			
		}
		return extension;
	}

	/**
	 * Three different results: empty or null name gives "", a name without a dot gives null,
	 * otherwise the text after the last dot.
	 */
	public static String getExtension(String fileName) {
		String extension = null;
		
		if (TextUtils.isEmpty(fileName)) {
			extension = "";
		} else {
			// The last dot is used. Example: "a.tar.gz" gives "gz", and "notes." gives an empty
			// extension.
			int index = fileName.lastIndexOf(".");
			if (index >= 0) {
				extension = fileName.substring(index + 1);			
			} else {
				// No dot means no extension, shown by null; callers must handle null separately
				// from "".
				return null;
			}
		}
		
		return extension;
	}
	
	/**
	 * Returns the name up to the last dot, for example "a.tar.gz" gives "a.tar". A name without a
	 * dot, or an empty or null name, gives null rather than the name itself.
	 */
	public static String cutFileExtention(String fileName) {
		String name = null;
		if (!TextUtils.isEmpty(fileName)) {
			int index = fileName.lastIndexOf(".");
			if (index >= 0) {
				name = fileName.substring(0, index);
			}
		}
		return name;
	}
	
	/**
	 * Make String from &lt;Calendar&gt; instance for WebService query
	 * 
	 * @param calendar
	 *            - calendar instance
	 * @return String - date String in the form YYYY-MM-DD
	 */
	public static String getDateForWS(Calendar calendar) {
		// Calendar months are zero-based, so the month is shown plus one and padded when the
		// stored index is below 9. Example: year Y, MONTH 2, day 5 gives "Y-03-05". A null
		// calendar gives "".
		return (calendar != null) ? new StringBuilder()
				.append(calendar.get(Calendar.YEAR)).append("-")
				.append(calendar.get(Calendar.MONTH) < 9 ? "0" + (calendar.get(Calendar.MONTH) + 1) : (calendar.get(Calendar.MONTH) + 1))
				.append("-")
				.append(calendar.get(Calendar.DAY_OF_MONTH) < 10 ? "0" + (calendar.get(Calendar.DAY_OF_MONTH)) : (calendar.get(Calendar.DAY_OF_MONTH)))
				.toString() : "";
	}

	/**
	 * Converts a date String in the form YYYY-MM-DD for display
	 * 
	 * @param str
	 *            - date String for conversion
	 * @return str - date String in the form MM/DD/YYYY or another form
	 *         depend on language
	 */
	public static String getDateForDisplay(String str) {
		// Parses a "yyyy-MM-dd" string and reformats it as a long date in the locale picked by
		// getDateFormatLocale.
		String finalDate;
		SimpleDateFormat curFormater;
		try {
			// A string that does not start with that pattern throws ParseException, which is
			// caught and leads to null.
			curFormater = new SimpleDateFormat("yyyy-MM-dd");
			DateFormat dtf = getDateFormatLocale();
			// Output wording follows the app language, not just the device locale; see
			// getDateFormatLocale.
			finalDate = dtf.format(curFormater.parse(str));
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a null input, makes the result null.
			finalDate = null;
		}
		return finalDate;
	}

	/**
	 * Returns the text from the first "sdcard" to the end of the string, or null if it is absent.
	 */
	public static String getFilePath(String findIn) {

		// [\w\W] matches any character, so the class consumes everything after "sdcard" to the end
		// of the input, including line breaks.
		String regExpn = "sdcard[/\\w\\W\\s.]+";

		Pattern pattern = Pattern.compile(regExpn);

		Matcher matcher = pattern.matcher(findIn);

		String strignFound = null;

		// The first greedy match reaches the end of the input, so the loop body runs at most once.
		while (matcher.find()) {
			strignFound = matcher.group();
		}

		return strignFound;
	}

	/**
	 * Replaces everything up to and including the first "sdcard" with the device's external
	 * storage root. Example: "/mnt/sdcard/a/b.txt" becomes root + "/a/b.txt".
	 */
	public static String normalizeSdcardFilePath(String path) {
		String ret = path;
		try {
			// get sdcard mounted path
			String root = Environment.getExternalStorageDirectory().getPath();

			// check is sdcard in correct form
			String chunk = path.split("sdcard")[1];
			// With no "sdcard" in the path, split yields one element and index 1 throws; the catch
			// then leaves the path unchanged.
			ret = root + chunk;
		} catch (Throwable e) {
			// Failures are logged and the input path is returned as it was.
			Util.logE(Util.class, Util.getStackTrace(e));
		}
		logD(Util.class, "normalizeSdcardFilePath");
		logD(Util.class, "path in: " + path);
		logD(Util.class, "path out: " + ret);
		return ret;
	}

	/**
	 * Reads a whole file into an array sized from file.length(); returns null if the file is
	 * larger than an int can index or cannot be read in full.
	 */
	public static byte[] getAllBytesFromFile(File file) {
		try {
			InputStream is = new FileInputStream(file);

			// Get the size of the file
			long length = file.length();
			// You cannot create an array using a long type.
			// It needs to be an int type.
			// Before converting to an int type, check
			// to ensure that file is not larger than Integer.MAX_VALUE.
			if (length > Integer.MAX_VALUE) {
				// An array index is an int, so files over Integer.MAX_VALUE bytes cannot be held
				// and are rejected with null.
				logE(Util.class, "FILE IS TOO LARGE");
				is.close();
				return null;
			}
			// Create the byte array to hold the data
			byte[] bytes = new byte[(int) length];

			// Read in the bytes
			int offset = 0;
			int numRead = 0;
			// read may return fewer bytes than asked for, so the loop keeps filling from offset
			// until the array is full or read returns -1.
			while (offset < bytes.length
					&& (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
				offset += numRead;
			}

			// Ensure all the bytes have been read in
			if (offset < bytes.length) {
				// Fewer bytes than file.length() means the file shrank while being read; this
				// exception reaches the catch below and the method returns null.
				throw new IOException("Could not completely read file "
						+ file.getName());
			}

			// Close the input stream and return bytes
			is.close();
			return bytes;
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only after an IOException, including the short-read case thrown above.
		return null;
	}
	
	   /**
     * Appends a String to the trace file wstrace.txt in the SSP folder on external storage.
     * 
     * @param data - string for wrighting to the file
     */
	public static void writeToLogFile(String data) {
		// Each call goes through getFile, which appends a dashed separator line, and then appends
		// the data followed by two newlines.
		String fName = "wstrace.txt";
		try {
			// getFile only returns null for a null name, so with this fixed name the write is
			// normally attempted.
			File traceFile = getFile(fName);
			if (traceFile != null) {
				// FileWriter in append mode keeps earlier entries; append returns the writer, so
				// close ends the same chain.
				Writer w = new FileWriter(traceFile, true);
				w.append(data).append("\n").append("\n").close();
			}
		} catch (Throwable e) {
			logE(Util.class, getStackTrace(e));

		}
	}

	/**
     * Returns the file fName in the SSP folder on external storage, creating it
     * and recreating it when it is larger than 1 MB.
     * 
     * @param fName - name of the file
     * @return File - the file, or null if fName is null
     */
	private static File getFile(String fName) {
		// Finds or creates the file in an "SSP" folder under external storage and starts a new one
		// once the old file is over 1 MB, which keeps the trace bounded.
		if (fName == null)
			return null;

		File fi = null;
		FileWriter w;
		try {
			File folder = Environment.getExternalStorageDirectory();
			File sspFolder = new File(folder, "SSP");
			// mkdirs also creates missing parent folders; its result is not checked, and a failure
			// shows up later as an exception from createNewFile.
			if (!sspFolder.exists()) {
				sspFolder.mkdirs();
			}
			fi = new File(sspFolder, fName);
			// An existing file larger than 1024 * 1024 = 1048576 bytes is deleted and created
			// empty again.
			if (!fi.exists()) {
				fi.createNewFile();
			} else if (fi.length() > 1024 * 1024) {
				fi.delete();
				fi.createNewFile();
			}

			// Each fetch appends a dashed separator line, so separate writeToLogFile calls can be
			// told apart in the file.
			w = new FileWriter(fi, true);
			w.append("------------------------------------").close();
		} catch (Exception e) {
			logE(Util.class, getStackTrace(e));
			// After a failure the file is recreated empty as a recovery attempt, so its previous
			// contents are lost.
			try {
				fi.delete();
				fi.createNewFile();
			} catch (Exception err) {
				logE(Util.class, getStackTrace(e));
			}
		}
		// The File is returned even if creation failed; the FileWriter in writeToLogFile then
		// throws and that error is logged.
		return fi;
	}

	/**
     * Parse URL for Help from Data base, or get from constants
     * 
     * @return String - url address for web view
     */
	public static String getFaqUrl() {
		// The database value takes precedence; FAQ_HELP_URL is used only when the database has
		// none.
		String url = DatabaseHelper.getFaqHelpUrl();
		if(TextUtils.isEmpty(url))
			url = Util.FAQ_HELP_URL;
		try {
			int languageNr = DatabaseHelper.getCurrentLanguage().getNumber();
			// Language numbers 3 and up have no page of their own and use the English number 2.
			// Example: Spanish (3) replaces "[lang]" with "2".
			if(languageNr >=3)
				languageNr = DEFAULT_LANGUAGE_NR_ENGLISH;
			// Every "[lang]" in the template is replaced with the language number.
			url = url.replace("[lang]", String.valueOf(languageNr));
		} catch (Throwable e){
			logE(Util.class, getStackTrace(e));
			// If the current language cannot be read, an empty string is returned instead of an
			// unfilled template.
			url = "";
		}
		logI(Util.class, "getFaqUrl: " + url);
		return url;
	}

	/**
     * Save content of String type to internal storage.
     * 
     * @param  content - content to save
     * @param  fileName - name of the file
     */
	public static void saveLocal(String content, String fileName) {
		// Writes the text as UTF-8 into the app's private internal storage, replacing any file of
		// the same name because MODE_PRIVATE does not append.
		logD(Util.class, " save local file ");
		FileOutputStream fos;
		try {
			// The name must be a plain file name; openFileOutput does not accept path separators.
			fos = SspApp.i().openFileOutput(  fileName, Context.MODE_PRIVATE);
			// A null content throws a NullPointerException, which neither catch handles, so it
			// reaches the caller.
			fos.write( content.getBytes("UTF-8" ) );
			fos.close();
		} catch (FileNotFoundException e) {		
			Util.logE(Util.class, Util.getStackTrace(e));
		} catch (IOException e) {
			Util.logE(Util.class, Util.getStackTrace(e));		}
	}
	
	/**
     * Read json of last file tree from internal storage.
     * 
     * @return String - content of last file tree
     */
	public static String getLastFileTree() {
		// Returns "" if the tree was never saved, because readLocal falls back to an empty string.
		return readLocal(LAST_FILE_TREE);
	}

	/**
     * Read a file from internal storage as UTF-8 text.
     * 
     * @param fName - name of the file
     * @return String - content of the file, or an empty String if it doesn't exist
     */
	public static String readLocal(String fName) {
		// Starts as an empty string, so a missing file or a read error returns "" and never null.
		String content = new String();
		try {
			File localFile = SspApp.i().getFileStreamPath(fName);
			// The buffer is sized from the file length, and the bytes are then decoded as UTF-8,
			// matching what saveLocal writes.
			if(localFile.exists()){
				byte[] buffer = new byte[(int) localFile.length() ];
				FileInputStream fis = SspApp.i().openFileInput( fName );
				fis.read( buffer );
				fis.close();
				content = new String( buffer , "UTF-8" );
			}
		} catch (FileNotFoundException e) {		
			Util.logE(Util.class, Util.getStackTrace(e));
		} catch (IOException e) {
			Util.logE(Util.class, Util.getStackTrace(e));		}
		logD(Util.class, " read local file: "+ content);	
		return content;
	}

	/**
	 * Reads a file by absolute or relative path and returns null if it does not exist or reading
	 * fails.
	 */
	public static String readFile(String filename) {
		String content = null;
		try {
			File file = new File(filename);
			if (file.exists()) {
				byte[] buffer = new byte[(int) file.length()];
				FileInputStream fis = new FileInputStream(file);
				fis.read(buffer);
				fis.close();

				// Decoding as ISO-8859-1 maps each byte to one char, and the UTF-8 round trip
				// gives back that same string; the result equals decoding the file as ISO-8859-1.
				byte[] newBytes = new String(buffer, "ISO-8859-1").getBytes("UTF-8");

				content = new String(newBytes, "UTF-8");
			}
		} catch (Throwable e) {
			logE(Util.class, Util.getStackTrace(e));
		}
		return content;
	}

	/**
     * Start SEND intent with text message and subject, then pop up with
     * possible email application for have ability to sand message.
     * 
     * @param message - text message for send
     * @param subject - subject field content
     * @param activity - Activity for start intent from
     * @return boolean - failed or success message throw intent
     */
	public static boolean sendEmail(String message, String subject,
			Activity activity) {
		// Delegates with no receiver, so the mail app opens without a pre-filled address.
		return sendEmail(message, subject, null, activity);
	}

	 /**
     * Start SEND intent with text message and subject, then pop up with
     * possible email application for have ability to sand message.
     * 
     * @param message - text message for send
     * @param subject - subject field content
     * @param receiver - message receiver address
     * @param activity - Activity for start intent from
     * @return boolean - failed or success message throw intent
     */
	public static boolean sendEmail(String message, String subject,
			String receiver, Activity activity) {
		// true means only that the chooser was started; whether a mail was actually sent is not
		// known here.
		boolean status = true;
		try {
			Intent emailIntent = new Intent(Intent.ACTION_SEND);		
			// The type string is set exactly as "plain/text"; it decides which apps offer to
			// handle the intent.
			emailIntent.setType("plain/text");
			// EXTRA_EMAIL expects an array of addresses, so the single receiver is wrapped in one.
			if (!TextUtils.isEmpty(receiver)) {
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
						new String[] { receiver });
			}
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
	
			// The chooser title is a localized text read through DatabaseHelper.getText.
			activity.startActivity(Intent.createChooser(emailIntent,
					DatabaseHelper.getText("select_email_client")));
		} catch (Throwable e) {
			logE(Util.class, Util.getStackTrace(e));
			status = false;
		}
		// Any exception while building or starting the intent is logged and gives false.
		return status;
	}

	/**
     * Start VIEW intent for the file, so that an application
     * can open it
     * 
     * @param file - file for open
     * @param filename - original file name
     * @param activity - Activity for start intent from
     * @return boolean - true if success
     */
	public static boolean openFile(File file, String filename, Activity activity) {
		// Directories and null files are skipped and return false without starting anything.
		boolean status = false;

		if (file != null && !file.isDirectory()) {
			try {
				// The MIME type comes from filename, not from the stored file; a name built by
				// makeDownloadFileName has no dot, so its own name would give no extension.
				Intent intent = Util.getViewIntentForFile(file, filename);

				activity.startActivity(intent);
				status = true;
			} catch (ActivityNotFoundException ex) {
				Util.logE(Util.class, Util.getStackTrace(ex));
			} catch (Exception e) {
				Util.logE(Util.class, Util.getStackTrace(e));
			}
		}

		return status;
	}

	 /**
     * Start SEND intent for the file, so that an application
     * can receive it
     * 
     * @param file - file for open
     * @param activity - activity for start intent from
     * @return boolean - failed or success message throw intent
     */
	public static boolean sendFileToApp(File file, Activity activity) {
		// Same guards and result as openFile, but it starts a SEND intent carrying the file as
		// EXTRA_STREAM.
		boolean status = false;

		if (file != null && !file.isDirectory()) {
			try {
				Intent intent = Util.getSendToIntentForFile(file);
				activity.startActivity(intent);
				status = true;
			} catch (ActivityNotFoundException ex) {
				Util.logE(Util.class, Util.getStackTrace(ex));
			} catch (Exception e) {
				Util.logE(Util.class, Util.getStackTrace(e));
			}
		}

		return status;
	}

	/**
     * Find mime from file
     * 
     * @param file - file for mime from
     * @param originalFilename - origin file name may differ from file name
     * @return String - mime type of file
     */
	public static String getMimeFromFile(File file, String originalFilename) {
		// Only the extension of originalFilename matters; the file argument is used for the log
		// line.
		MimeTypeMap myMime = MimeTypeMap.getSingleton();
		// The name is lowercased first so "PDF" and "pdf" map alike. A null originalFilename
		// throws here.
		String ext = Util.getExtension(originalFilename.toLowerCase());

		// Unknown extensions give a null type, and the intent then carries no MIME type.
		String ret = myMime.getMimeTypeFromExtension(ext);
		logD(Util.class, "*mime type: " + ret + " for file: " + file.getAbsolutePath());
		return ret;
	}

	 /**
     * Create VIEW intent to show file ulse it content
     * 
     * @param file - file
     * @param originalFilename - original filename
     * @return Intent - created intent 
     */
	public static Intent getViewIntentForFile(File file, String originalFilename) {
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		String type = getMimeFromFile(file, originalFilename);
		intent.setDataAndType(Uri.fromFile(file), type);
		return intent;
	}

	/**
     * Create SEND intent for chooser to choose app for send file to
     * 
     * @param file - file
     * @return Intent - created intent 
     */
	public static Intent getSendToIntentForFile(File file) {

		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		sendIntent.setType("*/*");

		return sendIntent;
	}

	/**
	 * Removes one leading slash, for example "/docs/a" becomes "docs/a"; null and the
	 * single-character path "/" come back unchanged.
	 */
	public static String getPathNoSlash(String path1) {
		String path = path1;
		// The length check keeps "/" from turning into an empty string.
		if (path != null && path.length() > 1) {
			if (path.startsWith("/")) {
				path = path.substring(1, path.length());
			}
		}
		return path;
	}

	/**
     * Create SEND intent with empty attachment to find apps for 
     * handle ACTION SEND 
     * 
     * @param context - current context
     * @return List<ResolveInfo> - activity list for supported ACTION SEND
     */
	public static List<ResolveInfo> getAvailableAppForActionSend(Context context) {
		// Queries, without starting anything, which activities would accept a generic SEND with a
		// stream attached.
		logD(Util.class, "------getAvailableAppForActionSend");

		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		// The empty EXTRA_STREAM stands only for an attachment being present; the query does not
		// read it.
		sendIntent.putExtra(Intent.EXTRA_STREAM, "");
		sendIntent.setType("*/*");
		// MATCH_DEFAULT_ONLY limits the result to activities that declare the DEFAULT category,
		// the ones startActivity could pick.
		List<ResolveInfo> appsList = context.getPackageManager()
				.queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo res : appsList) {
			try {
				logD(Util.class, "activity name: "
								+ res.activityInfo.name);
			} catch (Exception e) {
				Util.logE(Util.class, Util.getStackTrace(e));
			}
		}

		String s = (appsList.size() > 0) ? (appsList.size() + " app found for action SEND")
				: "no app found for action SEND";
		logI(Util.class, s);
		return appsList;
	}

	/**
     * Check if exists file on filePath, after create vie intend for this file
     * to check if exist apps to handle this file view action .
     * 
     * @param filePath - absolute path to file
     * @param fileNameOrig - original file name, may differ from name on filepath,
     * usualy from server
     * @param context - current context
     * @return List<ResolveInfo> - activity list for supported ACTION VIEW
     */
	public static List<ResolveInfo> getAvailableAppForActionView(
			String filePath, String fileNameOrig, Context context) {
		logD(Util.class, "------getAvailableAppForActionView");

		// A missing file gives null, while an existing file with no matching apps gives an empty
		// list; callers must handle both.
		File file = new File(filePath);
		if (file.exists()) {
			Uri uri = Uri.fromFile(file);
			Intent viewIntent = new Intent(Intent.ACTION_VIEW);
			String type = getMimeFromFile(file,fileNameOrig);
			viewIntent.setDataAndType(uri, type);

			List<ResolveInfo> appsList = context.getPackageManager()
					.queryIntentActivities(viewIntent,
							PackageManager.MATCH_DEFAULT_ONLY);

			for (ResolveInfo res : appsList) {
				logD(Util.class, "activity name: "+ res.activityInfo.name );

			}

			String s = (appsList.size() > 0) ? appsList.size()
					+ " app found for action VIEW"
					: "no app found for action VIEW";
			logI(Util.class, s);

			return appsList;

		} else {
			Util.logE(Util.class, "file: " + filePath + " doesn't exist");
			// null, not an empty list, signals the missing file.
			return null;
		}
	}

	/**
	 * Shows the given date on the button and returns it as a &lt;Calendar&gt;.
	 */
	public static Calendar displayDate(int year, int month, int day, Button button) {
		// Builds a Calendar for the given year, zero-based month and day, shows it on the button
		// in the app-language long format, and returns it.
		Calendar calendar = null;
		String strDate;
		try {
			DateFormat dtf = getDateFormatLocale();

			// The time of day stays at the moment of the call; only the date fields are replaced.
			calendar = Calendar.getInstance();
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, month);
			calendar.set(Calendar.DAY_OF_MONTH, day);
			strDate = dtf.format(calendar.getTime());
			// If formatting or setText fails, the calendar has already been built and is still
			// returned.
			button.setText( "" + strDate);
			
		} catch(Throwable e) {
			e.printStackTrace();
		}
		// null is returned only if creating the DateFormat or the Calendar threw.
		return calendar;
	}

	/**
	 * Chooses the date locale from the app language, with the same rules as toLocalDateString;
	 * shared by getDateForDisplay and displayDate.
	 */
	private static DateFormat getDateFormatLocale() {
		Locale deviceLocale = Locale.getDefault();
		// Language 1 ends up German (Germany) and language 2 English unless the device is already
		// in one of the listed locales; any other language keeps the device locale.
		int lng = SspApp.i().getLanguageNr();

		logD(UsersCreateView.class, "device locale " + deviceLocale);

		// get locale depends on language
		if (lng == DEFAULT_LANGUAGE_NR) {
			if (deviceLocale != Locale.GERMAN
					&& deviceLocale != Locale.GERMANY) {
				deviceLocale = Locale.GERMANY;
			}
		}

		else if (lng == DEFAULT_LANGUAGE_NR_ENGLISH) {
			if (deviceLocale != Locale.ENGLISH && deviceLocale != Locale.UK
					&& deviceLocale != Locale.US) {
				deviceLocale = Locale.ENGLISH;
			}
		}

		logD(UsersCreateView.class, "selected locale " + deviceLocale);

		// DateFormat.LONG writes the month name out, so the result depends on the chosen locale.
		return DateFormat.getDateInstance(DateFormat.LONG,
				deviceLocale);
	}

	/**
	 * Download file names are just the number, for example 42 gives "42", with no extension, which
	 * is why MIME lookups use the original name.
	 */
	public static String makeDownloadFileName(int nr) {

		return String.valueOf(nr);

	}

	/**
	 * Sends the text through the installed default uncaught-exception handler. If that handler is
	 * not a CustomFenbeTiaHandler, or none is set, the cast or call fails and the error is only
	 * logged.
	 */
	public static void logToServer(String errBody) {
		try {
			CustomFenbeTiaHandler oldHandler = (CustomFenbeTiaHandler) Thread
					.getDefaultUncaughtExceptionHandler();
			oldHandler.sendToServer(errBody);

		} catch (Throwable e) {
			Util.logE(Util.class, Util.getStackTrace(e));
		}
	}

	/**
	 * Language numbers as used by getLanguageNr and getFaqUrl: 1 German, 2 English, 3 Spanish.
	 */
	public static final int DEFAULT_LANGUAGE_NR = 1;
	public static final String DEFAULT_LANGUAGE_NAME = "Deutsch";
	public static final int DEFAULT_LANGUAGE_NR_ENGLISH = 2;
	public static final String DEFAULT_LANGUAGE_NAME_ENGLISH = "English";
	public static final int DEFAULT_LANGUAGE_NR_SPANISH = 3;
	public static final String DEFAULT_LANGUAGE_NAME_SPANISH = "EspaÃ±ol";

	/**
	 * The "[lang]" token is filled with the language number by getFaqUrl.
	 */
	public static final String FAQ_HELP_URL = "http://help.vendor.example/fileadmin/downloads/hilfeseite_[lang].html";

	/**
	 * Public valeus fro file saving for web view
	 */
	public static final String KEY_USERNAME = "-vornamename-";
	public static final String KEY_FILENAME = "-filename-";
	public static final String KEY_LINK = "-link-";
	
	public static final String KEY_SYSTEMNAME = "-systemname-";
	public static final String KEY_PATH = "#path#";
	public static final String KEY_DAY = "#day#";
	public static final String KEY_MONTH = "#month#";
	public static final String KEY_YEAR = "#year#";

	/**
	 * Checks only the device's active network reported by ConnectivityManager, not whether the
	 * server can be reached; findCommonError adds the server check.
	 */
	public static boolean isConnectedToNetwork() {
		boolean connected = false;

		ConnectivityManager conMgr = (ConnectivityManager) SspApp.i()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no active network, which leaves
		// connected false.
		NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
		if (netInfo != null) {
			NetworkInfo.State state = netInfo.getState();
			// States such as CONNECTING count as not connected.
			if (state == NetworkInfo.State.CONNECTED) {
				connected = true;
			}
		}
		return connected;
	}

	/**
	 * Tests real internet access by opening a TCP connection to a public host on port 80; the call
	 * blocks the calling thread until it connects or fails.
	 */
	public static boolean isInternetWorking() {
		try {
			// The constructor connects right away, so reaching the next line already proves the
			// connection worked.
			Socket s = new Socket("www.google.com", 80);
			s.isConnected();
			try {
				s.close();
			} catch (Exception ex) {
			}
			// Any failure to resolve the host or connect lands in the catch and gives false.
			return true;
		} catch (Throwable t) {
			logE(SspApp.class, "Not Connected To Internet");
			return false;
		}
	}

	/**
	 * Uses the application context, so the call works without an Activity.
	 */
	public static Display getDefaultDisplay() {
		WindowManager wm = (WindowManager) SspApp.i()
				.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay();
	}

	/**
	 * Converts dip to pixels with the default display's density and rounds to the nearest int.
	 * Example: density 2.0 and 10 dip give 20.
	 */
	public static int dipToPixels2(int dip) {
		DisplayMetrics outMetrics = new DisplayMetrics();
		Display display = Util.getDefaultDisplay();
		display.getMetrics(outMetrics);
		// For COMPLEX_UNIT_DIP, applyDimension multiplies the value by metrics.density.
		float value = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dip, outMetrics);
		return Math.round(value);
	}

	/**
	 * Inserts the platform line separator every lineLength characters.
	 */
	public static String divideString(int lineLength, String textForDivide) {
		StringBuffer text = new StringBuffer(textForDivide);
		int textLength = text.length();
		// Counts the full lines, then adds one more when the remainder plus one character per
		// inserted separator reaches lineLength. Example: length 99, lineLength 50: 1 + (49 + 1) /
		// 50 = 2 breaks.
		int lines = textLength / lineLength;
		lines = lines
				+ ((textLength % lineLength + lines) / lineLength);

		// Positions are i * lineLength in the buffer as it grows, so they count separators already
		// inserted. With a one-char separator, inserts at 50 and 100 in a 99-char text land after
		// the 50th character and at the end.
		for (int i = 1; i <= lines; i++) {
			int currentSymbolPos = i * lineLength;
			text.insert(currentSymbolPos,
					System.getProperty(LINE_SEPARATOR));
		}

		return text.toString();
	}

	/**
	 * returns a date value consisting of the current date plus the input value
	 * 
	 * @param valueExpirationDate
	 *            String value "xm" x-amount , m-month (plus after for example
	 *            12y)
	 * @return Calendar, or null if valueExpirationDate is empty, "0" or can't
	 *         be parsed
	 */
	public static Calendar getDateFromString(String valueExpirationDate) {
		// Computes today at midnight plus an offset written as a number and one unit letter, for
		// example "12m" for twelve months or "2w" for two weeks.
		Date datenow = new Date();
		// "" and "0" mean no date and return null before any parsing.
		if (valueExpirationDate.equalsIgnoreCase("")
				|| valueExpirationDate.equalsIgnoreCase("0")) {
			return null;
		}
		try {
			// The deprecated Date getters give year minus 1900 and a zero-based month, so 1900 is
			// added back and the time of day is dropped.
			GregorianCalendar gc = new GregorianCalendar(
					datenow.getYear() + 1900, datenow.getMonth(),
					datenow.getDate());
			// Lowercasing first lets "12M" and "12m" both mean months.
			String period = valueExpirationDate.toLowerCase();
			int field = 0;
			// indexOf must be above 0, so the letter has to follow at least one character; a
			// leading letter is not taken as a unit.
			if (period.indexOf('w') > 0) {
				field = Calendar.WEEK_OF_MONTH;
				period = period.replaceAll("w", "");
			}
			if (period.indexOf('h') > 0) {
				field = Calendar.HOUR_OF_DAY;
				period = period.replaceAll("h", "");
			}
			if (period.indexOf('d') > 0) {
				field = Calendar.DAY_OF_MONTH;
				period = period.replaceAll("d", "");
			}
			if (period.indexOf('m') > 0) {
				field = Calendar.MONTH;
				period = period.replaceAll("m", "");
			}
			// Each matched letter is stripped and overwrites field, so with several letters the
			// last one checked wins, in the order w, h, d, m, y.
			if (period.indexOf('y') > 0) {
				field = Calendar.YEAR;
				period = period.replaceAll("y", "");
			}
			// Whatever remains must be an integer, for example "12"; leftover text throws
			// NumberFormatException and the method returns null.
			int amount = Integer.parseInt(period);
			// A negative amount moves the date back.
			gc.add(field, amount);

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			sdf.format(gc.getTime());

			return gc;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Integer action codes, 0 to 14, used to tell file and account operations apart.
	 */
	public static class Operation {
		public static final int RENAME = 0;
		public static final int MOVE = 1;
		public static final int DELETE = 2;
		public static final int INFO_PASTE = 3;
		public static final int COPY = 4;
		public static final int DOWNLOAD = 5;
		public static final int SHARELINK = 6;
		public static final int UPLOAD = 7;
		public static final int OPEN = 8;
		public static final int SEND_TO = 9;
		public static final int REFRESH = 10;
		public static final int LOGOUT = 11;
		public static final int CANCEL = 12;
		public static final int REFRESH_KEYS = 13;
		public static final int RESEND_KEYS = 14;
	}
	
	/**
	 * One-letter string codes plus GLOBAL_RIGTHS "z"; inner non-static class used only as a
	 * constant holder.
	 */
	public class Rigths {
		public static final String U = "u";	
		public static final String S = "s";
		public static final String A = "a";
		public static final String D = "d";
		public static final String E = "e";
		public static final String C = "c";
		public static final String B = "b";
		public static final String P = "p";
		public static final String GLOBAL_RIGTHS = "z";
	}
	
	/**
	 * Error numbers known to the app. getErrorMessageFromCode looks up their text through the
	 * database helper, so every code needs a distinct number; a code with no stored text shows the
	 * ERROR_UNKNOWN text plus the number.
	 */
	public class Errors {
		public static final int ERROR_NONE = 0;
		/**
		 * OK is 200 and differs from ERROR_NONE 0, so callers must compare against the constant
		 * that matches the source of the code.
		 */
		public static final int OK = 200;
		public static final int ERROR_UNKNOWN = -1;

		public static final int ERROR_JSON = 1;
		public static final int ERROR_INVALID_CREDENTIALS = 2;
		public static final int ERROR_ACCOUNT_EXPIRED = 3;
		public static final int ERROR_ACCOUNT_MOBILE_LOST = 4;
		public static final int ERROR_ACCOUNT_LOCKED_FOR_MOBILE = 5;
		public static final int ERROR_ACCOUNT_LOCKED_BY_ADMIN = 6;
		public static final int ERROR_TOKEN_EXPIRED = 7;
		public static final int ERROR_USER_EXISTS = 8;
		public static final int ERROR_CUSTOMER_NOT_FOUND = 9;
		public static final int ERROR_PARENT_PATH = 10;
		public static final int ERROR_WRITE_FILE = 11;
		public static final int ERROR_INVALID_FILE = 12;
		public static final int ERROR_FILE_EXISTS = 13;
		public static final int ERROR_FOLDER_NOT_EMPTY = 14;
		public static final int ERROR_FAILED_CREATELINK = 15;
		public static final int ERROR_USER_LIMIT_REACHED = 16;
		public static final int ERROR_CUSTOMER_SIZE_REACHED = 17;
		public static final int ERROR_FAILED_DELETE_SOME_FOLDERS_OR_FILES = 18;
		public static final int ERROR_FAILED_MOVE_SOME_FOLDERS_OR_FILES = 19;
		public static final int ERROR_FAILED_COPY_SOME_FILES = 20;
		public static final int ERROR_AUTHENTICATION = 21;
		public static final int ERROR_USER_DOESNT_EXISTS = 25;
		public static final int ERROR_USER_NOT_ADMIN = 26;
		public static final int ERROR_GROUP_NOT_EXIST = 27;
		public static final int ERROR_KEY_NOT_EXIST = 29;
		public static final int ERROR_NOT_SUPPORT = 31;
		public static final int ERROR_BAD_FILENAME = 32;
		public static final int ERROR_GENERIC = 36;
		public static final int ERROR_EMPTY_CREDENTIALS = 81;
		public static final int ERROR_FILE_FOR_CRYPTO_NOT_FOUND = 65;
		public static final int ERROR_ON_SERVER = 66;
		public static final int ERROR_CREATING_PRIVATE_KEY_REJECTED = 67;
		public static final int ERROR_FAILED_TO_RENAME_FILE = 70;
				
		public static final int ERROR_I18N_GETTING = 34;
		public static final int NOT_ENOUGHT_RIGHTS = 33;
		public static final int ERROR_QUOTA_SIZE_REACHED = 35;

		// offline mode
		public static final int ERROR_OFFLINE_MODE = 9999;

		// errors from crypto
		public static final int ERROR_FILE_NOT_ENCRYPTED = 74;
		public static final int ERROR_CRYPTO = 63;
		public static final int ERROR_CRYPTO_KEYS = 64;
		public static final int ERROR_MUST_NOT_ENCRYPT = 69;
		public static final int ERROR_PASSWORD_ARE_NOT_SAME = 68;
		
		public static final int PUB_OR_PVT_KEY_NOT_FOUND = 75;
		public static final int PUB_KEY_NOT_FOUND = 76;
		public static final int PVT_KEY_NOT_FOUND = 77;
		public static final int ERROR_FEEDBACK_EMAIL_NOT_FOUND = 78;
		public static final int ERROR_SERVER_NOT_RESPONSE = 79;
		public static final int ERROR_HTTP_404 = 80;
		public static final int ERROR_INVALID_KEY = 82;

		public static final int ERROR_FILE_NOT_FOUND_IN_CACHE = 73;
		public static final int ERROR_NO_USER_IN_GROUP = 71;
		public static final int ERROR_ONE_USER_IN_GROUP = 72;
		
		public static final int ERROR_SDCARD_NOT_MOUNTED = 61;
		public static final int ERROR_NO_SPACE_ON_SDCARD = 62;
		public static final int DATE_NOT_AVAILABLE = 59;
		public static final int ENCRYPTION_FAILED = 57;
		public static final int DECRYPTION_FAILED = 58;
		public static final int CANCELED = 60;

		/**
		 * The network group, 50 to 56, is what getErrorCodeFromException and findCommonError
		 * return for exceptions and connectivity failures.
		 */
		public static final int ERROR_NETWORK_UNREACHABLE = 50;
		public static final int ERROR_TIME_OUT_WAITING_RESPOSE = 51;
		public static final int ERROR_WS_RESPONSE_NULL = 52;
		public static final int ERROR_MISSING_WS_VALUES = 53;
		public static final int ERROR_CONNECT_TIMEOUT_EXCEPTION = 54;
		public static final int ERROR_JSON_EXCEPTION = 55;
		public static final int ERROR_MISSING_FILE_ON_SDCARD = 56;

	}
}
