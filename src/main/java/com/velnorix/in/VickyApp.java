/*
 * Hosts a Cordova web app and wraps its page loads with a loading spinner and app-indexing
 * reports. onCreate sets a custom user agent, builds a Google API client for app indexing only
 * when Play Services are present, and installs the inner web view client before loading the launch
 * page. On each navigation, that client blocks the load with a toast when no network is active;
 * otherwise it shows a non-cancelable spinner dialog. When a storefront page finishes, it turns
 * the URL into an android-app deep link, starts an indexing view action and ends it one second
 * later.
 */
package com.velnorix.in;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebViewClient;

public class VickyApp extends CordovaActivity 
{	
	static Uri APP_URI;
	static Uri WEB_URL;
	static String title;
	/**
	 * Prefix for the android-app deep link that onPageFinished appends the rewritten page path to.
	 */
	static String android_schema = "android-app://com.velnorix.in/";
	private static final String LOG_TAG = "VickyApp";
	private Dialog dialog = null;
	private GoogleApiClient mClient;
	boolean isPlayServiceAvailable = false;
	/**
	 * True while the showing spinner belongs to the home page, so a later navigation knows to
	 * dismiss it first.
	 */
	private boolean homeSpinner = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// init creates appView, which the user agent and web view client setup below need.
		super.init();
		appView.getSettings().setUserAgentString("vicky-android-app");
		// mClient stays null unless this succeeds, so every later use of it is guarded by
		// isPlayServiceAvailable.
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
		if (status == ConnectionResult.SUCCESS)
		{
			mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
			isPlayServiceAvailable = true;
		}
		CordovaWebViewClient webViewClient = new CustomCordovaWebViewClient(this);
		webViewClient.setWebView(appView);
		appView.setWebViewClient(webViewClient);
		// The custom client is installed before this first load, so the launch page also goes
		// through it.
		super.loadUrl(launchUrl);
	}

	public class CustomCordovaWebViewClient extends CordovaWebViewClient 
	{
		public CustomCordovaWebViewClient(CordovaActivity ctx)
		{
			super(ctx);
		}

		public boolean shouldOverrideUrlLoading(WebView view, final String url)
		{
			// Cordova's allow-list keeps other sites out.
			if (super.shouldOverrideUrlLoading(view, url))
			{
				return true;
			}
			// Returning false lets the WebView load the URL itself; returning true below cancels
			// the load.
			if (isNetworkAvailable())
			{
				// A home spinner outlives the one-second timer, so it is dismissed here to let a
				// new spinner show for the next page.
				if (homeSpinner && dialog != null && !url.equals("http://www.storefront.example/app/homeapp/"))
				{
					dialog.dismiss();
				}
				if (dialog == null || !dialog.isShowing())
				{
					// Style, layout and view ids are looked up by name at runtime, so these
					// resources must exist in the app package.
					dialog = new Dialog(VickyApp.this, getResources().getIdentifier("LoadSpinner", "style", getPackageName()));
					dialog.setTitle("");
					dialog.setContentView(getResources().getIdentifier("loadspinner", "layout", getPackageName()));
					ImageView im	= (ImageView) dialog.findViewById(getResources().getIdentifier("loadspinnerImageView", "id", getPackageName()));
					AnimationDrawable frameAnimation = (AnimationDrawable) im.getBackground();
					frameAnimation.start();
					TextView message	= (TextView) dialog.findViewById(getResources().getIdentifier("message", "id", getPackageName()));
					message.setText("Loading...");
					dialog.setCancelable(false);
					homeSpinner = url.equals("http://www.storefront.example/app/homeapp/");
					dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
					WindowManager.LayoutParams lp 	= dialog.getWindow().getAttributes();
					// A zero dim amount keeps the page behind the spinner undimmed.
					lp.dimAmount					= 0.0f;
					if (url.equals("http://www.storefront.example/app/homeapp/"))
					{
						// Only the home spinner is moved off center.
						lp.y						= 200; // New position Y-Axis
					}
					dialog.getWindow().setAttributes(lp);
					dialog.show();
					final Handler handler 			= new Handler();
					final Runnable runnable 		= new Runnable()
					{
						public void run() 
						{
							// The home page spinner is kept past this one-second timer and is
							// dismissed when that page finishes or is left.
							if (!url.equals("http://www.storefront.example/app/homeapp/") && (dialog != null && dialog.isShowing()) )
							{
								dialog.dismiss();
								dialog = null;
							} 
						}
					};
					handler.postDelayed(runnable, 1000);
				}
				return false;
			}
			else
			{
				Toast.makeText(view.getContext(), "Sorry, Your Internet Connection seems to be down. Pls. check your Settings & Try again.", Toast.LENGTH_LONG).show();
				return true;
			}
		}

		public void onPageFinished(final WebView view, final String url)
		{
			super.onPageFinished(view, url);
			if (url.equals("http://www.storefront.example/app/homeapp/"))
			{
				if (dialog != null && dialog.isShowing())
				{
					dialog.dismiss();
					dialog						= null;
				}
			}

			if (isPlayServiceAvailable && url != null && url.startsWith("http://www.storefront.example/"))
			{
				// Build the app-indexing deep link: drop "/app/" and the "app" suffix of the first path segment
				String http_link 				= url.replace("http://www.storefront.example/", "http/www.storefront.example/").replace("/app/", "/");
				int firstindex 					= http_link.indexOf('/', 5);
				firstindex++;
				int secondindex 				= http_link.indexOf('/', firstindex);
				// With no further slash, the segment runs to the end of the string.
				if (secondindex < 0)
				{
					secondindex					= http_link.length();
				}
				String controller 				= http_link.substring(firstindex, secondindex);
				String newcontroller 			= controller.replace("app", "");
				http_link 						= http_link.replace(controller, newcontroller);
				String app_link 				= android_schema + http_link;
				WEB_URL 						= Uri.parse(url);
				APP_URI 						= Uri.parse(app_link);
				title 							= view.getTitle();
				mClient.connect();
				Action viewAction 				= Action.newAction("http://schema.org/ViewAction", title, WEB_URL, APP_URI);
				AppIndex.AppIndexApi.start(mClient, viewAction);
				// The view action is ended and the client disconnected one second after starting.
				final Handler handler 			= new Handler();
				final Runnable runnable 		= new Runnable()
				{
					public void run() 
					{
						Action viewAction 		= Action.newAction("http://schema.org/ViewAction", title, WEB_URL, APP_URI);
						AppIndex.AppIndexApi.end(mClient, viewAction);
						mClient.disconnect();
					}
				};
				handler.postDelayed(runnable, 1000);
			}
		}

		public boolean isNetworkAvailable()
		{
			ConnectivityManager connec 	= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni 				= connec.getActiveNetworkInfo();
			// Only checks that an active network exists, not that it reaches the internet.
			return ni != null;
		}
	}
}
