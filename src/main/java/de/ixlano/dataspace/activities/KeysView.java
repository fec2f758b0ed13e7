/*
 * Builds the keys screen. The constructor inflates the keys layout, wires its title bar to the
 * root activity's listeners, and pushes a KeysContentView into the layout's SspViewAnimator so it
 * slides in from the right. The root activity then calls updateTitleBarState to decide which
 * title-bar controls are usable, and takes the finished layout through getViewKeys. An animation
 * pair set on the animator applies to every later transition until another pair replaces it.
 */
package de.ixlano.dataspace.activities;

import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import de.ixlano.dataspace.R;
import de.ixlano.dataspace.application.SspApp;
import de.ixlano.dataspace.database.DatabaseHelper;
import de.ixlano.dataspace.util.Util;

public class KeysView {
    private RootActivity rootActivity;
    private SspViewAnimator viewAnimator;

    private LinearLayout keysView;
    private TitleBar titleBar;

    public KeysView(RootActivity rootActivity) {
        this.rootActivity = rootActivity;
        keysView = (LinearLayout) LayoutInflater.from(rootActivity)
                .inflate(R.layout.keys_view, null);
        viewAnimator = (SspViewAnimator) keysView
                .findViewById(R.id.viewAnimator1);
        // Both calls read keysView and viewAnimator, so those must be assigned first.
        prepareTitleBar();
        loadSettings();
    }

    private void prepareTitleBar() {
        titleBar = (TitleBar) keysView.findViewById(R.id.keys_tab_header);
        titleBar.init(true);
        titleBar.setOnBtnTitleClickListener(rootActivity.onBtnTitleClickListener);
        titleBar.setOnBtnMenuClickListener(onMenuListener);
        titleBar.setTitleName(DatabaseHelper.getText("Keys"));
    }

    /**
     * Each call inflates a fresh KeysContentView and appends it as a new animator child, so
     * another call stacks a second page rather than replacing the first. showNext then moves one
     * child forward with the right-to-left slide.
     */
    public void loadSettings() {
        KeysContentView keysContentView = (KeysContentView) LayoutInflater
                .from(SspApp.i().getApplicationContext()).inflate(
                        R.layout.keys_content_view, null);
        keysContentView.init(rootActivity);
        viewAnimator.addViewChild(keysContentView);
        setNextAnimation();
        viewAnimator.showNext();
    }

    /**
     * Resets the bar to all-disabled, then re-enables controls per device. A portrait tablet gets
     * the menu button and an enabled title button, and a landscape tablet stays disabled. A phone
     * shows only the menu button, and only when minSdk40 is true. Offline mode is flagged
     * independently of the device branch.
     */
    public void updateTitleBarState(boolean tablet, boolean landscape,
                                    boolean minSdk40) {
        titleBar.setBtnTitleEnabled(false, true);
        titleBar.disableAllButtonsAndTitle();
        if (rootActivity.isOfflineMode()) {
            titleBar.setOfflineMode(true);
        }
        if (tablet) {// Tablet
            if (!landscape) {
                titleBar.setBtnMenuVisibility(View.VISIBLE);
                titleBar.setBtnTitleEnabled(true, true);
            }
        } else {// Phone
            if (minSdk40) {
                titleBar.setBtnMenuVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Passes the tapped menu button to the root activity, which shows the menu popup for it.
     */
    private View.OnClickListener onMenuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Util.logD(DataRoomView.class, "onMenuListener");
            rootActivity.showMenuPopup(v);
        }
    };

    /**
     * Forward transition: the new child enters from the right while the old one leaves to the
     * left. The listener sits on the incoming animation, so its end marks the finished switch.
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
     * Mirrored backward transition built from the platform slide animations; here the listener
     * sits on the outgoing animation instead.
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
     * Only onAnimationEnd acts: it logs the child index the animator ended up showing.
     */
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

    public TitleBar getTitleBar() {
        return titleBar;
    }

    public LinearLayout getViewKeys() {
        return keysView;
    }
}
