/*
 * After upload, registers the file as a profile photo by sending a Media record with its upload id
 * and a base64 thumbnail through ApiManager.addMedia2.
 */
package com.velrevio.velrevio.upload;

import android.content.Context;
import android.net.Uri;

import com.velrevio.velrevio.apimanager.ApiManager;
import com.velrevio.velrevio.apimanager.responsesmodels.UploadContentResponse.UploadContentType;
import com.velrevio.velrevio.models.Media;
import com.velrevio.velrevio.ui.ImageUtils;

public class ProfilePhotoUploadTask extends ContentUploadTask {
	
	public ProfilePhotoUploadTask(Context context, Uri uri) {
		super(context, uri, UploadContentType.PROFILE);
	}

	@Override
	protected void onFileReady(String fileId, String filePath, long fileSize, MediaKind mediaKind) {
		// Add uploaded media to server as photo
		Media m = new Media();
		// The photo type is sent as its enum ordinal, so reordering Media.TYPE would change the
		// value sent.
		m.setType(Media.TYPE.PHOTO.ordinal());
		m.setUploadId(fileId);
		m.setThumbnail(ImageUtils.getBase64Thumbnail(filePath, isImageKind(mediaKind)));
		ApiManager.addMedia2(m);
	}

}
