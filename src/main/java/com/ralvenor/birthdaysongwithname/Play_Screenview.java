/*
 * Plays a generated song file as a video with a play/pause button and a seek bar, lets the user
 * share it or return to the download list, and sometimes shows an interstitial ad or a
 * rate-the-app dialog. onCreate reads the file path from the intent, binds the views, hands the
 * path to the VideoView and registers the prepared, completion and error listeners.
 * PreparedListener sets the bar's range in milliseconds, PlayClickListener starts playback, and
 * SeekRunnable then moves the bar every 500 ms through the shared handler until playback stops.
 * rateUs runs on each creation and may post the rate dialog, keeping its counter in preferences
 * through Utils.
 */
package com.ralvenor.birthdaysongwithname;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.ralvenor.birthdaysongwithname.parser.Utils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;

public class Play_Screenview extends Activity implements
		SeekBar.OnSeekBarChangeListener, InterstitialAdListener {
	private static String key = null;

	VideoView videoview;
	ImageView ivScreen;
	SeekBar seekVideo;
	Button btn_PlayVideo_ViewVideo, btn_Back_ViewVideo, btn_Share_ViewAudio;
	TextView tvVideoName;

	/**
	 * File path taken from the "audiopath" extra; it is used for the title, the VideoView source
	 * and the shared file URI.
	 */
	String audioPath = "";
	/**
	 * Set only once the player is prepared; SeekRunnable writes it into the bar when playback is
	 * no longer running.
	 */
	int duration = 0;
	Handler handler = new Handler();
	int dialogCount;
	/**
	 * isFirstPlay keeps the preview image in place of the video until the first play click; isPlay
	 * is flipped by every play click and reset on completion.
	 */
	boolean isFirstPlay = true, isFromlist = false, isPlay = false;
	private InterstitialAd interstitial;

	/**
	 * Each call builds a new interstitial, replaces the field and starts loading it; the ad is
	 * displayed later, in onAdLoaded, not here.
	 */
	void showFBFull() {
		interstitial = new InterstitialAd(this,
				getString(R.string.fb_interstitial));
		interstitial.setAdListener(this);
		interstitial.loadAd();
	}

	@Override
	public void onInterstitialDisplayed(Ad ad) {

	}

	@Override
	public void onInterstitialDismissed(Ad ad) {

	}

	@Override
	public void onError(Ad ad, AdError adError) {

	}

	@Override
	public void onAdLoaded(Ad ad) {
		// Shows the ad that loaded, not a newer one still loading, so every showFBFull call leads
		// to a display if the load succeeds.
		((InterstitialAd) ad).show();

	}

	@Override
	public void onAdClicked(Ad ad) {

	}

	@Override
	public void onLoggingImpression(Ad ad) {

	}

	/**
	 * Restores the idle state at the end of playback, with the play icon, the bar at 0, seek
	 * updates stopped and the preview image shown again.
	 */
	class CompletionListener implements OnCompletionListener {

		@Override
		public void onCompletion(MediaPlayer mp) {

			btn_PlayVideo_ViewVideo.setBackgroundResource(R.drawable.video_play);
			seekVideo.setProgress(0);
			handler.removeCallbacks(seekrunnable);
			// Without this reset the next play click would take the pause branch.
			isPlay = false;
			ivScreen.setVisibility(View.VISIBLE);
			videoview.setVisibility(View.INVISIBLE);
			// Makes the next play click swap the image and video views again.
			isFirstPlay = true;

		}

	}

	Runnable runnable = new StopRunnable();

	class StopRunnable implements Runnable {

		@Override
		public void run() {
			handler.removeCallbacks(runnable);
		}

	}

	/**
	 * Bar positions are milliseconds, the same unit as VideoView.seekTo and getCurrentPosition.
	 */
	class PreparedListener implements OnPreparedListener {

		@Override
		public void onPrepared(MediaPlayer mp) {
			duration = videoview.getDuration();
			seekVideo.setMax(duration);

		}

	}

	/**
	 * Returning true marks the error as handled, so VideoView neither shows its own error dialog
	 * nor calls the completion listener.
	 */
	class ErrorListener implements OnErrorListener {

		@Override
		public boolean onError(MediaPlayer mp, int what,
				int extra) {
			Toast.makeText(getApplicationContext(),
					"Video Player Not Supproting", Toast.LENGTH_SHORT).show();
			return true;
		}

	}

	/**
	 * Reads audioPath to build the title, so onCreate assigns the path before calling this. The
	 * title shows the full path when the file exists and is empty otherwise.
	 */
	private void FindbyID() {
		videoview = (VideoView) findViewById(R.id.vvScreen);
		ivScreen = (ImageView) findViewById(R.id.ivScreen);
		btn_Share_ViewAudio = (Button) findViewById(R.id.btn_Share_ViewAudio);
		btn_Share_ViewAudio.setOnClickListener(new ShareClickListener());
		btn_Back_ViewVideo = (Button) findViewById(R.id.btn_Back_ViewVideo);
		btn_Back_ViewVideo.setOnClickListener(new BackClickListener());
		seekVideo = (SeekBar) findViewById(R.id.sbVideo);
		seekVideo.setOnSeekBarChangeListener(this);
		btn_PlayVideo_ViewVideo = (Button) findViewById(R.id.btn_PlayVideo_ViewVideo);
		btn_PlayVideo_ViewVideo.setOnClickListener(new PlayClickListener());
		tvVideoName = (TextView) findViewById(R.id.tvVideoTitle);
		File localFile = new File(this.audioPath);
		if (localFile.exists()) {
			tvVideoName.setText(localFile.toString());
		} else {
			tvVideoName.setText("");
		}
	}

	@SuppressLint({ "NewApi", "DefaultLocale" })
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void onBackPressed() {
		// Passes RESULT_OK to the caller before finishing.
		setResult(RESULT_OK);
		showFBFull();
		finish();

	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Cleared again in onDestroy.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_play__screenview);
		Intent localIntent = getIntent();
		this.audioPath = localIntent.getStringExtra("audiopath");
		// Defaults to false, so a caller that sends no flag gets the song-created toast.
		this.isFromlist = localIntent.getBooleanExtra("fromList", false);
		if (!this.isFromlist && !this.isFromlist) {
			Toast.makeText(getApplicationContext(),
					"Your song has been created\nCheck your application folder",
					Toast.LENGTH_SHORT).show();
		}
		FindbyID();
		isFirstPlay = true;
		// Preparation is asynchronous, so the duration and the bar range are only known once
		// PreparedListener runs.
		videoview.setVideoPath(audioPath);
		seekVideo.setProgress(0);
		videoview.setOnErrorListener(new ErrorListener());
		videoview.setOnPreparedListener(new PreparedListener());
		videoview.setOnCompletionListener(new CompletionListener());

		// May post the rate dialog, which then appears 3 s after creation.
		rateUs();

	}

	@SuppressLint("NewApi")
	protected void onDestroy() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (this.videoview != null) {
			// Releases the underlying player before the activity goes away.
			this.videoview.suspend();
			this.videoview.destroyDrawingCache();
		}
		super.onDestroy();
	}

	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	public void onStop() {
		super.onStop();

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Seeks once the drag ends rather than on every progress change; progress is in
		// milliseconds.
		videoview.seekTo(seekBar.getProgress());

	}

	class BackClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent(Play_Screenview.this,
					FindDownloadActivity_2.class);
			// If the list activity is already in the back stack, the activities above it, this one
			// included, are removed.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}

	}

	 class ShareClickListener implements OnClickListener {

		 @Override
		 public void onClick(View v) {

			 // Pauses playback and stops bar updates before the share chooser opens.
			 if (videoview != null && videoview.isPlaying()) {
				 videoview.pause();
				 handler.removeCallbacks(seekrunnable);
			 }

			 Intent localIntent = new Intent(Intent.ACTION_SEND);
			 localIntent.setType("video/*");
			 localIntent.putExtra(Intent.EXTRA_TEXT, Glob.app_name+ " Created By : " + Glob.app_link);
			 localIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + audioPath));
			 startActivity(Intent.createChooser(localIntent,
					 "Share Audio"));
		 }

	 }

	class PlayClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Only the first click after creation or completion swaps the preview image for the
			// video.
			if (isFirstPlay) {
				ivScreen.setVisibility(View.INVISIBLE);
				videoview.setVisibility(View.VISIBLE);
				isFirstPlay = false;
			}
			// isPlay true means the video is running, so this click pauses it, halts bar updates
			// and loads an ad.
			if (isPlay) {
				videoview.pause();
				handler.removeCallbacks(seekrunnable);
				btn_PlayVideo_ViewVideo
						.setBackgroundResource(R.drawable.video_play);
				showFBFull();
			} else {
				// Resumes from the bar's position, so a drag made while paused takes effect; after
				// completion the bar is 0 and playback restarts from the beginning.
				videoview.seekTo(seekVideo.getProgress());
				videoview.start();
				// The first bar update comes 500 ms after start.
				handler.postDelayed(seekrunnable, 500);
				btn_PlayVideo_ViewVideo
						.setBackgroundResource(R.drawable.video_pause);
			}

			isPlay = !isPlay;

		}

	}

	class RateDialogRunnable implements Runnable {

		@Override
		public void run() {
			// The activity may have started finishing during the 3 s delay.
			if (!isFinishing()) {
				showDialog();
			}
		}
	}

	Runnable seekrunnable = new SeekRunnable();

	class SeekRunnable implements Runnable {

		@Override
		public void run() {

			// While playing it reposts itself every 500 ms; at a position of 12,500 ms the bar is
			// set to 12500. Once playback stops it fills the bar to the duration and does not
			// repost.
			if (videoview.isPlaying()) {
				seekVideo.setProgress(videoview.getCurrentPosition());
				handler.postDelayed(seekrunnable, 500);
			} else {
				seekVideo.setProgress(duration);
				handler.removeCallbacks(seekrunnable);
			}
		}

	}

	/**
	 * False when there is no active network or it is neither connected nor connecting.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * The dialog is posted only when the stored counter is 1. The counter advances only after the
	 * user rated, wrapping 6 to 1: a stored 1 shows the dialog and becomes 2, then 2, 3, 4 and 5
	 * pass silently, and 5 becomes 1 again, so it shows every fifth creation. Unrated, the counter
	 * stays put.
	 */
	private void rateUs() {
		dialogCount = Utils.getPref(this, "dialog_count");
		if (dialogCount == 1 && !isFinishing()) {
			new Handler().postDelayed(new RateDialogRunnable(), 3000);
		}
		if (Utils.getBoolPref(this, "isRated")) {
			dialogCount++;
			if (dialogCount == 6)
				dialogCount = 1;
			Utils.setPref(this, "dialog_count", dialogCount);
		}

	}

	public void showDialog() {

		final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// The dialog's window takes the full display size.
		int height = (int) (displaymetrics.heightPixels * 1.0);
		int width = (int) (displaymetrics.widthPixels * 1.0);
		// Back does not dismiss it; only the three buttons do.
		dialog.setCancelable(false);
		dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
		dialog.getWindow().setLayout(width, height);
		dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
		dialog.setContentView(R.layout.rate_dialog);

		TextView rate = (TextView) dialog.findViewById(R.id.rate);
		TextView remindlater = (TextView) dialog.findViewById(R.id.remindlater);
		TextView nothanks = (TextView) dialog.findViewById(R.id.nothanks);

		ImageView img = (ImageView) dialog.findViewById(R.id.img);
		Animation startAnimation = AnimationUtils.loadAnimation(this,
				R.anim.blink_splash);
		img.setAnimation(startAnimation);

		rate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting isRated makes later rateUs calls advance the counter through its
				// five-step cycle.
				gotoStore();
				dialogCount++;
				Utils.setPref(Play_Screenview.this, "dialog_count", dialogCount);
				Utils.setBoolPref(Play_Screenview.this, "isRated", true);
				dialog.dismiss();
			}
		});

		remindlater.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Clears the shared Utils.dialog flag that gates the show call below, and resets
				// the counter to 1 so rateUs posts the dialog again on the next creation.
				Utils.dialog = false;
				Utils.setBoolPref(Play_Screenview.this, "isRated", false);
				Utils.setPref(Play_Screenview.this, "dialog_count", 1);
				dialog.cancel();
			}
		});

		nothanks.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same counter reset as remind later, but the Utils.dialog flag is left as is and
				// an ad is loaded afterwards.
				Utils.setBoolPref(Play_Screenview.this, "isRated", false);
				Utils.setPref(Play_Screenview.this, "dialog_count", 1);
				dialog.cancel();
				showFBFull();
			}
		});

		// The dialog is fully built even when this flag is off; it is just never shown.
		if (Utils.dialog) {
			dialog.show();
		}

	}

	public void gotoStore() {
		final String appPackageName = getPackageName();
		try {
			// The market URI opens the store app; if no app handles it, ActivityNotFoundException
			// is caught and a toast is shown.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=" + appPackageName)));
		} catch (android.content.ActivityNotFoundException anfe) {
			Toast.makeText(Play_Screenview.this,
					"You don't have Google Play installed", Toast.LENGTH_SHORT)
					.show();
		}
	}
}
