package de.ixlano.dataspace.activities;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Picture;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import de.ixlano.dataspace.R;
import de.ixlano.dataspace.application.SspApp;
import de.ixlano.dataspace.util.Util;

public class InfoWebView extends LinearLayout implements IChildContent {

    WebView webView;
    LinearLayout progressLay;
    /**
     * Placeholders in the two templates below, replaced by the file URL or by the escaped file
     * text.
     */
    private final String replaceStrPath = "[filepath]";
    private final String replaceStrContent = "[filecontent]";
    private final String imageHtml = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"><title></title></head><body style=\"text-align:center\"><img src = \""+replaceStrPath+"\" /></body></html> ";
    private final String txtHtml = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"><title></title></head><body style=\"text-align:left\"><pre>"+replaceStrContent+"</pre></body></html> ";
    private final String filePrePath = "file://";

    public InfoWebView(Context context) {
        super(context);
    }
    public InfoWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init() {
        webView =(WebView) this.findViewById(R.id.info_web_view_webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // scripts of a local page may not read other local files or other origins
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }

        // Keeps followed links inside this WebView and hides the overlay when a page finishes.
        webView.setWebViewClient(new WebViewClientCS());

        webView.getSettings().setBuiltInZoomControls(true);
        webView.setScrollBarStyle(LinearLayout.SCROLLBARS_INSIDE_OVERLAY);
        // A second way to hide the overlay besides onPageFinished: it fires when new content is
        // drawn.
        webView.setPictureListener(contentVisibleListener);

        progressLay = (LinearLayout)this.findViewById(R.id.info_web_view_progress_layout);
        // Hidden until a load method starts loading.
        progressLay.setVisibility(View.GONE);
    }

    public void loadUrl(String url) {
        progressLay.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }
    public void loadImageFile(String path){
        progressLay.setVisibility(View.VISIBLE);
        path = filePrePath + path;
        String html = imageHtml.replace(replaceStrPath, path);
        webView.setPadding(0,0,0,0);
        // The last argument is only used as the history entry for this page.
        webView.loadDataWithBaseURL("file:///", html, "text/html", "utf8", "fail url here");
        webView.setInitialScale(100);
        Util.logD(InfoWebView.class, "html: " + html);
    }

    public void loadTextFile(String path){
        progressLay.setVisibility(View.VISIBLE);
        // The whole file is read into one string before escaping.
        String txtContent = Util.readFile(path);
        // escape the file content so it is shown as text, never run as markup
        String html = txtHtml.replace(replaceStrContent, TextUtils.htmlEncode(txtContent));
        webView.setPadding(0,0,0,0);
        webView.loadDataWithBaseURL("file:///", html, "text/html", "utf8", "fail url here");
        webView.setInitialScale(100);
        Util.logD(InfoWebView.class, "html: " + html);
    }

    public void loadHtmlFile(String path){
        progressLay.setVisibility(View.VISIBLE);
        webView.setPadding(0,0,0,0);
        // Loaded by URL so relative links inside the HTML resolve next to the file.
        webView.loadUrl(filePrePath+path);
        webView.setInitialScale(100);
        Util.logD(InfoWebView.class, "html path: " + path);
    }

    /**
     * Percent scale at which an image fills the screen width; a width of -1 keeps 100. Example: a
     * 540 px image on a 1080 px screen gives 1080/540 × 100 = 200.
     */
    private int getWebViewScaleForImageWidth(int imgObjWidth){
        int scale = 100;
        if(imgObjWidth != -1){
            WindowManager wm = (WindowManager) SspApp.i().getSystemService(Context.WINDOW_SERVICE);
            Display screen = wm.getDefaultDisplay();
            int screenWidth = screen.getWidth();
            Double val = new Double(screenWidth)/new Double(imgObjWidth);
            val = val * 100d;
            Util.logD(this, "getWebViewScaleForImageWidth  "+imgObjWidth+" scale: " + val.intValue());
            scale =  val.intValue();
        }
        return scale;
    }

    /**
     * Decodes only the bounds, so no pixel memory is allocated; returns -1 if decoding throws,
     * otherwise the outWidth the decoder set.
     */
    private int getImageWidth(String imgPath){        int width = -1;
        try {
            BitmapFactory.Options justDecode = new BitmapFactory.Options();
            justDecode.inTempStorage = new byte[16384];
            justDecode.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imgPath, justDecode);
            width = justDecode.outWidth;
        } catch (Throwable e) {
            Util.logE(InfoWebView.this, Util.getStackTrace(e));
        }
        Util.logD(this, "getImageWidth " + width);
        return width;
    }

    private WebView.PictureListener contentVisibleListener = new WebView.PictureListener() {
        public void onNewPicture(WebView view, Picture picture) {
            Util.logD(this, "onNewPicture, web view content visible after load");
            if (progressLay != null)
                progressLay.setVisibility(View.GONE);
        }
    };


    private class WebViewClientCS extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView v, String u) {
            // load all further pages in this web view
            Util.logD(this, "shouldOverrideUrlLoading " + u);
            // Loading the URL here and returning true keeps navigation inside this view.
            v.loadUrl(u);
            return true; // perform it by me
        }
        @Override
        public void onPageFinished(WebView v, String u){
            super.onPageFinished(v, u);
            Util.logD(this, "onPage load Finished " + u);
            // progressLay is assigned at the end of init, after the client is set, hence the null
            // check.
            if (progressLay != null)
                progressLay.setVisibility(View.GONE);
        }
    }

    public void languageChanged() {
        //nothing
    }

    @Override
    public void refreshContent() {
    }

    @Override
    public void onOfflineMode() {
        // todo when implemented
    }

    @Override
    public void reload() {

    }
}
