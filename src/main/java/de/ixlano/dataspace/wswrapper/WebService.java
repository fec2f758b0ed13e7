/*
 * Wraps the mobile JSON web service behind static calls that share one lazily built Apache
 * HttpClient. Most public operations take syncObj, call checkInitialization so the client exists,
 * and build a JSONObject or Gson request bean. That request is posted or fetched against WS_URL
 * plus an endpoint constant, and the reply body goes to a parser or to Gson. Login chains several
 * such requests and stores the result through DatabaseHelper. Upload and download stream files,
 * with progress and cancellation tied to an AsyncTask. closeConnection and getUser drop the shared
 * client, so the next call rebuilds it.
 */
package de.ixlano.dataspace.wswrapper;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;

import de.ixlano.dataspace.R;
import de.ixlano.dataspace.activities.IAsyncTask;
import de.ixlano.dataspace.application.SspApp;
import de.ixlano.dataspace.database.DatabaseHelper;
import de.ixlano.dataspace.exceptions.Http404Exception;
import de.ixlano.dataspace.util.CustomMultiPartEntity;
import de.ixlano.dataspace.util.LocalFile;
import de.ixlano.dataspace.util.SSPFileBody;
import de.ixlano.dataspace.util.SdCard;
import de.ixlano.dataspace.util.SelectedNodes;
import de.ixlano.dataspace.util.Util;
import de.ixlano.dataspace.wswrapper.beans.Group;
import de.ixlano.dataspace.wswrapper.beans.Node;
import de.ixlano.dataspace.wswrapper.beans.Settings;
import de.ixlano.dataspace.wswrapper.beans.User;
import de.ixlano.dataspace.wswrapper.jaxb.CryptoEnableResponse;
import de.ixlano.dataspace.wswrapper.jaxb.FileKeyRequest;
import de.ixlano.dataspace.wswrapper.jaxb.IsRoomEncryptedResponse;
import de.ixlano.dataspace.wswrapper.jaxb.KeyResponse;
import de.ixlano.dataspace.wswrapper.jaxb.PrivateKeyRequest;
import de.ixlano.dataspace.wswrapper.jaxb.PublicKeyRequest;
import de.ixlano.dataspace.wswrapper.jaxb.SetFileKeyRequest;
import de.ixlano.dataspace.wswrapper.jaxb.SetPrivateKeyRequest;
import de.ixlano.dataspace.wswrapper.jaxb.SetPublicKeyRequest;
import de.ixlano.dataspace.wswrapper.jaxb.SignCertificateRequest;
import de.ixlano.dataspace.wswrapper.parsers.CreateLinkParser;
import de.ixlano.dataspace.wswrapper.parsers.CustomerParser;
import de.ixlano.dataspace.wswrapper.parsers.DeleteAllParser;
import de.ixlano.dataspace.wswrapper.parsers.FilesParser;
import de.ixlano.dataspace.wswrapper.parsers.GeneralResponseParser;
import de.ixlano.dataspace.wswrapper.parsers.InfolisteParser;
import de.ixlano.dataspace.wswrapper.parsers.MoveAllAndCopyParser;
import de.ixlano.dataspace.wswrapper.parsers.SettingsParser;
import de.ixlano.dataspace.wswrapper.parsers.TexteParser;
import de.ixlano.dataspace.wswrapper.parsers.UploadParser;
import de.ixlano.dataspace.wswrapper.parsers.UserParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebService {
	/**
	 * Base URL that every endpoint constant is appended to. It is public and non-final, so it can
	 * be reassigned at runtime. checkWebServiceUrl takes its own base as a parameter instead of
	 * reading this field.
	 */
	public static String WS_URL = "https://service.example/mobile";
	/**
	 * Total byte length of the multipart upload body. uploadFile resets it to 0 at the start and
	 * sets it from the finished entity before sending; the progress listener divides transferred
	 * bytes by it.
	 */
	static long totalSize;
	/**
	 * Shared client for all wrapper requests. Null means it was never built or has been dropped,
	 * and checkInitialization rebuilds it on demand.
	 */
	private static DefaultHttpClient httpClient = null;
	/**
	 * Lock that the public operations hold around the init check and the request, so requests on
	 * the shared client run one at a time.
	 */
	private static Object syncObj = new Object();
	/**
	 * Serializes the crypto request beans and deserializes their replies.
	 */
	private static Gson gson = new Gson();
	/**
	 * Builds the shared client with HTTP/1.1, a UTF-8 content charset, plain sockets on port 80
	 * and the default SSL socket factory on 443. Connections are pooled through a
	 * ThreadSafeClientConnManager, and a keep-alive strategy is installed afterwards.
	 */
	private static void init() {

		try {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
			httpClient = new DefaultHttpClient(ccm, params);
		} catch (Exception ex) {
			// A construction failure is only logged, which leaves httpClient null.
			Util.logD(WebService.class, ex.toString());
		}

		// ----- set keep alive strategy ------||
		ConnectionKeepAliveStrategy aKeepAliveStrategy = new ConnectionKeepAliveStrategy() {
			public long getKeepAliveDuration(HttpResponse aResponse, HttpContext aContext) {
				// Idle connections are kept for 12 * 1000 = 12000 ms, whatever keep-alive the
				// response itself announces.
				return 12 * 1000;
			}
		};

		// If construction failed, httpClient is still null here and this call throws;
		// checkInitialization catches and logs that exception.
		httpClient.setKeepAliveStrategy(aKeepAliveStrategy);
		Util.logE(WebService.class, "------- connection init()");
	}

	/**
	 * Posts jsonBody as UTF-8 JSON and returns the whole response body as a string, or null when
	 * the response has no entity. The HTTP status is not checked, so any reply body is handed to
	 * the parsers to judge.
	 */
	private static String callPostWebService(String methodUri, String jsonBody) throws IOException {

		String response = null;
		Util.logD(WebService.class, "---------------------------");
		Util.logD(WebService.class, "method:   " + methodUri);

		HttpPost httpPost = new HttpPost(methodUri);
		httpPost.setHeader("Accept", "application/json");
		httpPost.setHeader("Content-type", "application/json");
		httpPost.setHeader("charset", "utf-8");

		// A null or empty body sends a POST with no entity at all.
		if (!TextUtils.isEmpty(jsonBody)) {
			StringEntity entity = new StringEntity(jsonBody, HTTP.UTF_8);
			httpPost.setEntity(entity);
		}

		HttpResponse responsePOST = httpClient.execute(httpPost);
		HttpEntity resEntity = responsePOST.getEntity();

		if (resEntity != null) {
			// Reading the entity to the end lets the pooled connection be reused.
			response = EntityUtils.toString(resEntity, HTTP.UTF_8);
		}

		return response;
	}

	/**
	 * Same as the POST variant, except that a 404 discards the body and raises Http404Exception.
	 * Other statuses pass through.
	 */
	private static String callGetWebService(String methodUri) throws IOException {

		String response = null;
		Util.logD(WebService.class, "---------------------------");
		Util.logD(WebService.class, "method:   " + methodUri);

		HttpGet httpGet = new HttpGet(methodUri);
		httpGet.setHeader("Accept", "application/json");
		httpGet.setHeader("Content-type", "application/json");
		httpGet.setHeader("charset", "utf-8");

		HttpResponse responseGET = httpClient.execute(httpGet);
		int statusCode = responseGET.getStatusLine().getStatusCode();

		if (statusCode == HttpStatus.SC_NOT_FOUND) {
			if (responseGET.getEntity() != null) {
				// Consuming the entity before throwing releases the connection back to the pool.
				responseGET.getEntity().consumeContent();
			}
			throw new Http404Exception();
		}

		HttpEntity resEntity = responseGET.getEntity();

		if (resEntity != null) {
			response = EntityUtils.toString(resEntity, HTTP.UTF_8);
		}
		Util.logD(WebService.class, "response: " + response);
		Util.logD(WebService.class, "---------------------------");

		return response;
	}

	/**
	 * Posts a download request and streams the reply into temp.dat in the downloads directory. The
	 * first chunk, up to 512 bytes, goes to GeneralResponseParser. A recognized response there is
	 * treated as a server status and returned. A JSON parse failure means the bytes are file data.
	 * Returns OK, CANCELED, an SD card error, a server code, or -1 when no entity arrives or the
	 * copy fails without the task being cancelled.
	 */
	private static int callPostWebServiceDownload(String methodUri, String jsonBody, AsyncTask asyncTask) throws IOException {

		String response = null;
		int status = -1;
		Util.logD(WebService.class, "---------------------------");
		Util.logD(WebService.class, "method:   " + methodUri);
		Util.logD(WebService.class, "jsonBody: " + jsonBody);

		// Without a downloads directory no request is made; both branches below report
		// ERROR_SDCARD_NOT_MOUNTED.
		final File dirDownload = SdCard.getDirDownloads();

		if (dirDownload == null) {
			if (!SdCard.isSDCardMounted()) {
				status = Util.Errors.ERROR_SDCARD_NOT_MOUNTED;
			} else {
				status = Util.Errors.ERROR_SDCARD_NOT_MOUNTED;
			}

			return status;
		}

		HttpPost httpPost = new HttpPost(methodUri);

		httpPost.setHeader("Content-type", "application/json");
		httpPost.setHeader("charset", "utf-8");

		if (!TextUtils.isEmpty(jsonBody)) {
			StringEntity entity = new StringEntity(jsonBody, HTTP.UTF_8);
			httpPost.setEntity(entity);
		}

		HttpResponse responsePOST = httpClient.execute(httpPost);
		HttpEntity resEntity = responsePOST.getEntity();

		if (resEntity != null) {
			byte[] buffer = new byte[512];
			InputStream inStr = resEntity.getContent();
			// A single read may return fewer than 512 bytes or -1. bytesRead is kept so that
			// exactly this prefix is written before the rest of the stream.
			int bytesRead = inStr.read(buffer);
			int res = GeneralResponseParser.parseGeneralResponse(new String(buffer, HTTP.UTF_8));

			// if res == 55, the stream must be downloaded
			if (res == Util.Errors.ERROR_JSON_EXCEPTION) {
			    // The same temp.dat is reused for every download. An existing copy is deleted and
			    // recreated; otherwise FileOutputStream creates the file.
			    File fOut = new File(SdCard.getDirDownloads(), "temp.dat");

                if (fOut.exists()) {
                    fOut.delete();
                    fOut.createNewFile();
                }

                FileOutputStream outputStream = new FileOutputStream(fOut);
				Util.logI(WebService.class, "response content length " + resEntity.getContentLength());

				if (bytesRead != -1) {
					// write the bytes we already have read from the http response
					outputStream.write(buffer, 0, bytesRead);
				}

				// The AsyncTask is handed to the copy helper. A false result while the task is
				// cancelled drops the shared client and reports CANCELED.
				boolean result = Util.copyFromInputStreamToOutputStream(inStr, outputStream, asyncTask);

				if (result) {
					status = Util.Errors.OK;
				} else {
					if (asyncTask.isCancelled()) {
						// Dropping the client makes the next call build a fresh one instead of
						// reusing this half-read connection.
						closeConnection();
						status = Util.Errors.CANCELED;
					}
				}
			} else {
				// The first chunk was not file data, so the same bytes are parsed again as the
				// status, and the rest of the entity is consumed to free the connection.
				response = new String(buffer, HTTP.UTF_8);
				status = GeneralResponseParser.parseGeneralResponse(response);
				resEntity.consumeContent();
			}
		}

		Util.logD(WebService.class, "response: " + response);
		Util.logD(WebService.class, "status: " + status);
		Util.logD(WebService.class, "---------------------------");

		return status;
	}

	/**
	 * Reachability probe for a given base URL. Any exception from execute becomes
	 * ERROR_CONNECT_TIMEOUT_EXCEPTION. A body exactly equal to
	 * WebServiceConst.TEST_SERVER_URL_RESPONSE gives HttpStatus.SC_OK (200). Any other reply
	 * leaves -1.
	 */
	private static int callPostCheckWebServer(String methodUri, String jsonBody) throws Exception {

		String response = null;
		int status = -1;
		Util.logD(WebService.class, "---------------------------");
		Util.logD(WebService.class, "method:   " + methodUri);
		Util.logD(WebService.class, "jsonBody: " + jsonBody);

		HttpPost httpPost = new HttpPost(methodUri);
		httpPost.setHeader("Content-type", "application/json");
		httpPost.setHeader("charset", "utf-8");

		if (!TextUtils.isEmpty(jsonBody)) {
			StringEntity entity = new StringEntity(jsonBody, HTTP.UTF_8);
			httpPost.setEntity(entity);
		}

		HttpResponse responsePOST = null;

		try {
			responsePOST = httpClient.execute(httpPost);
		} catch (Exception e) {
			Util.logE(WebService.class, "httpClient.execute(" + httpPost.toString()
					 + ") failed in callPostCheckWebServer method. Thrown error: ");
			Util.logE(WebService.class, "message - " + e.getMessage());
			Util.logE(WebService.class, "message - " + e.getStackTrace());

			return Util.Errors.ERROR_CONNECT_TIMEOUT_EXCEPTION;
		}

		HttpEntity resEntity = responsePOST.getEntity();
		if (resEntity != null) {
			response = EntityUtils.toString(resEntity, HTTP.UTF_8);

			// This is an exact string match, so extra whitespace or different casing in the reply
			// counts as failure.
			if (response.equals(WebServiceConst.TEST_SERVER_URL_RESPONSE)) {
				status = HttpStatus.SC_OK;
			}
		}

		Util.logD(WebService.class, "response: " + response);
		Util.logD(WebService.class, "status: " + status);
		Util.logD(WebService.class, "---------------------------");

		return status;
	}

	/**
	 * Lazily constructs the shared client. Failures are logged rather than thrown, so callers go
	 * on to their own request.
	 */
	private static void checkInitialization() {
        try {
            if (httpClient == null) {
                init();
            }
        } catch (Exception e) {
            Util.logE(WebService.class, Util.getStackTrace(e));
        }
	}

	/**
	 * Drops the shared client reference so that the next checkInitialization builds a new client
	 * with default parameters.
	 */
	public static void closeConnection() {
		httpClient = null;

		try {
			if (httpClient != null && httpClient.getConnectionManager() != null) {
				httpClient.getConnectionManager().shutdown();
				Util.logE(WebService.class, "-------closeConnection()");
			}
		} catch (Throwable e) {
			Util.logE(WebService.class, Util.getStackTrace(e));
		}
	}

	/**
	 * Logs in and loads the session with up to six posts: login for a token, the user record,
	 * settings, the file tree, then the info list and texts when their versions call for it. If no
	 * token comes back, it returns the User passed to parseUserToken. It returns null if
	 * parseUserLogin finds no user. Otherwise the user's data is written by
	 * DatabaseHelper.insertDatabaseData, even when settings or files failed to parse.
	 */
	public static User getUser(String userName, String password, Activity activity) throws IOException,
			JSONException {
		// always reinitialize the connection on login
		httpClient = null;

		synchronized (syncObj) {
			checkInitialization();
			// build the logging event sent with the auth request
			String log_event = "";
			// Any failure while building the device description leaves log_event empty, and the
			// log_events key is then left out of the login body.
			try {
				PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
						0);
				String version = pInfo.versionName;

				String appName = activity.getString(R.string.app_name);
				String androidVersion = android.os.Build.VERSION.RELEASE;
				String deviceName = android.os.Build.MODEL;

				log_event = "App-NAME (com.example." + appName + "), " + "App-VERSION (" + version
						+ "), OS (Android), " + "VERSION (" + androidVersion + "), Device (" + deviceName
						+ ")";
			} catch (Exception e) {
			}

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("username", userName);
			jsonObject.put("password", password);

			if (!log_event.equals("")) {
				jsonObject.put("log_events", log_event);
			}

			User user = new User();

			// STEP I
			String response = callPostWebService(WS_URL + WebServiceConst.USERS_LOGIN, jsonObject.toString());
			// parseUserToken also receives the fresh User, so with no token the caller gets
			// whatever the parser put into it.
			String token = UserParser.parseUserToken(response, user);

			if (token == null) {
				return user;
			}

			JSONObject jsonTokenObject = new JSONObject();

			jsonTokenObject.put("token", token);
			// Every later step reuses this body: the session token plus encryption=true.
			jsonTokenObject.put("encryption", true);

			// STEP II
			response = callPostWebService(WS_URL + WebServiceConst.USERS_USER, jsonTokenObject.toString());

			// parseUserLogin yields a different User object than the one from step I, so the token
			// is copied onto it here.
			user = UserParser.parseUserLogin(response);

			if (user != null) {
				user.setToken(token);
				Util.logE(WebService.class, "FOUND USER");
				// STEP III
				response = callPostWebService(WS_URL + WebServiceConst.SETTINGS_USER, jsonTokenObject.toString());
				boolean isSettings = SettingsParser.parseSettings(response, user);

				if (isSettings) {
					Util.logE(WebService.class, "FOUND SETTINGS");
					// STEP IV
					String parseStr = getFileTree(token, user.getLastCustomerNr());
					boolean isFiles = FilesParser.parseFiles(parseStr, user);

					if (isFiles) {
						Util.logE(WebService.class, "FOUND FILES");
						// get settings for database table to begin update of new data
						List<Settings> settings = user.getSettings();

						if (settings != null) {
							int valueInfoListe = 0;
							int valueTexte = 0;

							// Scans all settings for the two version numbers. A later duplicate
							// overwrites an earlier one, and a missing entry leaves 0. A
							// non-numeric default value makes Integer.parseInt throw
							// NumberFormatException out of getUser.
							for (int i = 0; i < settings.size(); i++) {
								if ("mobile_app_infoliste_version".equalsIgnoreCase(settings.get(i).getBez())) {
									valueInfoListe = Integer.parseInt(settings.get(i).getDefault_value());
								}

								if ("mobile_app_texte_version".equalsIgnoreCase(settings.get(i).getBez())) {
									valueTexte = Integer.parseInt(settings.get(i).getDefault_value());
								}
							}

							String isNeedToUpdate = DatabaseHelper.getSetting("settings_need_to_update");

							// && binds tighter than ||, so this reads isInfoListeUpdated(value) ||
							// (flag != null && flag equals "true"). For example, a stored flag of
							// "true" refreshes both lists whatever the version numbers say.
							if (DatabaseHelper.isInfoListeUpdated(valueInfoListe) || isNeedToUpdate != null
									&& isNeedToUpdate.equals("true")) {
								// STEP VI
								response = callPostWebService(WS_URL + WebServiceConst.SETTINGS_ILISTE, jsonTokenObject
										.toString());
								InfolisteParser.parseInfoListe(response, user);
								Util.logV(WebService.class, "INFO LISTE IS UPDATED");
							}

							if (DatabaseHelper.isTexteUpdated(valueTexte) || isNeedToUpdate != null
									&& isNeedToUpdate.equals("true")) {
								// STEP V
								response = callPostWebService(WS_URL + WebServiceConst.TEXTE_ALL, jsonTokenObject.toString());
								TexteParser.parseTexte(response, user);
								Util.logV(WebService.class, "TEXTE IS UPDATED");
							}

							// Resetting the flag after both checks means a forced refresh happens
							// once. The flag is written whenever settings is non-null, even if
							// neither list was fetched.
							DatabaseHelper.insertOrUpdateSettings("settings_need_to_update", "false");
						}
					}
				}

				// Runs for any non-null user, including when settings or the file tree did not
				// parse.
				DatabaseHelper.insertDatabaseData(user);
			}

			return user;
		}
	}

	/**
	 * Registers a new account without a token and returns the code from UserParser.parseSignUp.
	 * user.getLanguage() must be non-null.
	 */
	public static int signUpUser(User user) throws Throwable {
		synchronized (syncObj) {
			checkInitialization();
			JSONObject jsonObj = new JSONObject();

			jsonObj.put("lnr", user.getLanguage().getNumber());
			jsonObj.put("title", user.getTitle());
			jsonObj.put("username", user.getUsername());
			jsonObj.put("surname", user.getSurname());
			jsonObj.put("firstname", user.getFirstname());
			jsonObj.put("salutation", user.getSalutation());
			jsonObj.put("phonenr", user.getPhoneNumber());
			jsonObj.put("company", user.getCompany());
			jsonObj.put("encryption", true);

			String response = callPostWebService(WS_URL + WebServiceConst.USERS_SIGNUP, jsonObj.toString());
			return UserParser.parseSignUp(response);
		}
	}

	/**
	 * Posts the session token and hands the reply, together with the passed user, to
	 * UserParser.parseUsersAll, which returns the status code.
	 */
	public static int getUsersCreatedBy(User user) throws Throwable {
		synchronized (syncObj) {
			checkInitialization();
			JSONObject jsonObj = new JSONObject();

			jsonObj.put("token", user.getToken());
			jsonObj.put("encryption", true);

			String response = callPostWebService(WS_URL + WebServiceConst.USERS_ALL, jsonObj.toString());
			return UserParser.parseUsersAll(response, user);
		}
	}

	/**
	 * Like the other single-object file calls below, this posts the token, the target identifiers
	 * and encryption=true, then returns the code GeneralResponseParser reads from the reply.
	 */
	public static int renameFile(String token, int fileID, String newName) throws Throwable {
		synchronized (syncObj) {
			checkInitialization();
			JSONObject jsonObj = new JSONObject();

			jsonObj.put("token", token);
			jsonObj.put("fileID", fileID);
			jsonObj.put("name", newName);
			jsonObj.put("encryption", true);

			String response = callPostWebService(WS_URL + WebServiceConst.FILES_RENAME, jsonObj.toString());
			return GeneralResponseParser.parseGeneralResponse(response);
		}
	}

	/**
	 * Folders are addressed by group_pk plus a path rather than by an ID; old_path and new_path
	 * are sent exactly as given.
	 */
	public static int renameFolder(String token, int groupPk, String oldPath, String newPath) throws Throwable {
		synchronized (syncObj) {
			checkInitialization();
			JSONObject jsonObj = new JSONObject();

			jsonObj.put("token", token);
			jsonObj.put("group_pk", groupPk);
			jsonObj.put("old_path", oldPath);
			jsonObj.put("new_path", newPath);
			jsonObj.put("encryption", true);

			String response = callPostWebService(WS_URL + WebServiceConst.FILES_RENAME_FOLDER, jsonObj.toString());
			return GeneralResponseParser.parseGeneralResponse(response);
		}
	}

	/**
	 * Creates a user. The token, language and encryption flag go at the top level, and the new
	 * user's fields go under body.
	 */
	public static int insertUser(String token, String email, int languageID, User newUser) throws Throwable {
		synchronized (syncObj) {
			checkInitialization();
			JSONObject jsonObj = new JSONObject();

			jsonObj.put("token", token);
			jsonObj.put("lnr", languageID);
			jsonObj.put("encryption", true);

			JSONObject jsonBodyObject = new JSONObject();

			jsonBodyObject.put("title", newUser.getTitle());
			jsonBodyObject.put("username", newUser.getUsername());
			jsonBodyObject.put("account_type", newUser.getAccountType());
			jsonBodyObject.put("surname", newUser.getSurname());
			jsonBodyObject.put("firstname", newUser.getFirstname());
			jsonBodyObject.put("salutation", newUser.getSalutation());
			jsonBodyObject.put("log_uc", email);
			jsonBodyObject.put("rights", newUser.getRights());
			// Null and empty expiration dates are both sent as the empty string.
			jsonBodyObject.put("expiration_date", TextUtils.isEmpty(newUser.getExpirationDate()) ? "" : newUser
					.getExpirationDate());
			jsonBodyObject.put("global_rights", newUser.getGlobalRights());

			User sessionUser = SspApp.i().getSessionUser();
			// The group is looked up among the session user's groups. With no match the groups key
			// is left out; with a match it becomes a one-element array. SspApp must hold a session
			// user.
			Group assignedGroup = sessionUser.getGroupWithPk(newUser.getGroupPkAsigned());

			JSONObject jsonAssignedGroupObj = null;

			if (assignedGroup != null) {
				jsonAssignedGroupObj = new JSONObject();
				jsonAssignedGroupObj.put("assignment_pk", assignedGroup.getAssignment_pk());
				jsonAssignedGroupObj.put("name", assignedGroup.getName());
				jsonAssignedGroupObj.put("rights", assignedGroup.getRights());
				jsonAssignedGroupObj.put("customer_nr", assignedGroup.getCustomer_nr());
				jsonAssignedGroupObj.put("group_pk", assignedGroup.getGroupPk());
                jsonAssignedGroupObj.put("encrypted", assignedGroup.getEncrypted());
                jsonAssignedGroupObj.put("encrypted_info", assignedGroup.getEncryptedInfo());
			}

			if (jsonAssignedGroupObj != null) {
				JSONArray jsonGroupsArray = new JSONArray();
				jsonGroupsArray.put(jsonAssignedGroupObj);

				jsonBodyObject.put("groups", jsonGroupsArray);
			}

			jsonObj.put("body", jsonBodyObject);
			System.out.println(jsonObj.toString());

			String response = callPostWebService(WS_URL + WebServiceConst.USERS_INSET, jsonObj.toString());
			return GeneralResponseParser.parseGeneralResponse(response);
		}
	}

	/**
	 * Switches the account's active customer number; CustomerParser turns the reply into a code.
	 */
	public static int updateCustomerNumber(String token, int customerNr) throws Throwable {
		synchronized (syncObj) {
			checkInitialization();
			JSONObject jsonObj = new JSONObject();

			jsonObj.put("token", token);
			jsonObj.put("customer_nr", customerNr);
			jsonObj.put("encryption", true);
			System.out.println(jsonObj.toString());

			String response = callPostWebService(WS_URL + WebServiceConst.SETTINGS_UPDATECUSTOMER, jsonObj.toString());
			return CustomerParser.parseUpdateCustomerNr(response);
		}
	}

	/**
	 * Public form of getFileTree: it holds the lock around the private request and parses the tree
	 * into user. checkInitialization runs inside the private call.
	 */
	public static boolean getFileTree(String token, User user) throws Throwable {
		synchronized (syncObj) {
			String parseStr = getFileTree(token, user.getLastCustomerNr());
			return FilesParser.parseFiles(parseStr, user);
		}
	}

	/**
	 * The caller must already hold syncObj, as getUser and the public overload do. Returns the raw
	 * tree JSON, or null if the reply had no entity.
	 */
	private static String getFileTree(String token, int lastCustomerNumber) throws IOException, JSONException {
		checkInitialization();
		JSONObject jsonObjectTree = new JSONObject();
		jsonObjectTree.put("token", token);
		jsonObjectTree.put("customer_nr", lastCustomerNumber);
		jsonObjectTree.put("encryption", true);

		return callPostWebService(WS_URL + WebServiceConst.FILES_ALL, jsonObjectTree.toString());
	}

	public static int createFolder(String userToken, int groupPK, String path) throws Throwable {

		synchronized (syncObj) {
			checkInitialization();
			JSONObject jsonObj = new JSONObject();

			jsonObj.put("token", userToken);
			jsonObj.put("group_pk", groupPK);
			jsonObj.put("path", path);
			jsonObj.put("encryption", true);

			String response = callPostWebService(WS_URL + WebServiceConst.FILES_CREATE_FOLDER, jsonObj.toString());
			return GeneralResponseParser.parseGeneralResponse(response);
		}
	}

	/**
	 * destGroupPk lets a folder move to another group as well as to a new path.
	 */
	public static int moveFolder(String userToken, int groupPk, int destGroupPk, String oldPAth, String newPath)
			throws Throwable {

		synchronized (syncObj) {
			checkInitialization();
			JSONObject jsonObj = new JSONObject();

			jsonObj.put("token", userToken);
			jsonObj.put("group_pk", groupPk);
			jsonObj.put("destGroupPk", destGroupPk);
			jsonObj.put("old_path", oldPAth);
			jsonObj.put("new_path", newPath);
			jsonObj.put("encryption", true);

			String response = callPostWebService(WS_URL + WebServiceConst.FILES_MOVE_FOLDER, jsonObj.toString());
			return GeneralResponseParser.parseGeneralResponse(response);
		}
	}

	public static int moveFile(String token, int fileID, int destGroupPk, String path) throws Throwable {
		synchronized (syncObj) {
			checkInitialization();
			JSONObject jsonObj = new JSONObject();

			jsonObj.put("token", token);
			jsonObj.put("fileID", fileID);
			jsonObj.put("destGroupPk", destGroupPk);
			jsonObj.put("path", path);
			jsonObj.put("encryption", true);

			Util.logD(WebService.class, "fileID " + fileID);
			Util.logD(WebService.class, "destGroupPk " + destGroupPk);
			Util.logD(WebService.class, "path " + path);

			String response = callPostWebService(WS_URL + WebServiceConst.FILES_MOVE, jsonObj.toString());
			return GeneralResponseParser.parseGeneralResponse(response);
		}
	}

	public static int deleteFile(String userToken, int fileID) throws IOException, JSONException {
		synchronized (syncObj) {
			checkInitialization();
			JSONObject jsonObj = new JSONObject();

			jsonObj.put("token", userToken);
			jsonObj.put("fileID", fileID);
			jsonObj.put("encryption", true);

			String response = callPostWebService(WS_URL + WebServiceConst.FILES_DELETE, jsonObj.toString());
			return GeneralResponseParser.parseGeneralResponse(response);
		}
	}

	/**
	 * content is sent unchanged; deleteAll builds different folder entries for the values 0 and 1.
	 */
	public static int deleteFolder(String userToken, int groupPk, String path, int content) throws Throwable {
		synchronized (syncObj) {
			checkInitialization();
			JSONObject jsonObj = new JSONObject();

			jsonObj.put("token", userToken);
			jsonObj.put("group_pk", groupPk);
			jsonObj.put("path", path);
			jsonObj.put("content", content);
			jsonObj.put("encryption", true);

			String response = callPostWebService(WS_URL + WebServiceConst.FILES_DELETE_FOLDER, jsonObj.toString());
			return GeneralResponseParser.parseGeneralResponse(response);
		}
	}

	/**
	 * Uploads one local file as a multipart POST and returns UploadParser's code. It returns
	 * ERROR_MISSING_FILE_ON_SDCARD when the file is absent, and CANCELED when the task is
	 * cancelled by the time execute returns. Progress is posted to callingTask when it is an
	 * IAsyncTask.
	 */
	public static int uploadFile(String token, final String userName, LocalFile localFile, int overwrite,
			final AsyncTask callingTask) throws IOException {
		synchronized (syncObj) {
			checkInitialization();

			try {
				HttpResponse responsePOST;

				String response = null;
				// totalSize is static and shared, so it is cleared here and set again once the
				// entity is complete.
				totalSize = 0;
				File file = new File(localFile.getLocalPath());
				// Even this early return passes through the finally block, so the shared client is
				// dropped on every exit.
				if (!file.exists()) {
					return Util.Errors.ERROR_MISSING_FILE_ON_SDCARD;
				}

				String URL = WS_URL + WebServiceConst.FILES_UPLOAD;

				Util.logD(WebService.class, "------------upload file---------------");
				Util.logD(WebService.class, "method:   " + URL);

				// These parameters go on the shared client but last only until the finally block
				// below drops it. 12000 ms for both connect and socket timeouts.
				httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

				HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), WebServiceConst.CONNECTION_TIMEOUT);
				HttpConnectionParams.setSoTimeout(httpClient.getParams(), 12 * 1000);

				final HttpPost httpPost = new HttpPost(URL);
				httpPost.setHeader("charset", "utf-8");

				CustomMultiPartEntity mpEntity = new CustomMultiPartEntity(
						new CustomMultiPartEntity.ProgressListener() {
							@Override
							public void transferred(long num) {

								// Called as bytes go out. A cancelled task aborts the POST;
								// otherwise percent = num / totalSize * 100, so 500 of 2000 bytes
								// posts 25.
								if (callingTask != null) {
									if (callingTask.isCancelled()) {
										Util.logD(WebService.class, "---transferred----------CANCELED--------------");
										httpPost.abort();
									} else {
										if (callingTask instanceof IAsyncTask) {
											IAsyncTask task = (IAsyncTask) callingTask;
											// The float cast avoids integer division, and (int)
											// truncates, so 1999 of 2000 bytes gives 99.
											task.postProgress((int) ((num / (float) totalSize) * 100));

										}

									}
								}
							}
						});
				try {
					// If a StringBody cannot be built, the exception is printed and the text parts
					// after it are not added, but the file part still is.
					mpEntity.addPart("token", new StringBody(token));
					mpEntity.addPart("file_length", new StringBody("" + file.length()));
					mpEntity.addPart("group_pk", new StringBody("" + localFile.getGroup_pk()));
					mpEntity.addPart("log_uc", new StringBody(userName));
					mpEntity.addPart("comment", new StringBody(localFile.getComment()));
					mpEntity.addPart("expiration_date", new StringBody(localFile.getExpirationDate() != null ? localFile
							.getExpirationDate() : ""));
					mpEntity.addPart("parent_path", new StringBody(localFile.getNavigationPath()));
					mpEntity.addPart("overwrite", new StringBody("" + overwrite));
					// classification is always sent as 1.
					mpEntity.addPart("classification", new StringBody("" + 1));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}

				Util.logE(WebService.class, "File Name: " + file.getName());

				mpEntity.addPart("file_attachment", new SSPFileBody(file));
				// The size is taken from the complete entity, after all parts have been added.
				totalSize = mpEntity.getContentLength();
				httpPost.setEntity(mpEntity);

				responsePOST = httpClient.execute(httpPost);

				// Cancellation is checked again after execute; the reply is then not parsed.
				if (callingTask != null && callingTask.isCancelled()) {
					Util.logD(WebService.class, "-------------CANCELED--------------");
					return Util.Errors.CANCELED;
				}

				HttpEntity resEntity = responsePOST.getEntity();

				if (resEntity != null) {
					response = EntityUtils.toString(resEntity, HTTP.UTF_8);
				}

				Util.logD(WebService.class, "response: " + response);
				Util.logD(WebService.class, "---------------------------");

				return UploadParser.parseUploadResult(response, localFile);
			} finally {
				closeConnection();
			}
		}
	}

	/**
	 * Returns the int status from callPostWebServiceDownload, not a body; the file itself ends up
	 * as temp.dat in the downloads directory.
	 */
	public static int downloadFile(String token, int fileId, AsyncTask asyncTask) throws IOException, JSONException {
		synchronized (syncObj) {
			checkInitialization();
			JSONObject jsonObj = new JSONObject();

			jsonObj.put("token", token);
			jsonObj.put("fileID", fileId);
			jsonObj.put("encryption", true);

			return callPostWebServiceDownload(WS_URL + WebServiceConst.FILES_DOWNLOAD, jsonObj.toString(),
					asyncTask);
		}
	}

	/**
	 * Tests url + TEST_WEBSERVICE rather than WS_URL, posting an empty JSON object "{}", and
	 * returns the code from callPostCheckWebServer.
	 */
	public static int checkWebServiceUrl(String url) throws Throwable {
		synchronized (syncObj) {
			checkInitialization();
			JSONObject jsonObj = new JSONObject();
			return callPostCheckWebServer(url + WebServiceConst.TEST_WEBSERVICE, jsonObj.toString());
		}
	}

	/**
	 * Sends the node's current expiration date and comment. JSONObject.put drops a key whose value
	 * is null, so a null field is omitted rather than cleared.
	 */
	public static int updateFile(String token, Node node) throws Throwable {
		synchronized (syncObj) {
			checkInitialization();
			JSONObject jsonObj = new JSONObject();

			jsonObj.put("token", token);
			jsonObj.put("fileID", node.getFileID());
			jsonObj.put("expiration_date", node.getExpiration_date());
			jsonObj.put("comment", node.getComment());
			jsonObj.put("encryption", true);

			String response = callPostWebService(WS_URL + WebServiceConst.FILES_UPDATE, jsonObj.toString());
			return GeneralResponseParser.parseGeneralResponse(response);
		}
	}

	public static int copyFile(String token, Node node, int groupPk, String path) throws Throwable {
		synchronized (syncObj) {
			checkInitialization();
			JSONObject jsonObj = new JSONObject();

			jsonObj.put("token", token);
			jsonObj.put("fileID", node.getFileID());
			jsonObj.put("group_pk", groupPk);
			jsonObj.put("path", path);
			jsonObj.put("encryption", true);
			Util.logD(WebService.class, path);

			String response = callPostWebService(WS_URL + WebServiceConst.FILES_COPY, jsonObj.toString());
			return GeneralResponseParser.parseGeneralResponse(response);
		}
	}

	/**
	 * Deletes the selected files and folders under parentPath in one request. DeleteAllParser
	 * receives both the reply and the selection.
	 */
	public static int deleteAll(String token, SelectedNodes selectedObj, int groupPk, String parentPath,
								int content) throws Throwable {
		synchronized (syncObj) {
			checkInitialization();
			JSONObject jsonObj = new JSONObject();

			JSONArray array = new JSONArray();

			for (int i = 0; i < selectedObj.getFileNodes().size(); i++) {
				// File IDs are read by position with valueAt, in the collection's index order.
				array.put(i, selectedObj.getFileNodes().valueAt(i).getFileID());
			}

			jsonObj.put("files", array);

			array = new JSONArray();

			int iter = 0;

			// content selects the shape of each folder entry. 0 gives plain names, 1 gives {name,
			// content: true} objects, and any other value gives an empty array. With folders "a"
			// and "b" and content 0, the field becomes the string ["a","b"].
			if (content == 0) {
				for (Node node : selectedObj.getFolderNodes().values()) {
					array.put(iter++, node.getName());
				}
			} else if (content == 1) {

				for (Node node : selectedObj.getFolderNodes().values()) {
					JSONObject obj = new JSONObject();
					obj.put("name", node.getName());
					obj.put("content", true);
					array.put(iter++, obj);
				}
			}

			// folders are sent as a string, not as a JSON array
			jsonObj.put("folders", array.toString());

			jsonObj.put("content", content);
			jsonObj.put("group_pk", groupPk);
			jsonObj.put("token", token);
			jsonObj.put("parent_path", parentPath);
			jsonObj.put("encryption", true);
			Util.logD(WebService.class, "parentPath " + parentPath);
			Util.logD(WebService.class, jsonObj.toString());

			String response = callPostWebService(WS_URL + WebServiceConst.FILES_DELETE_ALL, jsonObj.toString());

			return DeleteAllParser.parseDeleteAllResponse(response, selectedObj);
		}
	}

	/**
	 * A null expiration or password becomes an empty string, and hasNotice maps to "on" or "".
	 * CreateLinkParser receives strBuild together with the reply and returns the code.
	 */
	public static int createLink(String token, int fileID, String expirationDate, String password, int languageID,
			boolean hasNotice, StringBuilder strBuild) throws Throwable {
		synchronized (syncObj) {
			checkInitialization();
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("token", token);
			jsonObj.put("fileID", fileID);
			jsonObj.put("link_expiration", expirationDate == null ? "" : expirationDate);
			jsonObj.put("link_password", password == null ? "" : password);
			jsonObj.put("link_language", languageID);
			jsonObj.put("noticeDownload", hasNotice ? "on" : "");
			jsonObj.put("encryption", true);

			String response = callPostWebService(WS_URL + WebServiceConst.FILES_CREATE_LINK, jsonObj.toString());

			return CreateLinkParser.parseCreateLink(response, strBuild);
		}
	}

	/**
	 * Moves the selection to toGroupPk/toPath. Unlike deleteAll, folders go out as a real JSON
	 * array of names and there is no content flag.
	 */
	public static int moveAll(String token, SelectedNodes selectedObj, int toGroupPk, String toPath)
			throws Throwable {
		synchronized (syncObj) {
			checkInitialization();
			JSONObject jsonObj = new JSONObject();

			jsonObj.put("token", token);
			jsonObj.put("encryption", true);
			jsonObj.put("toPath", toPath);
			jsonObj.put("toGroupPk", toGroupPk);

			JSONArray array = new JSONArray();

			for (int i = 0; i < selectedObj.getFileNodes().size(); i++) {
				array.put(i, selectedObj.getFileNodes().valueAt(i).getFileID());
			}

			jsonObj.put("files", array);

			array = new JSONArray();
			int fromGroupPk = 0;
			int iter = 0;

			for (Node node : selectedObj.getFolderNodes().values()) {
				// fromGroupPk comes from the first folder node with a non-zero group; with no
				// folders, or only group 0, it stays 0. The selection's parent path serves as the
				// source path for all entries.
				if (fromGroupPk == 0) {
					fromGroupPk = node.getGroupPk();
				}

				array.put(iter++, node.getName());
			}

			jsonObj.put("fromGroupPk", fromGroupPk);
			jsonObj.put("fromPath", selectedObj.getParentPath());
			jsonObj.put("folders", array);

			Util.logD(WebService.class, jsonObj.toString());
			String response = callPostWebService(WS_URL + WebServiceConst.FILES_MOVE_ALL, jsonObj.toString());

			return MoveAllAndCopyParser.parseMoveAllAndCopyFilesResponse(response, selectedObj);
		}
	}

	/**
	 * Copies only the selected files; folder nodes in the selection are not sent.
	 */
	public static int copyAllFiles(String token, SelectedNodes selectedObj, int toGroupPk, String toPath)
			throws Throwable {
		synchronized (syncObj) {
			checkInitialization();
			JSONObject jsonObj = new JSONObject();

			jsonObj.put("token", token);
			jsonObj.put("encryption", true);
			jsonObj.put("toPath", toPath);
			jsonObj.put("toGroupPk", toGroupPk);

			JSONArray array = new JSONArray();

			for (int i = 0; i < selectedObj.getFileNodes().size(); i++) {
				array.put(i, selectedObj.getFileNodes().valueAt(i).getFileID());
			}

			jsonObj.put("files", array);

			Util.logD(WebService.class, jsonObj.toString());
			String response = callPostWebService(WS_URL + WebServiceConst.FILES_COPY_ALL_FILES, jsonObj.toString());

			return MoveAllAndCopyParser.parseMoveAllAndCopyFilesResponse(response, selectedObj);
		}
	}

	/**
	 * Reachability check on its own throwaway client, with 10000 ms connect and read timeouts. It
	 * locks the class rather than syncObj. Returns true as soon as any HTTP response arrives for a
	 * GET on WS_URL, whatever its status; only an exception from execute keeps it false.
	 */
	public synchronized static boolean checkConnectionToServer() {
		boolean status = false;

		try {
			HttpClient client = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000); // Timeout Limit
			HttpConnectionParams.setSoTimeout(client.getParams(), 10000); // Timeout Limit
			HttpGet request = new HttpGet(WS_URL);
			HttpResponse response = client.execute(request);
			status = true;

			BufferedReader rd = new BufferedReader(
					new InputStreamReader(response.getEntity().getContent()));

			String line = "";

			// The body is read to the end only so it can be logged.
			while ((line = rd.readLine()) != null) {
				Util.logD(WebService.class, "--- " + line);
			}

			client.getConnectionManager().shutdown();
		} catch (Throwable e) {
			Util.logE(WebService.class, Util.getStackTrace(e));
		}

		return status;

	}

	/**
	 * Offline path: no request is made; the file tree cached by Util.getLastFileTree is parsed
	 * into user. Returns false when the cache is null or empty, or on any Throwable.
	 */
	public static boolean loadDataForOfflineUse(User user) {
		boolean status = false;

		Util.logD(WebService.class, "loadDataForOfflineUse");

		try {

			String fileTree = Util.getLastFileTree();

			if (!TextUtils.isEmpty(fileTree)) {
				status = FilesParser.parseFiles(fileTree, user);
			}

		} catch (Throwable e) {
			Util.logE(WebService.class, Util.getStackTrace(e));
			status = false;
		}

		return status;
	}

	public static int getAllUsersForGroup(int groupPk, List<User> result) throws IOException {
		synchronized (syncObj) {
			checkInitialization();

			// The token and groupPk travel as path segments of a GET, and a 404 surfaces as
			// Http404Exception from callGetWebService. SspApp must hold a session user.
			String response = callGetWebService(WS_URL + WebServiceConst.USER_GET_USER_FOR_GROUP + "/"
					+ SspApp.i().getSessionUser().getToken() + "/" + String.valueOf(groupPk));

			return UserParser.parseUsersForGroup(response, result);
		}
	}

	public static int getAllCryptoAdmins(List<User> result, Integer groupPk) throws IOException {
		synchronized (syncObj) {
			checkInitialization();

			// String.valueOf on a null groupPk puts the text "null" into the path.
			String response = callGetWebService(WS_URL + WebServiceConst.USERS_GET_MASTERKEY_HOLDERS + "/"
					+ SspApp.i().getSessionUser().getToken() + "/" + String.valueOf(groupPk));

			return UserParser.parseCryptoAdmins(response, result);
		}
	}

    /**
     * The crypto calls from here on serialize request beans with Gson and deserialize the reply
     * the same way; a null body yields a null response object.
     */
    public static KeyResponse getCertificate(String token, String username) throws IOException {
        synchronized (syncObj) {

            checkInitialization();

            PublicKeyRequest requestObject = new PublicKeyRequest();
            requestObject.token = token;
            requestObject.username = username;

            String keyResponse = callPostWebService(WS_URL + WebServiceConst.CRYPTO_GET_PUB_KEY, gson.toJson(requestObject));

            return gson.fromJson(keyResponse, KeyResponse.class);
        }
    }

    public static KeyResponse setCertificate(String token, String authCode, String certificate) throws IOException {
        synchronized (syncObj) {

            checkInitialization();

            SetPublicKeyRequest setPublicKeyRequest = new SetPublicKeyRequest();
            setPublicKeyRequest.token = token;
            setPublicKeyRequest.authCode = authCode;
            setPublicKeyRequest.certificate = certificate;

            String result = callPostWebService(WS_URL + WebServiceConst.CRYPTO_SET_PUB_KEY, gson.toJson(setPublicKeyRequest));
            return gson.fromJson(result, KeyResponse.class);
        }
    }

    public static KeyResponse getPrivateKey(String token, String authCode, Integer roomId) throws IOException {
        synchronized (syncObj) {
            checkInitialization();

            PrivateKeyRequest privateKeyRequest = new PrivateKeyRequest();
            privateKeyRequest.authCode = authCode;
            privateKeyRequest.token = token;

            // Without a room, the roomId field keeps the bean's default value.
            if (roomId != null) {
                privateKeyRequest.roomId = roomId.longValue();
            }

            String response = callPostWebService(WS_URL + WebServiceConst.CRYPTO_GET_PVT_KEY, gson.toJson(privateKeyRequest));

            return gson.fromJson(response, KeyResponse.class);
        }
    }

    public static CryptoEnableResponse isCryptoEnable(String token) throws IOException {
        synchronized (syncObj) {
            checkInitialization();

            // The token goes into the URL path; a 404 raises Http404Exception instead of returning
            // a response object.
            String response = callGetWebService(WS_URL + WebServiceConst.CRYPTO_CRYPTO_ENABLE + "/" + token);
            return gson.fromJson(response, CryptoEnableResponse.class);
        }
    }

    public static KeyResponse setPrivateKey(String token, String authCode, String pvtKey) throws IOException {
        synchronized (syncObj) {
            checkInitialization();

            SetPrivateKeyRequest setPrivateKeyRequest = new SetPrivateKeyRequest();
            setPrivateKeyRequest.token = token;
            setPrivateKeyRequest.authCode = authCode;
            setPrivateKeyRequest.pvtKey = pvtKey;

            String response = callPostWebService(WS_URL + WebServiceConst.CRYPTO_SET_PVT_KEY, gson.toJson(setPrivateKeyRequest));
            return gson.fromJson(response, KeyResponse.class);
        }
    }

    public static KeyResponse getFileKey(String token, Long fileId, Integer roomId) throws IOException {
        synchronized (syncObj) {
            checkInitialization();

            FileKeyRequest fileKeyRequest = new FileKeyRequest();
            fileKeyRequest.token = token;
            fileKeyRequest.fileId = fileId;

            // Without a room, the roomId field keeps the bean's default value.
            if (roomId != null) {
                fileKeyRequest.roomId = roomId.longValue();
            }

            String response = callPostWebService(WS_URL + WebServiceConst.CRYPTO_GET_FILE_KEY, gson.toJson(fileKeyRequest));
            return gson.fromJson(response, KeyResponse.class);
        }
    }

    public static KeyResponse setFileKey(String token, String authCode, Long fileId, String userLogin, String fileKey) throws IOException {
        synchronized (syncObj) {
            checkInitialization();

            SetFileKeyRequest setFileKeyRequest = new SetFileKeyRequest();

            setFileKeyRequest.token = token;
            setFileKeyRequest.authCode = authCode;
            setFileKeyRequest.fileId = fileId;
            setFileKeyRequest.userLogin = userLogin;
            setFileKeyRequest.fileKey = fileKey;

            String response = callPostWebService(WS_URL + WebServiceConst.CRYPTO_SET_FILE_KEY, gson.toJson(setFileKeyRequest));
            return gson.fromJson(response, KeyResponse.class);
        }
    }

    public static KeyResponse signCertificate(String token, String authCode, String certificateRequest) throws IOException {
        synchronized (syncObj) {
            checkInitialization();

            SignCertificateRequest signCertificateRequest = new SignCertificateRequest();
            signCertificateRequest.token = token;
            signCertificateRequest.authCode = authCode;
            signCertificateRequest.certRequest = certificateRequest;

            String response = callPostWebService(WS_URL + WebServiceConst.CRYPTO_SIGN_CERT, gson.toJson(signCertificateRequest));
            return gson.fromJson(response, KeyResponse.class);
        }
    }

    public static IsRoomEncryptedResponse getIsRoomEncrypted(String token, Integer groupPk) throws IOException {
        synchronized (syncObj) {
            checkInitialization();

            // groupPk must be non-null: toString on null throws NullPointerException before any
            // request is made.
            String response = callGetWebService(WS_URL + WebServiceConst.CRYPTO_IS_ROOM_ENCRYPTED + "/" + token + "/" + groupPk.toString());
            return gson.fromJson(response, IsRoomEncryptedResponse.class);
        }
    }

    public static String is21WebServices() throws IOException {
        synchronized (syncObj) {
            checkInitialization();
            // Returns the raw body of the settings test GET, or null when there is no entity;
            // callers interpret it themselves.
            return callGetWebService(WS_URL + WebServiceConst.SETTINGS_TESTGET);
        }
    }

    /**
     * Creates an upload account. The token goes at the top level and every option goes under body;
     * the raw reply string is returned unparsed. Null arguments are left out, because
     * JSONObject.put removes a key whose value is null. No encryption flag is sent here.
     */
    public static String addUploadAccount(String token, String dirPath, String accountAlias, String expirationDate,
                                          Integer maxFilesToUpload, Long maxUploadSize, String uploadNotification, String notifyRecipient,
                                          String notificationSubject, String notificationBody, Integer roomNr, Integer linkLanguage,
                                          Integer linkActive, String linkCode) throws Throwable {
        synchronized (syncObj) {
            checkInitialization();

            JSONObject jsonObj = new JSONObject();
            jsonObj.put("token", token);

            JSONObject jsonBodyObj = new JSONObject();
            jsonBodyObj.put("dirPath", dirPath);
            jsonBodyObj.put("accountAlias", accountAlias);
            jsonBodyObj.put("expirationDate", expirationDate);
            jsonBodyObj.put("maxFilesToUpload", maxFilesToUpload);
            jsonBodyObj.put("maxUploadSize", maxUploadSize);
            jsonBodyObj.put("uploadNotification", uploadNotification);
            jsonBodyObj.put("notifyRecipient", notifyRecipient);
            jsonBodyObj.put("notificationSubject", notificationSubject);
            jsonBodyObj.put("notificationBody", notificationBody);
            jsonBodyObj.put("roomNr", roomNr);
            jsonBodyObj.put("linkLanguage", linkLanguage);
            jsonBodyObj.put("linkActive", linkActive);
            jsonBodyObj.put("linkCode", linkCode);

            jsonObj.put("body", jsonBodyObj);

            return callPostWebService(WS_URL + WebServiceConst.USERS_ADD_UPLOAD_ACCOUNT, jsonObj.toString());
        }
    }
}
