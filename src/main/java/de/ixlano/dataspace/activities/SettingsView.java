/*
 * Builds the settings screen and handles its actions. The constructor inflates the layout,
 * prepares the title bar and pushes a SettingsViewContent as the first animator child, handing it
 * the help, feedback and change-link listeners. On a phone, help pushes an FAQ web view as another
 * child; backToSettings or the back key returns to child 0 and drops every child above it. On a
 * tablet the FAQ goes to the activity's info view instead. Change-link checks a new service URL in
 * the background and, on success, switches the web service address and logs the user out.
 */
package de.ixlano.dataspace.activities;

import android.app.Dialog;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ViewAnimator;

import de.ixlano.dataspace.R;
import de.ixlano.dataspace.application.SspApp;
import de.ixlano.dataspace.database.DatabaseHelper;
import de.ixlano.dataspace.util.CheckUrlTask;
import de.ixlano.dataspace.util.DialogBuilder;
import de.ixlano.dataspace.util.IAsyncTaskCallBack;
import de.ixlano.dataspace.util.InfoViewNode;
import de.ixlano.dataspace.util.Util;
import de.ixlano.dataspace.util.Util.Errors;
import de.ixlano.dataspace.wswrapper.WebService;

public class SettingsView implements ISettingsView {
    private RootActivity activity;
    private SspViewAnimator viewAnimator;
    private LinearLayout viewSettings;
    TitleBar titleBar;

    public SettingsView(RootActivity rootActivity) {
        this.activity = rootActivity;
        viewSettings = (LinearLayout) LayoutInflater.from(rootActivity)
                .inflate(R.layout.settings_view, null);
        viewAnimator = (SspViewAnimator) viewSettings
                .findViewById(R.id.viewAnimator1);
        prepareTitleBar();
        loadSettings();
    }

    /**
     * The content view receives this object and the three listeners, so taps inside it run the
     * handlers defined further down.
     */
    public void loadSettings() {
        SettingsViewContent settingsContentView = (SettingsViewContent) LayoutInflater
                .from(SspApp.i().getApplicationContext()).inflate(
                        R.layout.settings_view_content, null);
        settingsContentView.init(this, onHelpClickListener, onFeedbackClickListener,
                onChangeLinkClickListener);
        viewAnimator.addViewChild(settingsContentView);
        setNextAnimation();
        viewAnimator.showNext();
    }

    /**
     * On a tablet the FAQ goes into the activity's info view as a web-view node, titled with the
     * text DatabaseHelper returns, and the animator is left untouched. On a phone an InfoWebView
     * loads the same URL and slides in as a new animator child, which back navigation later
     * removes.
     */
    public void showFaqInfo() {
        LayoutInflater inflator = LayoutInflater.from(SspApp.i()
                .getApplicationContext());
        if (activity.isTablet()) {
            InfoViewNode infoNode = new InfoViewNode();
            infoNode.addViewData(InfoViewNode.VIEW_TYPE.WEB_VIEW,
                    Util.getFaqUrl());
            infoNode.setTitle(DatabaseHelper.getText("settings_sspeuropehelp"));
            activity.showInInfoView(null, infoNode);
        } else {
            InfoWebView infoFaqView = (InfoWebView) inflator.inflate(
                    R.layout.info_web_view, null);
            infoFaqView.init();
            infoFaqView.loadUrl(Util.getFaqUrl());
            viewAnimator.addView(infoFaqView);
            setNextAnimation();
            viewAnimator.showNext();
        }
    }

    public LinearLayout getViewSettings() {
        return viewSettings;
    }

    public ViewAnimator getViewAnimator() {
        return viewAnimator;
    }

    /**
     * Acts only when a child above the settings page is showing. It sets the reverse animation
     * first so the jump to child 0 slides the right way, then removes every child from index 1 on.
     * With three children and child 2 displayed, it shows child 0 and removes 2 views starting at
     * index 1.
     */
    public void backToSettings() {
        if (viewAnimator.getDisplayedChild() != 0) {
            setPreviewsAnimation();
            viewAnimator.setDisplayedChild(0);
            viewAnimator.removeViews(1, viewAnimator.getChildCount() - 1);
        }
    }

