/*
 * Shows one document or web page inside the activity's info panel and drives the title bar above
 * it. showView builds an InfoWebView for a supported image, text or HTML file or for a web URL
 * node, swaps it into the view animator, stores the node as the visible document and then
 * recomputes which title bar buttons show. The open-in and share-link buttons work on that stored
 * node, so they act only after showView has succeeded once. While a quick action grid is open it
 * is kept in mGrid, so a configuration change can dismiss it.
 */
package de.ixlano.dataspace.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import de.ixlano.dataspace.R;
import de.ixlano.dataspace.application.SspApp;
import de.ixlano.dataspace.database.DatabaseHelper;
import de.ixlano.dataspace.gridquickaction.QuickActionGrid;
import de.ixlano.dataspace.gridquickaction.QuickActionWidget;
import de.ixlano.dataspace.gridquickaction.SspAction;
import de.ixlano.dataspace.util.InfoViewNode;
import de.ixlano.dataspace.util.SdCard;
import de.ixlano.dataspace.util.Util;
import de.ixlano.dataspace.wswrapper.beans.Node;

import java.io.File;
import java.util.List;

public class InfoView implements ITopView {

    /**
     * Root layout of the included info view; the animator and the title bar are looked up inside
     * it.
     */
    private LinearLayout viewInfo;

    /**
     * Holds the content view; showView empties it before adding a new child, so after that call it
     * holds just that one.
     */
    private SspViewAnimator viewAnimator;
    private TitleBar titleBar;
    private LinearLayout topInfoLayout;

    private RootActivity activity;
    /**
     * Last share-link dialog created; kept so that backToDataRoom on the listener below can
     * dismiss it.
     */
    private Dialog dialogShareLink = null;
    /**
     * Quick action popup currently open, or null; set back to null after any action is chosen and
     * on a configuration change.
     */
    private QuickActionGrid mGrid;

    /**
     * Node shown by the last successful showView; null until then, and read by every click
     * handler.
     */
    private InfoViewNode visibleDocument;

