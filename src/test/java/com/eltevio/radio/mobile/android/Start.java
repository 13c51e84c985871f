package com.eltevio.radio.mobile.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.eltevio.radio.mobile.android.activity.RadioActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start, run apart from the tests (see README): the app as its launcher starts it in its host,
 * Robolectric, with the radio web service of stubs/server. It prints what the radio screen shows and
 * saves a screenshot of it to target/radio-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Device.setUp();
        RadioActivity radio = Device.startApp().get();
        View screen = radio.getWindow().getDecorView();

        System.out.println("Stations: " + Device.rows(radio));
        System.out.println("State: " + Device.text(screen, R.id.radio_state));

        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/radio-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/radio-screen.png");
    }
}
