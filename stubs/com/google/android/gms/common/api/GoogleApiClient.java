// Stand-in for Google Play services' GoogleApiClient: connects in memory and holds the calls in progress on it.
package com.google.android.gms.common.api;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient
{
	public final List<Object> inProgress = new ArrayList<>();
	private boolean connected;

	public void connect()
	{
		connected = true;
	}

	public void disconnect()
	{
		connected = false;
	}

	public boolean isConnected()
	{
		return connected;
	}

	public static class Builder
	{
		public Builder(Context context)
		{
		}

		public Builder addApi(Object api)
		{
			return this;
		}

		public GoogleApiClient build()
		{
			return new GoogleApiClient();
		}
	}
}
