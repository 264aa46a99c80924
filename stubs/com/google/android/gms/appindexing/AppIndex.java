// Stand-in for Play services: a view is in progress on its client until it ends.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndex
{
	public static final Object API = "AppIndex.API";

	public static final class AppIndexApi
	{
		public static void start(GoogleApiClient client, Action action)
		{
			if (client.connected)
			{
				client.inProgress.add(action);
			}
		}

		public static void end(GoogleApiClient client, Action action)
		{
			client.inProgress.removeIf(view -> ((Action) view).appUri.equals(action.appUri));
		}
	}
}
