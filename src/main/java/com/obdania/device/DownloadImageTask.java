/*
 * Downloads an image in the background and hands its ARGB pixels to the callback on the main
 * thread. The result is empty on failure, or width, height, then pixels row by row.
 */
package com.obdania.device;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadImageTask extends AsyncTask<String, Void, int[]>
{
	Handler.Callback callback;

	public DownloadImageTask(Handler.Callback p_callback)
	{
		this.callback = p_callback;
	}// end DownloadImageTask

	@Override
	protected int[] doInBackground(String... args)
	{
		String url = args[0];

		try
		{
			// This first request only resolves redirects to the final URL. If it fails, the
			// original URL is fetched.
			HttpURLConnection con = (HttpURLConnection) (new URL(url)).openConnection();
			con.setInstanceFollowRedirects(true);
			con.connect();

			InputStream is = con.getInputStream();
			is.close();
			url = con.getURL().toString();
		}
		catch (Exception err)
		{
		}

		Bitmap bitmap;

		try (InputStream in = new URL(url).openStream())
		{
			bitmap = BitmapFactory.decodeStream(in);
		}
		catch (Exception err)
		{
			Log.e("Error", err.getMessage());
			err.printStackTrace();
			return new int[0];
		}

		// the data could not be decoded as an image
		if (bitmap == null)
		{
			return new int[0];
		}

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		// Example: a 3 by 2 image gives 8 entries, 3 and 2 followed by six pixels, with rows
		// starting at index 2.
		int[] pixels = new int[w * h + 2];

		pixels[0] = w;
		pixels[1] = h;

		bitmap.getPixels(pixels, 2, w, 0, 0, w, h);

		return pixels;
	}// end doInBackground

	@Override
	protected void onPostExecute(int[] result)
	{
		Message msg = new Message();
		msg.obj = result;

		this.callback.handleMessage(msg);
	}// end onPostExecute
}// end DownloadImageTask
