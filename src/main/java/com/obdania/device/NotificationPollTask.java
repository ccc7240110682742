/*
 * Posts a fixed notification with id 999 from a background thread, then stops the given service
 * once it finishes on the main thread.
 */
package com.obdania.device;

import android.app.Service;
import android.os.AsyncTask;

public class NotificationPollTask extends AsyncTask<Void, Void, Void>
{
	private Service _service;

	public NotificationPollTask(Service p_service)
	{
		_service = p_service;
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		System.out.println("NotificationPollTask.doInBackground");

		DeviceWrapper.showAlert(999, "Background", "Hello from background");

		return null;
	}// end doInBackground

	@Override
	protected void onPostExecute(Void result)
	{
		System.out.println("NotificationPollTask.onPostExecute");

		// Stopping here lets the service's onDestroy release its wake lock.
		_service.stopSelf();

	}// end onPostExecute
}// end NotificationPollTask
