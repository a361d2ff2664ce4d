/*
 * Blurs a bitmap on a background thread with StackBlur's native routine. Then, on the UI thread,
 * it shows the result in the target ImageView and recycles the source bitmap.
 */
package com.velrevio.velrevio.upload;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import org.json.JSONArray;

public class BlurTask extends AsyncTask<JSONArray, Integer, Boolean> {
	
	private ImageView target;
	private Bitmap source = null;
    private int radius;
    private Bitmap blurred = null;

	public BlurTask(Bitmap orig, ImageView target, int radius) {
		super();
		
		this.source = orig;
		this.target = target;
        this.radius = radius;
	}
	
	/**
	 * Always returns true. A failed blur, including running out of memory, shows up only as
	 * blurred being null, which skips the display step.
	 */
	public Boolean blurImage(JSONArray... params) {
		try {
			blurred = net.qiujuer.genius.blur.StackBlur.blurNatively(source, radius, false);
		} catch (Exception | OutOfMemoryError oome) {
			blurred = null;
		}		

		return true;
	}
		
	protected void onBlurred(Boolean done) {
		
		// Display blurred image
		if (!isCancelled() && blurred != null) {			
			target.setImageBitmap(blurred);
			target.setVisibility(View.VISIBLE);
		}
		
		blurred = null;
		if (source != null) {
			source.recycle();
			source = null;
		}
	}
	
	@Override
	public Boolean doInBackground(JSONArray... params) {
		return blurImage(params);
	}	
	@Override
	protected void onPostExecute(Boolean done) {
		onBlurred(done);
	}
}
