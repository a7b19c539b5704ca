package com.pritatra.qtaiwan.common;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapHelper {
	/**
	 * Writes the bitmap as a PNG to a new, uniquely named file in dir and returns that file. A null
	 * dir or bitmap, or a write error, gives null.
	 */
	public static File createFileWithBitmap(File dir, Bitmap bitmap) {
		File file = null;
		if (dir != null && bitmap != null) {
			FileOutputStream out = null;
			try {
				file = File.createTempFile("image", ".png", dir);
				out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
			} catch (IOException e) {
				e.printStackTrace();
				file = null;
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return file;
	}
}
