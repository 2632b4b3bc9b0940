/*
 * Runs the app once under Robolectric at a 360x640dp xhdpi screen and records what its launcher
 * activity shows. It starts a local gateway only when no URL is given and points the app config at
 * it. It then finds the launcher activity from the package's manifest, runs it through setup, lets
 * the main looper run for two seconds, and writes the visible texts and a PNG picture of the decor
 * view. The finally block stops the gateway it started, even when a step throws.
 */
package com.mq.myvtg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mq.myvtg.api.AppConfig;

import gateway.GatewayServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * Starts the app: `mvn -B test -Dtest=AppStart`. The gateway replacement runs on a free local
 * port unless -Dgateway.url names one. The launcher activity's screen goes to target/screen.txt
 * (its view texts) and target/screen.png (a picture).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        String url = System.getProperty("gateway.url");
        // Port 0 lets the system pick a free port; with a given URL nothing is started and gateway
        // stays null.
        GatewayServer gateway = url == null ? GatewayServer.start(0) : null;
        AppConfig.getInstance().gatewayUrl = url != null ? url : gateway.url();
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // Takes the first launcher match; with none, get(0) throws.
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
            Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            // setup runs the activity through create, start, post-create, resume and becoming
            // visible.
            Activity activity = Robolectric.buildActivity(cls).setup().get();
            // Robolectric's main looper is paused, so this advances its clock 2 seconds and runs
            // every task due in that time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

            View root = activity.getWindow().getDecorView();
            StringBuilder texts = new StringBuilder();
            collectTexts(root, texts);
            Files.write(Paths.get("target/screen.txt"), texts.toString().getBytes(StandardCharsets.UTF_8));

            // Sized to the laid-out decor view, which the qualifiers fix at 360x640dp, or
            // 720x1280px at xhdpi's factor of 2.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            if (gateway != null)
                gateway.stop();
        }
    }

    /**
     * Walks the tree depth first in drawing order; a view that is not VISIBLE is skipped with all
     * its children.
     */
    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // An empty input field records its hint, as the screen shows it; empty texts add no
            // line.
            CharSequence text = tv.getText().length() == 0 && tv instanceof EditText ? tv.getHint() : tv.getText();
            if (text != null && text.length() > 0)
                out.append(text).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
