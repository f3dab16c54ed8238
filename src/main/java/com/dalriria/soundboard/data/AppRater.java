package com.dalriria.soundboard.data;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Counts launches in the "apprater" preferences and shows the rating dialog once at least 25
 * launches have happened and more than 24 hours have passed since the stored time. "Rate" and "No,
 * thanks" stop it for good.
 */
public class AppRater {
	
	private final static String APP_TITLE = "100's of Buttons and Sounds";// App Name (Change according to your application name)
	private final static String APP_PNAME = "com.dalriria.soundboard";// Package Name (Change according to your package name)
	
	private final static int DAYS_UNTIL_PROMPT = 2;// Min number of days
	private final static int LAUNCHES_UNTIL_PROMPT = 25;// Min number of launches
	
	
	@SuppressLint("NewApi")
	static AlertDialog.Builder createBuilder(Context context) {
		return new AlertDialog.Builder(context);
	}
	
	public static void app_launched(Context mContext) {
		SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		// Once this flag is committed, launches are no longer counted and the dialog never shows
		// again.
		if (prefs.getBoolean("dontshowagain_new_12Aprl19", false)) { return ; }
		
		SharedPreferences.Editor editor = prefs.edit();
		
		
		// Increment launch counter
		long launch_count = prefs.getLong("launch_count_new", 0) + 1;
		// The counter keeps climbing past the threshold, so every launch from the 25th on runs the
		// time check.
		editor.putLong("launch_count_new", launch_count).commit();
		
		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			// The date field is first written here, so the 24-hour window starts at the 25th
			// launch, not the first one.
			if (checkIf24HoursPassed(mContext,"date_firstlaunch",prefs)) {
					showRateDialog(mContext, editor);
				}
			}
	}
	
	/*######################################################################### */
	/** Method to check 24hrs condition
	 * @param context
	 * @param dateField SharedPrefrences item field name
	 * @param prefs SharedPrefrences object
	 * @return true if 24hrs elapsed else return false
	 */
	public static boolean checkIf24HoursPassed(Context context, String dateField,
			SharedPreferences prefs) {
		long storedTimeMillis= prefs.getLong(dateField, -1);
		// -1 means no time is stored yet. This falls through to store now and report false.
		if(storedTimeMillis==-1){
		}else{
			Calendar storedTime = Calendar.getInstance();
			storedTime.setTimeInMillis(storedTimeMillis);
			Calendar now = Calendar.getInstance();
			// A stored time that is not before now, such as after the clock was set back, also
			// falls through and is reset to now.
			boolean before = storedTime.before(now);
			if (before) {
				long diff = now.getTimeInMillis() - storedTime.getTimeInMillis();
				long secondsPassed = TimeUnit.MILLISECONDS.toSeconds(diff);
				// The window must be exceeded, not just reached. A diff of 86,400,500 ms truncates
				// to 86400 s and still returns false.
				if(secondsPassed<=86400){ //86400 seconds means 24 hours
					return false;
				}else{
					SharedPreferences.Editor edit= prefs.edit();
					// Restarting the window on success means that after "Later" the dialog waits
					// at least another day.
					edit.putLong(dateField, Calendar.getInstance().getTimeInMillis()).commit();
					return true;
				}
			}
		}
		// update a new time  for timer to start
		SharedPreferences.Editor edit= prefs.edit();
		edit.putLong(dateField, Calendar.getInstance().getTimeInMillis()).commit();
		return false;
		
	}
	
	/*######################################################################### */
	
	/*######################################################################### */
	
	private static Dialog create(final Context context,
			final SharedPreferences.Editor prefsEditor) {
		
		AlertDialog.Builder builder = createBuilder(context);
		
			builder.setMessage("If you enjoy using "+ APP_TITLE
					+ ", please take a moment to rate it. Thanks for your support!");
			
			builder.setTitle("Rate " + APP_TITLE);
		
			// Back cannot dismiss the dialog, so the user has to choose one of the three buttons.
			builder.setCancelable(false);
			builder.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					if (prefsEditor != null) {
						// The flag is committed before the store activity starts, so it is kept
						// even if that start fails.
						prefsEditor.putBoolean("dontshowagain_new_12Aprl19", true);
						prefsEditor.commit();
					}
					try {
						context.startActivity(new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + APP_PNAME)));	
					} catch (ActivityNotFoundException e) {
						// No app on the device opens the store link; the dialog still closes.
						e.printStackTrace();
					}
					
					dialog.dismiss();
				}
				
				
			});						
			
			// "Later" leaves the flag unset, so the prompt returns after the next window.
			builder.setNeutralButton("Later", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});						
			
			builder.setNegativeButton("No, thanks",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							if (prefsEditor != null) {
								prefsEditor.putBoolean("dontshowagain_new_12Aprl19", true);
								prefsEditor.commit();
							}
							dialog.dismiss();
						}
					});
		
		return builder.create();
	}
	
	public static void showRateDialog(final Context context,
			final SharedPreferences.Editor editor) {
		create(context, editor).show();
	}
	
}
