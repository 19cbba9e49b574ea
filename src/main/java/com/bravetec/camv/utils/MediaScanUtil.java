/*
 * Each file is turned into a content uri by uriOf and given a MIME type from its extension by
 * mimeOf. A view or send intent is then built and wrapped in a chooser by start. scanFile instead
 * hands the absolute path to the media scanner and needs no uri. Every intent carries a read
 * grant, so the chosen app can open the uri.
 */
package com.bravetec.camv.utils;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

/**
 * Hands the app's files (album pictures and videos, exported logs) to the system: the media
 * scanner, a viewer, or a share target. Files go out through the FileProvider of the manifest.
 */
public class MediaScanUtil {

    /**
     * The authority is the package name plus ".fileprovider" and has to match the provider
     * declared in the manifest; getUriForFile throws IllegalArgumentException for a file outside
     * its configured paths.
     */
    private static Uri uriOf(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    private static String mimeOf(File file) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return mime == null ? "*/*" : mime;
    }

    private static void start(Context context, Intent intent, String title) {
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, title);
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as the application context,
        // start the chooser.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /** Makes the file show up in the gallery and file browsers. */
    public static void scanFile(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    public static void openFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uriOf(context, file), mimeOf(file));
        start(context, intent, file.getName());
    }

    public static void shareFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeOf(file));
        intent.putExtra(Intent.EXTRA_STREAM, uriOf(context, file));
        start(context, intent, file.getName());
    }

    public static void shareFiles(Context context, ArrayList<File> files) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : files) {
            uris.add(uriOf(context, file));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType(files.size() == 1 ? mimeOf(files.get(0)) : "*/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        start(context, intent, null);
    }
}
