/*
 * Walks the app screen by screen on Robolectric, the way a user would, and keeps going as long as
 * each screen starts another activity of this package. There are at most ten steps. The tap list
 * is shared by every step and is used up in order: a name is removed only on the first screen that
 * has a view with that id. Each step lets the main looper run five seconds of simulated time, so
 * work posted with a delay runs before the screen is printed or tapped.
 */
package com.calneren.videocallrecorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the app on its host, Robolectric: starts the manifest's LAUNCHER activity as Android does,
 * runs the main looper on, follows each screen the app opens, prints it (activity, title, visible
 * texts) and saves a PNG of the last one. -Dtap=id,... taps those views, in turn, on the screens
 * that show them; -Dscreenshot=FILE (default target/app-run.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRun {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With no tap property, splitting "" gives a list holding one empty name. An empty name
        // resolves to id 0, so nothing is tapped.
        List<String> taps = new ArrayList<>(Arrays.asList(System.getProperty("tap", "").split(",")));
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        // The limit of ten stops two activities that keep starting each other from running
        // forever.
        for (int i = 0; i < 10 && intent != null; i++) {
            // The activity class comes from the intent's component. setup takes the activity
            // through create, start, resume and visible, so views are laid out before print and
            // findViewById.
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            print(screen);
            // Only the head of the list is tried. If this screen lacks that view, the name waits
            // for a later screen, so a tap for the second screen can be written second.
            int id = taps.isEmpty() ? 0 : app.getResources().getIdentifier(taps.get(0), "id", app.getPackageName());
            if (id != 0 && screen.findViewById(id) != null) {
                System.out.println("  tap " + taps.remove(0));
                screen.findViewById(id).performClick();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            }
            // The loop drains every started activity. The last one in this package becomes the
            // next screen, and all the others are only reported.
            intent = null;
            for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) intent = next;
                else System.out.println("  opens outside the app: " + next);
            }
        }
        File png = new File(System.getProperty("screenshot", "target/app-run.png"));
        // getAbsoluteFile gives a bare name such as "shot.png" a parent directory to create.
        png.getAbsoluteFile().getParentFile().mkdirs();
        View decor = screen.getWindow().getDecorView();
        // The decor size comes from the layout done by setup. With NATIVE graphics mode, draw
        // renders real pixels into the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot of " + screen.getLocalClassName() + ": " + png.getAbsolutePath());
    }

    private static void print(Activity screen) {
        List<String> texts = new ArrayList<>();
        collectTexts(screen.getWindow().getDecorView(), texts);
        System.out.println("screen " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\": " + texts);
    }

    private static void collectTexts(View view, List<String> texts) {
        // isShown is false when the view or any ancestor is not visible, so a whole hidden subtree
        // adds no texts.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