    // click listeners
    protected View.OnClickListener onBtnShareLinkClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                // Does nothing until a document has been shown; the node's file id and name go to
                // the dialog so the link targets that file, and any error is only logged, leaving
                // the screen unchanged.
                if (getVisibleDocument() != null) {
                    int fileId = getVisibleDocument().getNode().getFileID();
                    String fileName = getVisibleDocument().getNode().getName();
                    dialogShareLink = createShareLinkDialog(activity, listener, fileId, fileName);
                    dialogShareLink.show();
                }
            } catch (Throwable e) {
                Util.logE(this, Util.getStackTrace(e));
            }
        }
    };

    /**
     * Opens a quick action grid listing the view and send actions that apps on the device offer
     * for the shown file.
     */
    protected View.OnClickListener onBtnOpenInClickListener
            = new View.OnClickListener() {
        public void onClick(View v) {
            showOpenInPopup(v);
        }

    };

    /**
     * The exit button asks for confirmation through a two-entry grid instead of logging out
     * directly.
     */
    protected View.OnClickListener onBtnLogoutClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            showLogOutPopup(v);
        }
    };

    /**
     * Shared by both popups: the ids OPEN and SEND_TO come from the open-in grid, CANCEL and
     * LOGOUT from the logout grid.
     */
    private QuickActionWidget.OnQuickActionClickListener mActionListener
            = new QuickActionWidget.OnQuickActionClickListener() {
        public void onQuickActionClicked(QuickActionGrid widget, int position, int itemId) {
            Util.logD(this, "Position " + position);
            String filePath = null;
            switch (itemId) {
                case Util.Operation.OPEN:
                    Util.logD(this, "Open ");
                    // filePath stays null when no document is shown, so the isEmpty check below
                    // skips opening.
                    if (getVisibleDocument() != null)
                        filePath = getVisibleDocument().getNode().getLocalPath();
                    if (TextUtils.isEmpty(filePath) == false) {
                        activity.openFileWithExternalViewer(new File(filePath), getVisibleDocument().getNode().getName());
                    }
                    break;
                case Util.Operation.SEND_TO:
                    Util.logD(this, "Send To");
                    // Hands the local cached copy of the file to the activity, which offers it to
                    // other apps.
                    if (getVisibleDocument() != null) {
                        filePath = getVisibleDocument().getNode().getLocalPath();
                        if (TextUtils.isEmpty(filePath) == false) {
                            File cacheFile = new File(filePath);
                            activity.sendFileToExternalApplication(cacheFile);
                        }
                    }
                    break;
                case Util.Operation.CANCEL:
                    Util.logD(this, "Cancel");
                    break;
                case Util.Operation.LOGOUT:
                    Util.logD(this, "LOGOUT");
                    activity.logout();
                    break;
                default:
                    Util.logD(this, "NOTHING");
                    break;
            }
            // Forget the popup after any choice, so onConfigurationChanged has nothing left to
            // dismiss.
            mGrid = null;
        }
    };


    /**
     * Minimal IDataRoomView handed to the share-link view: it answers false or null to every query
     * and only supplies the activity and, on backToDataRoom, closes the share dialog.
     */
    private IDataRoomView listener = new IDataRoomView() {
        public void onConfigurationChanged(Configuration newConfig) {
        }

        public void updateTitleBarState(boolean isTablet, boolean isLandscape, boolean isMinSdk40) {
        }

        public void onLanguageChanged() {
        }

        public RootActivity getActivity() {
            return activity;
        }

        public void updateTitleForChildView(String title) {
        }

        public boolean onBackPressed() {
            return false;
        }

        public void setOfflineMode() {
        }

        public boolean isSelectModeOn() {
            return false;
        }

        public boolean isMoveOperation() {
            return false;
        }

        public boolean isFolderSelected(String folderName) {
            return false;
        }

        public boolean isFileSelected(int fileId) {
            return false;
        }

        public boolean fileIsDownloaded(Node file) {
            return false;
        }

        public void itemLongClick(View v, Node file) {
        }

        public void itemClicked(Node node) {
        }

        public void backToDataRoom() {
            // dialogShareLink is null until the share button has created a dialog.
            if (dialogShareLink != null)
                dialogShareLink.dismiss();
        }

        public TitleBar getTitleBar() {
            return null;
        }
    };


    /**
     * Looks up its views through activity.findViewById, so the activity must have set its content
     * layout before this runs.
     */
    public InfoView(RootActivity activity) {
        this.activity = activity;
        // ---------partial view----
        viewInfo = (LinearLayout) activity
                .findViewById(R.id.includeInfoView);
        viewAnimator = (SspViewAnimator) viewInfo
                .findViewById(R.id.viewAnimator1);

        topInfoLayout = (LinearLayout) activity
                .findViewById(R.id.root_activity_info_linearLayout);

        // find all views
        titleBar = (TitleBar) viewInfo.findViewById(R.id.includeTitleBar);
        // initialize the common title bar (Data Room and Info view)
        titleBar.init(true);
        // set title click listeners
        titleBar.setOnBtnRefreshClickListener(activity.onBtnRefreshClickListener);
        titleBar.setOnBtnTitleClickListener(activity.onBtnTitleClickListener);
        // Exit, open-in and share-link clicks go to this class's listeners, while refresh and
        // title clicks are the activity's.
        titleBar.setOnBtnExitClickListener(onBtnLogoutClickListener);
        titleBar.setOnBtnOpenInClickListener(onBtnOpenInClickListener);
        titleBar
                .setOnBtnShareLinkClickListener(onBtnShareLinkClickListener);

        // Keeps the soft keyboard hidden by default when the window gains focus.
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    public LinearLayout getView() {
        return viewInfo;
    }

    /**
     * Passing null for view builds a new content view from the node; a non-null view is shown as
     * given. Returns false without changing the screen when a file's type is not image, text or
     * HTML or when building the view throws; otherwise swaps the view in, stores the node and
     * returns true.
     */
    public boolean showView(IChildContent view, InfoViewNode visibleDocument) {
        if (view == null) {
            // create view and init 
            LayoutInflater factory = LayoutInflater.from(SspApp.i().getApplicationContext());
            if (visibleDocument.isFile()) {
                try {
                    Util.logD(this, "file to open " + visibleDocument.getNode().getLocalPath());
                    // The WebView loads the file from this local path, so the node must already
                    // have a cached copy there.
                    File cacheIdFile = new File(visibleDocument.getNode().getLocalPath());
                    SdCard.getCacheFile(visibleDocument.getNode().getName());
                    // get file extension
                    String fileExtension = Util.getExtension(visibleDocument.getNode().getName());
                    // if file type supported

                    // image
                    if (InfoViewNode.isImageFile(fileExtension)) {
                        // Images are wrapped in an HTML page with an img tag, while text and HTML
                        // files use their own loaders below.
                        InfoWebView infoView = (InfoWebView) factory.inflate(R.layout.info_web_view, null);
                        infoView.init();
                        infoView.loadImageFile(cacheIdFile.getPath());
                        view = infoView;
                    }// text
                    else if (InfoViewNode.isTextFile(fileExtension)) {
                        InfoWebView infoView = (InfoWebView) factory.inflate(R.layout.info_web_view, null);
                        infoView.init();
                        infoView.loadTextFile(visibleDocument.getNode().getLocalPath());
                        view = infoView;
                    } // html
                    else if (InfoViewNode.isHtmlFile(fileExtension)) {
                        InfoWebView infoView = (InfoWebView) factory.inflate(R.layout.info_web_view, null);
                        infoView.init();
                        infoView.loadHtmlFile(visibleDocument.getNode().getLocalPath());
                        view = infoView;
                    } else {
                        Util.logE(this, "-------- Info view doesn't support file type: " + visibleDocument.getNode().getName() + " ------");
                        return false;
                    }

                } catch (Throwable e) {
                    Util.logE(this, Util.getStackTrace(e));
                    return false;
                }
            } else if (visibleDocument.getViewType() == InfoViewNode.VIEW_TYPE.WEB_VIEW) {
                try {
                    Util.logD(this, "path to open " + visibleDocument.getWebUrl());
                    InfoWebView infoView = (InfoWebView) factory.inflate(R.layout.info_web_view, null);
                    infoView.init();
                    infoView.loadUrl(visibleDocument.getWebUrl());
                    view = infoView;
                } catch (Throwable e) {
                    Util.logE(this, Util.getStackTrace(e));
                    return false;
                }
            } else {
                Util.logE(this, "-------- TODO info view not build, please add code to build this view------");
            }
        }
        // Title and stored node change only after a view was built, so a failed call leaves the
        // previous document current.
        titleBar.setTitleName(visibleDocument.getTitle());
        this.visibleDocument = visibleDocument;
        // The old content is removed first, so the animator holds only the new child.
        viewAnimator.removeAllViews();
        viewAnimator.addViewChild(view);

        viewAnimator.showNext();
        activity.showInfoView();

        // Button visibility depends on visibleDocument, so this must run after the field is set.
        updateTitleBarState(activity.isTablet(), activity.isLandscapeMode(), SspApp.isMinSdk40());
        return true;
    }

    /**
     * Removes the content but keeps visibleDocument, so the title bar buttons still refer to the
     * last node.
     */
    public void clearView() {
        viewAnimator.removeAllViews();
    }

    public TitleBar getTitleBar() {
        return titleBar;
    }

    public InfoViewNode getVisibleDocument() {
        return visibleDocument;
    }

    /**
     * Only turns buttons on; callers first hide everything with disableAllButtonsAndTitle. Exit
     * always shows, refresh and share-link need online mode, and open-in and share-link also need
     * a file with a local path. Example: offline with a downloaded file gives exit and open-in
     * only.
     */
    private void handleButtonsState() {
        titleBar.setBtnExitVisibility(View.VISIBLE);
        if (!activity.isOfflineMode()) {
            titleBar.setBtnRefreshVisibility(View.VISIBLE);
        }

        //set btnShareLink and btnOpenIn state
        if (visibleDocument != null && visibleDocument.isFile() && !TextUtils.isEmpty(visibleDocument.getNode().getLocalPath())) {
            titleBar.setBtnOpenInVisibility(View.VISIBLE);
            if (!activity.isOfflineMode()) {
                titleBar.setBtnShareLinkVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * On a phone every button stays disabled. On a tablet the offline styling, the buttons from
     * handleButtonsState and, in portrait, the title button are turned on; in landscape the
     * offline button is hidden when offline.
     */
    public void updateTitleBarState(boolean isTablet, boolean isLandscape, boolean isMinSdk40) {
        titleBar.disableAllButtonsAndTitle();
        if (isTablet) {
            if (activity.isOfflineMode()) {
                getTitleBar().setOfflineMode(true);
            }
            handleButtonsState();
            if (isLandscape) {
                if (activity.isOfflineMode()) {
                    getTitleBar().setBtnOfflineVisibility(View.GONE);
                }
            } else {
                titleBar.setBtnTitleEnabled(true, false);
            }

        }
    }


    /**
     * Offers one grid entry per action kind that has at least one app, e.g. two viewers and no
     * send targets give a one-column grid with only quick look. A missing cached file shows a
     * toast and returns before the grid is built; no apps of either kind also ends in a toast.
     */
    private void showOpenInPopup(View itemView) {
        // get available apps for view action
        List<ResolveInfo> appsView = Util.getAvailableAppForActionView(getVisibleDocument().getNode().getLocalPath(), getVisibleDocument().getNode().getName(), activity);
        // get available apps for send to action
        List<ResolveInfo> appsSendTo = Util.getAvailableAppForActionSend(activity);
        // get file from cache
        if (SdCard.fileExists(getVisibleDocument().getNode().getLocalPath()) == false) {
            Util.showLongToast(activity.getApplicationContext(), DatabaseHelper.getText("file_not_found"));
            return;
        }

        // create popoup
        mGrid = new QuickActionGrid(activity, itemView);
        /*
         * try add quick action and get view intent
		 */
        DatabaseHelper.openDatabase();
        // Counts the entries added so the grid gets exactly that many columns.
        int addedActions = 0;
        // no apps for either action
        if (appsView.size() == 0 && appsSendTo.size() == 0) {
            Util.showLongToast(activity, DatabaseHelper.getText("general_noapp"));
            // Both branches close the database only after their last getText call.
            DatabaseHelper.closeDb();
        } else {
            if (appsView.size() > 0) {
                mGrid
                        .addQuickAction(new SspAction(activity, R.drawable.ic_quick_look,
                                DatabaseHelper.getText("quick_look"),
                                Util.Operation.OPEN));
                addedActions++;
            }
            if (appsSendTo.size() > 0) {
                mGrid.addQuickAction(new SspAction(activity, R.drawable.ic_openin,
                        DatabaseHelper.getText("send_to"),
                        Util.Operation.SEND_TO));
                addedActions++;
            }
            DatabaseHelper.closeDb();

            mGrid.setColumnsNumber(addedActions);
            // add action listener
            mGrid.setOnQuickActionClickListener(mActionListener);
            // Anchored to the open-in image inside the clicked title bar view.
            mGrid.show(itemView.findViewById(R.id.title_bar_img_openin));
        }
    }

    /**
     * Always two columns, cancel first and logout second; the chosen id is handled by
     * mActionListener.
     */
    private void showLogOutPopup(View itemView) {

        // create popoup
        mGrid = new QuickActionGrid(activity, itemView);
        DatabaseHelper.openDatabase();
        mGrid
                .addQuickAction(new SspAction(activity, R.drawable.ic_bad,
                        DatabaseHelper
                                .getText("general_cancel"),
                        Util.Operation.CANCEL));
        mGrid.addQuickAction(new SspAction(activity,
                R.drawable.ic_good, DatabaseHelper
                .getText("menu_logout"),
                Util.Operation.LOGOUT));
        DatabaseHelper.closeDb();

        mGrid.setColumnsNumber(2);
        // add action listener
        mGrid.setOnQuickActionClickListener(mActionListener);
        mGrid.show(itemView.findViewById(R.id.title_bar_img_exit));
    }


    /**
     * @param context - Activity who create and destroy the dialog
     * @param listener - IDataRoomView condition
     * @param fileId - fileId to share
     * @param fileName - fileName to share
     */
    public Dialog createShareLinkDialog(Context context, IDataRoomView listener, int fileId, String fileName) {
        // get texts from database
        DatabaseHelper.openDatabase();
        // The title text is read between the open above and the close right below.
        String dialogTitle = DatabaseHelper.getText("fileserveraltertsheet_sharelink");
        // close db
        DatabaseHelper.closeDb();

        LayoutInflater factory = LayoutInflater.from(SspApp.i());
        DataShareLinkView shareLinkView = (DataShareLinkView) factory.inflate(R.layout.share_link, null);
        int dipDialogWidth = SspApp.res().getDimensionPixelSize(R.dimen.share_dialog_width);
        shareLinkView.setMinimumWidth(Util.dipToPixels2(dipDialogWidth));
        // The view gets this class's activity, not the context argument, which is only used to
        // build the dialog.
        shareLinkView.init(listener, fileId, fileName, activity);
        // find the password edit text
        final EditText edText = (EditText) shareLinkView.findViewById(R.id.share_file_ed_password);

        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // hide keyboard
                InputMethodManager imm = (InputMethodManager) SspApp.i().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edText.getWindowToken(), 0);
            }
        };

        // Cancelling the dialog, for example with the back key, hides the keyboard that the
        // password field may have opened, using that field's window token.
        DialogInterface.OnCancelListener dialogCancelListener = new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                // hide keyboard
                InputMethodManager imm = (InputMethodManager) SspApp.i().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edText.getWindowToken(), 0);
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(dialogTitle).setView(shareLinkView);
        builder.setOnCancelListener(dialogCancelListener);
        // The dialog is built but not shown; the caller must call show().
        return builder.create();
    }

    public void onLanguageChanged() {
        // nothing
    }


    /**
     * Never consumes the back press.
     */
    public boolean onBackPressed() {
        return false;
    }


    public RootActivity getActivity() {
        return null;
    }

    private interface IWebDialog {
        void selectedUrl(String url);

        void canceled();
    }

    /**
     * Dismisses any open quick action grid when the configuration changes; if dismissing throws,
     * the error is logged and mGrid keeps its value.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (mGrid != null) {
            try {
                mGrid.dismiss();
                mGrid = null;
            } catch (Throwable e) {
                Util.logE(this, Util.getStackTrace(e));
            }
        }

    }


    /* (non-Javadoc)
    * @see ITopView#setOfflineMode()
    */

    public void setOfflineMode() {
        // Refreshes the title bar for offline mode, then tells the current content, which is an
        // IChildContent as passed to showView.
        updateTitleBarState(activity.isTablet(), activity.isLandscapeMode(), SspApp.isMinSdk40());
        if (viewAnimator.getCurrentView() != null) {
            ((IChildContent) viewAnimator.getCurrentView()).onOfflineMode();
        }
    }

}
