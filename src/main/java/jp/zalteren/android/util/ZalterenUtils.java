/*
 * Static helpers for screen metrics, banner sizes, orientation names, stream reading, MD5 hex
 * digests and JSON-to-map conversion. They share no state, and only isHighDpi builds on another of
 * them. Several absorb failures instead of throwing, returning false, -1 or an empty string, or
 * printing I/O errors.
 */
package jp.zalteren.android.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ZalterenUtils
{
    public static boolean classesExist (final String[] classes)
    {
        try
        {
            for (final String className : classes)
            {
                // Class.forName throws rather than returning null for an unknown class, so a
                // missing name lands in the catch and gives false; an empty array gives true, and
                // a null array gives false through the caught NullPointerException.
                if (Class.forName(className) == null)
                    return false;
            }
        }
        catch (final Exception e)
        {
            return false;
        }

        return true;
    }

    public static float getDensity(final Context context)
    {
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.density;
    }

    public static float getDensityDpi(final Context context)
    {
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        final WindowManager windowManager = (WindowManager) context.getSystemService (Context.WINDOW_SERVICE);
        // Metrics come from the default display and are written into a fresh object.
        windowManager.getDefaultDisplay ().getMetrics (displayMetrics);

        float densityDpi = -1;
        try
        {
            // The field is read by reflection, and the result stays -1 if it cannot be found or
            // read.
            final Field densityDpiField = DisplayMetrics.class.getField("densityDpi");
            if (densityDpiField != null)
                densityDpi = densityDpiField.getInt (displayMetrics);
        }
        catch (final NoSuchFieldException e)
        {
        }
        catch (final IllegalAccessException e)
        {
        }

        return densityDpi;
    }

    public static Rect getBannerRect(final int orientation)
    {
        final Rect rect;
        switch (orientation)
        {
            // Landscape gets a 480 by 32 box, and every other value, undefined included, gets 320
            // by 50.
            case Configuration.ORIENTATION_LANDSCAPE:
                rect = new Rect(0, 0, 480, 32);
                break;

            case Configuration.ORIENTATION_PORTRAIT:
            default:
                rect = new Rect(0, 0, 320, 50);
                break;
        }

        return rect;
    }

    public static int getOrientation (final View view)
    {
        final Configuration configuration = view.getResources ().getConfiguration ();
        return configuration.orientation;
    }

    public static boolean isHighDpi(final Context context)
    {
    	// A -1 from getDensityDpi is always below DENSITY_HIGH, so it gives false.
    	return ZalterenUtils.getDensityDpi(context) >= DisplayMetrics.DENSITY_HIGH;
    }

    public static String orientationName (final int orientation)
    {
        switch (orientation)
        {
            case Configuration.ORIENTATION_LANDSCAPE:
                return "landscape";

            case Configuration.ORIENTATION_PORTRAIT:
            // Any value other than landscape is named portrait.
            default:
                return "portrait";
        }
    }

    public static String readStream (final InputStream is)
    {
        // Bytes are decoded with the platform default charset.
        final InputStreamReader isr = new InputStreamReader (is);
        final BufferedReader br = new BufferedReader (isr);

        final StringBuilder sb = new StringBuilder ();
        String read;

        try
        {
            while ((read = br.readLine ()) != null)
            {
                // Every line gets a newline appended, so a, CRLF, b comes back as a, LF, b, LF;
                // after an IOException the text read so far is returned.
                sb.append(read + "\n");
            }
        }
        catch (final IOException e)
        {
            e.printStackTrace ();
        }

        try
        {
            // The stream is closed even when reading failed, so the caller must not use it
            // afterwards.
            is.close ();
        }
        catch (final IOException e)
        {
            e.printStackTrace ();
        }

        return sb.toString ();
    }

    public final static String md5 (final String s)
    {
        final String MD5 = "MD5";
        try
        {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance (MD5);
            // getBytes uses the platform default charset, so the same non-ASCII text can hash
            // differently on devices with different defaults.
            digest.update (s.getBytes ());
            byte messageDigest[] = digest.digest ();

            // Create Hex String
            final StringBuffer hexString = new StringBuffer ();
            for (int i = 0; i < messageDigest.length; i++)
            {
                // Masking with 0xFF turns a byte of -1 into 255, or ff; a single digit such as a
                // is padded to 0a, so a successful digest gives 32 lowercase hex characters.
                String h = Integer.toHexString (0xFF & messageDigest[i]);
                while (h.length () < 2)
                    h = "0" + h;
                hexString.append (h);
            }
            return hexString.toString ();

        }
        catch (final NoSuchAlgorithmException e)
        {
            e.printStackTrace ();
        }
        // Reached only when MD5 is unavailable.
        return "";
    }

    @SuppressWarnings("unchecked")
    public static HashMap jsonToMap (final JSONObject json)
    {
        final HashMap map = new HashMap ();

        for (final Iterator<String> i = json.keys (); i.hasNext ();)
        {
            final String key = i.next ();
            try
            {
                Object value = json.get (key);
                // Nested objects become nested maps, while arrays and other values are stored
                // unchanged; a key whose get fails is skipped.
                if (value instanceof JSONObject)
                    value = jsonToMap ((JSONObject) value);
                map.put (key, value);
            }
            catch (final JSONException e)
            {
                continue;
            }
        }

        return map;
    }

    public static void appendParams (final Uri.Builder uriBuilder, final Map map)
    {
        if (map != null)
        {
            for (final Object o : map.entrySet ())
            {
                // Every key and value must be a String or a ClassCastException is thrown;
                // parameters are appended in the map's iteration order, and a null map adds
                // nothing.
                final Map.Entry<String, String> entry = (Map.Entry<String, String>) o;
                uriBuilder.appendQueryParameter (entry.getKey (), entry.getValue ());
            }
        }
    }
}
