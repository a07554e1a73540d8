package com.cyronor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric stands in for the device and starts the app from the manifest's launcher
 * intent; then this class does the page's part, and no more: it hands the menu JSON to HybridBridge
 * as the page's cordova.exec(..., "HybridBridge", "triggerAction", [x, json]) would. It prints the
 * URL that the web view was asked to load and writes a PNG of the window with the drawer open.
 * Run it with: mvn -q test-compile exec:exec [-Dmenu=file.json]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    public static void main(String[] args) {
        System.setProperty("menu", args.length > 0 ? args[0] : "stubs/menu.json");
        Result result = new JUnitCore().run(AppStart.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Starts the launcher activity through create, start and resume. */
    @SuppressWarnings("unchecked")
    static ActivityController<CordovaAndroidWebContainer> launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
            .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        try {
            Class<? extends Activity> launcher = (Class<? extends Activity>)
                Class.forName(intent.getComponent().getClassName());
            return (ActivityController<CordovaAndroidWebContainer>)
                Robolectric.buildActivity(launcher, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The page's part: its cordova.exec call, as it reaches the web view's plug-in manager. */
    static void sendMenu(CordovaAndroidWebContainer activity, String json) {
        activity.getAppView().pluginManager.exec("HybridBridge", HybridBridge.JSON_RECEIVED,
            "HybridBridge1", new JSONArray().put("menu").put(json).toString());
        shadowOf(activity.getMainLooper()).idle();
    }

    @Test public void start() throws IOException {
        CordovaAndroidWebContainer activity = launch().get();
        sendMenu(activity, new String(Files.readAllBytes(Paths.get(System.getProperty("menu"))),
            "UTF-8"));
        System.out.println("Loaded URL: " + shadowOf(activity.getAppView()).getLastLoadedUrl());

        activity.getDrawerLayout().openDrawer(Gravity.START, false);
        shadowOf(activity.getMainLooper()).idle();
        View window = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
            Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        String file = "target/start.png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window picture: " + file);
    }
}
