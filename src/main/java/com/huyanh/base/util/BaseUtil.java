package com.huyanh.base.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small static helpers: text files, assets, units, time formats, text normalising for search,
 * sharing and opening links.
 */
public class BaseUtil {

    /** The file's lines joined without line breaks (for one-line JSON); "" if it cannot be read. */
    public static String readTxtFile(File file) {
        try {
            return readLines(new FileInputStream(file), false);
        } catch (Exception e) {
            Log.e("readTxtFile " + file + ": " + e.getMessage());
            return "";
        }
    }

    /** The file's text with its line breaks kept (a script's // comments end at them); "" if it cannot be read. */
    public static String readTxtFile2(File file) {
        try {
            return readLines(new FileInputStream(file), true);
        } catch (Exception e) {
            Log.e("readTxtFile2 " + file + ": " + e.getMessage());
            return "";
        }
    }

    /** The text of an asset with its line breaks kept; "" if it cannot be read. */
    public static String readFileFromAsset(Context context, String fileName) {
        try {
            return readLines(context.getAssets().open(fileName), true);
        } catch (Exception e) {
            Log.e("readFileFromAsset " + fileName + ": " + e.getMessage());
            return "";
        }
    }

    private static String readLines(InputStream in, boolean keepLineBreaks) throws Exception {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                if (keepLineBreaks) sb.append('\n');
            }
        }
        return sb.toString();
    }

    /** Creates or overwrites the file with this text (UTF-8). */
    public static void writeTxtFile(File file, String text) {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, false), StandardCharsets.UTF_8)) {
            writer.write(text);
        } catch (Exception e) {
            Log.e("writeTxtFile " + file + ": " + e.getMessage());
        }
    }

    /** dp to whole pixels on this screen. */
    public static int genpx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /** The time in millis formatted with a SimpleDateFormat pattern, e.g. "kk:mm". */
    public static String getTime(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** Seconds as "mm:ss", or "h:mm:ss" from one hour up: 83 gives "01:23". */
    public static String convertTimeToString2(int seconds) {
        int h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        if (h > 0) return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    /** Strips diacritics, Vietnamese đ/Đ included: "Đàn bầu" gives "Dan bau". */
    public static String removeAccent(String s) {
        String decomposed = Normalizer.normalize(s, Normalizer.Form.NFD);
        return decomposed.replaceAll("\\p{M}", "").replace('đ', 'd').replace('Đ', 'D');
    }

    /** Keeps letters (any script), digits and white space, and drops everything else. */
    public static String removeSpecial(String s) {
        return s.replaceAll("[^\\p{L}\\p{M}\\p{N}\\s]", "");
    }

    /** Opens the share chooser for a text that recommends this app with its store link. */
    public static void shareText(Context context, String text, String subject, String chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text + "\nhttps://play.google.com/store/apps/details?id=" + context.getPackageName());
        context.startActivity(Intent.createChooser(intent, chooserTitle));
    }

    /** Opens the URL in whatever app views it (normally the browser). */
    public static void gotoUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
