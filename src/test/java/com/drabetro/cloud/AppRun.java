/*
 * Drives the home screen to a fixed 720 by 1280 pixel size, prints its visible text and renders it
 * into a PNG under target. The test relies on the native graphics mode set on the class, which
 * makes drawing on the canvas produce real pixels.
 */
package com.drabetro.cloud;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.drabetro.cloud.activities.HomeAppTabActivity;
import com.drabetro.cloud.support.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its host here: the API stand-in, then the launcher under Robolectric; prints what the home
 * shows and leaves its picture in target/home.png. Run: mvn -q test -Dtest=AppRun
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun extends AppTestBase {
    @Test
    public void run() throws Exception {
        HomeAppTabActivity home = startApp(HomeAppTabActivity.class);
        // Gives pending work 1500 ms before the screen is measured, so the text and picture
        // include what has loaded by then.
        settle(1500);
        View root = home.getWindow().getDecorView();
        // Measures and lays out the decor view exactly at 720 by 1280, the bitmap's own size, so
        // every view has bounds before it is read and drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        System.out.println("== The home screen shows:\n" + screenText(root));
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist. PNG is lossless, so the quality of 100 has no
        // effect.
        try (FileOutputStream out = new FileOutputStream(new File("target", "home.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
