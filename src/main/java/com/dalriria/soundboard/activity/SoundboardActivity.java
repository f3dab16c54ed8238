/*
 * Shows a grid of sound buttons backed by a database cursor, plays each as a one-shot or as a loop
 * held under the finger, and downloads a sound file the first time its button is used. Around the
 * grid sit consent-gated interstitial and banner ads, a once-a-day reward that unlocks locked
 * sounds, and a JSON batch feed that inserts new sounds and unlocks some of them. onCreate gets
 * the players and DbGateway from the application, builds the top bar, seek bar and
 * SoundRecordAdapter, then starts consent, ads and the daily-login check. Favorites, search,
 * category bar and sort each end by handing the adapter a fresh cursor from
 * dbGateway.selectSounds. Much of the screen state is held in static fields so static methods
 * called from other screens can act on the live grid; they work only after onCreate and
 * onCreateOptionsMenu have filled those fields.
 */
package com.dalriria.soundboard.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.FilterQueryProvider;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.dalriria.soundboard.R;
import com.dalriria.soundboard.SoundboardApplication;
import com.dalriria.soundboard.audio.LoopsPlayer;
import com.dalriria.soundboard.audio.SingleShotPlayer;
import com.dalriria.soundboard.data.AppRater;
import com.dalriria.soundboard.data.DbGateway;
import com.dalriria.soundboard.data.PathResolver;
import com.dalriria.soundboard.data.SoundRow;
import com.dalriria.soundboard.data.serverItemModel;
import com.dalriria.soundboard.utilities.BitmapFactoryUtilities;
import com.dalriria.soundboard.utilities.HomeWatcher;
import com.dalriria.soundboard.utilities.OnHomePressedListener;
import com.dalriria.soundboard.utilities.RingtoneUtilities;
import com.dalriria.soundboard.utilities.SharedPreferencesClass;
import com.dalriria.soundboard.utils.Resource;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoundboardActivity extends FragmentActivity implements SearchView.OnQueryTextListener {
   /**
    * Each bindView call appends the row's icon ImageView here, so the size seek bar can resize
    * every icon the grid has bound so far.
    */
   private static final List<ImageView> views;
   /**
    * Companion to views for the per-row download ProgressBars; both lists are resized together by
    * the seek bar listener.
    */
   private static final List<ProgressBar> views_progressbar = new ArrayList<>();
   /**
    * Flipped by onSortButtonClicked just before the adapter's cursor is re-queried.
    */
   public static boolean IsSorted;
   /**
    * appContext is the application context and soundboard_global is this activity; both are set in
    * onCreate so static methods can start activities and build dialogs without an instance.
    */
   public static Context appContext;
   public static Context soundboard_global;
   /**
    * isSearchStarted is set when the SearchView opens and isSearchEnded when it closes;
    * removeSearchView acts only while the first is true and the second false. isNeedtoupdatecursor
    * records, during a search click, whether the filters changed and the cursor must be
    * re-queried.
    */
   public static Boolean isSearchStarted;
   public static Boolean isSearchEnded;
   public static Boolean isNeedtoupdatecursor;
   private static final Hashtable<Integer, ProgressBar> activeProgressBars;
   private static final String APP_PREFERENCES_URL_TOP = "moreTopURL";
   private static final String APP_PREFERENCES_URL_BOTTOM = "moreBottomURL";
   /**
    * Key for the seek bar progress, read with a default of 30 both by initializeViews and by
    * newView.
    */
   private static final String APP_PREFERENCES_SIZE = "iconSize";
   private static final String APP_PREFERENCES = "SoundboardPrefs";
   private static final String APP_PREFERENCES_SOUNDS_COUNT_CHANGED = "soundsCountChanged";
   private static final String APP_PREFERENCES_LAST_AD_TIME = "lastAdTime";
   /**
    * These three keys are written in onCreate; the native banner key holds a millisecond timestamp
    * compared against REMIND_UPDATE_TIME.
    */
   private static final String APP_PREFERENCES_DISABLE_INFO = "disableInfo";
   private static final String APP_PREFERENCES_IS_NOT_SECOND_START = "isNotSecondStart";
   private static final String APP_PREFERENCES_IS_NATIVE_BANNER_REQUIRED = "isNativeBanner";
   /**
    * Set to true before PasscodeActivity is started from addPasscodeScreen.
    */
   public static boolean isCheckPasscode;
   public static boolean isComingFrmMainSrn;
   public static boolean isNeedtoEnableSwitch;
   /**
    * Index of the selected top bar button; 0 means all sounds, and any n above 0 maps to
    * application.sound_types_db[n - 1] in the category query.
    */
   public static int selected_bar_index;

   /**
    * application is assigned in resolveDependencies and is read by the static top bar methods for
    * its query builder and category names.
    */
   public static SoundboardApplication application;   public static int lockSid = 796;
   public static DbGateway dbGateway;
   /**
    * Base icon width and height in pixels, captured from the first inflated row layout in newView;
    * every icon and progress bar is sized as base * percentage / 50.
    */
   private static int WIDTH;
   private static int HEIGHT;
   private static double TENSION;
   private static double DAMPER;
   private static final String TAG = "TEST";
   private static final boolean DEBUG = true;
   private static final int INTERVAL = 5 * 60 * 1000;
   private static final int ICON_SOURCE_SCALE_FACTOR = 5;
   /**
    * Written by the HomeWatcher callback and read and cleared in onResume, so the return-from-home
    * work runs once per home press.
    */
   private static volatile boolean isHomePressed = false;
   private static LinearLayout linearLayoutTop;
   private static SearchView searchView;
   private static View favoritesButton;
   private static HorizontalScrollView horizontalScrollView;
   private static SoundRecordAdapter soundsAdapter;
   private static boolean isDisplayingFavorites;
   /**
    * 72 hours in milliseconds, 72 * 3,600,000 = 259,200,000, which fits in an int.
    */
   private static final int REMIND_UPDATE_TIME = 72 * 60 * 60 * 1000;
   private static final int REQUEST_EXTERNAL_STORAGE = 1;
   /**
    * Requested together by isPermissionGranted and verifyStoragePermissions; the result comes back
    * to onRequestPermissionsResult with REQUEST_EXTERNAL_STORAGE.
    */
   private static String[] PERMISSIONS_STORAGE = {
         Manifest.permission.READ_EXTERNAL_STORAGE,
         Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_SETTINGS
   };
   /**
    * Holds openSoundAfd, which every play path uses to open a downloaded sound file.
    */
   private final PlaybackController playbackController = new PlaybackController();
   /**
    * isMobileAdsInitializeCalled makes the SDK start once even though initialAdsCalling can run
    * twice; mIsScrolling is set by the grid's scroll listener and read by each row's touch
    * listener.
    */
   private final NativeShareTool shareTool = NativeShareTool.getInstance(this);   private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);   public Boolean mIsScrolling = false;
   /**
    * Shared by the fetch tasks: cleared at the start of each run, filled with parsed sounds and
    * then passed to dbGateway in one insert.
    */
   ArrayList<serverItemModel> serverSounds;
   private SeekBar sizeSeekBar;
   private SharedPreferences sharedPrefs;
   /**
    * Three independent interstitial slots; each is loaded only while null and set back to null on
    * dismissal or show failure, which lets the next loadAllAds call load a replacement.
    */
   private InterstitialAd mInterstitialAd;
   private InterstitialAd Reward_InterstitialAd;
   private InterstitialAd Other_InterstitialAd;
   private View rewardButton;
   /**
    * When true, the next startPlay opens the options dialog instead of playing and then clears
    * this flag.
    */
   private boolean isContextMenuOnTapRequired;
   private MenuItem searchMenuItem;
   private SingleShotPlayer playerForSingleShots;
   private LoopsPlayer playerForLoops;
   /**
    * Changed only through highlightSound, which also refreshes the adapter.
    */
   private SoundRow highlightedSound;
   private SoundRow selectedSound;
   private GridView soundGrid;
   /**
    * Number of loop presses currently held down: raised on ACTION_DOWN of a looped row and after a
    * download that starts a loop, lowered on ACTION_UP, ACTION_CANCEL or a touch while scrolling,
    * and reset to 0 by stopallLoopSounds.
    */
   private int loopPlayCounter;
   /**
    * -1 means not measured yet; the first bindView reads it from the grid.
    */
   private int columnWidth = -1;
   private LayoutInflater inflater;
   private ProgressDialog progressDialog;
   /**
    * While true, the custom row FrameLayout ignores setPressed calls; startPlay clears it for the
    * one setPressed(true) it makes and sets it again afterwards.
    */
   private boolean shouldSkipGridViewSetPressedDispatch;
   /**
    * Ids of sounds whose source badge startPlay has removed.
    */
   private ArrayList<Integer> cleckedNewButtonsList = new ArrayList<Integer>();
   /**
    * True when today's date string matches the stored nextDate, meaning the daily reward can be
    * claimed; gates the reward button, the reward animation and taps on locked sounds.
    */
   private boolean isDailyLogin;
   private HomeWatcher mHomeWatcher;
   private ConsentInformation consentInformation;
   private AdView adView;
   private FrameLayout adContainerView;
   private volatile boolean showFullScreenAd = false;
   private Handler handler = new Handler();
   private Runnable runnable;

   static {
      // Static fields live as long as the process, so these defaults apply only on the first class
      // load; a re-created activity starts with whatever the previous instance left in them.
      isSearchStarted = false;
      isSearchEnded = false;
      isNeedtoupdatecursor = false;
      views = new ArrayList<>();
      IsSorted = true;
      activeProgressBars = new Hashtable<>();
      isCheckPasscode = true;
      isComingFrmMainSrn = true;
      isNeedtoEnableSwitch = false;
      TENSION = 50.0;
      DAMPER = 3.0;
   }

   /**
    * Decides whether today's reward is available by comparing today's date string with the two
    * strings SetDailyLogin stored. Equal to nextDate: reward available and no server check. Equal
    * to startDate: same day as the last reset, so no reward but a server check. Neither, which
    * includes the first run when both default to empty: a server check and a reset so tomorrow
    * becomes nextDate.
    */
   private void CheckDailyLogin() {

      Calendar today = Calendar.getInstance();

      // Calendar.MONTH is zero-based, so March is written as 2; the string is only compared for
      // equality with strings built the same way, so this does not matter.
      String date_string = today.get(Calendar.YEAR) + "-" + today.get(Calendar.MONTH) + "-" + today.get(Calendar.DAY_OF_MONTH);

      SharedPreferences prefs = getSharedPreferences("REWARD_OCTNINE", Context.MODE_PRIVATE);
      String restored = prefs.getString("nextDate", "");
      String startedDate = prefs.getString("startDate", "");

      // Once today equals nextDate the reward stays available, even across launches, until
      // UnlockSounds or a feed unlock calls SetDailyLogin again.
      if (date_string.equals(restored)) {
         isDailyLogin = true;
      } else if (date_string.equals(startedDate)) {
         isDailyLogin = false;
         downloadServerSounds();
      } else {
         // A day that matches neither string, for example after skipping a day, restarts the cycle
         // so the reward becomes available tomorrow rather than today.
         isDailyLogin = false;
         downloadServerSounds();
         SetDailyLogin();
      }
   }

   /**
    * Starts the background download for one row; the row view is passed along so MyAsyncTask can
    * update its progress bar and icon when done.
    */
   private void DownloadAudioFileLocally(SoundRow mContentObject, View rowView) {
      startDownlaodServer(mContentObject, rowView);
   }

   /**
    * Stores today as startDate and tomorrow as nextDate in the same format CheckDailyLogin builds.
    */
   private void SetDailyLogin() {
      Calendar today = Calendar.getInstance();

      String date_string = today.get(Calendar.YEAR) + "-" + today.get(Calendar.MONTH) + "-" + today.get(Calendar.DAY_OF_MONTH);

      SharedPreferences prefs = getSharedPreferences("REWARD_OCTNINE", Context.MODE_PRIVATE);
      SharedPreferences.Editor edit = prefs.edit();
      edit.putString("startDate", date_string).apply();   //store date here.
      Calendar nextDate = Calendar.getInstance();
      // Calendar.add rolls over month and year, so on the last day of a month nextDate becomes the
      // first day of the next one.
      nextDate.add(Calendar.DAY_OF_MONTH, 1);
      String nextdate_string = nextDate.get(Calendar.YEAR) + "-" + nextDate.get(Calendar.MONTH) + "-" + nextDate.get(Calendar.DAY_OF_MONTH);
      edit.putString("nextDate", nextdate_string).apply();                //Store next date here.
   }

   /**
    * Runs the option the user picked in showSoundOptionsDialog. actionId is the dialog item index,
    * which equals the MySoundType value because the menu lists its items in the same order; a
    * one-item menu has only index 0, which is the favorites action.
    */
   private void SharedMenuClicked(final SoundRow mContentObject, final int actionId) {
      // The chosen action is recorded on the row object itself before it is carried out.
      mContentObject.type = actionId;

      // Favorites behave differently per view: while showing favorites a removal re-queries so the
      // row leaves the grid at once, while in the all-sounds view an addition needs no refresh;
      // only a failed database update shows a toast.
      if (actionId == MySoundType.type_addrmvfav.getIntVal()) {

         String caption;
         if (isDisplayingFavorites) {
            if (dbGateway.setFavorite(mContentObject.id, false, mContentObject.name)) {
               soundsAdapter.changeCursor(dbGateway.selectSounds(isDisplayingFavorites ? DbGateway.Selection.FAVORITES_ONLY : DbGateway.Selection.ALL));
               soundsAdapter.notifyDataSetChanged();
               return;
            } else {
               caption = getString(R.string.cannot_remove_from_favorites);
            }
         } else if (dbGateway.setFavorite(mContentObject.id, true, mContentObject.name)) {
            return;
         } else {
            caption = getString(R.string.cannot_add_to_favorites);
         }

         Toast.makeText(this, caption, Toast.LENGTH_SHORT).show();


      } else if (actionId == MySoundType.type_ringtnsav.getIntVal() ||

            actionId == MySoundType.type_Notificationsav.getIntVal()) {

         audioSettingForAlertOption(mContentObject, actionId);

      } else if (actionId == MySoundType.type_sharesound.getIntVal()) {

         // isPermissionGranted may open the system settings screen and return false; in that case
         // nothing is shared and the user picks the option again after granting.
         if (isPermissionGranted()) {

            shareSoundsFile(mContentObject);

         }

      } else if (actionId == MySoundType.type_shareimage.getIntVal()) {
         if (isPermissionGranted()) {

            shareImageFile(mContentObject);

         }

      }

   }

   /**
    * Shows the reward interstitial when one is loaded; the unlock itself happens in that ad's
    * dismissal callback, not here. Nothing happens while consent does not allow ads, and
    * consentInformation must already be set by requestConsentForm.
    */
   private void ShowkiipReward() {
      // A tap with no ad loaded only shows a toast, and loadAllAds below starts loading one for a
      // later tap.
      if (consentInformation.canRequestAds()) {
         if (Reward_InterstitialAd != null) {
            Reward_InterstitialAd.show(this);
         } else {
            Log.d("TAG", "The  interstitial wasn't loaded yet.");
            Toast.makeText(this, "Rewarded buttons are not available now.Please try after some time", Toast.LENGTH_SHORT).show();
         }
         // A slot that is still showing stays non-null until its callback clears it, so this call
         // only loads slots that are already empty.
         loadAllAds();
      }
   }

   /**
    * Unlocks today's reward sounds and queues the next ones. isneedToChange and unlockNumbers are
    * passed through to getLockedID to choose which locked ids to release. The order is: unlock the
    * ids, delete them from the locked table, then lock five ids for the next reward. Afterwards
    * the grid is reset to all sounds and the daily flags are reset so the reward cannot be claimed
    * again today.
    */
   private void UnlockSounds(
         Boolean isneedToChange,
         final int unlockNumbers) {

      // With isneedToChange true, getLockedID sizes its array to unlockNumbers, for example 6 for
      // the reward ad.
      dbGateway.unlockCurrentDaySounds(isneedToChange, getLockedID(isneedToChange, unlockNumbers));

      dbGateway.deleteCurrentLockedID(getLockedID(isneedToChange, unlockNumbers));

      // getLockedID with false always returns a five-slot array, matching the five sounds locked
      // for the next reward.
      dbGateway.lockCurrentDaySounds(getLockedID(false, 5));

      // Leaving favorites, search and any category makes the newly unlocked sounds visible in the
      // full list.
      if (isDisplayingFavorites) {

         toggleFavoritesFilter();

      } else {
         removeSearchView();
         if (selected_bar_index != 0) {
            selectAllSoundsManually();
         }
      }

      soundsAdapter.changeCursor(dbGateway.selectSounds(DbGateway.Selection.ALL));
      soundsAdapter.notifyDataSetChanged();

      // Stops the pulsing started by rewardBtnAnimation.
      rewardButton.setAnimation(null);

      // Resetting the dates and the flag here keeps CheckDailyLogin and onRewardButtonClicked from
      // offering the reward again until tomorrow.
      SetDailyLogin();
      isDailyLogin = false;

      Toast.makeText(SoundboardActivity.this, "Congratulations :) Daily rewarded sounds are unlocked.Come tomorrow for more sounds ", Toast.LENGTH_LONG).show();

      // Once nothing is locked the reward button has no purpose and is removed from the layout.
      if (dbGateway.isAllSoundsareUnlocked()) {

         rewardButton.setVisibility(View.GONE);

      }
   }

   /**
    * Static entry used from other screens: resets favorites, search and category to the all-sounds
    * view, then opens SettingscreenActivity. It needs appContext and soundboard_global, so it
    * works only after onCreate has run.
    */
   public static void addSettingScreen() {
      if (isDisplayingFavorites) {

         toggleFavoritesFilter();

      } else {
         removeSearchView();
         if (selected_bar_index != 0) {
            selectAllSoundsManually();
         }
      }

      // The intent is built on the application context but started from the activity, because
      // starting an activity from a non-activity context needs a new-task flag.
      Intent detailIntent = new Intent(appContext, SettingscreenActivity.class);
      soundboard_global.startActivity(detailIntent);

   }

   /**
    * Asks whether to send an email to recover the passcode; on Yes it opens the mail app with the
    * subject and body filled in.
    */
   public static void addemailcomposser() {
      AlertDialog.Builder oBuilder = new AlertDialog.Builder(soundboard_global);
      oBuilder.setPositiveButton("Yes", null);
      oBuilder.setNegativeButton("No", null);
      oBuilder.setTitle("Retrieve Password Via Email");
      oBuilder.setMessage("Would you like to Retrieve Your  Passcode Via Email");

      AlertDialog oDialog = oBuilder.create();
      oDialog.setCancelable(false);
      oDialog.show();

      // BUTTON1 is the positive button. Its listener is replaced after show() because getButton
      // returns null before the dialog is shown, and a replaced listener no longer dismisses
      // automatically, so onClick dismisses it itself.
      oDialog.getButton(AlertDialog.BUTTON1)
            .setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {

                  // versionName stays empty if the package lookup fails, and the subject is then
                  // sent without a version.
                  String versionName = "";
                  try {
                     versionName += appContext
                           .getPackageManager()
                           .getPackageInfo(
                                 appContext.getPackageName(),
                                 0).versionName;
                  } catch (Exception ignored) {
                  }

                  // Uri.encode escapes spaces, quotes and the ampersand in the text so they do not
                  // break the mailto query parameters.
                  String storeURL = "mailto:noreply@soundapp.example?&subject="
                        + Uri.encode("Lost Passcode For 100 of Buttons & Prank Lite Android Version "
                        + versionName)
                        + "&body="
                        + Uri.encode("Send email to receive a new Passcode to your email inbox. You will be able to change this to one of your own choice when in the 100 of Button Android \"Categories Screen\" ");


                  Intent intent = new Intent(Intent.ACTION_VIEW);
                  intent.setData(Uri.parse(storeURL));
                  soundboard_global.startActivity(intent);

                  oDialog.dismiss();
               }
            });
   }

   /**
    * Starts loading each of the three interstitial slots that is currently null, and only while
    * consent allows ads. Each successful load installs a callback that clears the slot on
    * dismissal or show failure, so calling this again after a show refills exactly the slots that
    * were used.
    */
   private void adsInitilization() {
      if (consentInformation.canRequestAds()) {

         // A failed load leaves the slot null, so the next show call for it logs or toasts and
         // calls back here to try again.
         if (mInterstitialAd == null) {
            InterstitialAd.load(this, getResources().getString(R.string.full_screen_ad_unit_id), GetAdRequest(), new InterstitialAdLoadCallback() {
               @Override
               public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                  Log.i(TAG, loadAdError.getMessage());
                  mInterstitialAd = null;
               }

               @Override
               public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                  // The slot is filled before the callback is attached, and the callback clears
                  // the same field the slot was stored in.
                  mInterstitialAd = interstitialAd;
                  Log.i(TAG, "onAdLoaded");
                  interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                     @Override
                     public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        mInterstitialAd = null;
                        Log.d("TAG", "The ad was dismissed.");
                     }

                     @Override
                     public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        mInterstitialAd = null;
                        Log.d("TAG", "The ad failed to show.");
                     }

                     @Override
                     public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        Log.d("TAG", "The ad was shown.");
                     }
                  });
               }
            });
         }
         if (Other_InterstitialAd == null) {
            InterstitialAd.load(this, getResources().getString(R.string.Other_fullscreenads), GetAdRequest(), new InterstitialAdLoadCallback() {
               @Override
               public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                  Log.i(TAG, loadAdError.getMessage());
                  Other_InterstitialAd = null;
               }

               @Override
               public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                  Other_InterstitialAd = interstitialAd;
                  Log.i(TAG, "onAdLoaded");
                  interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                     @Override
                     public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        Other_InterstitialAd = null;
                        Log.d("TAG", "The ad was dismissed.");
                     }

                     @Override
                     public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        Other_InterstitialAd = null;
                        Log.d("TAG", "The ad failed to show.");
                     }

                     @Override
                     public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        Log.d("TAG", "The ad was shown.");
                     }
                  });
               }
            });
         }
         if (Reward_InterstitialAd == null) {
            InterstitialAd.load(this, getResources().getString(R.string.Reward_fullscreenads), GetAdRequest(), new InterstitialAdLoadCallback() {
               @Override
               public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                  Log.i(TAG, loadAdError.getMessage());
                  Reward_InterstitialAd = null;
               }

               @Override
               public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                  Reward_InterstitialAd = interstitialAd;
                  Log.i(TAG, "onAdLoaded");
                  // The reward slot's dismissal callback calls UnlockSounds(true, 6) before
                  // clearing the slot, so closing the reward ad unlocks six sounds; a failed show
                  // only clears the slot and unlocks nothing.
                  interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                     @Override
                     public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        UnlockSounds(true, 6);
                        Reward_InterstitialAd = null;
                        Log.d("TAG", "The ad was dismissed.");
                     }

                     @Override
                     public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        Reward_InterstitialAd = null;
                        Log.d("TAG", "The ad failed to show.");
                     }

                     @Override
                     public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        Log.d("TAG", "The ad was shown.");
                     }
                  });
               }
            });
         }
      }

   }

   /**
    * Sets the sound as the phone ringtone or as the notification sound and toasts the outcome.
    * Without permission, isPermissionGranted has already sent the user to the system screen and
    * nothing is shown here.
    */
   private void audioSettingForAlertOption(SoundRow mContentObject, int actionId) {

      String successMessage;

      // Any actionId other than the two alert types returns without a toast.
      if (isPermissionGranted()) {

         if (actionId == MySoundType.type_ringtnsav.getIntVal()) {

            if (RingtoneUtilities.setRingtone(this, mContentObject)) {
               successMessage = getString(R.string.phonecall_ringtone);
            } else {
               successMessage = getString(R.string.cannot_set_ringtone);
            }

         } else if (actionId == MySoundType.type_Notificationsav.getIntVal()) {

            if (RingtoneUtilities.setNotification(this, mContentObject)) {
               successMessage = getString(R.string.notification_ringtone);
            } else {
               successMessage = getString(R.string.cannot_set_notification);
            }

         } else {
            return;
         }

         Toast.makeText(this, successMessage, Toast.LENGTH_SHORT).show();

      }

   }

   /**
    * Opens the passcode screen when the saved passcode-check preference is on, otherwise goes
    * straight to settings.
    */
   private void categoryButtonClicked() {

      if (SharedPreferencesClass.retriveBool(this.getApplicationContext(), getResources().getString(R.string.sp_passcodecheck))) {

         addPasscodeScreen();

      } else {

         addSettingScreen();

      }

   }

   /**
    * Toggles the category bar: VISIBLE becomes GONE and GONE becomes VISIBLE in either mode;
    * INVISIBLE becomes VISIBLE while favorites are shown and GONE otherwise. It is called once per
    * favorites toggle, so a bar that starts visible hides when favorites show and comes back when
    * they are left.
    */
   protected static void updateHorizontalScrollVisibility() {
      horizontalScrollView.setVisibility(
            (isDisplayingFavorites ? horizontalScrollView.getVisibility() == View.VISIBLE
                  : horizontalScrollView.getVisibility() != View.GONE) ? View.GONE
                  : View.VISIBLE);
   }

   /**
    * Builds an anchored adaptive banner size from the screen width in density-independent pixels.
    */
   private AdSize getAdSize() {
      Display display = getWindowManager().getDefaultDisplay();
      DisplayMetrics outMetrics = new DisplayMetrics();
      display.getMetrics(outMetrics);

      float widthPixels = outMetrics.widthPixels;
      float density = outMetrics.density;

      // For example 1080 px at density 2.75 gives 392.7, truncated to 392 dp.
      int adWidth = (int) (widthPixels / density);

      // Get adaptive ad size for the screen width in dp.
      return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
   }

   private int getColumnWidth(GridView gridView) {
      return gridView.getColumnWidth();
   }

   /**
    * Backs the adapter's FilterQueryProvider: a null or empty query returns the unfiltered list,
    * anything else the list filtered by that text.
    */
   private Cursor getCursor(String searchQuery) {
      Cursor cursor = searchQuery == null || searchQuery.length() == 0 ? dbGateway
            .selectSounds(DbGateway.Selection.ALL) : dbGateway.selectSounds(
            DbGateway.Selection.ALL, searchQuery);
      // The cursor is positioned on its first row before it is handed to the adapter; a null
      // cursor is passed through as is.
      if (cursor != null) {
         cursor.moveToFirst();
      }
      return cursor;
   }

   /**
    * Returns the locked sound ids that DbGateway selects for isneedToChange and unlockNumbers, as
    * strings. Slots the cursor does not fill stay "0"; for example unlockNumbers 6 with four rows
    * gives four ids followed by "0", "0".
    */
   private String[] getLockedID(Boolean isneedToChange, int unlockNumbers) {

      // Default shape when isneedToChange is false: five slots regardless of unlockNumbers.
      String[] rewardlocked = {"0", "0", "0", "0", "0"};

      Cursor sidCursor = dbGateway.getCursorLockedID(isneedToChange, unlockNumbers);

      // With isneedToChange the array takes the caller's size instead, again prefilled with "0".
      if (isneedToChange) {

         rewardlocked = new String[unlockNumbers];

         Arrays.fill(rewardlocked, "0");

      }

      // The cursor must return no more rows than the array has slots, because each row is written
      // to the next index in order.
      if (sidCursor != null && sidCursor.getCount() > 0) {

         sidCursor.moveToFirst();

         int count = 0;

         do {

            // The id is read from the column named by DbGateway.TABLE_LOCKED_SID;
            // getColumnIndexOrThrow throws if that column is absent.
            rewardlocked[count] = sidCursor.getString(sidCursor.getColumnIndexOrThrow(DbGateway.TABLE_LOCKED_SID));

            count = count + 1;

         } while (sidCursor.moveToNext());

      }

      if (sidCursor != null)
         sidCursor.close();

      return rewardlocked;

   }

   /**
    * Passing null clears the highlight; either way the adapter rebinds the visible rows.
    */
   private void highlightSound(SoundRow mContentObject) {
      highlightedSound = mContentObject;
      soundsAdapter.notifyDataSetChanged();
   }

   /**
    * Static so the settings and reward paths can leave favorites too. The flag is flipped first,
    * the button caption becomes all sounds while favorites show, and the category bar is toggled.
    */
   protected static void toggleFavoritesFilter() {
      // The cursor is replaced twice: once for the new mode, and again at the end after
      // selectAllSoundsManually may have reset the shared query.
      isDisplayingFavorites = !isDisplayingFavorites;
      soundsAdapter.changeCursor(dbGateway.selectSounds(isDisplayingFavorites ? DbGateway.Selection.FAVORITES_ONLY : DbGateway.Selection.ALL));
      setCustomButtonText(favoritesButton,
            isDisplayingFavorites ? R.string.button_caption_all_sounds
                  : R.string.button_caption_favorites);
      updateHorizontalScrollVisibility();

      // Entering favorites also closes any search and returns the category bar to all sounds, so
      // favorites are never shown through a category or text filter.
      if (isDisplayingFavorites) {
         removeSearchView();
         if (selected_bar_index != 0) {
            selectAllSoundsManually();
         }
      }

      soundsAdapter.changeCursor(dbGateway.selectSounds(isDisplayingFavorites ? DbGateway.Selection.FAVORITES_ONLY : DbGateway.Selection.ALL));
      soundsAdapter.notifyDataSetChanged();
   }

   // Initializes the Mobile Ads SDK and loads the banner and interstitial ads.
   private void initialAdsCalling() {

      initializeMobileAdsSdk();
      LoadBannerAds();
      loadAllAds();

   }


   /**
    * getAndSet returns the previous value, so only the first caller reaches MobileAds.initialize
    * even when consent handling calls initialAdsCalling twice.
    */
   private void initializeMobileAdsSdk() {
      if (isMobileAdsInitializeCalled.getAndSet(true)) {
         return;
      }

      // Initialize MobileAds Sdk.
      MobileAds.initialize(this);
   }

   /**
    * Wires the home-press watcher, the grid scroll listener, the top bar, the size seek bar and
    * the custom buttons. sharedPrefs and dbGateway must be set first because the seek bar and
    * reward button read them.
    */
   @SuppressWarnings("deprecation")
   private void initializeViews() {

      // A home press only raises isHomePressed; the work it triggers runs in onResume when the
      // user comes back.
      mHomeWatcher = new HomeWatcher(this);
      mHomeWatcher.setOnHomePressedListener(new OnHomePressedListener() {
         @Override
         public void onHomePressed() {
            isHomePressed = true;

         }

         @Override
         public void onHomeLongPressed() {

         }
      });

      mHomeWatcher.startWatch();

      soundGrid = findViewById(R.id.soundGrid);

      // Any loop still held when a scroll ends is stopped, and while mIsScrolling is true the row
      // touch listener only releases loops and never starts playback.
      soundGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
         @Override
         public void onScrollStateChanged(final AbsListView view, final int scrollState) {
            switch (scrollState) {
               // When scrolling stops
               case SCROLL_STATE_IDLE:
                  stopallLoopSounds();
                  mIsScrolling = false;
                  break;
               // While scrolling or flinging
               case SCROLL_STATE_FLING:
               case SCROLL_STATE_TOUCH_SCROLL:
                  mIsScrolling = true;
                  break;
               default:
                  break;
            }
         }

         @Override
         public void onScroll(
               final AbsListView view,
               final int firstVisibleItem,
               final int visibleItemCount,
               final int totalItemCount) {
            //nothing
         }
      });

      linearLayoutTop = findViewById(R.id.linearLayoutTop);

      // linearLayoutTop must be assigned before this call because resetTopBarButtons reads its
      // children.
      resetTopBarButtons();

      horizontalScrollView = findViewById(R.id.horzSBar);

      sizeSeekBar = findViewById(R.id.seekBar);

      // Set an initial size
      sizeSeekBar.setProgress(sharedPrefs.getInt(APP_PREFERENCES_SIZE, 30));

      // Each change is saved with commit, which writes synchronously, and then every icon and
      // progress bar bound so far is resized.
      sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

         @Override
         public void onProgressChanged(SeekBar seekBar, int progress,
                                       boolean fromUser) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putInt(APP_PREFERENCES_SIZE, progress);
            editor.commit();

            // percentage = progress + 20 and size = base * percentage / 50, so the default
            // progress 30 gives exactly the base size, progress 0 gives 40 percent and progress 80
            // gives twice the base size.
            int percentage = progress + 20;

            for (int i = 0; i < views.size(); i++) {
               views.get(i).getLayoutParams().height = HEIGHT * percentage / 50;

               views.get(i).getLayoutParams().width = WIDTH * percentage / 50;
               views.get(i).requestLayout();
            }
            for (int i = 0; i < views_progressbar.size(); i++) {
               views_progressbar.get(i).getLayoutParams().height = HEIGHT * percentage / 50;
               views_progressbar.get(i).getLayoutParams().width = WIDTH * percentage / 50;
               views_progressbar.get(i).requestLayout();
            }
         }

         @Override
         public void onStartTrackingTouch(SeekBar seekBar) {
         }

         @Override
         public void onStopTrackingTouch(SeekBar seekBar) {
         }
      });

      // Each custom button receives its click listener on its inner R.id.clickable child, not on
      // the outer view.
      View categButton = findViewById(R.id.categ_btn);

      categButton.findViewById(R.id.clickable).setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View v) {

            categoryButtonClicked();

         }
      });

      setCustomButtonImageAndText(categButton, R.drawable.icon_categ, R.string.button_caption_catg);

      favoritesButton = findViewById(R.id.show_favorites);

      favoritesButton.findViewById(R.id.clickable).setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View v) {

            toggleFavoritesFilter();

         }
      });

      setCustomButtonImageAndText(favoritesButton, R.drawable.icon_star, R.string.button_caption_favorites);

      rewardButton = findViewById(R.id.show_rewards);

      rewardButton.findViewById(R.id.clickable).setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View v) {

            onRewardButtonClicked();

         }
      });

      setCustomButtonImageAndText(rewardButton, R.drawable.icon_reward, R.string.button_caption_reward);

      // A board with nothing left to unlock never shows the reward button.
      if (dbGateway.isAllSoundsareUnlocked()) {
         rewardButton.setVisibility(View.GONE);
      }

      View showInfoButton = findViewById(R.id.show_info);

      showInfoButton.findViewById(R.id.clickable).setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View v) {

            // The help button also shows the secondary interstitial if one is loaded.
            showInformationDialog();
            showOtherAd();

         }
      });

      setCustomButtonImageAndText(showInfoButton, R.drawable.icon_question, R.string.button_caption_help);

      View sortButton = findViewById(R.id.sort_buttons);

      sortButton.findViewById(R.id.clickable).setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View v) {

            // Re-sorts first, then shows the main interstitial if one is loaded.
            onSortButtonClicked();
            showFullScreenAd();

         }
      });

      setCustomButtonImageAndText(sortButton, R.drawable.icon_folder, R.string.button_caption_sort);

      View removeAdsButton = findViewById(R.id.remove_Ads);

      removeAdsButton.findViewById(R.id.clickable).setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View v) {

            openMoreAppsPage();

         }
      });

      setCustomButtonImageAndText(removeAdsButton, R.drawable.icon_plusnew, R.string.button_caption_more);

   }

   /**
    * A network that is still connecting already counts as available.
    */
   private boolean isNetworkAvailable() {
      ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
      NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
      return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
   }

   /**
    * Returns true only when the app may change system settings and holds storage permission. On
    * Android M and later the settings right is checked with Settings.System.canWrite. When
    * something is missing it opens the system settings screen or requests storage permission and
    * returns false, and the calling action is not retried afterwards.
    */
   private boolean isPermissionGranted() {
      // Checking for Write Settings permission
      boolean permission;

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

         permission = Settings.System.canWrite(this);

      } else {

         permission = PackageManager.PERMISSION_GRANTED == ContextCompat
               .checkSelfPermission(this, Manifest.permission.WRITE_SETTINGS);

      }

      // Without the settings right the system screen is opened and storage permission may be
      // requested in the same pass; false is returned whatever the user then grants.
      if (!permission) {

         Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
         intent.setData(Uri.parse("package:" + this.getPackageName()));
         startActivity(intent);

         if (!isStoragePermissionGranted()) {

            ActivityCompat.requestPermissions(this,
                  PERMISSIONS_STORAGE,
                  REQUEST_EXTERNAL_STORAGE);

         }

         return false;

      } else {

         // With the settings right but no storage permission, the request result arrives later in
         // onRequestPermissionsResult.
         if (!isStoragePermissionGranted()) {

            ActivityCompat.requestPermissions(this,
                  PERMISSIONS_STORAGE,
                  REQUEST_EXTERNAL_STORAGE);

            return false;

         } else {

            return true;

         }

      }

   }

   /**
    * Maps a sound file name to a file in filesDir/100Buttons and throws if the name resolves
    * outside that folder. For example "horn.mp3" resolves to .../100Buttons/horn.mp3 and passes,
    * while "../x" canonicalizes to filesDir/x and throws.
    */
   private File resolveSoundFile(String soundFilename) throws IOException {
      File base = new File(getFilesDir(), "100Buttons");
      File target = new File(base, soundFilename);
      // The separator is appended so a sibling folder such as 100ButtonsX cannot pass the prefix
      // test.
      String basePath = base.getCanonicalPath() + File.separator;
      if (!target.getCanonicalPath().startsWith(basePath)) {
         throw new IOException("Invalid sound file name: " + soundFilename);
      }
      return target;
   }

   /**
    * Reports whether a row's sound has been downloaded, and creates the 100Buttons folder on first
    * use.
    */
   private boolean isSoundFileExist(SoundRow mContentObject) {

      String dirPath = getFilesDir().toString();

      File fileSoundCheck = new File(dirPath + "/100Buttons");

      // startPlay calls this before any download, so the folder exists by the time MyAsyncTask
      // writes into it.
      if (!fileSoundCheck.exists()) {
         fileSoundCheck.mkdirs();
      }

      fileSoundCheck = new File(dirPath + "/100Buttons/" + mContentObject.soundFilename);

      return fileSoundCheck.exists();
   }

   /**
    * Returns the MD5 digest of the string's bytes, in the platform default charset, as lowercase
    * hex.
    */
   public static final String md5(final String s) {

      try {

         // Create MD5 Hash
         MessageDigest digest = MessageDigest.getInstance("MD5");
         digest.update(s.getBytes());
         byte messageDigest[] = digest.digest();

         // Create Hex String
         StringBuffer hexString = new StringBuffer();
         for (byte aMessageDigest : messageDigest) {

            // Masking with 0xFF turns the signed byte into 0 to 255 before conversion, so byte -1
            // becomes "ff" rather than "ffffffff".
            String h = Integer.toHexString(0xFF & aMessageDigest);

            // Single-digit values are padded, for example 0x0a gives "a" and then "0a", so the 16
            // digest bytes always give 32 characters.
            while (h.length() < 2)

               h = "0" + h;

            hexString.append(h);

         }

         return hexString.toString();

      } catch (NoSuchAlgorithmException e) {
      }

      // Reached only when MD5 is not available, in which case the empty string is returned.
      return "";

   }

   /**
    * Flips the sort flag, closes any search, and re-queries in the current favorites or all-sounds
    * mode.
    */
   private void onSortButtonClicked() {

      IsSorted = !IsSorted;

      removeSearchView();

      soundsAdapter.changeCursor(dbGateway.selectSounds(isDisplayingFavorites ? DbGateway.Selection.FAVORITES_ONLY : DbGateway.Selection.ALL));

      soundsAdapter.notifyDataSetChanged();

   }

   /**
    * Static so other paths can close the search. It needs searchView, which is set only in
    * onCreateOptionsMenu.
    */
   public static void removeSearchView() {

      if (isSearchStarted && !isSearchEnded) {

         // setQuery with submit false clears the text without running a search, and
         // setIconified(true) collapses the widget.
         searchView.setQuery("", false);
         searchView.setIconified(true);

         isSearchStarted = false;
         isSearchEnded = true;

      }

   }

   /**
    * Gathers ad consent with the User Messaging Platform. The info update runs asynchronously;
    * when it succeeds, a consent form is shown if one is required, and ads start afterwards if
    * consent allows them. The check at the end uses consent stored from an earlier session, so ads
    * may start before the update finishes.
    */
   private void requestConsentForm() {

      // No under-age tag is set on the consent request.
      ConsentRequestParameters params = new ConsentRequestParameters
            .Builder().setTagForUnderAgeOfConsent(false).build();

      consentInformation = UserMessagingPlatform.getConsentInformation(this);
      consentInformation.requestConsentInfoUpdate(
            this,
            params,
            () ->
                  UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                        this,
                        loadAndShowError -> {
                           if (loadAndShowError != null) {
                              // Consent gathering failed.
                              Log.w(TAG, String.format("%s: %s",
                                    loadAndShowError.getErrorCode(),
                                    loadAndShowError.getMessage()));
                           }

                           // This runs whether or not the form failed, so a failure still falls
                           // back to any consent stored earlier.
                           if (consentInformation.canRequestAds()) {
                              initialAdsCalling();
                           }
                        }
                  ),
            requestConsentError -> {
               Log.w(TAG, String.format("%s: %s",
                     requestConsentError.getErrorCode(),
                     requestConsentError.getMessage()));
            });

      // Consent obtained in a previous session can already be used to request ads.
      if (consentInformation.canRequestAds()) {
         initialAdsCalling();
      }
   }

   /**
    * Static so settings changes can rebuild the bar. It selects button 0 and colors the 11
    * children by their selected state. Children 1 to 10 are dimmed to 0.45 unless the preference
    * named by application.sound_types_db[i - 1] is true, and topBarButtonPressed treats any alpha
    * under 0.99 as an inactive category.
    */
   public static void resetTopBarButtons() {

      selected_bar_index = 0;                                                                                //Set selected Button index 0

      final Button allSoundsButton = (Button) linearLayoutTop.getChildAt(selected_bar_index);                //Get Child View with index

      allSoundsButton.setSelected(true);                                                                    //Set Button Selected

      for (int i = 0; i < 11; i++) {                                                                            //Loop for 11 Buttons

         Button button = (Button) linearLayoutTop.getChildAt(i);

         // Child 0 is the all-sounds button and has no category preference, so it is never dimmed.
         if (i > 0) {

            button.setAlpha(SharedPreferencesClass.retriveBool(appContext,
                  application.sound_types_db[i - 1]) ? 1.0f : 0.45f);                                        //Dim inactive categories

         }

         // Setting Background and foreground color

         if (button.isSelected()) {

            button.setBackgroundColor(Color.GREEN);

            button.setTextColor(Color.BLACK);

         } else {

            button.setTextColor(Color.WHITE);

            button.setBackgroundColor(Color.GRAY);

         }

      }

   }

   /**
    * Takes the shared players and the DbGateway from the application object; a false result makes
    * onCreate finish the activity before any layout is set.
    */
   private boolean resolveDependencies() {
      application = (SoundboardApplication) getApplication();
      this.playerForSingleShots = application.getPlayerForSinge();
      this.playerForLoops = application.getPlayerForLoops();
      dbGateway = application.getDbGateway();
      dbGateway.applicationInit(application);

      if (dbGateway != null) {
         inflater = LayoutInflater.from(this);
         return true;
      } else {
         return false;
      }

   }

   /**
    * Pulses the reward button only while today's reward is available; UnlockSounds stops it with
    * setAnimation(null).
    */
   private void rewardBtnAnimation() {

      if (this.isDailyLogin) {

         // Scales from 30 to 110 percent around the button's center, 300 ms each way, reversing
         // forever; setFillAfter keeps the last frame applied.
         Animation shake = new ScaleAnimation(0.3f, 1.1f, 0.3f, 1.1f,
               Animation.RELATIVE_TO_SELF,
               0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

         shake.setFillAfter(true);

         shake.setDuration(300);

         shake.setRepeatCount(Animation.INFINITE);

         shake.setRepeatMode(Animation.REVERSE);

         rewardButton.startAnimation(shake);

      }

   }

   /**
    * Static reset of the top bar to button 0 and of the shared query to the all-sounds query. It
    * does not re-query; every caller changes the adapter's cursor afterwards.
    */
   public static void selectAllSoundsManually() {

      Button previous_button = (Button) linearLayoutTop.getChildAt(selected_bar_index);

      previous_button.setSelected(false);                 //Set Deactive Background and white text
      previous_button.setBackgroundColor(Color.GRAY);
      previous_button.setTextColor(Color.WHITE);

      selected_bar_index = 0;

      final Button button0 = (Button) linearLayoutTop.getChildAt(selected_bar_index);                            //Get First Button

      button0.setSelected(true);                                                                                //Set Button Selected

      button0.setBackgroundColor(Color.GREEN);

      button0.setTextColor(Color.BLACK);

      // universal_query is cleared in place and refilled, so every holder of that same builder
      // sees the reset.
      application.universal_query.setLength(0);                                                                //Reset query

      application.universal_query.append(application.universal_query_allsounds);                                //Append current quey text

   }

   /**
    * Fills a custom button's icon and caption; an icon of -1 means no icon.
    */
   private static void setCustomButtonImageAndText(View button, int icon, int caption) {

      if (icon != -1) {

         ((ImageView) button.findViewById(R.id.icon)).setImageResource(icon);

      } else {

         ((ImageView) button.findViewById(R.id.icon)).setImageBitmap(null);

         // Collapsing the icon's width to 0 lets the caption use the whole button.
         ViewGroup.LayoutParams layoutParams = ((ImageView) button.findViewById(R.id.icon)).getLayoutParams();
         layoutParams.width = 0;
         ((ImageView) button.findViewById(R.id.icon)).setLayoutParams(layoutParams);

      }

      setCustomButtonText(button, caption);
   }

   private static void setCustomButtonText(View button, int caption) {
      ((TextView) button.findViewById(R.id.caption)).setText(caption);
   }

   /**
    * Shows the non-cancelable terms and privacy dialog until the user agrees. Agreeing enlarges
    * the icons one step, resets the daily dates, and saves the flag onCreate checks so the dialog
    * is not shown again.
    */
   private void showNewStartDialog() {

      final AlertDialog.Builder oBuilder = new AlertDialog.Builder(this);

      oBuilder.setPositiveButton(R.string.agree_text, new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            // The seek bar listener reacts to this change, saving the new size and resizing the
            // icons already bound.
            sizeSeekBar.setProgress(sizeSeekBar.getProgress() + 10);
            SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
            SetDailyLogin();
            prefs.edit().putBoolean("first_time_11May20", false).commit();
            dialog.dismiss();

         }
      });

      oBuilder.setNeutralButton(R.string.toslink_text, null);
      oBuilder.setNegativeButton(R.string.pplink_text, null);

      oBuilder.setTitle("We've Updated our Terms and Privacy Policy");
      oBuilder.setMessage(Dialogs.readstartMessage(getApplicationContext()));

      final AlertDialog oDialog = oBuilder.create();
      oDialog.setCancelable(false);
      oDialog.show();

      // BUTTON3 is the neutral button and BUTTON2 the negative one; their listeners are replaced
      // after show so tapping them opens the pages without dismissing the dialog.
      oDialog.getButton(AlertDialog.BUTTON3).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {

            Intent intent = new Intent(Intent.ACTION_VIEW,
                  Uri.parse("https://apps-blog.example/p/terms-and-services.html"));
            startActivity(intent);
         }
      });
      oDialog.getButton(AlertDialog.BUTTON2).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {

            Intent intent = new Intent(Intent.ACTION_VIEW,
                  Uri.parse("https://apps-blog.example/p/privacy-policy-english.html"));
            startActivity(intent);
         }
      });

   }

   /**
    * Stops the one-shot player and then any held loops.
    */
   private void stopAllSounds() {

      playerForSingleShots.stopPlayback();
      stopallLoopSounds();

   }

   /**
    * Asks for the whole storage and settings permission set when write access to external storage
    * is missing.
    */
   public static void verifyStoragePermissions(Activity activity, Context mContext) {
      int permissionWrite = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

      if (permissionWrite != PackageManager.PERMISSION_GRANTED) {
         ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
      }
   }

   /**
    * Static refresh used after the settings screen changes categories: deselects the current
    * button, rebuilds the bar so new category preferences set each alpha, and re-queries all
    * sounds.
    */
   public static void view_update_frmsettingsrn() {

      final Button selected_button = (Button) linearLayoutTop.getChildAt(selected_bar_index);                //Get Current Selected Button

      selected_button.setSelected(false);                                                                    //Set Button Unselected

      selected_button.setTextColor(Color.WHITE);                                                            //Change Text Color

      selected_button.setBackgroundColor(Color.GRAY);                                                        //Change Background

      // The current button is unstyled first because resetTopBarButtons only selects button 0 and
      // does not deselect the one chosen before.
      resetTopBarButtons();

      soundsAdapter.changeCursor(dbGateway.selectSounds(DbGateway.Selection.ALL));                        //Get Cursor from Database

      soundsAdapter.notifyDataSetChanged();                                                                //Notify to Adapter

   }

   /**
    * Option codes whose values equal the item positions in showSoundOptionsDialog, which is how
    * SharedMenuClicked maps a tapped index to an action.
    */
   public enum MySoundType {
      type_addrmvfav(0),

      type_ringtnsav(1),

      type_Notificationsav(2),

      type_sharesound(3),

      type_shareimage(4);

      private final int numVal;

      MySoundType(int numVal) {
         this.numVal = numVal;
      }

      public int getIntVal() {
         return numVal;
      }
   }

   /**
    * Every ad load in this activity uses a plain request with no extras.
    */
   public AdRequest GetAdRequest() {
      return new AdRequest.Builder().build();
   }

   public void LoadBannerAds() {
      // A banner loaded before is destroyed, not only removed from the container.
      if (adView != null)
         adView.destroy();
      // A new AdView is created on every call; the container is emptied before it is added, so
      // only one banner is ever attached.
      adView = new AdView(this);
      adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
      adContainerView.removeAllViews();
      adContainerView.addView(adView);
      // The adaptive size is set before loadAd, which the banner needs before it can load.
      AdSize adSize = getAdSize();
      adView.setAdSize(adSize);
      AdRequest adRequest = GetAdRequest();

      // Start loading the ad in the background.
      adView.loadAd(adRequest);

   }

   /**
    * Removes the pending runnable and pauses the banner before the activity leaves the foreground.
    */
   @Override
   protected void onPause() {

      handler.removeCallbacks(runnable);

      if (adView != null) {
         adView.pause();
      }

      super.onPause();
   }

   /*Called when activity is resumed from paused state*/

   @Override
   public void onResume() {

      super.onResume();

      if (adView != null) {

         adView.resume();

      }

      // The return-from-home work runs only after a home press: ads are refilled, the secondary
      // interstitial is shown if loaded, the banner is rebuilt when consent allows, and the sound
      // feed is checked.
      if (isHomePressed) {

         isHomePressed = false;
         Log.e("admob", "showing admob full screen ad - soft close.");
         loadAllAds();

         showOtherAd();

         if (consentInformation != null && consentInformation.canRequestAds()) {
            LoadBannerAds();
         }

         downloadServerSounds();
      }

   }

   /**
    * Sets both passcode flags before opening PasscodeActivity.
    */
   public void addPasscodeScreen() {

      isCheckPasscode = true;
      isComingFrmMainSrn = true;
      Intent detailIntent = new Intent(this, PasscodeActivity.class);
      startActivity(detailIntent);

   }

   /**
    * Sets a row's icon and its overlays for the downloaded or not-downloaded state. The icon comes
    * from the asset path PathResolver gives for the row's image, or the bundled dummy icon if it
    * cannot be decoded.
    */
   public void changeImageView(
         ImageView request_icon,
         String imageName,
         SoundRow mContentObject,
         ImageView mImageview,
         ImageButton mshare,
         Boolean iscomingdownload) {

      Drawable dr;
      final Bitmap bitmap = BitmapFactoryUtilities.createBitmapFromAsset(this.getAssets(),
            PathResolver.resolveNormalImagePath(mContentObject.imageFilename));

      if (bitmap != null) {
         // Marking the bitmap as low density makes BitmapDrawable scale it up on denser screens.
         bitmap.setDensity(DisplayMetrics.DENSITY_LOW);
         dr = new BitmapDrawable(bitmap);
      } else {
         dr = getApplicationContext().getResources().getDrawable(R.drawable.application_icon_dummy);
      }

      // A StateListDrawable with only the empty state always shows the same image.
      StateListDrawable sld = new StateListDrawable();

      sld.addState(new int[]{}, dr);

      request_icon.setImageDrawable(sld);

      // Downloaded: the options button is shown, the download overlay hidden, and the icon drawn
      // fully opaque.
      if (iscomingdownload) {

         mshare.setVisibility(View.VISIBLE);

         mImageview.setVisibility(View.INVISIBLE);

         request_icon.setAlpha(1.0f);

      } else {

         // Not downloaded: the options button is hidden, since the options would act on a file
         // that does not exist yet.
         int lock_type = mContentObject.blockedType;
         mshare.setVisibility(View.INVISIBLE);
         // Locked rows get no download overlay and keep their alpha, because bindView already dims
         // the whole row.
         if (lock_type == 1) {

            mImageview.setVisibility(View.INVISIBLE);

            return;

         } else {

            // Unlocked rows that are not downloaded show the hold overlay for loops or a
            // transparent one for one-shots, and the icon is drawn at half opacity.
            mImageview.setVisibility(View.VISIBLE);

            mImageview.setImageResource(mContentObject.isLooped ? R.drawable.download_hold_button : android.R.color.transparent);

            request_icon.setAlpha(0.5f);

         }

      }
   }

   /**
    * Fetches the server feed only when the recheck date has passed and a network is available.
    */
   public void downloadServerSounds() {
      if (recheckingServerTime()) {
         try {

            if (isNetworkAvailable()) {

               // execute runs the task on AsyncTask's serial executor.
               new fetchData_server().execute();

            }

         } catch (Exception e) {

            Log.i("Exception_self= ", "server Download exception");

         }
      }
   }

   /**
    * Opens the store page when online and otherwise shows a toast.
    */
   protected void openMoreAppsPage() {

      if (isNetworkAvailable()) {

         String moreBottomUrl = "https://play.google.com/store/apps/details?id=com.example.moreapps";

         Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(moreBottomUrl));

         startActivity(intent);

      } else {

         Toast.makeText(getApplicationContext(), getString(R.string.more_button_internet_required),
               Toast.LENGTH_SHORT).show();

      }

   }

   public int getNumColumns(GridView gridView) {
      return gridView.getNumColumns();
   }

   protected void showInformationDialog() {
      Dialogs.newInformationDialog(this).show();
   }

   /**
    * Below Android M storage permission is granted at install, so this reports true.
    */
   public boolean isStoragePermissionGranted() {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
         if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
               == PackageManager.PERMISSION_GRANTED) {
            Log.v(TAG, "Permission is granted");
            return true;
         } else {

            Log.v(TAG, "Permission is revoked");
            return false;

         }
      } else { //permission is automatically granted on sdk<23 upon installation
         Log.v(TAG, "Permission is granted");
         return true;
      }
   }

   /**
    * Compares the last four characters of the file name case-insensitively; "Horn.WAV" gives
    * ".WAV", which is true. The name must have at least four characters.
    */
   public boolean isWavFile(SoundRow mContentObject) {

      String ext = mContentObject.soundFilename.substring((mContentObject.soundFilename.length() - 4),
            mContentObject.soundFilename.length());

      return ext.equalsIgnoreCase(".wav");
   }

   /**
    * Claims the daily reward: toasts if everything is already unlocked, shows the reward ad if
    * today's reward is available, and otherwise asks the user to come back tomorrow.
    */
   protected void onRewardButtonClicked() {

      if (isDailyLogin) {

         if (dbGateway.isAllSoundsareUnlocked()) {

            Toast.makeText(getApplicationContext(), "All Sounds are already unlocked", Toast.LENGTH_SHORT).show();

            rewardButton.setVisibility(View.GONE);

         } else {

            ShowkiipReward();

         }

      } else {

         Toast.makeText(this, "Come back tomorrow to unlock these new sounds", Toast.LENGTH_SHORT).show();

      }
   }

   /**
    * Lists the options for one sound. A downloaded sound gets five items in MySoundType order; a
    * sound not yet downloaded gets only the favorites item, which keeps index 0 meaning favorites.
    */
   protected void showSoundOptionsDialog(final SoundRow mContentObject, boolean isContextMenuOnTapRequiredValue) {

      CharSequence menuItems[];

      if (isSoundFileExist(mContentObject)) {

         menuItems = new CharSequence[5];

         menuItems[0] = getString(isDisplayingFavorites ? R.string.remove_from_favorites : R.string.add_to_favorites);

         menuItems[1] = getString(R.string.save_as_ringtone);

         menuItems[2] = getString(R.string.save_as_notification);

         menuItems[3] = getString(R.string.share_sound_option);

         menuItems[4] = getString(R.string.share_image_option);

      } else {

         menuItems = new CharSequence[1];

         menuItems[0] = getString(isDisplayingFavorites ? R.string.remove_from_favorites : R.string.add_to_favorites);

      }

      final AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(mContentObject.name);

      // Cancelling the dialog and choosing an item both clear the highlight, so it never outlives
      // the dialog.
      builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
         @Override
         public void onCancel(DialogInterface dialog) {
            highlightSound(null);
         }
      });

      builder.setItems(menuItems, new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            highlightSound(null);
            // which is the tapped item's index and is passed on as the MySoundType value.
            SharedMenuClicked(mContentObject, which);
         }
      });

      Dialog d = builder.create();
      // Owning the dialog lets it be tied to this activity.
      d.setOwnerActivity(this);
      d.show();

   }

   /**
    * Public entry used after each ad show and on resume; loads only the empty slots.
    */
   public void loadAllAds() {
      adsInitilization();
   }

   @Override
   public void onBackPressed() {

      super.onBackPressed();

   }

   /**
    * Startup order matters here. Dependencies are resolved before any layout; adContainerView is
    * set before requestConsentForm, whose callback can build a banner at once; sharedPrefs is set
    * before initializeViews reads the saved size; and the views exist before the adapter is
    * attached to soundGrid.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {

      super.onCreate(savedInstanceState);

      if (!resolveDependencies()) {

         finish();

         return;

      }

      setContentView(R.layout.activity_soundboard);

      // These static context fields are what the static helpers use, so they are refreshed on
      // every create.
      appContext = this.getApplicationContext();
      soundboard_global = this;

      serverSounds = new ArrayList<>();

      // The title is hidden and the bar gets a dark solid background.
      ActionBar ab = getActionBar();
      ab.setDisplayShowTitleEnabled(false);
      ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#151515")));

      adContainerView = findViewById(R.id.ad_view_container);
      requestConsentForm();
      sharedPrefs = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);

      initializeViews();

      // The first cursor lists all sounds; every later filter replaces it with changeCursor.
      soundsAdapter = new SoundRecordAdapter(this, dbGateway.selectSounds(DbGateway.Selection.ALL));
      soundGrid.setAdapter(soundsAdapter);
      // Search text reaches getCursor through this provider when the adapter's filter runs.
      soundsAdapter.setFilterQueryProvider(new FilterQueryProvider() {
         @Override
         public Cursor runQuery(CharSequence constraint) {
            return getCursor(String.valueOf(constraint));
         }
      });

      // Called again here after requestConsentForm has set consentInformation; slots already
      // filled are skipped.
      adsInitilization();

      // Hardware volume keys control the music stream the sounds play on.
      setVolumeControlStream(AudioManager.STREAM_MUSIC);

      SharedPreferences.Editor editor = sharedPrefs.edit();

      // First run, with no info key yet, writes both flags and drops the banner timestamp. Later
      // runs do the same only when that timestamp is more than 72 hours old, and otherwise just
      // mark a second start.
      if (!sharedPrefs.contains(APP_PREFERENCES_DISABLE_INFO)) {

         editor.putString(APP_PREFERENCES_DISABLE_INFO, "true");
         editor.putString(APP_PREFERENCES_IS_NOT_SECOND_START, "true");
         editor.remove(APP_PREFERENCES_IS_NATIVE_BANNER_REQUIRED);

      } else if (sharedPrefs.contains(APP_PREFERENCES_IS_NATIVE_BANNER_REQUIRED) &&
            System.currentTimeMillis() - sharedPrefs.getLong(APP_PREFERENCES_IS_NATIVE_BANNER_REQUIRED, 0) > REMIND_UPDATE_TIME) {

         editor.putString(APP_PREFERENCES_DISABLE_INFO, "true");
         editor.putString(APP_PREFERENCES_IS_NOT_SECOND_START, "true");
         editor.remove(APP_PREFERENCES_IS_NATIVE_BANNER_REQUIRED);
      } else editor.putString(APP_PREFERENCES_IS_NOT_SECOND_START, "true");

      // commit writes synchronously, so the flags are on disk before the rest of startup reads
      // them.
      editor.commit();

      SharedPreferences prefs = this.getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
      // The key defaults to true, so the dialog shows until its agree button saves false.
      if (prefs.getBoolean("first_time_11May20", true)) {
         showNewStartDialog();
      }
      // Fifteen seconds after start the secondary interstitial is shown if one has loaded by then.
      Handler mHandler = new Handler();
      mHandler.postDelayed(new Runnable() {
         @Override
         public void run() {
            showOtherAd();
         }
      }, 15000);
      // The flag is cleared on first use, so this block runs once per install.
      if (prefs.getBoolean("download_sounds_12April19", true)) {

         prefs.edit().putBoolean("download_sounds_12April19", false).commit();
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ContextCompat.checkSelfPermission(SoundboardActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
         }

      }
      // CheckDailyLogin must run before rewardBtnAnimation because the animation depends on the
      // isDailyLogin it sets.
      CheckDailyLogin();
      rewardBtnAnimation();
   }

   /**
    * Sets up the search widget; the static searchView stored here is what removeSearchView and the
    * search flags depend on.
    */
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      // Inflate the options menu from XML
      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.search_menu, menu);

      // Get the SearchView and set the searchable configuration
      SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

      searchMenuItem = menu.findItem(R.id.search);

      searchView = (SearchView) searchMenuItem.getActionView();

      searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

      searchView.setSubmitButtonEnabled(true);

      searchView.setOnQueryTextListener(this);

      // Opening the search always returns to the full list: it leaves favorites and resets the
      // category bar, then re-queries once if either of them changed.
      searchView.setOnSearchClickListener(new View.OnClickListener() {                  //on click listener of search menu item

         @Override
         public void onClick(View v) {

            isSearchStarted = true;

            // Chained assignment: both isSearchEnded and isNeedtoupdatecursor become false.
            isSearchEnded = isNeedtoupdatecursor = false;

            // Favorites are left here by hand rather than through toggleFavoritesFilter, which
            // would call removeSearchView on the search that is just opening.
            if (isDisplayingFavorites) {

               isDisplayingFavorites = !isDisplayingFavorites;
               setCustomButtonText(favoritesButton,
                     isDisplayingFavorites ? R.string.button_caption_all_sounds
                           : R.string.button_caption_favorites);
               updateHorizontalScrollVisibility();

               isNeedtoupdatecursor = true;

            }

            if (selected_bar_index != 0) {

               if (!isNeedtoupdatecursor) {
                  isNeedtoupdatecursor = true;
               }
               selectAllSoundsManually();

            }

            if (isNeedtoupdatecursor) {

               soundsAdapter.changeCursor(dbGateway.selectSounds(DbGateway.Selection.ALL));
               soundsAdapter.notifyDataSetChanged();

            }

         }

      });

      // Returning false lets the SearchView run its normal close handling as well.
      searchView.setOnCloseListener(new SearchView.OnCloseListener() {                  //on close listener of search menu item

         @Override
         public boolean onClose() {

            isSearchStarted = false;

            isSearchEnded = true;

            return false;
         }
      });

      return true;
   }

   @Override
   public void onDestroy() {

      if (adView != null) {

         adView.destroy();

      }

      super.onDestroy();
   }

   /**
    * Stop halts every sound, and the slider item shows or hides the size seek bar.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {

      final int menuItem = item.getItemId();

      if (menuItem == R.id.stop) {

         stopAllSounds();

         return true;

      } else if (menuItem == R.id.facebook) {

         startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://web.facebook.com/examplepage")));

      } else if (menuItem == R.id.hideSlider) {

         sizeSeekBar.setVisibility(sizeSeekBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

      }

      return super.onOptionsItemSelected(item);
   }

   /**
    * Each keystroke runs the adapter's filter; the query in getCursor runs off the main thread and
    * the cursor swap happens back on it.
    */
   @Override
   public boolean onQueryTextChange(String newText) {

      soundsAdapter.getFilter().filter(newText);
      return true;

   }

   @Override
   public boolean onQueryTextSubmit(String query) {

      soundsAdapter.getFilter().filter(query);
      // Returning false leaves the SearchView to do its default submit handling after the filter
      // has run.
      return false;
   }

   /**
    * Only the first result is checked; a denial with no rationale to show leads to a dialog that
    * sends the user to the app's settings page.
    */
   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

      if (grantResults.length <= 0
            || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
         // shouldShowRequestPermissionRationale is false when the user has chosen not to be asked
         // again, which is when only the settings page can grant the permission.
         boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(SoundboardActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

         if (!showRationale) {
            // building alert dialog which shows how to give permission
            final AlertDialog.Builder oBuilder = new AlertDialog.Builder(this);

            oBuilder.setTitle("Please Activate permissions to save sounds");
            oBuilder.setMessage("Without  permissions the app is unable to save sound on your device.Please turn on permissions at [Setting] > [Permission]");
            oBuilder.setCancelable(false);
            oBuilder.setPositiveButton("RE-TRY", new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                  Intent intent = new Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getApplicationContext()
                              .getPackageName(), null));
                  startActivityForResult(intent, REQUEST_EXTERNAL_STORAGE);
                  dialog.dismiss();
               }
            });
            oBuilder.setNeutralButton("Ask me Later", new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
               }
            });

            final AlertDialog oDialog = oBuilder.create();
            oDialog.show();
         }

      }
   }

   /*Called when activity starts*/

   @Override
   protected void onStart() {

      super.onStart();

      // Each start is reported to AppRater.
      AppRater.app_launched(this);

   }

   /*Called when Activity Stop*/

   @Override
   protected void onStop() {

      super.onStop();

   }

   /**
    * Reports whether the server feed is due. The first call only records that a check happened,
    * schedules the next one for tomorrow and returns false, so no fetch happens on first launch.
    * Later calls return true once the current time is past the stored date, or when no date is
    * stored.
    */
   public Boolean recheckingServerTime() {

      SharedPreferences prefs = this.getSharedPreferences("serverSharingPref", Context.MODE_PRIVATE);
      Boolean isrecheckingDone = prefs.getBoolean("alreadyservercheck", false);

      if (isrecheckingDone) {

         long restored = prefs.getLong("nextDate_server", -1);

         if (restored != -1) {

            Calendar nextDate = Calendar.getInstance();
            nextDate.setTimeInMillis(restored);
            Calendar today = Calendar.getInstance();
            // compareTo compares millisecond times, so the check turns true at the exact stored
            // moment plus one millisecond, not at midnight.
            if (today.compareTo(nextDate) > 0) {
               return true;
            } else {
               return false;
            }
         } else {

            return true;

         }

      } else {

         prefs.edit().putBoolean("alreadyservercheck", true).apply();

         saveServerRecheckingTime(1);

         return false;

      }

   }

   /**
    * Stores now plus nextSoundTime days as the next check time; for example 3 at any hour today
    * gives the same hour three days later.
    */
   public void saveServerRecheckingTime(int nextSoundTime) {

      SharedPreferences prefs = this.getSharedPreferences("serverSharingPref", Context.MODE_PRIVATE);

      SharedPreferences.Editor edit = prefs.edit();

      Calendar nextDate = Calendar.getInstance();

      nextDate.add(Calendar.DAY_OF_MONTH, nextSoundTime);

      edit.putLong("nextDate_server", nextDate.getTimeInMillis()).apply();                                      //Store next date here.

   }

   /**
    * The image and sound variants differ only in the file name and the two flags passed to
    * getDocFile.
    */
   public void shareImageFile(SoundRow mSoundRow) {

      shareTool.ShareFiles_Snd_Img(Resource.getInstance(this).getDocFile(mSoundRow.imageFilename, false, true));

   }

   public void shareSoundsFile(SoundRow mSoundRow) {

      shareTool.ShareFiles_Snd_Img(Resource.getInstance(this).getDocFile(mSoundRow.soundFilename, true, false));

   }

   /**
    * Shown when a dimmed category button is tapped.
    */
   public void showAlert_NonactiveSound() {

      final AlertDialog.Builder oBuilder = new AlertDialog.Builder(this);

      oBuilder.setPositiveButton("OK", null);
      oBuilder.setTitle("This Category is not active");
      oBuilder.setMessage("This category can be activated using the Categories tab below.");
      final AlertDialog oDialog = oBuilder.create();
      oDialog.setCancelable(false);
      oDialog.show();

   }

   /**
    * Shows the main interstitial if loaded and then refills any empty slots, all only while
    * consent allows ads.
    */
   public void showFullScreenAd() {
      if (consentInformation.canRequestAds()) {
         if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
         } else {
            Log.d("TAG", "The  interstitial wasn't loaded yet.");
         }
         loadAllAds();
      }
   }

   /**
    * Same as showFullScreenAd for the secondary slot, but silent when nothing is loaded.
    */
   public void showOtherAd() {

      if (consentInformation.canRequestAds()) {
         if (Other_InterstitialAd != null) {
            Other_InterstitialAd.show(this);
         }
         loadAllAds();
      }
   }

   /**
    * Runs each download on the thread-pool executor so several rows can download at once; always
    * returns true.
    */
   public boolean startDownlaodServer(SoundRow mSoundRow, View rowView) {
      MyAsyncTask task = new MyAsyncTask(new View_Soundobj_class(rowView, mSoundRow));
      // Each call creates a new task, and AsyncTask instances can be executed only once.
      task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      return true;
   }

   /**
    * Stops every loop unless the loop player reports it is busy or no loop press is counted. The
    * counter is reset before the stop so touch handlers do not decrement it again, and the stop
    * runs off the main thread.
    */
   public void stopallLoopSounds() {

      if ((!LoopsPlayer.processing)) {

         if (loopPlayCounter > 0) {

            loopPlayCounter = 0;

            new Thread(new Runnable() {

               public void run() {

                  playerForLoops.stopPlayback_AllLoops();

               }

            }).start();

         }

      }
   }

   /**
    * Selects a category from the top bar. The button's tag is its index, matching
    * selected_bar_index and sound_types_db[tag - 1].
    */
   public void topBarButtonPressed(View view) {

      final Button currentButton = (Button) view;                                                //view cast to button

      final int selectedTag = Integer.parseInt(currentButton.getTag().toString());            //Get Tag from button

      // Any category other than all sounds closes the search, so text and category filters are not
      // combined.
      if (selectedTag != 0) {                                                                    //some Tag found

         removeSearchView();                                                                    //Remove search view

      }

      // Tapping the button that is already selected does nothing.
      if (selectedTag != selected_bar_index) {                                                //Tag and current selected button index are not same

         final float viewOpacity = currentButton.getAlpha();                                    //Get Alpha ( Opacity )

         // Categories dimmed by resetTopBarButtons are below 0.99 and only show the activation
         // hint.
         if (viewOpacity < 0.99f) {                                                            //Opacity less than 1

            showAlert_NonactiveSound();                                                        //Show alert to activate category

            return;                                                                            //return here

         }

         final Button selected_button = (Button) linearLayoutTop.getChildAt(selected_bar_index);

         selected_button.setSelected(false);                                                    //Set Button Deselect

         selected_button.setTextColor(Color.WHITE);                                            //Text Change White

         selected_button.setBackgroundColor(Color.GRAY);                                        //Background Grey color

         selected_bar_index = selectedTag;                                                    //Change Current selected Tag

         currentButton.setSelected(true);                                                    //Change Button Seection true

         currentButton.setTextColor(Color.BLACK);                                            //Change Text Color

         currentButton.setBackgroundColor(Color.GREEN);                                        //Change Background Color

         application.universal_query.setLength(0);                                            //Reset query

         if (selectedTag == 0) {                                                                //selected tag is 0

            application.universal_query.append(application.universal_query_allsounds);        //Append query for all sounds

         } else {

            // For example tag 3 gives sound_types_db[2] followed by "=1" as the query text.
            application.universal_query.append(application.sound_types_db[selectedTag - 1]).append("=1");    //Append category query

         }

         // The cursor is re-queried after universal_query has changed.
         soundsAdapter.changeCursor(dbGateway.selectSounds(DbGateway.Selection.ALL));        //Get cursor from database for current query

         soundsAdapter.notifyDataSetChanged();                                                //Notify to adapter

      }
   }

   /**
    * Opens downloaded sound files for the players.
    */
   private class PlaybackController {

      private final HashMap<Integer, SoundRow> data = new HashMap<>();

      /**
       * Opens the downloaded file read-only and wraps it as an asset descriptor; returns null when
       * the file is missing.
       */
      private AssetFileDescriptor openSoundAfd(SoundRow row) throws IOException {
         try {
            String path = getFilesDir().toString() + "/100Buttons/" + row.soundFilename;
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
            // UNKNOWN_LENGTH with start 0 hands the player the whole file.
            return new AssetFileDescriptor(pfd, 0, AssetFileDescriptor.UNKNOWN_LENGTH);
         } catch (FileNotFoundException | RuntimeException e) {
            return null;
         }
      }

      public void addIfLoopAndPlay(int pressId, SoundRow data) {
         try {

            if (data.isLooped) {

               String ext = data.soundFilename.substring((data.soundFilename.length() - 4),
                     data.soundFilename.length());

               boolean isWavSound = ext.equalsIgnoreCase(".wav");

               AssetFileDescriptor afd = openSoundAfd(data);
               SoundboardActivity.this.playerForLoops.startPlayback(data.id, afd, isWavSound);

               this.data.put(pressId, data);      //Added Looped data only to lookuptable.

            } else {

               AssetFileDescriptor afd = openSoundAfd(data);
               SoundboardActivity.this.playerForSingleShots.startPlackback(data, afd);

            }
         } catch (IOException e) {
         }
      }

      public SoundRow removeAndStopIfLoop(int pressId) {

         SoundRow dataRemoved = this.data.remove(pressId);

         if (dataRemoved != null) {

            if (dataRemoved.isLooped) {

               String ext = dataRemoved.soundFilename.substring((dataRemoved.soundFilename.length() - 4),
                     dataRemoved.soundFilename.length());

               boolean isWavSound = ext.equalsIgnoreCase(".wav");

               SoundboardActivity.this.playerForLoops.stopPlayback_sinlgeloop(dataRemoved.id, isWavSound);

            }

         }

         return dataRemoved;

      }

   }

   /**
    * GridView items adapter.
    */
   private class SoundRecordAdapter extends CursorAdapter {
      /**
       * Per-adapter touch state; pressTime is stamped on ACTION_DOWN and duration computed on
       * release.
       */
      private final AssetManager assetManager;
      private long pressTime = -1;
      private long duration = -1;
      private boolean isLongPressed;

      public SoundRecordAdapter(Context context, Cursor c) {
         super(context, c);
         assetManager = context.getResources().getAssets();
      }

      /**
       * Handles one activation of a row. It first clears a new-sound badge, then either opens the
       * options dialog or plays: a downloaded file plays if it could be opened, and a missing file
       * is downloaded when online or reported with a toast when offline.
       */
      private void startPlay(View rowView, final SoundRow soundRow, AssetFileDescriptor afd, boolean isLooped) {

         selectedSound = soundRow;

         // The badge is removed both from the database and from the row view, so it does not come
         // back on the next bind.
         if (rowView.findViewById(R.id.icon_unblocked_source) != null) {

            dbGateway.removeSourceIcon(soundRow.id); // Remove Source Icon

            RelativeLayout relativeLayout = rowView.findViewById(R.id.icon_image_root); // Get Image Layout

            relativeLayout.removeView(rowView.findViewById(R.id.icon_unblocked_source)); // Remove Source Icon View

            cleckedNewButtonsList.add(soundRow.id); // Add clicked view id to arraylist

         }

         if (isContextMenuOnTapRequired) {

            highlightSound(soundRow);

            showSoundOptionsDialog(soundRow, true);

            isContextMenuOnTapRequired = false;

         } else {

            // Pressed state is set with dispatch to the grid item temporarily allowed.

            shouldSkipGridViewSetPressedDispatch = false;

            // The pressed state is set while dispatch is allowed and blocked again right after, so
            // the grid's own press handling cannot clear it.
            rowView.setPressed(true);

            shouldSkipGridViewSetPressedDispatch = true;

            boolean isFileExist = isSoundFileExist(soundRow);

            if (isFileExist) {

               // A null descriptor, from a file that could not be opened, skips playback silently.
               if (afd != null) {

                  if (isLooped) {

                     playerForLoops.startPlayback(soundRow.id, afd, isWavFile(soundRow));

                  } else {

                     playerForSingleShots.startPlackback(soundRow, afd);

                  }

               }

            } else {

               if (isNetworkAvailable()) {

                  if (isLooped) {

                     // For a loop, touchState tells the post-download handler to start the loop
                     // once the file arrives.
                     soundRow.touchState = true;

                  }

                  DownloadAudioFileLocally(soundRow, rowView);

               } else {

                  Toast.makeText(getApplicationContext(), getString(R.string.internet_not_available),
                        Toast.LENGTH_SHORT).show();

               }

            }

         }
      }

      /**
       * Binds one row: stores its SoundRow as the view tag, records its icon and progress bar for
       * resizing, and installs the touch listener that plays sounds. Loops play while the icon is
       * held and stop on release; one-shots play on release. It also sets colors, borders and the
       * icon state for locked, looped and downloaded rows.
       */
      @SuppressLint("ClickableViewAccessibility")
      @Override
      public void bindView(final View view, Context context, Cursor cursor) {
         // Measured lazily because the grid has no column width until layout has run.
         if (columnWidth == -1) {
            columnWidth = getColumnWidth(soundGrid);
         }

         final SoundRow soundRow = SoundRow.fromCursor(cursor);
         // MyAsyncTask compares this tag's id with its own row before updating, which guards
         // against recycled views showing another sound.
         view.setTag(R.id.object_tag, soundRow);

         final ProgressBar prgsBar = view.findViewById(R.id.icon_progress);
         views_progressbar.add(prgsBar);

         final ImageView mImageView = view.findViewById(R.id.icon_image);
         views.add(mImageView);

         final ImageButton mShareButton = view.findViewById(R.id.share_dots);
         final ImageView mDownloadImage = view.findViewById(R.id.download_image);

         mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               showSoundOptionsDialog(soundRow, false);

            }
         });
         final TextView textView = view.findViewById(R.id.icon_text);
         // Returns true only for ACTION_DOWN inside the icon, which is what makes the later
         // ACTION_UP or ACTION_CANCEL reach this listener.
         view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
               // The view's own touch handling runs first so its normal press and click behavior
               // still apply.
               v.onTouchEvent(event);
               // During a scroll a touch can only release a held loop, lowering the counter by
               // one; nothing starts.
               if (mIsScrolling) {
                  Log.e("scrollState", "setOnTouchListener");
                  if (soundRow != null && soundRow.isLooped && loopPlayCounter > 0) {
                     loopPlayCounter = loopPlayCounter - 1;
                     if (soundRow != null) {
                        if (soundRow.isLooped) {

                           String ext = soundRow.soundFilename.substring((soundRow.soundFilename.length() - 4),
                                 soundRow.soundFilename.length());
                           boolean isWavSound = ext.equalsIgnoreCase(".wav");

                           playerForLoops.stopPlayback_sinlgeloop(soundRow.id, isWavSound);
                           soundRow.touchState = false;

                        }

                     }
                     isLongPressed = false;
                  }
                  return false;
               } else {
                  // Event coordinates are relative to the row view, which is the frame getHitRect
                  // uses for its child icon, so touches outside the icon are ignored.
                  int X = (int) event.getX();
                  int Y = (int) event.getY();
                  Rect rect = new Rect();
                  ImageView touchedImage = v.findViewById(R.id.icon_image);
                  touchedImage.getHitRect(rect);
                  if (rect.contains(X, Y)) {

                     // A tap on a locked sound shows the reward ad when today's reward is
                     // available and then goes on to the normal press handling; otherwise it stops
                     // with a toast.
                     if (soundRow.blockedType == 1) {
                        if (!isDailyLogin) {
                           Toast.makeText(SoundboardActivity.this, "Come back tomorrow to unlock these sounds", Toast.LENGTH_SHORT).show();
                           return false;
                        } else {
                           ShowkiipReward();
                        }
                     }
                     if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {

                        pressTime = System.currentTimeMillis();

                        // Loops start on press down; one-shots wait for release.
                        if (soundRow.isLooped) {

                           if (soundRow != null) {

                              try {

                                 AssetFileDescriptor afd = playbackController.openSoundAfd(soundRow);

                                 isLongPressed = true;
                                 loopPlayCounter = loopPlayCounter + 1;
                                 // touchState is cleared here and set again in startPlay only when
                                 // a download is needed.
                                 soundRow.touchState = false;

                                 startPlay(v, soundRow, afd, soundRow.isLooped);

                              } catch (IOException e) {

                                 e.printStackTrace();

                              }

                           }

                        }
                        // Consuming ACTION_DOWN keeps this row receiving the rest of the gesture.
                        return true;
                     } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP ||
                           (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_CANCEL) {

                        System.out.println("ACTION_UP");

                        duration = System.currentTimeMillis() - pressTime;

                        if (soundRow != null && soundRow.isLooped) {                                            //Checking looping

                           // Only counted loop presses are stopped, so a release after
                           // stopallLoopSounds has already reset the counter does nothing.
                           if (loopPlayCounter > 0) {

                              loopPlayCounter = loopPlayCounter - 1;

                              if (soundRow != null) {

                                 if (soundRow.isLooped) {

                                    String ext = soundRow.soundFilename.substring((soundRow.soundFilename.length() - 4),
                                          soundRow.soundFilename.length());

                                    boolean isWavSound = ext.equalsIgnoreCase(".wav");

                                    playerForLoops.stopPlayback_sinlgeloop(soundRow.id, isWavSound);

                                    soundRow.touchState = false;

                                 }

                              }

                              isLongPressed = false;

                           }

                        } else {  //Not Looping

                           try {

                              AssetFileDescriptor afd = null;

                              if (soundRow != null) {

                                 try {

                                    afd = playbackController.openSoundAfd(soundRow);

                                 } catch (IOException e) {
                                    e.printStackTrace();
                                 }

                              }

                              // afd may be null here; startPlay then skips playback, or downloads
                              // if the file is missing.
                              startPlay(v, soundRow, afd, false);

                           } catch (Exception e) {
                              e.printStackTrace();
                           }

                        }

                     }

                  }

               }
               return false;

            }

         });
         // The progress bar reflects the row's isDownloading flag, which MyAsyncTask sets and
         // clears.
         if (soundRow.isDownloading) {
            prgsBar.setVisibility(View.VISIBLE);
         } else {
            prgsBar.setVisibility(View.INVISIBLE);
         }

         // Text color shows the state: gray for locked, white for one-shot, red for loop.
         if (soundRow.blockedType == 1) {
            textView.setTextColor(Color.GRAY);
         } else if (!soundRow.isLooped) {
            textView.setTextColor(Color.WHITE);
         } else {
            textView.setTextColor(Color.RED);

         }

         textView.setVisibility(View.VISIBLE);
         textView.setText(soundRow.name);

         if (view.findViewById(R.id.icon_unblocked_source) != null) {
            if (view.findViewById(R.id.icon_unblocked_source).getVisibility() == View.VISIBLE) {

               RelativeLayout relativeLayout = view.findViewById(R.id.icon_image_root); // Get Image Layout

               relativeLayout.removeView(view.findViewById(R.id.icon_unblocked_source)); // Remove Source Icon View

            }
         }

         LinearLayout widget44 = view.findViewById(R.id.widget44);

         // Locked rows are half transparent with a red border; every other row resets both, since
         // views are recycled between rows.
         if (soundRow.blockedType == 1) {
            view.setAlpha(0.5f);
            view.setBackgroundResource(R.drawable.background_red_border);
         } else {
            view.setAlpha(1.0f);
            widget44.setBackgroundColor(Color.BLACK);
            view.setBackgroundResource(R.drawable.background_transparent_border);
         }

         String imagename;

         Boolean iscomingDownload;

         // A downloaded file switches the icon to its normal, shareable state.
         if (isSoundFileExist(soundRow)) {

            imagename = "normalgif.gif";

            iscomingDownload = true;

         } else {

            imagename = "download_button_audio.gif";

            iscomingDownload = false;

         }

         changeImageView(mImageView,
               imagename,
               soundRow,
               mDownloadImage,
               mShareButton,
               iscomingDownload);

      }

      /**
       * Wraps each row in a FrameLayout that can block setPressed and sizes its icon and progress
       * bar from the saved seek bar value.
       */
      @Override
      public View newView(Context context, Cursor cursor, ViewGroup parent) {

         FrameLayout layout = new FrameLayout(context) {
            // Ignores pressed state while shouldSkipGridViewSetPressedDispatch is set
            @Override
            public void setPressed(boolean pressed) {
               if (!shouldSkipGridViewSetPressedDispatch) {
                  super.setPressed(pressed);
               }
            }
         };

         // inflate with a parent attaches the row to it and returns the parent, so soundRecordView
         // is the same FrameLayout as layout.
         View soundRecordView = inflater.inflate(R.layout.view_sound_record, layout);

         final ImageView mImageView = soundRecordView.findViewById(R.id.icon_image);

         int percentage = sharedPrefs.getInt(APP_PREFERENCES_SIZE, 30) + 20;

         // The base size is taken once from the layout XML values, before any scaling is applied,
         // and then shared by all rows.
         if (HEIGHT == 0) HEIGHT = mImageView.getLayoutParams().height;
         if (WIDTH == 0) WIDTH = mImageView.getLayoutParams().width;

         // For example a base height of 100 px with the default progress 30 gives 100 * 50 / 50 =
         // 100 px.
         mImageView.getLayoutParams().height = HEIGHT * percentage / 50;
         mImageView.getLayoutParams().width = WIDTH * percentage / 50;

         mImageView.requestLayout();

         final ProgressBar prgsBar = soundRecordView.findViewById(R.id.icon_progress);
         prgsBar.getLayoutParams().height = HEIGHT * percentage / 50;
         prgsBar.getLayoutParams().width = WIDTH * percentage / 50;
         prgsBar.requestLayout();
         return layout;
      }
   }

   /**
    * Downloads one sound file into the app's 100Buttons folder while the row shows a progress bar,
    * then swaps the row to its downloaded state and plays the sound.
    */
   private class MyAsyncTask extends AsyncTask<String, String, String> {
      SoundRow mContentObject;
      View rowView;
      ProgressBar mProgressBar;
      ImageView mImageView;

      MyAsyncTask(View_Soundobj_class mObjClass) {
         mContentObject = mObjClass.mContentObject;
         rowView = mObjClass.rowView;
         mProgressBar = rowView.findViewById(R.id.icon_progress);
         mImageView = rowView.findViewById(R.id.icon_image);

      }

      @Override
      protected String doInBackground(String... f_url) {
         int count;
         File targetFile = null;
         InputStream input = null;
         OutputStream output = null;

         try {
            // Spaces in the file name are replaced with %20 so the name can be used in the URL
            // path.
            URL url = new URL("http://files.soundserver.example/v2/"
                  + mContentObject.soundFilename.replaceAll(" ", "%20"));

            // The target is resolved before any connection, so a name that escapes the folder
            // fails before anything is downloaded.
            targetFile = resolveSoundFile(mContentObject.soundFilename);

            URLConnection conection = url.openConnection();
            conection.connect();

            input = new BufferedInputStream(url.openStream());

            output = new FileOutputStream(targetFile);

            // Copied in 1 KB chunks until read returns -1 at the end of the stream.
            byte data[] = new byte[1024];

            while ((count = input.read(data)) != -1) {
               output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();
         } catch (Exception e) {
            // On failure the streams are closed, any partly written file is deleted, and the
            // failure string is returned.
            mContentObject.isDownloading = false;
            Log.e("Exception", mContentObject.name);
            e.printStackTrace();
            // The streams are closed and a partly written file is deleted, so the next tap
            // downloads the sound again.
            try {
               if (input != null)
                  input.close();
               if (output != null)
                  output.close();
            } catch (IOException closeException) {
               closeException.printStackTrace();
            }
            if (output != null)
               targetFile.delete();
            // onPostExecute tells success from failure by comparing against this same string.
            return getString(R.string.server_file_not_downloaded);
         }

         return getString(R.string.server_file_downloaded);
      }

      @Override
      protected void onPostExecute(String result) {
         super.onPostExecute(result);
         // The flag is cleared on both outcomes so the row stops showing progress.
         mContentObject.isDownloading = false;
         // The grid recycles row views, so the row is updated only if it still shows the sound
         // that was downloaded.
         if (rowView != null && ((SoundRow) rowView.getTag(R.id.object_tag)).id == mContentObject.id) {
            mProgressBar.setVisibility(View.INVISIBLE);
            if (result.equals(getString(R.string.server_file_not_downloaded))) {
               Toast.makeText(SoundboardActivity.this, getString(R.string.sound_file_not_exist), Toast.LENGTH_SHORT).show();

            } else {

               // A new click listener is set so the options button opens the dialog for this
               // downloaded sound.
               final ImageButton mShareButton = rowView.findViewById(R.id.share_dots);
               mShareButton.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     showSoundOptionsDialog(mContentObject, false);

                  }
               });
               ImageView mDownloadImage = rowView.findViewById(R.id.download_image);
               changeImageView(mImageView, "normalgif.gif", mContentObject, mDownloadImage, mShareButton, true);
               if (mContentObject.isLooped) {
                  // A loop starts only while touchState is still set, and it is then counted like
                  // a held press.
                  if (mContentObject.touchState) {
                     try {
                        SoundboardActivity.this.playerForLoops.startPlayback(mContentObject.id, playbackController.openSoundAfd(mContentObject), isWavFile(mContentObject));
                        loopPlayCounter = loopPlayCounter + 1;
                     } catch (Exception e) {
                     }
                  }
               } else {
                  // A one-shot plays as soon as its download finishes.
                  try {
                     playerForSingleShots.startPlackback(mContentObject,
                           playbackController.openSoundAfd(mContentObject));
                  } catch (Exception e) {
                  }
               }
            }
         }
      }

      @Override
      protected void onPreExecute() {
         super.onPreExecute();
         // Runs on the main thread before the download starts, so the progress bar is visible at
         // once.
         mContentObject.isDownloading = true;
         mProgressBar.setVisibility(View.VISIBLE);
      }
   }

   /**
    * Pairs a row view with its SoundRow so both reach MyAsyncTask through one constructor
    * argument.
    */
   private class View_Soundobj_class {

      SoundRow mContentObject;
      View rowView;

      View_Soundobj_class(View view_Rootview, SoundRow soundObject) {

         this.mContentObject = soundObject;
         this.rowView = view_Rootview;

      }
   }



   /**
    * Reads the feed from the bundled data.json asset instead of the server, parsing it on the
    * worker thread and applying it in onPostExecute with the same batch rules.
    */
   public class fetchData_manually extends AsyncTask<String, String, String> {

      int unlockCount = 6;
      // Batches are flagged as added only once their sounds are in the database.
      ArrayList<String> newBatchIDs = new ArrayList<>();

      @Override
      public void onPreExecute() {
         super.onPreExecute();
      }

      @Override
      protected String doInBackground(String... dummy) {

         serverSounds.clear();

         String status = "Testing";

         try {
            JSONObject json = new JSONObject(readJSON());

            boolean isServerDownloadIsON = json.getBoolean("downloadStatus");

            if (isServerDownloadIsON) {

               Log.i("", "Going to Process Bool Yes");

               int recheckingtime = json.getInt("timeToRecheckServerDays");

               unlockCount = json.getInt("unlockedNumbers");

               saveServerRecheckingTime(recheckingtime);

               JSONArray jsonDatesArray = json.getJSONArray("dateArrayServer");

               for (int j = 0; j < jsonDatesArray.length(); j++) {

                  JSONObject jsonDatesArrrayData = jsonDatesArray.getJSONObject(j);

                  String batchID = jsonDatesArrrayData.getString("soundBatchDate");
                  Boolean isSoundsDownloadedOrnot = SharedPreferencesClass.retriveBool(getApplicationContext(), batchID);

                  if (!isSoundsDownloadedOrnot) {

                     Log.i("", "This date sounds are not Added" + batchID);

                     newBatchIDs.add(batchID);

                     JSONArray jsonsoundModelArray = jsonDatesArrrayData.getJSONArray("soundModelArray");

                     for (int i = 0; i < jsonsoundModelArray.length(); i++) {
                        JSONObject jsonsoundModelArray_Data = jsonsoundModelArray.getJSONObject(i);

                        String znamevalue = jsonsoundModelArray_Data.getString("ZNAME");

                        String buttonimagepath = jsonsoundModelArray_Data.getString("ZBUTTONPATH");

                        String soundpath = jsonsoundModelArray_Data.getString("ZSOUNDPATH");

                        String mcategoryStrVal = jsonsoundModelArray_Data.getString("SoundType");

                        int isloopnumeric = jsonsoundModelArray_Data.getInt("ZISLOPPING");

                        serverItemModel mAccItem = new serverItemModel();

                        mAccItem.setZNAME(znamevalue);
                        mAccItem.setZBUTTONPATH(buttonimagepath);
                        mAccItem.setZSOUNDPATH(soundpath);
                        mAccItem.setSoundType(mcategoryStrVal);
                        mAccItem.setZISLOPPING(isloopnumeric);
                        serverSounds.add(mAccItem);

                     }

                  }

               }

            } else {

               Log.i("", "No Need For Processing");

            }

         } catch (JSONException e) {
            e.printStackTrace();

         }

         return status;
      }

      @Override
      public void onPostExecute(String result) {

         super.onPostExecute(result);

         Log.i("Total new Sounds are = ", String.valueOf(serverSounds.size()));

         if (serverSounds.size() > 0) {

            Log.i("", "Need to update database");

            boolean isServerupdateSuccess = dbGateway.newServerDBEntry_SoundTable(serverSounds);

            if (isServerupdateSuccess) {

               for (String batchID : newBatchIDs)
                  SharedPreferencesClass.insertBool(getApplicationContext(), batchID, true);

               UnlockSounds(true, unlockCount);

               if (isDisplayingFavorites) {
                  toggleFavoritesFilter();
               } else {
                  removeSearchView();
                  if (selected_bar_index != 0) {
                     selectAllSoundsManually();
                  }
               }

               soundsAdapter.changeCursor(dbGateway.selectSounds(DbGateway.Selection.ALL));
               soundsAdapter.notifyDataSetChanged();

               rewardButton.setAnimation(null);

               SetDailyLogin();
               isDailyLogin = false;

               Toast.makeText(SoundboardActivity.this, "Congratulations! " + unlockCount + " new sounds are available. Come back tomorrow to unlock more.", Toast.LENGTH_LONG).show();

               if (dbGateway.isAllSoundsareUnlocked()) {
                  rewardButton.setVisibility(View.GONE);
               }
            }

         }

      }

      public String readJSON() {

         String json = null;

         try {

            InputStream is = getAssets().open("data.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


         } catch (IOException ex) {

            ex.printStackTrace();

            return null;
         }

         return json;
      }

   }

   /**
    * Fetches the sound feed from the server on a worker thread and parses and applies it on the
    * main thread. A batch whose id is already flagged in SharedPreferencesClass is skipped. New
    * sounds are inserted in one call, and only after that succeeds are the batches flagged and
    * unlockCount sounds unlocked.
    */
   public class fetchData_server extends AsyncTask<String, String, String> {
      /**
       * unlockCount keeps 6 only until the feed's unlockedNumbers value is read.
       */
      int unlockCount = 6;
      // Batches are flagged as added only once their sounds are in the database.
      ArrayList<String> newBatchIDs = new ArrayList<>();

      @Override
      public void onPreExecute() {
         super.onPreExecute();
      }

      @Override
      protected String doInBackground(String... params) {
         BufferedReader bufferedReader = null;
         // Clearing here keeps sounds parsed by an earlier run from being inserted twice.
         serverSounds.clear();
         try {
            URL url = new URL("http://files.soundserver.example/v2/serverdataandroid.json");
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.connect();
            int responseCode = con.getResponseCode();
            // The body is returned as one string; any other status gives "error" and an exception
            // gives null.
            if (responseCode == HttpURLConnection.HTTP_OK) {
               InputStreamReader stream = new InputStreamReader(con.getInputStream());
               bufferedReader = new BufferedReader(stream);
               StringBuilder buffer = new StringBuilder();
               while (true) {
                  String line = bufferedReader.readLine();
                  if (line == null)
                     break;
                  buffer.append(line);
               }

               // readLine drops line breaks, which JSON parsing does not need.
               return buffer.toString();

            } else
               return "error";

         } catch (Exception e) {
            e.printStackTrace();
            return null;
         } finally {
            // Closing the reader closes the response stream, which frees the connection.
            try {
               if (bufferedReader != null)
                  bufferedReader.close();
            } catch (IOException closeException) {
               closeException.printStackTrace();
            }
         }
      }

      @Override
      public void onPostExecute(String result) {
         super.onPostExecute(result);
         // A null result skips everything; "error" fails the JSON parse and is caught below.
         if (result != null) {

            try {
               JSONObject json = new JSONObject(result);

               boolean isServerDownloadIsON = json.getBoolean("downloadStatus");

               // When downloads are off the recheck date is not moved, so the feed is fetched
               // again on the next eligible call.
               if (isServerDownloadIsON) {

                  Log.i("", "Going to Process Bool Yes");

                  int recheckingtime = json.getInt("timeToRecheckServerDays");

                  unlockCount = json.getInt("unlockedNumbers");

                  // The next check is scheduled from the feed's own day count before any batch is
                  // handled.
                  saveServerRecheckingTime(recheckingtime);

                  JSONArray jsonDatesArray = json.getJSONArray("dateArrayServer");

                  for (int j = 0; j < jsonDatesArray.length(); j++) {

                     JSONObject jsonDatesArrrayData = jsonDatesArray.getJSONObject(j);

                     String batchID = jsonDatesArrrayData.getString("soundBatchDate");
                     Boolean isSoundsDownloadedOrnot = SharedPreferencesClass.retriveBool(getApplicationContext(), batchID);

                     // A missing flag reads as false, so a batch never stored is treated as new.
                     if (!isSoundsDownloadedOrnot) {

                        Log.i("", "This date sounds are not Added" + batchID);

                        newBatchIDs.add(batchID);

                        JSONArray jsonsoundModelArray = jsonDatesArrrayData.getJSONArray("soundModelArray");

                        for (int i = 0; i < jsonsoundModelArray.length(); i++) {
                           JSONObject jsonsoundModelArray_Data = jsonsoundModelArray.getJSONObject(i);

                           String znamevalue = jsonsoundModelArray_Data.getString("ZNAME");

                           String buttonimagepath = jsonsoundModelArray_Data.getString("ZBUTTONPATH");

                           String soundpath = jsonsoundModelArray_Data.getString("ZSOUNDPATH");

                           String mcategoryStrVal = jsonsoundModelArray_Data.getString("SoundType");

                           int isloopnumeric = jsonsoundModelArray_Data.getInt("ZISLOPPING");

                           serverItemModel mAccItem = new serverItemModel();

                           mAccItem.setZNAME(znamevalue);
                           mAccItem.setZBUTTONPATH(buttonimagepath);
                           mAccItem.setZSOUNDPATH(soundpath);
                           mAccItem.setSoundType(mcategoryStrVal);
                           mAccItem.setZISLOPPING(isloopnumeric);
                           serverSounds.add(mAccItem);

                        }

                     }

                  }

                  Log.i("Total new Sounds are = ", String.valueOf(serverSounds.size()));

                  if (serverSounds.size() > 0) {

                     Log.i("", "Need to update database");

                     // All new batches go in one insert; if it fails, no batch is flagged and the
                     // same batches are fetched again next time.
                     boolean isServerupdateSuccess = dbGateway.newServerDBEntry_SoundTable(serverSounds);

                     if (isServerupdateSuccess) {

                        for (String batchID : newBatchIDs)
                           SharedPreferencesClass.insertBool(getApplicationContext(), batchID, true);

                        // UnlockSounds also resets the daily reward dates, so a feed update uses
                        // up today's reward.
                        UnlockSounds(true, unlockCount);

                        // The grid is returned to the full, unfiltered list so the new sounds are
                        // visible.
                        if (isDisplayingFavorites) {
                           toggleFavoritesFilter();
                        } else {
                           removeSearchView();
                           if (selected_bar_index != 0) {
                              selectAllSoundsManually();
                           }
                        }

                        soundsAdapter.changeCursor(dbGateway.selectSounds(DbGateway.Selection.ALL));
                        soundsAdapter.notifyDataSetChanged();

                        rewardButton.setAnimation(null);

                        SetDailyLogin();
                        isDailyLogin = false;

                        // The toast reports unlockCount, the number requested from the feed.
                        Toast.makeText(SoundboardActivity.this, "Congratulations! " + unlockCount + " new sounds are available. Come back tomorrow to unlock more.", Toast.LENGTH_LONG).show();

                        // The reward button is hidden once nothing is left locked.
                        if (dbGateway.isAllSoundsareUnlocked()) {
                           rewardButton.setVisibility(View.GONE);
                        }
                     }

                  }

               } else {

                  Log.i("", "No Need For Processing");

               }

            } catch (JSONException e) {
               e.printStackTrace();
            }
         }
      }
   }
}
