/*
 * Uploads an image as chat content. Once it is on the server, posts on the bus a UPLOAD_IMAGE
 * ChatOption carrying the file id and a base64 thumbnail.
 */
package com.velrevio.velrevio.upload;

import android.content.Context;
import android.net.Uri;

import com.velrevio.velrevio.apimanager.responsesmodels.UploadContentResponse.UploadContentType;
import com.velrevio.velrevio.chatengine.events.ChatOption;
import com.velrevio.velrevio.chatengine.events.ChatOptionType;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.ui.ImageUtils;

public class ChatImageUploadTask extends ContentUploadTask {
	
	public ChatImageUploadTask(Context context, Uri uri) {
		super(context, uri, UploadContentType.CHAT);
	}

	@Override
	protected void onFileReady(String fileId, String filePath, long fileSize, MediaKind mediaKind) {
		// Post the uploaded image with its thumbnail
		ChatOption option = new ChatOption(ChatOptionType.UPLOAD_IMAGE, fileId);
		option.setValue(ImageUtils.getBase64Thumbnail(filePath, isImageKind(mediaKind)));
        // Posted from the background thread, since onFileReady runs inside doInBackground.
        BusProvider.getBus().post(option);
	}

}
