package app.prefs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;

/** Image files: picked or downloaded pictures are turned upright and scaled down before use. */
public class FileManager {

	/** Prepares a picked picture: upright, at most AppStorage.getMaxImageWidth() wide. */
	public static synchronized void processFile(File file) {
		normalizeImage(file);
		resizeImage(file, AppStorage.getMaxImageWidth());
	}

	/** Turns the picture by its EXIF orientation, so it stands upright without the tag. */
	public static synchronized void normalizeImage(File file) {
		try {
			int orientation = new ExifInterface(file.getAbsolutePath())
					.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
					: orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
					: orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
			if (degrees == 0) return;
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			if (bitmap == null) return;
			Matrix matrix = new Matrix();
			matrix.postRotate(degrees);
			save(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true), file);
		} catch (Exception e) {
		}
	}

	/** Scales the picture down to maxWidth, keeping its aspect ratio; narrower pictures stay. */
	public static synchronized void resizeImage(File file, int maxWidth) {
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		if (bitmap == null || maxWidth <= 0 || bitmap.getWidth() <= maxWidth) return;
		int height = bitmap.getHeight() * maxWidth / bitmap.getWidth();
		save(Bitmap.createScaledBitmap(bitmap, maxWidth, height, true), file);
	}

	/** Decodes the picture sampled down by powers of two while it stays at least reqWidth wide. */
	public static synchronized Bitmap loadBitmap(String path, int reqWidth) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (reqWidth > 0 && options.outWidth / (sample * 2) >= reqWidth) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	private static void save(Bitmap bitmap, File file) {
		File tmp = new File(file.getPath() + ".tmp");
		try {
			FileOutputStream out = new FileOutputStream(tmp);
			boolean ok = bitmap.compress(file.getName().toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			if (ok && tmp.renameTo(file)) return;
		} catch (Exception e) {
		}
		tmp.delete();
	}
}
