/*
 * Base task for uploading a media URI picked by the user. It shows a progress dialog, classifies
 * the media, resolves the file's path and name and asks the server for an upload slot. It then
 * compresses images, checks the size limit and uploads, feeding progress to the dialog. On
 * success, subclasses get onFileReady on the background thread; the result code is then handled on
 * the UI thread and posted as a TaggedSignal.
 */
package com.velrevio.velrevio.upload;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.alerts.ErrorHandler;
import com.velrevio.velrevio.alerts.RequestType;
import com.velrevio.velrevio.apimanager.ApiManager;
import com.velrevio.velrevio.apimanager.responsesmodels.UploadContentResponse;
import com.velrevio.velrevio.apimanager.responsesmodels.UploadContentResponse.UploadContentType;
import com.velrevio.velrevio.apimanager.types.ProgressListener;
import com.velrevio.velrevio.dialogs.CircularProgressDialog;
import com.velrevio.velrevio.dialogs.Dialogs;
import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.TaggedSignal;
import com.velrevio.velrevio.ui.ImageUtils;
import com.velrevio.velrevio.ui.MediaUtils;
import com.velrevio.velrevio.ui.MimeUtils;

import java.io.File;

public abstract class ContentUploadTask extends AsyncTask<Void, Integer, Integer> {
	
	private CircularProgressDialog progressDialog;
	/**
	 * Holds the compressed temp file for images and otherwise the original file; getUploadUri
	 * exposes it.
	 */
	protected File uploadFile;
	protected Context context;
	private Uri uri;
	private UploadContentType contentType;
	private MediaKind mediaKind;

	public ContentUploadTask(Context context, Uri media, UploadContentType type) {
		super();
		
		this.context = context;
		this.uri = media;
		this.contentType = type;
		this.uploadFile = null;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		// Create loading dialog
		if (context != null) {
			progressDialog = Dialogs.createTitledDialog(context, context.getString(R.string.chat_sharing_progress_dialog_msg), null);
			progressDialog.show();
		}
	}
	
	/**
	 * Returns 200 on full success and -1 when cancelled between steps. Errors give 109 when
	 * resolving path or name throws, 107 when either comes back null, and 108 when no upload
	 * response arrives. 106 means the file exceeds the server's size limit; any other code is
	 * whatever uploadContent returns. mediaKind is set first because resolveFilePath picks its
	 * MediaStore table from it.
	 */
	protected  Integer uploadContent(Void... params) {
		int errCode;
		
		// Identify media kind
		final boolean isImage = ImageUtils.isImageUri(context, uri);
		final boolean isAudio = MediaUtils.isAudio(context, uri);
		
		// Anything that is neither image nor audio is treated as video, and images are labelled
		// JPEG because they are recompressed below.
		String mimeType;
		if (isImage) {
			mediaKind = MediaKind.IMAGE;
			mimeType = "image/jpeg";
		}
		else if (isAudio) {
			mediaKind = MediaKind.AUDIO;
			mimeType = "audio/mp4";
		} else {
			mediaKind = MediaKind.VIDEO;
			mimeType = "video/mp4";
		}
		
		// Get file path and name
		String filePath = null;
		String fileName = null;
		try {
			filePath = resolveFilePath();
			fileName = resolveFileName();
		} catch (Exception e) {
			// If file was deleted or no longer accesible we won't found its path or name
			return 109;
		}
		
		if (filePath != null && fileName != null) {						
			UploadContentResponse uploadResp = ApiManager.requestUploadContent2(mimeType, fileName, contentType);
			if (uploadResp == null) {
				errCode = 108;
			} else if (isCancelled()) {
				errCode = -1;
			} else {
				
				if (isImage) {
					final boolean isChatContent = contentType == UploadContentType.CHAT;
					// Chat images are scaled to 1280 at quality 85; other uploads, such as profile
					// photos, are scaled to 960 at quality 70.
					final int outscaleSize = isChatContent ? 1280 : 960;
					final int quality = isChatContent ? 85 : 70;
					
					// Compress image before upload
					uploadFile = VelrevioUtils.createTempFile(context, ImageUtils.compressImage(filePath, outscaleSize, quality));
				}
				
				// Save original file as the uploaded one for later use
				if (uploadFile == null) {
					uploadFile = new File(filePath);
				}
				
				if (isCancelled()) {
					errCode = -1;
				} else {
					long fileSize = uploadFile.length();
					if (fileSize > uploadResp.getMaxSize()) {
						errCode = 106;
					} else {						
						// Do upload server side
						errCode = ApiManager.uploadContent(mimeType, uploadFile, uploadResp, new UploadProgressListener(this, fileSize));
						if (ErrorHandler.isSuccessCode(errCode) && !isCancelled()) {
							// The hook gets the original path, not the compressed file, and
							// success is reported as 200 whatever success code the server used.
							onFileReady(uploadResp.getId(), filePath, fileSize, mediaKind);
							errCode = 200;
						}
					}
				}
			}
		} else {
			errCode = 107;
		}
				
		return errCode;
	}
	
