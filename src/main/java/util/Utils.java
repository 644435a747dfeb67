/*
 * Static helpers used across the app: a multiply-by-scale conversion, a blocking URL fetch into a
 * string, accent stripping of text, and tinting a button and its text from colour resources.
 */
package util;

import android.app.Activity;
import android.content.res.ColorStateList;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import playback.AppUidHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.Normalizer;

public class Utils {

    /**
     * Multiplies by AppUidHelper.volumeScale as it stands, so that value must be set before the
     * first call; with 2.0 there, 8 gives 16.
     */
    public static float dpToPx(float dp) {
        return dp * AppUidHelper.volumeScale;
    }

    // The body of the url as text, "" when it can't be read.
    public static String downloadString(String url) {
        // Blocks the calling thread until the stream ends or fails; try-with-resources closes the
        // stream on both the normal and the failing path.
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Decoding once after the loop keeps a multi-byte UTF-8 character whole even when it
            // is split across two 8192-byte reads.
            return out.toString("UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    // The text without its accents and other diacritics.
    public static String normalize(String text) {
        // NFD splits a character such as é into e plus a combining mark, and \p{M} removes the
        // marks, so "Café" becomes "Cafe".
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    public static void styleButton(AppCompatButton button, int bgColorRes, int textColorRes, Activity activity) {
        ViewCompat.setBackgroundTintList(button, ColorStateList.valueOf(ContextCompat.getColor(activity, bgColorRes)));
        button.setTextColor(ContextCompat.getColor(activity, textColorRes));
    }
}
