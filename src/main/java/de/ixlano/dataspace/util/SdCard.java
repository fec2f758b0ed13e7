/*
 * Keeps an SSP folder on external storage with Documents, Downloads and Cache subfolders, plus one
 * subfolder per numeric user ID under Downloads, and offers listing, sizing, renaming and deletion
 * helpers over them. The static initializer runs init once when the class loads. After that, the
 * four getDir getters re-run init whenever their cached File is null or the folder has vanished,
 * and the other helpers reach the folders through those getters. Storage counts only when its
 * state is exactly mounted. Many helpers catch Throwable, log it through Util and return an empty,
 * false, null or -1 result instead of throwing.
 */
package de.ixlano.dataspace.util;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.SparseArray;

import java.io.File;
import java.util.ArrayList;

public class SdCard {
	/**
	 * Created in the Downloads root by getTempFile; distinct from the temp.file that
	 * sdcardSpaceAvailable creates and removes at the storage root.
	 */
	public static final String TEMP_FILE = "temp.dat";
	public static final String FOLDER_CACHE = "Cache";
	public static final String FOLDER_SSP = "SSP";
	public static final String FOLDER_DOCUMENTS = "Documents";
	public static final String FOLDER_DOWNLOADS = "Downloads";

	/**
	 * Only init assigns these four fields, and only while storage is mounted; an init that finds
	 * storage unmounted leaves the earlier values in place.
	 */
	private static File dirDoc = null;
	private static File dirDown = null;
	private static File dirCache = null;
	private static File dirSsp = null;

	static {
		// create default folders
		init();
	}

	

	/**
	 * if SDCARD is mounted, create "SSP" folder at sd card root, with folders "Documents", "Downloads" and "Cache"
	 * @return true if the folders were set up
	 */
	public static boolean init() {
		// mkdirs results are ignored, so true means the paths were assigned while storage was
		// mounted, not that every folder now exists; false also covers a thrown exception.
		boolean initialized = false;
		try {
			if (isSDCardMounted()) {

				Util.logI(SdCard.class, "init dirs");
				dirSsp = new File(Environment.getExternalStorageDirectory(), FOLDER_SSP);
				dirSsp.mkdirs();
				dirDoc = new File(dirSsp, FOLDER_DOCUMENTS);
				dirDoc.mkdirs();
				dirDown = new File(dirSsp, FOLDER_DOWNLOADS);
				dirDown.mkdirs();
				dirCache = new File(dirSsp, FOLDER_CACHE);
				dirCache.mkdirs();
				initialized = true;
			}
		} catch (Throwable e) {
			Util.logE(SdCard.class, Util.getStackTrace(e));
		}

		return initialized;
	}

