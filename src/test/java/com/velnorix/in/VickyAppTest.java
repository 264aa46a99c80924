/*
 * Drives the VickyApp activity under Robolectric and checks its custom web view client. launch
 * builds the activity, optionally with the Play services package installed, and reads the web
 * view, its client and the API client through reflection. Each test then calls the client's
 * callbacks directly and advances the main looper's clock so timed dialogs and indexing calls can
 * end. Indexing is observed through the in-memory GoogleApiClient, which lists started actions in
 * inProgress.
 */
package com.velnorix.in;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.common.api.GoogleApiClient;
import java.time.Duration;
import org.apache.cordova.SplashScreenInternal;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VickyAppTest
{
	static final String HOME = "http://www.storefront.example/app/homeapp/";
	static final String PRODUCT = "http://www.storefront.example/app/productapp/42";
	/**
	 * Differs from PRODUCT only in host, so the storefront-or-outside tests hinge on the host
	 * alone.
	 */
	static final String OUTSIDE = "http://www.elsewhere.example/app/productapp/42";
	VickyApp app;
	WebView view;
	VickyApp.CustomCordovaWebViewClient client;
	GoogleApiClient apiClient;

	void launch(boolean playServices)
	{
		// Installing this package is what makes the Play services check succeed; launch(false)
		// leaves mClient null.
		if (playServices)
		{
			PackageInfo gms = new PackageInfo();
			gms.packageName = "com.google.android.gms";
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
		}
		app = Robolectric.buildActivity(VickyApp.class).setup().get();
		view = ReflectionHelpers.getField(app, "appView");
		client = (VickyApp.CustomCordovaWebViewClient) shadowOf(view).getWebViewClient();
		apiClient = ReflectionHelpers.getField(app, "mClient");
	}

	static void idle(int seconds)
	{
		// Runs main-looper tasks due within the given time, so delayed timers fire without real
		// waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	View find(Dialog dialog, String id)
	{
		return dialog.findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName()));
	}

	@Test
	public void launchLoadsTheHomePageThroughTheCustomClient()
	{
		launch(true);
		assertEquals("vicky-android-app", view.getSettings().getUserAgentString());
		assertEquals(HOME, shadowOf(view).getLastLoadedUrl());
		assertTrue(app.isPlayServiceAvailable);
		assertNotNull(apiClient);
	}

	@Test
	public void navigationShowsOneLoadingSpinnerUntilItsTimerOrTheHomePageEnds()
	{
		launch(false);
		assertNull(apiClient);
		assertFalse(client.shouldOverrideUrlLoading(view, PRODUCT));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals("Loading...", ((TextView) find(dialog, "message")).getText().toString());
		assertTrue(((AnimationDrawable) find(dialog, "loadspinnerImageView").getBackground()).isRunning());
		// A second navigation while the spinner shows opens no second dialog: the shown count
		// stays at 1.
		assertFalse(client.shouldOverrideUrlLoading(view, HOME));
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		// The first spinner ends on its one-second timer, although the home page never finished.
		idle(1);
		assertFalse(dialog.isShowing());
		client.shouldOverrideUrlLoading(view, HOME);
		dialog = ShadowDialog.getLatestDialog();
		// Each new dialog has a fresh window, so the offset is checked on the latest one.
		assertEquals(200, dialog.getWindow().getAttributes().y);
		idle(1);
		// A spinner opened for HOME outlives the timer and closes only through onPageFinished.
		assertTrue(dialog.isShowing());
		client.onPageFinished(view, HOME);
		assertFalse(dialog.isShowing());
		client.shouldOverrideUrlLoading(view, HOME);
		client.shouldOverrideUrlLoading(view, PRODUCT);
		idle(1);
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
	}

	@Test
	public void navigationOffTheStorefrontOrWithoutANetworkIsCancelled()
	{
		launch(false);
		assertTrue(client.shouldOverrideUrlLoading(view, OUTSIDE));
		// Returning true cancels the load in the web view; the URL goes to another activity as its
		// data.
		assertEquals(OUTSIDE, shadowOf(app).getNextStartedActivity().getDataString());
		// With no active network, a storefront navigation is cancelled with a toast and no
		// spinner.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertTrue(client.shouldOverrideUrlLoading(view, PRODUCT));
		assertEquals("Sorry, Your Internet Connection seems to be down. Pls. check your Settings & Try again.", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void finishedStorefrontPagesAreIndexedForASecond()
	{
		launch(true);
		client.onPageFinished(view, OUTSIDE);
		// An outside page never connects the client, so nothing is indexed.
		assertFalse(apiClient.connected);
		String[][] links = {{PRODUCT, "product/42"}, {"http://www.storefront.example/app/searchapp", "search"}};
		for (String[] link : links)
		{
			client.onPageFinished(view, link[0]);
			Action action = (Action) apiClient.inProgress.get(0);
			// The app URI keeps the host and maps the path: productapp/42 becomes product/42, and
			// searchapp becomes search.
			assertEquals("android-app://com.velnorix.in/http/www.storefront.example/" + link[1], action.appUri.toString());
			assertEquals(view.getTitle(), action.title);
			idle(1);
			assertTrue(apiClient.inProgress.isEmpty());
			// After one second the view has ended and the client has disconnected again.
			assertFalse(apiClient.connected);
		}
	}

	@Test
	public void cordovaShowsTheWebViewAfterThePageFinishes() throws InterruptedException
	{
		// firstShow is static, so it is set here so the result doesn't depend on earlier tests.
		ReflectionHelpers.setStaticField(SplashScreenInternal.class, "firstShow", true);
		launch(false);
		assertEquals(View.INVISIBLE, view.getVisibility());
		client.onPageStarted(view, HOME, null);
		client.onPageFinished(view, HOME);
		// Sleeps in real time, which idle() does not advance; idle(0) then runs tasks already
		// queued without moving the clock.
		Thread.sleep(2500);
		idle(0);
		assertEquals(View.VISIBLE, view.getVisibility());
	}
}
