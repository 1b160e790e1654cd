/*
 * Holds shared settings for the radio screen: where station audio files sit in Firebase Storage,
 * ad unit identifiers, key names for the update check in the database, and store links to related
 * apps. The nested Utils adds a connectivity check and a helper that opens a profile in the
 * Instagram app, or on the web when the app is missing.
 */
package torvebex.gtavradio;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

class Constants {
    private static final String path = "v_stations/";

    /**
     * Appends the station name to the folder prefix, so "flylo" resolves to v_stations/flylo from
     * the default bucket root; callers then request that file's download URL.
     */
    static StorageReference vPath(String radio_name){
        return FirebaseStorage.getInstance().getReference().child(path + radio_name);
    }

    static final String PUB_ID = "ca-app-pub-0000000000000000~0000000000";
    static final String INTERSTITIAL_ID = "ca-app-pub-0000000000000000/0000000000";
    static final String REWARDED_ID = "ca-app-pub-0000000000000000/0000000001";
    static String UPDATE_KEY = "v_key";
    static String VERSION_KEY = "version";
    static String URL_KEY = "url";
    static String LOG_KEY = "log";
    static final String PREFIX = "market://details?id=";
    static final String III = PREFIX +"torvebex.gtaiiiradio";
    static final String VC = PREFIX +"nostupid.gtavcradio";
    static final String SA = PREFIX +"nostupid.gtasaradio";
    static final String IV = PREFIX +"torvebex.gtaivradio";

    static class Utils{
        static boolean isNetworkAvailable(Context context){
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Reports only whether some network is active, not whether it is connected or can
            // reach the server; getActiveNetworkInfo returns null when none is active.
            return connectivityManager.getActiveNetworkInfo() != null;
        }

        static void openIg(Context context){
            Intent insta = new Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/_u/example_radio_account"));
            insta.setPackage("com.instagram.android");
            try {
                context.startActivity(insta);
            } catch (ActivityNotFoundException e) {
                // Without the Instagram app, the package-bound intent finds no activity, so the
                // same profile opens in whatever handles the web link.
                context.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.instagram.com/example_radio_account")));
            }
        }
    }
}
