/*
 * Serves a 40x30 red PNG from a JDK HTTP server on a free loopback port and asks AsyncImageView to
 * load it. It then polls the main looper until the view shows a 40-pixel-wide bitmap, and checks
 * that bitmap's height and colour.
 */
package com.ixrelor.view.AsyncImageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class AsyncImageViewTest {
    @Test
    public void aPictureOverHttpIsShown() throws Exception {
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] bytes = png.toByteArray();
        // Port 0 lets the system choose a free port, which is read back to build the URL; 4 is the
        // connection backlog.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 4);
        server.createContext("/pic.png", exchange -> {
            // The exact body length is declared, and closing the stream ends the exchange.
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
        try {
            AsyncImageView view = new AsyncImageView(RuntimeEnvironment.getApplication());
            view.loadUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/pic.png", 40, 30, false);
            Bitmap shown = null;
            // Up to 200 rounds of 25 ms, about 5 s. Each round drains the main looper so the
            // loaded result can be applied. The width check passes over any drawable that is not
            // the downloaded picture.
            for (int i = 0; i < 200 && shown == null; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
                if (view.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 40) {
                    shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
                }
            }
            assertTrue(shown != null);
            assertEquals(30, shown.getHeight());
            assertEquals(Color.RED, shown.getPixel(20, 15));
        } finally {
            // stop(0) shuts the server at once, whether or not the load succeeded.
            server.stop(0);
        }
    }
}
