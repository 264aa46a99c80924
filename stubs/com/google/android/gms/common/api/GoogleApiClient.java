// Stand-in for Play services: connects in memory, holds the calls in progress.
package com.google.android.gms.common.api;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient
{
	public final List<Object> inProgress = new ArrayList<>();
	public boolean connected;

	public void connect()
	{
		connected = true;
	}

	public void disconnect()
	{
		connected = false;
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
