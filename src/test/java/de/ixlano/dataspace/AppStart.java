/*
 * Starts the app's launcher activity under Robolectric with native graphics and saves what it
 * shows as a PNG. The launcher is found through the package manager and driven to a visible state,
 * and its window is drawn into a bitmap. If a dialog is showing, it is drawn centred on top of
 * that same canvas.
 */
package de.ixlano.dataspace;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app's start, with Robolectric as its host (not part of the test suite; README:
 * {@code mvn -B test -Dtest=AppStart}): runs the launcher activity that the manifest names and saves
 * a picture of what it shows, with a dialog it opens drawn on top, to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The storage state is set to mounted before the activity starts, so any storage check
        // made during startup already sees it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The intent is limited to the app's own package, so only its own launcher activity can
        // match.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, main).setup().visible().get();

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size. Bitmap.createBitmap throws if either side is
        // zero, so the activity must be visible and laid out by this point.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            // The dialog may take at most 90% of each side of the screen. With a 1080×1920 root,
            // the limits are 972×1728, and the multiply comes before the integer divide.
            top.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth() * 9 / 10, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(root.getHeight() * 9 / 10, View.MeasureSpec.AT_MOST));
            // Laying out at the origin sets getWidth/getHeight, which the centring offset on the
            // next line needs.
            top.layout(0, 0, top.getMeasuredWidth(), top.getMeasuredHeight());
            // The translate comes after the root is drawn, so only the dialog is moved. A 972-wide
            // dialog on a 1080-wide root gets an x offset of (1080-972)/2 = 54.
            canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        // The relative path resolves against the working directory, and FileOutputStream fails if
        // target/ is missing there.
        File out = new File("target/start.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("started " + type.getName() + ", picture: " + out.getAbsolutePath());
    }
}
