/*
 * Decodes a fixed set of drawable resources once into a map of icon bitmaps, keyed by the names of
 * the nested ICONS enum, and then serves them by file extension or by kind. The constructor reads
 * resources through SspApp.res(), so it can only run once the application instance and its
 * resources are set. Extension lookups compare the upper-cased text after the last dot with the
 * enum names, and anything unmatched falls back to the FILE icon.
 */
package de.ixlano.dataspace.application;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import de.ixlano.dataspace.R;
import de.ixlano.dataspace.util.Util;

import java.util.HashMap;
import java.util.Locale;

public class Bitmaps {
    /**
     * Keys are ICONS constant names, so one bitmap can sit under several keys: PNG, JPG and BMP
     * all map to the same decoded bitmap object.
     */
    private HashMap<String, Bitmap> bitmapMap = new HashMap<>();
    public Bitmaps(){
        // All decodes share one try block, so if any decode throws, the entries after it are never
        // added and their getters return null; the error is only logged.
        try {
            Bitmap group_bmp = BitmapFactory.decodeResource(SspApp.res(), R.drawable.ext_group);
            bitmapMap.put(ICONS.GROUP.name(), group_bmp);
            Bitmap group_crypto_bmp = BitmapFactory.decodeResource(SspApp.res(), R.drawable.ext_group_crypto);
            bitmapMap.put(ICONS.GROUP_CRYPTO.name(), group_crypto_bmp);
            Bitmap subroom_bmp = BitmapFactory.decodeResource(SspApp.res(), R.drawable.ext_subroom);
            bitmapMap.put(ICONS.SUBROOM.name(), subroom_bmp);
            Bitmap subroom_crypto_bmp = BitmapFactory.decodeResource(SspApp.res(), R.drawable.ext_subroom_crypto);
            bitmapMap.put(ICONS.SUBROOM_CRYPTO.name(), subroom_crypto_bmp);
            Bitmap pdf_bmp = BitmapFactory.decodeResource(SspApp.res(), R.drawable.ext_pdf);
            bitmapMap.put(ICONS.PDF.name(), pdf_bmp);
            Bitmap doc_bmp = BitmapFactory.decodeResource(SspApp.res(), R.drawable.ext_doc);
            bitmapMap.put(ICONS.DOC.name(), doc_bmp);
            Bitmap png_bmp = BitmapFactory.decodeResource(SspApp.res(), R.drawable.ext_png);
            bitmapMap.put(ICONS.PNG.name(), png_bmp);
            bitmapMap.put(ICONS.JPG.name(), png_bmp);
            bitmapMap.put(ICONS.BMP.name(), png_bmp);
            Bitmap zip_bmp = BitmapFactory.decodeResource(SspApp.res(), R.drawable.ext_zip);
            bitmapMap.put(ICONS.ZIP.name(), zip_bmp);
            Bitmap xvid_bmp = BitmapFactory.decodeResource(SspApp.res(), R.drawable.ext_xvid);
            bitmapMap.put(ICONS.XVID.name(), xvid_bmp);
            Bitmap xml_bmp = BitmapFactory.decodeResource(SspApp.res(), R.drawable.ext_xml);
            bitmapMap.put(ICONS.XML.name(), xml_bmp);
            Bitmap xls_bmp = BitmapFactory.decodeResource(SspApp.res(), R.drawable.ext_xls);
            bitmapMap.put(ICONS.XLS.name(), xls_bmp);
            Bitmap txt_bmp = BitmapFactory.decodeResource(SspApp.res(), R.drawable.ext_txt);
            bitmapMap.put(ICONS.TXT.name(), txt_bmp);
            Bitmap tar_bmp = BitmapFactory.decodeResource(SspApp.res(), R.drawable.ext_tar);
            bitmapMap.put(ICONS.TAR.name(), tar_bmp);
            Bitmap rar_bmp = BitmapFactory.decodeResource(SspApp.res(), R.drawable.ext_rar);
            bitmapMap.put(ICONS.RAR.name(), rar_bmp);
            Bitmap ppt_bmp = BitmapFactory.decodeResource(SspApp.res(), R.drawable.ext_ppt);
            bitmapMap.put(ICONS.PPT.name(), ppt_bmp);
            Bitmap mpg_bmp = BitmapFactory.decodeResource(SspApp.res(), R.drawable.ext_mpg);
            bitmapMap.put(ICONS.MPG.name(), mpg_bmp);
            Bitmap mov_bmp = BitmapFactory.decodeResource(SspApp.res(), R.drawable.ext_mov);
            bitmapMap.put(ICONS.MOV.name(), mov_bmp);
            Bitmap mp3_bmp = BitmapFactory.decodeResource(SspApp.res(), R.drawable.ext_mp3);
            bitmapMap.put(ICONS.MP3.name(), mp3_bmp);
            Bitmap divx_bmp = BitmapFactory.decodeResource(SspApp.res(), R.drawable.ext_divx);
            bitmapMap.put(ICONS.DIVX.name(), divx_bmp);
            Bitmap audio_bmp = BitmapFactory.decodeResource(SspApp.res(), R.drawable.ext_audio);
            bitmapMap.put(ICONS.AUDIO.name(), audio_bmp);
            Bitmap file_bmp = BitmapFactory.decodeResource(SspApp.res(), R.drawable.ext_file);
            bitmapMap.put(ICONS.FILE.name(), file_bmp);
            Bitmap folder_bmp = BitmapFactory.decodeResource(SspApp.res(), R.drawable.ext_folder);
            bitmapMap.put(ICONS.FOLDER.name(), folder_bmp);
        }
        catch (Throwable t)
        {
            Util.logE(this, Util.getStackTrace(t));
        }
    }

