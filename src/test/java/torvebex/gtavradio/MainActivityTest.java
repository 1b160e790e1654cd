/*
 * Robolectric tests that drive MainActivity through its lifecycle and check its menu intents, its
 * store buttons, the update check and station playback. Before each test, the system property
 * firebase.dir is pointed at a fresh temporary folder, and the local FirebaseDatabase and
 * FirebaseStorage classes read database.json and storage/ from there. A test therefore writes
 * those files first and then starts the activity. After each action it idles the main looper, so
 * that posted work runs before the assertions: the database listener, media preparation and dialog
 * handlers. Media info registered with ShadowMediaPlayer sets each station file's duration and
 * preparation delay.
 */
package torvebex.gtavradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * JUnit makes a new folder for every test and deletes it afterwards, so one test's
     * database.json or station files never reach another test.
     */
    @Rule
    public TemporaryFolder firebase = new TemporaryFolder();

    /**
     * A complete node whose version, 1.4, the tests treat as newer than the app, while 1.3 counts
     * as the same version and shows no update.
     */
    private static final String UPDATE = "{\"version\": \"1.4\", \"log\": \"l\", \"url\": \"u\"}";

    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void pointFirebaseAtFolder() {
        // The local Firebase classes read this property each time they look up a file, so it must
        // be set before the activity is built.
        System.setProperty("firebase.dir", firebase.getRoot().getPath());
        // A player used in a state that does not allow the call throws, as on a device.
        System.setProperty("robolectric.shadowMediaPlayer.invalidStateBehavior", "EMULATE");
    }

    private MainActivity start() {
        // setup() runs create, start, resume and makes the screen visible; the idle that follows
        // lets the database callback posted during start reach the screen.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        // Removes the intent from Robolectric's queue, so repeated calls return the started
        // activities in order, and null once none is left.
        return shadowOf(context).getNextStartedActivity();
    }

    // The screen and its own buttons

    @Test
    public void screenOpensWithStationsAndNoUpdate() {
        MainActivity activity = start();
        assertTrue(activity.findViewById(R.id.iv_logo) instanceof ImageView);
        // The radio group that holds the mute button has 20 buttons in all.
        assertEquals(20, ((ViewGroup) activity.findViewById(R.id.rb_mute).getParent()).getChildCount());
        // No database.json exists here, so the read node is null and the button stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.button_update).getVisibility());
    }

    @Test
    public void menuSendsFeedbackAndRatesTheApp() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_feedback);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real SENDTO mail intent as its EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@mail.example", mail.getDataString());
        assertEquals("Station VRadio Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        shadowOf(activity).clickMenuItem(R.id.action_rate);
        assertEquals("market://details?id=torvebex.gtavradio", nextStarted().getDataString());
    }

    @Test
    public void instagramOpensTheAppOrElseTheWeb() {
        // With this on, startActivity throws ActivityNotFoundException for an intent that nothing
        // resolves, so the web fallback must name an activity that is installed.
        shadowOf(context).checkActivities(true);
        // Only a browser is installed, so the activity must send an intent without a package; the
        // Instagram app is added later and then gets the intent.
        installViewer(new ComponentName("org.example.browser", "Browser"));
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_instagram);
        Intent web = nextStarted();
        assertNull(web.getPackage());
        assertEquals("https://www.instagram.com/example_radio_account", web.getDataString());

        installViewer(new ComponentName("com.instagram.android", "Profile"));
        shadowOf(activity).clickMenuItem(R.id.action_instagram);
        assertEquals("com.instagram.android", nextStarted().getPackage());
    }

    /**
     * Registers an activity for VIEW with the DEFAULT category and the https scheme, which lets
     * the package manager resolve the profile intent to it.
     */
    private void installViewer(ComponentName component) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    @Test
    public void seriesButtonsOpenTheirStorePages() {
        MainActivity activity = start();
        int[] buttons = {R.id.series_iii, R.id.series_vc, R.id.series_iv, R.id.series_sa};
        String[] apps = {"torvebex.gtaiiiradio", "nostupid.gtavcradio", "torvebex.gtaivradio", "nostupid.gtasaradio"};
        // The two arrays run in step: the i-th button must open the store page of the i-th
        // package.
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            Intent intent = nextStarted();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals("market://details?id=" + apps[i], intent.getDataString());
        }
    }

    // The update check, against database.json

    private void database(String vKey) throws IOException {
        // Overwrites any earlier file and nests the node under the root key v_key, so that
        // database("{...}") writes {"v_key": {...}}, which child("v_key") then resolves.
        Files.write(new File(firebase.getRoot(), "database.json").toPath(), ("{\"v_key\": " + vKey + "}").getBytes());
    }

    @Test
    public void newVersionOffersAnUpdate() throws IOException {
        database("{\"version\": \"1.4\", \"log\": \"New stations\", \"url\": \"https://example.org/app\"}");
        View update = start().findViewById(R.id.button_update);
        assertEquals(View.VISIBLE, update.getVisibility());

        update.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ShadowAlertDialog shown = shadowOf(dialog);
        assertEquals("1.4", shown.getTitle().toString());
        assertEquals("New stations", shown.getMessage().toString());
        // Not cancelable, so only its buttons close it.
        assertFalse(shown.isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click handler's posted work run before the started intent is read.
        idle();
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/app", intent.getDataString());

        update.performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void noUpdateForTheSameVersionOrAMissingField() throws IOException {
        // Each node breaks one condition: the same version 1.3, no version, no log, or no url.
        String[] nodes = {"{\"version\": \"1.3\", \"log\": \"l\", \"url\": \"u\"}",
                "{\"log\": \"l\", \"url\": \"u\"}", "{\"version\": \"1.4\", \"url\": \"u\"}",
                "{\"version\": \"1.4\", \"log\": \"l\"}"};
        for (String node : nodes) {
            database(node);
            // Passing the node as the message shows which case failed; each pass rewrites the file
            // and builds a new activity.
            assertEquals(node, View.GONE, start().findViewById(R.id.button_update).getVisibility());
        }
    }

    @Test
    public void noNetworkShowsAToastAndReadsNothing() throws IOException {
        database(UPDATE);
        // A null active network means no connection: the activity must show the toast and leave
        // the update hidden, even though the file offers one.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity activity = start();
        assertEquals("Can't connect to server", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.button_update).getVisibility());
    }

    @Test
    public void stoppedScreenGetsNoUpdate() throws IOException {
        database(UPDATE);
        // Only created, and then started and stopped by hand before the looper runs. The local
        // DatabaseReference skips a listener that was removed before its posted read runs, so the
        // button stays hidden only if stopping removes the listener.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        activity.onStart();
        activity.onStop();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.button_update).getVisibility());
    }

    // Playback, from the local storage stand-in

    private Uri station(String name, int duration, int preparationDelay) throws IOException {
        // The file lies under the storage root, where StorageReference looks up v_stations/<name>.
        File file = new File(firebase.getRoot(), "storage/v_stations/" + name);
        file.getParentFile().mkdirs();
        // The file stays empty, since ShadowMediaPlayer plays the MediaInfo registered below for
        // its data source and not the file's contents.
        file.createNewFile();
        Uri uri = Uri.fromFile(file);
        // Duration and preparation delay are in milliseconds; a negative delay means that
        // preparation never completes, which the broken-file test uses.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), new ShadowMediaPlayer.MediaInfo(duration, preparationDelay));
        return uri;
    }

    private MediaPlayer player(MainActivity activity) throws ReflectiveOperationException {
        // Reads the private field mediaPlayer by reflection, so renaming that field breaks these
        // tests.
        Field field = MainActivity.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(activity);
    }

    private int logo(MainActivity activity) {
        // Gives the resource id the logo drawable was loaded from, such as a station logo or the
        // transparent colour that mute sets.
        return shadowOf(((ImageView) activity.findViewById(R.id.iv_logo)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void stationPlaysFromAnOffsetAndSwitches() throws Exception {
        // A 180000 ms track that takes 2000 ms to prepare, so playback starts only once the clock
        // has moved on 2 seconds.
        station("channel_x.mp3", 180000, 2000);
        Uri flylo = station("flylo_fm.mp3", 60000, 0);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.rb_channel_x).performClick();
        assertEquals(R.drawable.channel_x_logo, logo(activity));
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals(activity.getString(R.string.fetch), shadowOf(progress).getMessage().toString());

        // Running the tasks that are due now does not reach the 2000 ms preparation, so the dialog
        // must still show and the player must be silent.
        idle();
        // A slow file loads without holding up the main thread.
        MediaPlayer player = player(activity);
        assertTrue(progress.isShowing());
        assertFalse(player.isPlaying());
        // Moving the clock 2 seconds forward completes preparation, which dismisses the dialog and
        // starts playback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(progress.isShowing());
        assertTrue(player.isPlaying());
        // Playback may start at any offset inside the track, from 0 to the 180000 ms duration.
        assertTrue(player.getCurrentPosition() >= 0 && player.getCurrentPosition() <= 180000);

        activity.findViewById(R.id.rb_flylo_fm).performClick();
        idle();
        // The same player object is reused, now with the other station's data source.
        assertEquals(DataSource.toDataSource(context, flylo), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());

        // Closing the screen releases the player, also while a station is being fetched.
        activity.findViewById(R.id.rb_channel_x).performClick();
        // The player was captured before this, so END proves that it was released, even though a
        // fetch was still running.
        controller.pause().stop().destroy();
        idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void missingOrBrokenStationFileFailsAndTheNextStillPlays() throws Exception {
        MainActivity activity = start();
        // No file exists for this station, so fetching its URL fails: the dialog must close and
        // the failed_fetch toast must show.
        activity.findViewById(R.id.rb_space).performClick();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.failed_fetch), ShadowToast.getTextOfLatestToast());

        // A delay of -1 leaves wctr preparing forever, until the IO error below is delivered
        // through the error listener.
        station("wctr.mp3", 1000, -1);
        station("the_lab.mp3", 1000, 0);
        activity.findViewById(R.id.rb_wctr).performClick();
        idle();
        shadowOf(player(activity)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        activity.findViewById(R.id.rb_the_lab).performClick();
        idle();
        // The player is read again, so the check holds whichever player object is current after
        // the error.
        assertTrue(player(activity).isPlaying());
    }

    @Test
    public void muteClearsTheLogoAndStopsPlayback() throws Exception {
        station("the_lab.mp3", 1000, 0);
        MainActivity activity = start();
        activity.findViewById(R.id.rb_the_lab).performClick();
        idle();
        activity.findViewById(R.id.rb_mute).performClick();
        // Mute sets the logo to the transparent colour and stops the player at once, without
        // idling.
        assertEquals(android.R.color.transparent, logo(activity));
        assertFalse(player(activity).isPlaying());
    }
}