	protected void updateProgress(Integer... values) {
		if (progressDialog != null)			
			progressDialog.setProgress(values[0]);
	}
	
	/**
	 * Errors go to the shared ErrorHandler only if the task was not cancelled, but the
	 * TaggedSignal with the raw result code is posted either way.
	 */
	protected void onUploadFinished(Integer result) {
		if (progressDialog != null)
			progressDialog.cancel();
		
		if (!isCancelled()) {
			if (!ErrorHandler.isSuccessCode(result)) {
				ErrorHandler.getInstance().handleErrorCode(RequestType.UPLOAD_CONTENT, result);
			}
		}
		
		// Notify listeners
		BusProvider.getBus().post(new TaggedSignal(result));
	}
	
	protected abstract void onFileReady(String fileId, String filePath, long fileSize, MediaKind mediaKind);
	
	/**
	 * File URIs use their path directly. For content URIs, the first column of the first row is
	 * read, and the part after the last colon is taken as the MediaStore id; for example,
	 * image:1234 gives 1234. The path is then looked up in the table matching mediaKind, and a
	 * missing row or cursor throws, which uploadContent turns into 109.
	 */
	protected String resolveFilePath() {
		String path = null;
		
		if (MimeUtils.isFileUri(uri)) {
			path = uri.getPath();
		} else {
			// Query file absolute path
			Cursor cursor = context.getContentResolver().query(uri, null, null, null, null); 
			String document_id;
			try {
				cursor.moveToFirst() ;
			
				document_id = cursor.getString(0);
			} finally {
				cursor.close();
			}
			document_id = document_id.substring(document_id .lastIndexOf(":") + 1);
		
			Uri table = mediaKind == MediaKind.AUDIO ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : mediaKind == MediaKind.VIDEO ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			cursor = context.getContentResolver().query(table, null, MediaStore.Audio.Media._ID + " = ? ", new String[]{ document_id }, null);
			try {
				cursor.moveToFirst();
				path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
			} finally {
				cursor.close();
			}
		}
		
		return path;
	}
	
	/**
	 * Content URIs take their display name from the provider's first row.
	 */
	protected String resolveFileName() {
		String fileName = null;
		
		if (MimeUtils.isFileUri(uri)) {
			fileName = new File(uri.getPath()).getName();
		} else {
			// Query file display name
			Cursor cursor = context.getContentResolver().query(uri, null, null, null, null); 
			cursor.moveToFirst() ;
			
			fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
			cursor.close();
		}
		
		return fileName;
	}
	
	public Uri getUploadUri() {
		return uploadFile != null ? Uri.fromFile(uploadFile) : null;
	}
	
	// Public helpers
	public static boolean isImageKind(MediaKind kind) {
		return kind.equals(MediaKind.IMAGE);
	}
	
	public static boolean isAudioKind(MediaKind kind) {
		return kind.equals(MediaKind.AUDIO);
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		return uploadContent(params);
	}	
	@Override
	protected void onProgressUpdate(Integer... values) {
		updateProgress(values);
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		onUploadFinished(result);
	}
	
	private static class UploadProgressListener implements ProgressListener {
		
		final ContentUploadTask owner;
		final long totalBytes;
		 
		UploadProgressListener(ContentUploadTask owner, long totalBytes) {
			this.owner = owner;
			this.totalBytes = totalBytes;
		}
		
		/**
		 * Example: 512 of 2048 bytes sent gives 25; the float math keeps integer division from
		 * truncating every partial value to 0.
		 */
		@Override
		public void onProgress(long sentBytes) {
			// Notify progress to UI
			int percentage = (int)(((float)sentBytes / (float)totalBytes) * 100);
			owner.publishProgress(percentage);
		}
		
	}
}
