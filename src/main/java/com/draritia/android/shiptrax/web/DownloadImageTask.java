/*
 * Works in the two AsyncTask phases. doInBackground fetches the first URL with the HttpManager
 * client and decodes the body into a Bitmap off the main thread. onPostExecute then sets the image
 * and shows the container on the main thread. Every failure returns null, which onPostExecute
 * ignores.
 */
package com.draritia.android.shiptrax.web;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.draritia.android.shiptrax.utils.HttpManager;
import com.draritia.android.shiptrax.utils.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Loads the photo at the given URL into the image and shows its container; on any failure the
 * container is left hidden.
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

	private ImageView image;
	private View container;

	public DownloadImageTask(ImageView image, View container) {
		this.image = image;
		this.container = container;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		HttpClient client = HttpManager.getClient();
		// Without a client no request is made, and the container keeps its visibility.
		if (client == null)
			return null;
		try {
			HttpResponse response = client.execute(new HttpGet(urls[0]));
			HttpEntity entity = response.getEntity();
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				Logger.debug("IMG", "Image request failed: " + response.getStatusLine());
				// Drains the error body so the connection is released before returning.
				EntityUtils.consume(entity);
				return null;
			}
			if (entity == null)
				return null;
			byte[] bytes = EntityUtils.toByteArray(entity);
			// Returns null for bytes that are not an image, which is handled like a failed
			// download.
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (Exception e) {
			Logger.debug("IMG", "Image download failed: " + e.getMessage());
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			image.setImageBitmap(bitmap);
			container.setVisibility(View.VISIBLE);
		}
	}
}