    /**
     * Takes the text after the last dot and upper-cases it with Locale.ROOT, so the lookup does
     * not depend on the device locale. It then uses that text directly as a map key: "Photo.JPG"
     * and "photo.jpg" both give the PNG bitmap, while "archive.7z" or "notes." (empty extension)
     * fall back to FILE. Any key can match, so "x.folder" yields the folder icon. fileName must
     * not be null.
     */
    public Bitmap getBitmapForFile(String fileName)
    {
        int index = fileName.lastIndexOf(".");
        Bitmap bmp = null;
        if(index != -1) {
            String ext = fileName.substring(index + 1, fileName.length());
            bmp = bitmapMap.get(ext.toUpperCase(Locale.ROOT));
            if(bmp == null) {
                bmp = bitmapMap.get(ICONS.FILE.name());
            }
        }
        else
        {
            // A name with no dot, such as "README", also gets the FILE icon; the result is still
            // null if FILE was never stored.
            bmp = bitmapMap.get(ICONS.FILE.name());
        }

        return bmp;
    }

    public Bitmap getBitmapForGroup()
    {
        return bitmapMap.get(ICONS.GROUP.name());
    }

    public Bitmap getBitmapForGroupCrypto()
    {
        return bitmapMap.get(ICONS.GROUP_CRYPTO.name());
    }

    public Bitmap getBitmapForSubroom()
    {
        return bitmapMap.get(ICONS.SUBROOM.name());
    }

    public Bitmap getBitmapForSubroomCrypto()
    {
        return bitmapMap.get(ICONS.SUBROOM_CRYPTO.name());
    }

    public Bitmap getBitmapForFolder()
    {
        return bitmapMap.get(ICONS.FOLDER.name());
    }

    /**
     * Lists every icon key; only name() is used, so the order of the constants has no effect.
     */
    enum ICONS
    {
        GROUP, GROUP_CRYPTO, SUBROOM, SUBROOM_CRYPTO, PDF, DOC, PNG, ZIP, XVID, XML, XLS, TXT, TAR, RAR, PPT, MPG, MOV, MP3, DIVX, AUDIO, FILE, FOLDER, JPG, BMP
    }
}