    private void prepareTitleBar() {
        titleBar = (TitleBar) viewSettings.findViewById(R.id.include1);
        titleBar.init(true);
        titleBar.setOnBtnTitleClickListener(activity.onBtnTitleClickListener);
        titleBar.setOnBtnMenuClickListener(onMenuListener);
        titleBar.setTitleName(DatabaseHelper.getText("settings_settings"));
    }

    /**
     * The new child enters from the right and the old one leaves to the left; the listener sits on
     * the incoming animation.
     */
    private void setNextAnimation() {
        Animation animationInRight = AnimationUtils.loadAnimation(SspApp.i()
                .getApplicationContext(), R.xml.slide_in_right);
        Animation animationOutLeft = AnimationUtils.loadAnimation(SspApp.i()
                .getApplicationContext(), R.xml.slide_out_left);
        animationInRight.setAnimationListener(animationListener);
        viewAnimator.setInAnimation(animationInRight);
        viewAnimator.setOutAnimation(animationOutLeft);
    }

    /**
     * Reverse pair from the platform animations, set before jumping back; the listener sits on the
     * outgoing animation here.
     */
    private void setPreviewsAnimation() {
        Animation animationOutRight = AnimationUtils.loadAnimation(SspApp.i()
                .getApplicationContext(), android.R.anim.slide_out_right);
        Animation animationInLeft = AnimationUtils.loadAnimation(SspApp.i()
                .getApplicationContext(), android.R.anim.slide_in_left);
        animationOutRight.setAnimationListener(animationListener);
        viewAnimator.setInAnimation(animationInLeft);
        viewAnimator.setOutAnimation(animationOutRight);
    }

    /**
     * Makes the tapped row unclickable for 200 ms before opening the FAQ, so a quick second tap
     * cannot push a second page. The clicked view must be a LinearLayout.
     */
    private View.OnClickListener onHelpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Util.logD(SettingsView.class, "settings help clicked");
            final LinearLayout lay = (LinearLayout) v;
            lay.setClickable(false);
            viewSettings.postDelayed(new Runnable() {
                @Override
                public void run() {
                    lay.setClickable(true);
                }
            }, 200);

