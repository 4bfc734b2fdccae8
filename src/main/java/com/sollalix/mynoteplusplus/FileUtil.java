/*
 * Static file helpers: a timestamp-named picture file for the camera, folder creation, the
 * external storage root, and writing text to a path.
 */
package com.sollalix.mynoteplusplus;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FileUtil {
	
	// A new file for the camera to write, in the app's external Pictures folder (created by
	// getExternalFilesDir), which the FileProvider paths cover.
	public static File createNewPictureFile(Context context) {
		// The name is the current local time formatted as yyyyMMdd_HHmmss plus .jpg, so two calls
		// in the same second yield the same file.
		return new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar.getInstance().getTime()).concat(".jpg"));
	}
	
	public static void makeDir(String path) {
		File file = new File(path);
		if (!file.exists()) {
			// mkdirs also creates any missing parent folders, and its boolean result is ignored.
			file.mkdirs();
		}
	}
	
	public static String getExternalStorageDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
	
	// Replaces the file's content with the text.
	public static void writeFile(String path, String text) {
		try (FileWriter writer = new FileWriter(new File(path), false)) {
			writer.write(text);
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
}
