/*
 * Reads a whole text source into one String, either from a path relative to external storage or
 * from an app asset; both entry points wrap a reader, delegate to readFile and close the reader
 * afterwards.
 */
package com.lanrevio.ninetyfour.percent.utils;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public class FileUtils {

	public static String readFile(Reader r) throws IOException {
		BufferedReader br = new BufferedReader(r);
		StringBuilder sb = new StringBuilder();

		String line;
		// readLine strips each line terminator and one '\n' is appended after every line, so
		// "a\r\nb" becomes "a\nb\n" and empty input gives "".
		while ((line = br.readLine()) != null) {
			sb.append(line);
			sb.append('\n');
		}

		return sb.toString();
	}

	public static String readFileFromSdCard(final String pathFile) throws IOException {
		File sdcard = Environment.getExternalStorageDirectory();
		File f = new File(sdcard, pathFile);
		FileReader fr = new FileReader(f);
		try {
			return readFile(fr);
		} finally {
			fr.close();
		}
	}

	public static String readFileFromAssests(final Context context, final String pathFile) throws IOException {
		InputStreamReader is;
		is = new InputStreamReader(context.getAssets().open(pathFile), "UTF-8");
		try {
			return readFile(is);
		} finally {
			is.close();
		}
	}
}