	public static boolean isSDCardMounted() {
		String state = Environment.getExternalStorageState();
		Util.logD(SdCard.class, "*****  SDCARD state  " + state);
		// Any other state, including MEDIA_MOUNTED_READ_ONLY, yields false, and init then skips
		// folder setup.
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	/**
	 * get files of the local documents folder
	 * 
	 * NOT INCLUDING downloads folder
	 * 
	 * @return list of the local files
	 */
	public static ArrayList<LocalFile> getLocalFiles() {
		Util.logD(SdCard.class, "getLocalFiles");
		ArrayList<LocalFile> result = new ArrayList<LocalFile>();
		try {
			// If storage was never mounted, getDirDocuments returns null and this call throws; the
			// catch below then returns the empty list.
			File files[] = getDirDocuments().listFiles();
			Util.logD(SdCard.class, "Files " + files);
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					File f = files[i];
					// Subfolders are skipped, so only regular files directly inside Documents are
					// listed.
					if (f.isFile()) {
						LocalFile lFi = new LocalFile();
						lFi.setLocalPath(f.getPath());
						lFi.setName(f.getName());
						result.add(lFi);
					}
				}
			}
		} catch (Throwable e) {
			Util.logE(SdCard.class, Util.getStackTrace(e));
		}
		return result;
	}

	/**
	 * get local downloaded folder files for userId
	 * 
	 * @return pairs - <fileID, file name>
	 */
	public static SparseArray<String> getDownloadedFilesForUserId(int userId) {
		Util.logD(SdCard.class, "getDownloadedFilesForUserId " + userId);

		SparseArray<String> result = new SparseArray<String>();
		try {

			String downFilename = null;
			// get downloaded files folder path for user id
			File files[] = getDirDownloadsForUserId(userId).listFiles();

			// A null listing throws here and ends in the outer catch, giving an empty array.
			for (int i = 0; i < files.length; i++) {
				try {
					File f = files[i];
					if (f.isFile()) {
						downFilename = f.getName();
						// now try to get fileID from filename
						int fileId = Integer.parseInt(downFilename);
						result.append(fileId, downFilename);
					}
				} catch (NumberFormatException nfe) {
					Util.logE(SdCard.class, "fine name can not be parsed to int = " + downFilename + "\n\r"
							+ Util.getStackTrace(nfe));
				}
			}
		} catch (Throwable e) {
			Util.logE(SdCard.class, Util.getStackTrace(e));
		}
		return result;
	}

	/**
	 * get local file for remote
	 * 
	 * @param file
	 *            file whose name is used
	 * @return File or null
	 */
	public static File getDocumentsFileForFile(File file) {
		File fiDest = null;
		try {
			// Only the name of file is used. A null file is caught and null is returned.
			fiDest = new File(getDirDocuments(), file.getName());
		} catch (Throwable e) {
			Util.logE(SdCard.class, Util.getStackTrace(e));
		}
		return fiDest;
	}

	/**
	 * get local file for remote
	 * 
	 * @param aFileName
	 *            file name
	 * @return File or null
	 */
	public static File getDocumentsFileForFileName(String aFileName) {
		File fiDest = null;
		try {
			// A null name makes the File constructor throw NullPointerException, which is logged
			// and null returned.
			fiDest = new File(getDirDocuments(), aFileName);
		} catch (Throwable e) {
			Util.logE(SdCard.class, Util.getStackTrace(e));
		}
		return fiDest;
	}

	/**
	 * If the folder is missing, init recreates all four folders together, not just this one; if
	 * storage is unmounted, the old value, possibly null, is returned unchanged.
	 */
	public static File getDirDocuments() {
		if (dirDoc == null || !dirDoc.exists()) // some one deleted dir on phone
		{
			init();
		}
		return dirDoc;
	}

	public static File getDirDownloads() {
		if (dirDown == null || !dirDown.exists()) // some one deleted dir on
		// phone
		{
			init();
		}
		return dirDown;
	}

	public static File getDirCache() {
		if (dirCache == null || !dirCache.exists()) // some one deleted dir on
		// phone
		{
			init();
		}
		return dirCache;
	}

	public static File getDirSSP() {
		if (dirSsp == null || !dirSsp.exists()) // some one deleted dir on phone
		{
			init();
		}
		return dirSsp;
	}

	public static File getCacheFile(String fileName) {
		// Only builds the path; the file itself is not created.
		return new File(getDirCache(), fileName);
	}

	public static File getTempFile() {
		return new File(getDirDownloads(), TEMP_FILE);
	}

	public static File getDirDownloadsForUserId(int _userId) {
		// The user ID becomes the folder name, e.g. 7 gives Downloads/7; mkdir needs Downloads to
		// exist, which getDirDownloads ensures while storage is mounted.
		File dlFolderPerUser = new File(getDirDownloads(), String.valueOf(_userId));
		if (!dlFolderPerUser.exists()) {
			dlFolderPerUser.mkdir();
		}

		return dlFolderPerUser;
	}

	public static File getDownloadedFileForUserId(String _filename, int _userId) {
		File dlFile = new File(getDirDownloadsForUserId(_userId), _filename);
		if (!dlFile.exists()) {
			// A name with subfolders such as a/b.txt makes mkdirs create Downloads/<userId>/a; the
			// file itself is not created.
			dlFile.getParentFile().mkdirs();
		}
		return dlFile;
	}

	public static synchronized boolean isSpaceOnSDcard(long _neededBytes) {
		// Adds a 512 KiB margin, and the comparison is strict: for 1,000,000 bytes needed, more
		// than 1,524,288 must be free. A failed check returns -1, so the result is false.
		long sizeNeeded = _neededBytes + (512 * 1024);
		return (sdcardSpaceAvailable(false) > sizeNeeded);
	}

	/**
	 * @param _inMbs
	 *            - not bytes
	 * @return free space on sdcard
	 */
	public static float sdcardSpaceAvailable(boolean _inMbs) {
		// Returned unchanged when probing or StatFs throws.
		float result = -1.0f;
		long bytesAvailable = 0;
		boolean tmpFileUsed = false;
		try {
			// The probe file inside SSP is used only if it already exists; otherwise temp.file is
			// created at the storage root and deleted after the query.
			File theFile = new File(SdCard.getDirSSP(), "temp.file");
			if (theFile == null || !theFile.exists()) {
				Util.logD(SdCard.class, "temp file used for sdcard free size check");
				theFile = new File(Environment.getExternalStorageDirectory(), "temp.file");
				if (!theFile.exists()) {
					theFile.createNewFile();
				}
				tmpFileUsed = true;
			}
			StatFs stat = new StatFs(theFile.getPath());

			// Casting before multiplying keeps the product in long: 4096-byte blocks times
			// 1,000,000 blocks is 4,096,000,000, beyond int range.
			bytesAvailable = ((long) stat.getBlockSize() * (long) stat.getAvailableBlocks());
			if (_inMbs) {
				// Divides by 1,048,576, so 1,572,864 bytes give 1.5.
				result = (bytesAvailable / (1024.f * 1024.f));
			} else {
				result = bytesAvailable;
			}

			if (tmpFileUsed) {
				theFile.delete();
			}
		} catch (Exception e) {
			Util.logE(SdCard.class, "" + Util.getStackTrace(e));
		}
		// Logged even after a failure, and then shows 0 bytes.
		StringBuilder sb = new StringBuilder("space free on sdcard ");
		sb.append(Util.formatFileSize(bytesAvailable)).append(", returned in ");
		sb.append((_inMbs) ? "Mb" : "bytes");
		Util.logD(SdCard.class, sb.toString());
		return result;
	}

	public static boolean renameFile(File aOrginalFile, String aNewName) {
		boolean result = false;
		// Returns false when the file is missing, has an empty name or already has the new name;
		// the renamed file stays in the same parent folder.
		if (aOrginalFile != null && aOrginalFile.exists() && (!TextUtils.isEmpty(aOrginalFile.getName()))
				&& (!aOrginalFile.getName().equals(aNewName))) {
			File newFile = new File(aOrginalFile.getParent(), aNewName);
			// An existing file with the new name is deleted first so that renameTo can take its
			// place.
			if (newFile.exists()) {
				newFile.delete();
			}
			result = aOrginalFile.renameTo(newFile);
		}
		return result;
	}

	public static boolean renameMoveFile(File aOrginalFile, File aNewLoc) {
		boolean result = false;
		if (aOrginalFile != null && aOrginalFile.exists()) {

			// check if two paths are same
			if (aOrginalFile.getAbsolutePath().equalsIgnoreCase(aNewLoc.getAbsolutePath())) {
				Util.logD(SdCard.class, "renameMoveFile: " + aOrginalFile + " same as destination path");
				result = true;
			} else {
				if (aNewLoc.exists()) {
					aNewLoc.delete();
				}

				result = aOrginalFile.renameTo(aNewLoc);
				Util.logD(SdCard.class, "renameMoveFile: " + aOrginalFile);
				StringBuilder sb = new StringBuilder("to: ");
				sb.append(aNewLoc).append("  -> ");
				sb.append((result) ? "OK" : "FAILED");
				Util.logD(SdCard.class, sb.toString());
			}
		}
		return result;
	}

	public static boolean fileExists(String _file) {
		boolean result = false;
		// Null and empty paths are logged as errors and give false.
		if (TextUtils.isEmpty(_file)) {
			Util.logE(SdCard.class, "------ fileExists  file path null or empty");
		} else {
			File file = new File(_file);
			if (file != null && file.exists()) {
				result = true;
			}
		}
		return result;
	}

	public static boolean deleteFile(File _file) {
		boolean delete = false;
		if (_file != null) {
			// Directories give false; only regular files are deleted.
			if (_file.isFile() && _file.exists()) {
				delete = _file.delete();
			}
		}
		return delete;
	}

	public static void deleteCacheFiles() {
		try {
			// delete all from cache
			File files[] = getDirCache().listFiles();
			if (files != null) {
				int size = files.length;
				for (int i = 0; i < size; i++) {
					// Not recursive: File.delete fails on a non-empty subfolder, so such folders
					// stay.
					files[i].delete();
				}
			}
			Util.logI(SdCard.class, "Cached files deleted.");
		} catch (Throwable e) {
			Util.logE(SdCard.class, Util.getStackTrace(e));
		}
	}
	
	/**
	 * delete all cache files except one file which fileName equal to <code> aExceptFileName </code> param
	 * @param aExceptFileName file which should not be deleted
	 */
	public static void deleteCacheFiles(String aExceptFileName) {
		try {
			// delete all from cache
			File files[] = getDirCache().listFiles();
			for (int i = 0; i < files.length; i++) {
				// Case is ignored; a null name matches nothing, so every entry is deleted.
				if (!files[i].getName().equalsIgnoreCase(aExceptFileName)) {
					files[i].delete();
				}
			}
			Util.logI(SdCard.class, "Cached files deleted.");
		} catch (Throwable e) {
			Util.logE(SdCard.class, Util.getStackTrace(e));
		}
	}

	/**
	 * delete all downloaded files for user
	 */
	public static void deleteDownloadFilesForUser(int _userId) {
		try {
			// delete all from downloads
			File files[] = getDirDownloadsForUserId(_userId).listFiles();
			for (int i = 0; i < files.length; i++) {
				files[i].delete();
			}
			Util.logI(SdCard.class, "Downloaded files deleted, for userId " + _userId);
		} catch (Throwable e) {
			Util.logE(SdCard.class, Util.getStackTrace(e));
		}
	}

	/**
	 * Delete downloaded file for user
	 */
	public static void deleteDownloadFileForUser(int _userId, String _filename) {
		try {
			// delete the single file from downloads
			File file = new File(getDirDownloadsForUserId(_userId), _filename);
			// A file that does not exist also takes the error branch.
			if (file.delete()) {
				Util.logI(SdCard.class, "FILE DELETED," + file.getAbsolutePath() + " for userId "
						+ _userId);
			} else {
				Util.logE(SdCard.class, "FILE CAN NOT BE DELETED, " + file.getAbsolutePath()
						+ " for userId " + _userId);
			}
		} catch (Throwable e) {
			Util.logE(SdCard.class, Util.getStackTrace(e));
		}
	}

	public static void deleteAllFiles() {
		// Only the contents of SSP are removed, including its three subfolders; SSP itself stays,
		// and init then recreates the subfolders.
		deleteFilesFromFolder(getDirSSP());
		//as we deleted main folder, create it
		init();
	}

	private static void deleteFilesFromFolder(File aDir) {
		try {
			// delete all from folder, recursively
			File files[] = aDir.listFiles();
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				if (file.isDirectory()) {
					// The folder is emptied first, because File.delete fails on a non-empty
					// directory.
					deleteFilesFromFolder(file);
					file.delete();
				} else {
					file.delete();
				}
			}
		}

		catch (Throwable e) {
			Util.logE(SdCard.class, Util.getStackTrace(e));
		}
	}

	public static long getLocalStorageSize() {
		long bytes = 0;
		try {
			DirectoryCount dc = new DirectoryCount();
			// Documents plus Downloads with its per-user folders; Cache is not counted. If the
			// second call throws, the Documents total alone is returned.
			bytes = dc.sizeForFolder(getDirDocuments());
			bytes += dc.sizeForFolder(getDirDownloads());
		} catch (Throwable e) {
			Util.logD(SdCard.class, Util.getStackTrace(e));
		}
		return bytes;
	}

	public static class DirectoryCount {
		public long sizeForFolder(File aFile) {
			long result = 0;
			if (aFile != null && aFile.exists()) {
				File[] list = aFile.listFiles();
				// Recurses into every subfolder; lengths of regular files are summed.
				for (int i = 0; i < list.length; i++) {
					if (list[i].isFile()) {
						result += list[i].length();
					} else if (list[i].isDirectory()) {
						result += sizeForFolder(list[i]);
					}
				}
				Util.logD(this, "sizeForFolder: " + aFile.getName() + " is " + result);
			}
			return result;
		}
	}

	public static void addObservers(ArrayList<LocalFolderObserver> aLFOVector,
			LocalFolderObserver.IFolderListener aHandler) {
		try {
			// Appends to the caller's list; on an exception, the entries added so far remain.
			aLFOVector.add(new LocalFolderObserver(getDirDocuments().getAbsolutePath(), aHandler));

			aLFOVector.add(new LocalFolderObserver(getDirDownloads().getAbsolutePath(), aHandler));

			File folder = getDirDownloads();
			File subfolder[] = folder.listFiles();
			// Only direct subfolders of Downloads are watched: with folders 3 and 7, four
			// observers are added in all.
			for (File entry : subfolder) {
				if (entry.isDirectory()) {
					aLFOVector.add(new LocalFolderObserver(entry.getAbsolutePath(), aHandler));
				}
			}

		} catch (Throwable e) {
			Util.logE(SdCard.class, Util.getStackTrace(e));
		}
	}

}
