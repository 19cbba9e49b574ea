/*
 * Describes an activity's window for Robolectric tests. text lists the visible views that show
 * text or carry an id. assertReachable fails on tappable views below the window's bottom, and png
 * draws the window to a file. All three read the decor view.
 */
package com.bravetec.camv;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Text rendering of what an activity's window shows, and a PNG of it (needs GraphicsMode NATIVE). */
public final class ScreenDump {
    private ScreenDump() { }

    public static String text(Activity activity) {
        StringBuilder sb = new StringBuilder();
        View root = activity.getWindow().getDecorView();
        sb.append("Screen of ").append(activity.getClass().getName())
                .append(" (").append(root.getWidth()).append('x').append(root.getHeight()).append(" px)\n");
        walk(root, 0, sb);
        return sb.toString();
    }

    /**
     * Hidden or gone views are skipped along with their whole subtree. Views that are not printed
     * pass their own depth on to their children, so the indentation counts only printed ancestors.
     */
    private static void walk(View v, int depth, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        boolean interesting = v instanceof TextView || v.getId() != View.NO_ID;
        int childDepth = depth;
        if (interesting) {
            sb.append("  ".repeat(depth)).append(v.getClass().getSimpleName());
            if (v.getId() != View.NO_ID) {
                try {
                    // getResourceEntryName throws for an id that has no resource entry; the line
                    // then shows just the class name.
                    sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
                } catch (Resources.NotFoundException e) {
                    // an id without a name
                }
            }
            if (v instanceof TextView) {
                sb.append(" \"").append(((TextView) v).getText()).append('"');
            }
            sb.append('\n');
            childDepth = depth + 1;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                walk(g.getChildAt(i), childDepth, sb);
            }
        }
    }

    /**
     * Fails where a shown view that takes taps lies below the window's bottom and outside every scrolling
     * view, so that a user could not reach it.
     */
    public static void assertReachable(Activity activity) {
        // Runs pending main-looper work first so that positions and sizes are current.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        reachable(root, root.getHeight());
    }

    private static void reachable(View v, int windowHeight) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        int[] at = new int[2];
        v.getLocationInWindow(at);
        boolean scrolls = v instanceof ScrollView || v instanceof android.widget.AbsListView;
        // Example in a 640 px window: a button at y=600 with height 48 ends at 648 and fails. A
        // ScrollView at y=600 passes however tall it is, since only its first pixel must be
        // inside. A tappable view with height 0 always fails.
        if ((v.isClickable() || v.hasOnClickListeners() || scrolls)
                && (v.getHeight() == 0 || at[1] + (scrolls ? 1 : v.getHeight()) > windowHeight)) {
            String name = v.getId() == View.NO_ID ? v.getClass().getSimpleName() : v.getResources().getResourceEntryName(v.getId());
            throw new AssertionError(name + " at y=" + at[1] + " with height "
                    + v.getHeight() + " is out of reach in a window " + windowHeight + " px high");
        }
        // The children of a scrolling view are not checked, since scrolling can bring them into
        // view.
        if (v instanceof ViewGroup && !scrolls) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                reachable(g.getChildAt(i), windowHeight);
            }
        }
    }

    /** Draws the window's decor view into a bitmap and writes it as PNG. */
    public static File png(Activity activity, File out) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Each side is at least 1 because Bitmap.createBitmap rejects a zero width or height,
        // which a view that has not been laid out would give.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        // The bitmap is filled white first, so transparent parts of the window come out white in
        // the PNG.
        bitmap.eraseColor(Color.WHITE);
        root.draw(new Canvas(bitmap));
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            // compress signals failure by returning false, which becomes an IOException here.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, os)) {
                throw new IOException("Bitmap.compress returned false");
            }
        }
        return out;
    }
}
