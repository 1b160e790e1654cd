/*
 * Streams looping station audio from Firebase Storage on a single screen, shows ads and offers an
 * update prompt. onCreate builds the one MediaPlayer and loads banner, interstitial and rewarded
 * ads. onStart attaches a Realtime Database listener that reveals the update button when the
 * published version differs, and onStop detaches it. Radio buttons call rbOnClick, which passes a
 * station name and logo to rbClickFun. That method resets the player, fetches the file's download
 * URL, prepares it asynchronously, starts at a random offset and may show the interstitial; mute
 * instead stops playback and may show the rewarded ad.
 */
package torvebex.gtavradio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.arch.lifecycle.Lifecycle;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.IOException;
import java.util.concurrent.ThreadLocalRandom;

public class MainActivity extends AppCompatActivity {
    /**
     * Shared by every station: each selection resets and reuses this one player, and onDestroy
     * releases it.
     */
    private MediaPlayer mediaPlayer;
    private ImageView logoImageView;
    private RewardedVideoAd rewardedVideoAd;
    private InterstitialAd interstitialAd;
    private Button updateButton;
    private ValueEventListener updateListener;
    /**
     * Assigned in onStart just before updateListener, and only when the network check passes, so a
     * non-null updateListener implies ref is set.
     */
    private DatabaseReference ref;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mediaPlayer = new MediaPlayer();
        MobileAds.initialize(this,Constants.PUB_ID);
        // One request object is reused for the banner, interstitial and rewarded loads.
        AdRequest ar = new AdRequest.Builder().build();

        adView = findViewById(R.id.adView);
        adView.loadAd(ar);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(Constants.INTERSTITIAL_ID);
        // Loaded once here; onPrepared shows it only when isLoaded reports it ready.
        interstitialAd.loadAd(ar);

        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        // Every callback is empty, so an earned reward or a load failure has no effect on the app.
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoStarted() {
            }

