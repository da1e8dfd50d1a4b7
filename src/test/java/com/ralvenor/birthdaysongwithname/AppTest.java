/*
 * Drives the playback screen and the song list under Robolectric and checks what each user action
 * leaves behind: started intents, toasts, views, stored preferences, dialogs and ad log lines.
 * Most tests build the play screen through open, click its buttons or fire the VideoView shadow's
 * listeners, then advance the main looper with idle so posted and delayed work runs before
 * asserting. Two empty song files are created before each test, so the list screen always has
 * rows. The rate dialog's state lives in Utils preferences and in the static Utils.dialog flag,
 * which the tests read and set directly.
 */
package com.ralvenor.birthdaysongwithname;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.VideoView;

import com.ralvenor.birthdaysongwithname.parser.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	Application app = RuntimeEnvironment.getApplication();
	/**
	 * Lives in the folder the list screen reads, so its path matches the audiopath a list tap
	 * sends.
	 */
	File song = new File(app.getExternalFilesDir(null), "happy.mp3");
	ActivityController<Play_Screenview> controller;
	Play_Screenview screen;
	VideoView video;

	@Before
	public void songs() throws Exception {
		song.createNewFile();
		new File(song.getParent(), "party.mp3").createNewFile();
	}

	void open() {
		open(song.getPath(), true);
	}

	/**
	 * With fromList false the extra is left out entirely rather than set to false, which is the
	 * case that shows the creation toast.
	 */
	void open(String path, boolean fromList) {
		Intent intent = new Intent(app, Play_Screenview.class).putExtra("audiopath", path);
		if (fromList) {
			intent.putExtra("fromList", true);
		}
		// setup runs the create, start and resume steps, so the screen's views exist when it
		// returns.
		controller = Robolectric.buildActivity(Play_Screenview.class, intent).setup();
		screen = controller.get();
		video = screen.findViewById(R.id.vvScreen);
	}

	void click(int id) {
		screen.findViewById(id).performClick();
	}

	void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Idling first runs the ad load that the stub posts to the main looper; each show writes one
	 * InterstitialAd log line, so the count equals the ads shown.
	 */
	int adsShown() {
		idle(0);
		return ShadowLog.getLogsForTag("InterstitialAd").size();
	}

	/**
	 * Reads which drawable resource the play button's background came from, telling the play icon
	 * from the pause icon.
	 */
	int background() {
		return shadowOf(screen.findViewById(R.id.btn_PlayVideo_ViewVideo).getBackground())
				.getCreatedFromResId();
	}

	Intent started() {
		return shadowOf(app).getNextStartedActivity();
	}

	ListView launcherList() {
		return Robolectric.buildActivity(FindDownloadActivity_2.class).setup().get().getListView();
	}

	@Test
	public void launcherListsTheSongFiles() {
		ListView list = launcherList();
		assertEquals(2, list.getCount());
		// Compared as a set because File.list gives no order.
		assertEquals(Set.of("happy.mp3", "party.mp3"),
				Set.of(list.getItemAtPosition(0), list.getItemAtPosition(1)));
	}

	@Test
	public void tapOnAListedSongOpensItWithoutTheCreatedToast() {
		ListView list = launcherList();
		list.performItemClick(null, 0, 0);
		Intent intent = started();
		assertEquals(new File(song.getParent(), (String) list.getItemAtPosition(0)).getPath(),
				intent.getStringExtra("audiopath"));
		assertTrue(intent.getBooleanExtra("fromList", false));
		Play_Screenview play = Robolectric.buildActivity(Play_Screenview.class, intent).setup().get();
		assertEquals(intent.getStringExtra("audiopath"),
				play.tvVideoName.getText().toString());
		// A listed song must open without the toast a just-created song gets.
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void justCreatedSongToastsAndKeepsTheScreenOnWhileOpen() {
		// A path with no file behind it still opens; the name field stays empty.
		open("/missing/song.mp3", false);
		assertEquals("Your song has been created\nCheck your application folder",
				ShadowToast.getTextOfLatestToast());
		assertEquals("", screen.tvVideoName.getText().toString());
		// Bit 128 of the window flags is set while the screen is open and cleared once the
		// activity is destroyed.
		assertEquals(128, screen.getWindow().getAttributes().flags & 128);
		controller.destroy();
		assertEquals(0, screen.getWindow().getAttributes().flags & 128);
	}

	@Test
	public void playTogglesWithPause() {
		open();
		// The bar's range is set by hand since no prepared event fires here; playback then starts
		// from the bar's position, 3000.
		screen.seekVideo.setMax(9000);
		screen.seekVideo.setProgress(3000);
		click(R.id.btn_PlayVideo_ViewVideo);
		assertEquals(View.INVISIBLE, screen.ivScreen.getVisibility());
		assertEquals(View.VISIBLE, video.getVisibility());
		assertTrue(video.isPlaying());
		assertEquals(3000, video.getCurrentPosition());
		assertEquals(R.drawable.video_pause, background());
		video.seekTo(4000);
		// Half a second lets a progress tick copy the video position, 4000, into the bar.
		idle(500);
		assertEquals(4000, screen.seekVideo.getProgress());

		click(R.id.btn_PlayVideo_ViewVideo);
		assertFalse(video.isPlaying());
		assertEquals(R.drawable.video_play, background());
		assertEquals(1, adsShown());
		video.start();
		video.seekTo(5000);
		idle(500);
		// After pausing, the bar stays at 4000 even though the video moved to 5000, so ticks stop
		// with the pause.
		assertEquals(4000, screen.seekVideo.getProgress());
	}

	@Test
	public void preparedSetsTheRangeAndTheBarSeeksAndFollowsPlayback() {
		open();
		shadowOf(video).setDuration(90000);
		// The prepared event copies the video duration, 90000, into the bar's maximum.
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		assertEquals(90000, screen.seekVideo.getMax());
		screen.seekVideo.setProgress(30000);
		screen.onStopTrackingTouch(screen.seekVideo);
		assertEquals(30000, video.getCurrentPosition());

		click(R.id.btn_PlayVideo_ViewVideo);
		video.seekTo(40000);
		idle(500);
		assertEquals(40000, screen.seekVideo.getProgress());
		video.pause();
		idle(500);
		// Once paused, the next tick leaves the bar at its maximum of 90000.
		assertEquals(90000, screen.seekVideo.getProgress());
	}

	@Test
	public void completionResetsToThePlaceholder() {
		open();
		screen.seekVideo.setMax(9000);
		click(R.id.btn_PlayVideo_ViewVideo);
		video.seekTo(5000);
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertEquals(R.drawable.video_play, background());
		assertEquals(0, screen.seekVideo.getProgress());
		assertEquals(View.VISIBLE, screen.ivScreen.getVisibility());
		assertEquals(View.INVISIBLE, video.getVisibility());
		// A later tick must not move the reset bar.
		idle(500);
		assertEquals(0, screen.seekVideo.getProgress());
		click(R.id.btn_PlayVideo_ViewVideo);
		assertEquals(View.VISIBLE, video.getVisibility());
		assertEquals(R.drawable.video_pause, background());
	}

	@Test
	public void playbackErrorToastsAndIsHandled() {
		open();
		// Returning true marks the error as handled.
		assertTrue(shadowOf(video).getOnErrorListener().onError(null, 1, 0));
		assertEquals("Video Player Not Supproting", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sharePausesAndSendsTheSongWithNameAndLink() {
		open();
		click(R.id.btn_PlayVideo_ViewVideo);
		click(R.id.btn_Share_ViewAudio);
		assertFalse(video.isPlaying());
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share Audio", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("video/*", send.getType());
		assertEquals("Birthday Song With Name Created By : "
				+ "https://play.google.com/store/apps/details?id=com.ralvenor.birthdaysongwithname",
				send.getStringExtra(Intent.EXTRA_TEXT));
		// The stream is the opened song's path behind a file scheme.
		assertEquals(Uri.parse("file:///" + song.getPath()),
				send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void backButtonReturnsToTheList() {
		open();
		click(R.id.btn_Back_ViewVideo);
		Intent intent = started();
		assertEquals(FindDownloadActivity_2.class.getName(), intent.getComponent().getClassName());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void deviceBackFinishesWithOkAndAnAd() {
		open();
		screen.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());
		assertEquals(1, adsShown());
	}

	Dialog rateDialog() {
		// The rate dialog appears after a delay on open, so three seconds are idled first.
		idle(3000);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void rateOpensTheStoreAndCountsOn() {
		open();
		rateDialog().findViewById(R.id.rate).performClick();
		Intent store = started();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.ralvenor.birthdaysongwithname",
				store.getData().toString());
		// Rating raises the counter from its default of 1 to 2 and marks the app as rated.
		assertEquals(2, Utils.getPref(app, "dialog_count"));
		assertTrue(Utils.getBoolPref(app, "isRated"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// With activity checks on, Robolectric throws when no activity resolves the store intent,
		// which triggers the fallback toast; the counter is reset to 1 so the dialog appears again
		// on the next open.
		shadowOf(app).checkActivities(true);
		Utils.setPref(app, "dialog_count", 1);
		open();
		rateDialog().findViewById(R.id.rate).performClick();
		assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noThanksAndRemindLaterResetTheCounter() {
		// Set beforehand so that both buttons can be seen clearing it.
		Utils.setBoolPref(app, "isRated", true);
		open();
		rateDialog().findViewById(R.id.nothanks).performClick();
		assertFalse(Utils.getBoolPref(app, "isRated"));
		assertEquals(1, Utils.getPref(app, "dialog_count"));
		assertEquals(1, adsShown());

		Utils.setBoolPref(app, "isRated", true);
		open();
		rateDialog().findViewById(R.id.remindlater).performClick();
		assertFalse(Utils.getBoolPref(app, "isRated"));
		assertEquals(1, Utils.getPref(app, "dialog_count"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		open();
		idle(3000);
		// The third open shows no dialog, because remind later cleared the static flag.
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		// Restored because the static flag outlives this test.
		Utils.dialog = true;
	}

	@Test
	public void counterAfterARatingBringsTheDialogBackEveryFifthOpen() {
		open();
		rateDialog().findViewById(R.id.rate).performClick();
		// Each open after a rating adds one to the counter, and the fifth step wraps 5 back to 1.
		for (int expected : new int[] { 3, 4, 5, 1 }) {
			open();
			assertEquals(expected, Utils.getPref(app, "dialog_count"));
		}
		idle(3000);
		// None of those opens showed the dialog; only the first open's dialog counts.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		open();
		// Going from 1 to 2 brings the dialog back.
		assertEquals(2, Utils.getPref(app, "dialog_count"));
		rateDialog();
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void isOnlineOnlyWithAConnectedNetwork() {
		open();
		assertTrue(screen.isOnline());
		ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.DISCONNECTED));
		assertFalse(screen.isOnline());
		// A missing active network also counts as offline.
		shadowOf(manager).setActiveNetworkInfo(null);
		assertFalse(screen.isOnline());
	}
}