            showFaqInfo();
        }
    };
    /**
     * Opens the database only for the subject and address reads and closes it before any UI work.
     * A null or empty address shows an error alert instead of starting the mail. The button gets
     * the same 200 ms lockout as the other actions.
     */
    private View.OnClickListener onFeedbackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Util.logD(SettingsView.class, "settings feedback clicked");
            final Button btn = (Button) v;
            btn.setClickable(false);
            viewSettings.postDelayed(new Runnable() {
                @Override
                public void run() {
                    btn.setClickable(true);
                }
            }, 200);
            DatabaseHelper.openDatabase();
            String title = DatabaseHelper.getText("feedback_mail_subject");
            String receiver = DatabaseHelper.getEmailForFeedback();
            DatabaseHelper.closeDb();
            if (receiver != null && !receiver.equals("")) {
                Util.sendEmail(null, title, receiver, activity);
            } else {
                DialogBuilder.showErrorAlert(activity, "error",
                        Errors.ERROR_FEEDBACK_EMAIL_NOT_FOUND, null);
            }
        }
    };
    /**
     * Same 200 ms lockout on the tapped row, then the URL dialog opens.
     */
    private View.OnClickListener onChangeLinkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Util.logD(SettingsViewContent.class, "settings change link clicked");
            final LinearLayout lay = (LinearLayout) v;
            lay.setClickable(false);
            viewSettings.postDelayed(new Runnable() {
                @Override
                public void run() {
                    lay.setClickable(true);
                }
            }, 200);
            showChangeLinkDialog();

        }
    };

    private View.OnClickListener onMenuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Util.logD(DataRoomView.class, "onMenuListener");
            activity.showMenuPopup(v);
        }
    };

    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            Util.logD(UsersView.class, "onAnimationEnd viewAnimator index "
                    + viewAnimator.getDisplayedChild());
        }
    };

    /**
     * Returns true only when it consumed the key by going back from a pushed child to the settings
     * page. False lets the activity handle back itself.
     */
    @Override
    public boolean onBackPressed() {
        boolean result = false;
        if (viewAnimator.getDisplayedChild() != 0) {
            backToSettings();
            result = true;
        }
        return result;
    }

    /**
     * Only the title needs relabelling here, so it is re-read from DatabaseHelper.
     */
    @Override
    public void onLanguageChanged() {
        titleBar.setTitleName(DatabaseHelper.getText("settings_settings"));

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public RootActivity getActivity() {
        return activity;
    }

    /**
     * Forwards file-tree changes to the data room view; the settings page has nothing of its own
     * to refresh.
     */
    @Override
    public void fileTreeChanged() {
        activity.getDataRoomView().updateFileTreeChanged();

    }

    /**
     * Child 0 is the SettingsViewContent added by the constructor's loadSettings call, since
     * backToSettings only removes children above it. The null check covers an animator without
     * children.
     */
    @Override
    public void localStorageSizeChanged() {
        if (viewAnimator.getChildAt(0) != null) {
            Util.logD(this, "localStorageSizeChanged");
            ((SettingsViewContent) viewAnimator.getChildAt(0))
                    .updateLocalStorageInfo();
        }
    }

    /**
     * Starts from a fully disabled bar. Only a portrait tablet enables the title button; the menu
     * button shows on portrait tablets and on phones when minSdk40 is true. Offline mode is
     * flagged independently of the device.
     */
    @Override
    public void updateTitleBarState(boolean tablet, boolean landscape,
                                    boolean minSdk40) {
        titleBar.setBtnTitleEnabled(false, true);
        titleBar.disableAllButtonsAndTitle();
        if (activity.isOfflineMode()) {
            titleBar.setOfflineMode(true);
        }
        if (tablet) {//Tablet
            if (!landscape) {
                titleBar.setBtnMenuVisibility(View.VISIBLE);
                titleBar.setBtnTitleEnabled(true, true);
            }
        } else {//Phone
            if (minSdk40) {
                titleBar.setBtnMenuVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The dialog hands back the chosen URL, which CheckUrlTask tests in the background and reports
     * through callBackListener. Cancelling the dialog does nothing.
     */
    protected void showChangeLinkDialog() {
        DialogBuilder.IWebDialog webListener = new DialogBuilder.IWebDialog() {
            @Override
            public void selectedUrl(String url) {
                Util.logD(this, url);
                new CheckUrlTask(url, activity, callBackListener)
                        .execute();
            }

            @Override
            public void canceled() {
            }
        };
        Dialog dialog = DialogBuilder.createWebUrlDialog(activity,
                webListener, null, false);
        dialog.show();
    }

    /**
     * The response must be a decimal error code, since parseInt throws NumberFormatException
     * otherwise. On Errors.OK, WebService.WS_URL is set from the "current_service" setting before
     * logout. An expired token also logs out, and any other code only shows the failure toast.
     */
    private IAsyncTaskCallBack callBackListener = new IAsyncTaskCallBack() {
        @Override
        public void onFinish(String response) {
            int result = Integer.parseInt(response);
            if (result == Errors.OK) {
                Util.showLongToast(
                        activity,
                        DatabaseHelper
                                .getText("custom_alert_view_service_ok"));
                WebService.WS_URL = DatabaseHelper
                        .getSetting("current_service");
                activity.logout();
            } else if (result == Errors.ERROR_TOKEN_EXPIRED) {
                activity.logout();
            } else {
                Util.showLongToast(
                        activity,
                        DatabaseHelper
                                .getText("custom_alert_view_service_not_ok"));
            }
        }

        @Override
        public void onCancel(Object result) {
        }
    };

    @Override
    public TitleBar getTitleBar() {
        return titleBar;
    }

    /**
     * Refreshes the title bar for the current device and orientation, then tells the page on
     * screen to go offline. Whatever child is showing must implement IChildContent.
     */
    @Override
    public void setOfflineMode() {
        updateTitleBarState(activity.isTablet(), activity.isLandscapeMode(), SspApp.isMinSdk40());
        ((IChildContent) viewAnimator.getCurrentView()).onOfflineMode();
    }
}