            @Override
            public void onRewardedVideoAdClosed() {
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
            }
        });

        // Shown from the mute button, and only when isLoaded is true at that moment.
        rewardedVideoAd.loadAd(Constants.REWARDED_ID,ar);

        logoImageView = findViewById(R.id.iv_logo);
        updateButton = findViewById(R.id.button_update);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Offline, only a toast appears, no listener is registered, and the update button keeps
        // its layout visibility.
        if (Constants.Utils.isNetworkAvailable(MainActivity.this)) {
            // The listener fires once with the node's current value and again on every change,
            // each time delivering the whole node.
            ref = FirebaseDatabase.getInstance().getReference().child(Constants.UPDATE_KEY);
            updateListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    final String version = dataSnapshot.child(Constants.VERSION_KEY).getValue(String.class);
                    final String log = dataSnapshot.child(Constants.LOG_KEY).getValue(String.class);
                    final String url = dataSnapshot.child(Constants.URL_KEY).getValue(String.class);
                    // All three children must be present; any missing one returns early and leaves
                    // the button as it was.
                    if (version == null) return;
                    if (log == null) return;
                    if (url == null) return;
                    // Plain string equality, not a version ordering: "1.4" and "1.3.1" both show
                    // the button, while exactly "1.3" does not.
                    if ("1.3".equals(version)) return;
                    updateButton.setVisibility(View.VISIBLE);
                    // Each data change replaces the click listener, so the dialog shows the
                    // version, log and url captured by the latest callback.
                    updateButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The dialog cannot be closed by back or by touching outside it; only
                            // its two buttons close it, and the positive one opens the stored url
                            // with ACTION_VIEW.
                            new AlertDialog.Builder(MainActivity.this)
                                    .setTitle(version)
                                    .setMessage(log)
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.prompt_update), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse(url));
                                            startActivity(intent);
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.prompt_no), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    })
                                    .show();
                        }
                    });
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            };
            // Added here and removed in onStop, so update data arrives only while the screen is
            // started.
            ref.addValueEventListener(updateListener);
        }else{
            Toast.makeText(MainActivity.this,"Can't connect to server",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (updateListener != null) {
            // ref is set here because onStart assigns it before updateListener.
            ref.removeEventListener(updateListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing stops the station, which a recreated screen could no longer reach.
        mediaPlayer.release();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.item,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.action_feedback:
                // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email.
                // The subject is the app name followed directly by "Radio Feedback".
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@mail.example"));
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name)+ "Radio" +" Feedback");
                startActivity(Intent.createChooser(intent, "Send a feedback via Email"));
                return true;
            case R.id.action_instagram:
                Constants.Utils.openIg(MainActivity.this);
                return true;
            case R.id.action_rate:
                // This case has no return, so it falls out of the switch to the superclass call,
                // as unlisted ids do.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.PREFIX +getPackageName())));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shared onClick for the station radio buttons: each case passes the station's storage file
     * name and logo drawable to rbClickFun, which ignores unchecked events.
     */
    public void rbOnClick(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.rb_channel_x:
                rbClickFun(checked,getString(R.string.f_channel_x),R.drawable.channel_x_logo);
                break;
            case R.id.rb_vinewood_boulevard_radio:
                rbClickFun(checked, getString(R.string.f_vinewood_boulevard_radio),R.drawable.vinewood_boulevard_radio_logo);
                break;
            case R.id.rb_worldwide_fm:
                rbClickFun(checked, getString(R.string.f_worldwide_fm),R.drawable.worldwide_fm_logo);
                break;
            case R.id.rb_flylo_fm:
                rbClickFun(checked, getString(R.string.f_flylo_fm),R.drawable.flylo_fm_logo);
                break;
            case R.id.rb_rebel_radio:
                rbClickFun(checked, getString(R.string.f_rebel_radio),R.drawable.rebel_radio_logo);
                break;
            case R.id.rb_east_los_santos_fm:
                rbClickFun(checked, getString(R.string.f_east_los_fm),R.drawable.east_los_logo);
                break;
            case R.id.rb_radio_los_santos:
                rbClickFun(checked, getString(R.string.f_radio_los_santos),R.drawable.radio_los_santos_logo);
                break;
            case R.id.rb_radio_mirror_park:
                rbClickFun(checked, getString(R.string.f_radio_mirror_park),R.drawable.radio_mirror_park_logo);
                break;
            case R.id.rb_space:
                rbClickFun(checked, getString(R.string.f_space),R.drawable.space_logo);
                break;
            case R.id.rb_the_lowdown:
                rbClickFun(checked, getString(R.string.f_the_lowdown),R.drawable.the_low_down_logo);
                break;
            case R.id.rb_blue_ark:
                rbClickFun(checked, getString(R.string.f_blue_ark),R.drawable.the_blue_ark_logo);
                break;
            case R.id.rb_west_coast_classics:
                rbClickFun(checked, getString(R.string.f_west_coast_classics),R.drawable.west_coast_classics_logo);
                break;
            case R.id.rb_blaine_county_radio:
                rbClickFun(checked, getString(R.string.f_blaine_county_radio),R.drawable.blaine_country_talk_radio_logo);
                break;
            case R.id.rb_wctr:
                rbClickFun(checked, getString(R.string.f_wctr),R.drawable.wctr_logo);
                break;
            case R.id.rb_blonded_los_santos:
                rbClickFun(checked, getString(R.string.f_blonded_los_santos),R.drawable.blonded_los_santos_logo);
                break;
            case R.id.rb_los_santos_rock_radio:
                rbClickFun(checked, getString(R.string.f_los_santos_rock_radio),R.drawable.los_santos_rock_radio_logo);
                break;
            case R.id.rb_non_stop_pop_fm:
                rbClickFun(checked, getString(R.string.f_non_stop_pop_fm),R.drawable.non_stop_pop_logo);
                break;
            case R.id.rb_soulwax_fm:
                rbClickFun(checked, getString(R.string.f_soulwax_fm),R.drawable.soulwax_logo);
                break;
            case R.id.rb_the_lab:
                rbClickFun(checked,getString(R.string.f_the_lab),R.drawable.the_lab_logo);
                break;
            case R.id.rb_mute:
                // Mute acts only when checked; an unchecked mute falls out of the switch with no
                // effect.
                if (checked) {
                    logoImageView.setImageResource(android.R.color.transparent);
                    // Resets only while audio is playing. A station that is still preparing is not
                    // reset here, so its prepared callback can still start it afterwards.
                    if (mediaPlayer.isPlaying()){
                        mediaPlayer.reset();
                    }
                    if (rewardedVideoAd.isLoaded()){
                        rewardedVideoAd.show();
                    }

                    break;
                }
        }
    }

    /**
     * Each series button opens a related app's store page through its market URI; an unlisted id
     * does nothing.
     */
    public void seriesOnClick(View view) {
        switch (view.getId()) {
            case R.id.series_iii:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.III)));
                break;
            case R.id.series_vc:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.VC)));
                break;
            case R.id.series_iv:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.IV)));
                break;
            case R.id.series_sa:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.SA)));
                break;
        }
    }

    /**
     * Only checked events act: the logo changes at once, then the file is located and played
     * asynchronously.
     */
    private void rbClickFun(boolean checked, String radio_stn,int imgRes){
        if (checked) {
            logoImageView.setImageResource(imgRes);
            // reset returns the player to the idle state so it can accept a new data source for
            // the next station, also after a station that failed to load.
            mediaPlayer.reset();
            // This non-cancelable dialog blocks input until the station is ready. The prepared,
            // error, IOException and failure paths each dismiss it.
            final ProgressDialog progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.fetch));
            progressDialog.show();

            // Resolves the station's storage file to a download URL; the success and failure
            // callbacks run on the main thread.
            Constants.vPath(radio_stn).getDownloadUrl()
                    .addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            // A screen closed while the URL was fetched has released its player.
                            if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) return;
                            try {
                                // Needs the idle state that the earlier reset produced; a player
                                // in any other state makes this call throw.
                                mediaPlayer.setDataSource(MainActivity.this, uri);
                                // Looping keeps a station's single file playing continuously
                                // instead of stopping at its end. reset clears it, so it is set
                                // for each station.
                                mediaPlayer.setLooping(true);
                                // The file is prepared off the main thread, so a slow network does
                                // not block the UI; playback begins once it is ready.
                                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mp) {
                                        mediaPlayer.start();
                                        int timeToStart = 0;
                                        // getDuration gives the file length in milliseconds.
                                        int duration = mediaPlayer.getDuration();

                                        // Start at a random position so the station feels like live radio
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                            ThreadLocalRandom threadLocalRandom = ThreadLocalRandom.current();
                                            // nextInt has an exclusive upper bound, so the
                                            // pre-increment makes the range 0 to duration
                                            // inclusive; a 180000 ms file yields 0 through 180000.
                                            // Below Lollipop timeToStart stays 0.
                                            timeToStart = threadLocalRandom.nextInt(0, ++duration);
                                        }
                                        // Zero skips the seek, so playback starts from the
                                        // beginning.
                                        if (timeToStart != 0) mediaPlayer.seekTo(timeToStart);
                                        // This thread spins on isPlaying until it returns true and
                                        // then exits; nothing waits for it, so the dialog closes
                                        // right after start.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                while (!mediaPlayer.isPlaying()) {
                                                    //noinspection UnnecessaryContinue
                                                    continue;
                                                }
                                            }
                                        }).start();
                                        // Closed only after start and any seek have been
                                        // requested.
                                        progressDialog.dismiss();
                                        if (interstitialAd.isLoaded()){
                                            interstitialAd.show();
                                        }
                                    }
                                });
                                // Returning true marks the error as handled, so the player does
                                // not go on to call a completion listener.
                                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                    @Override
                                    public boolean onError(MediaPlayer mp, int what, int extra) {
                                        progressDialog.dismiss();
                                        Toast.makeText(MainActivity.this, getString(R.string.failed_fetch), Toast.LENGTH_SHORT).show();
                                        return true;
                                    }
                                });
                                mediaPlayer.prepareAsync();
                            } catch (IOException e) {
                                // An IOException from loading closes the dialog and says so; the
                                // next station resets the player.
                                progressDialog.dismiss();
                                Toast.makeText(MainActivity.this, getString(R.string.failed_fetch), Toast.LENGTH_SHORT).show();
                            }

                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // A failed URL lookup, such as a missing file or no connection, closes
                            // the dialog and shows the same failure message; the player stays
                            // reset and idle.
                            progressDialog.dismiss();
                            Toast.makeText(MainActivity.this, getString(R.string.failed_fetch), Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }
}
