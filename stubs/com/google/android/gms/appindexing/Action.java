// Stand-in for Play services: a page view by title and app URI.
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Action
{
	public final String title;
	public final Uri appUri;

	private Action(String title, Uri appUri)
	{
		this.title = title;
		this.appUri = appUri;
	}

	public static Action newAction(String type, String title, Uri webUrl, Uri appUri)
	{
		return new Action(title, appUri);
	}
}
