/*
 * After the base upload succeeds, announces the file in a chat through the chat service's stanza
 * sender. Images go with their display dimensions and a thumbnail, audio as a voice message with
 * duration and amplitudes, and anything else as video with its length in seconds. The audio file
 * is also cached locally under the voice message's id.
 */
package com.velrevio.velrevio.upload;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.velrevio.velrevio.apimanager.responsesmodels.UploadContentResponse.UploadContentType;
import com.velrevio.velrevio.chatengine.ChatService;
import com.velrevio.velrevio.ui.ImageUtils;
import com.velrevio.voicemessage.VoiceMessage;
import com.velrevio.voicemessage.util.FileCache;
import com.velrevio.voicemessage.util.MediaUtils;

public class ChatContentUploadTask extends ContentUploadTask {
	private String chatId;
	private boolean notifyRecipients;
	private ChatService chatService;
	
	public ChatContentUploadTask(Context context, Uri uri, String chatId, ChatService chatService, boolean notifyRecipients) {
		super(context, uri, UploadContentType.CHAT);
		this.chatId = chatId;
		this.notifyRecipients = notifyRecipients;
		this.chatService = chatService;
	}
	
	/**
	 * Runs on the background thread, called from uploadContent with the original file path rather
	 * than the compressed copy.
	 */
	@Override
	protected void onFileReady(String fileId, String filePath, long fileSize, MediaKind mediaKind) {
		// Get thumbnail
		String b64Thumbnail = ImageUtils.getBase64Thumbnail(filePath, isImageKind(mediaKind));
		
		if (isImageKind(mediaKind)) {
			// Get media dimensions
			BitmapFactory.Options o = new BitmapFactory.Options();
			// Decodes only the header, so outWidth and outHeight are filled without allocating
			// pixels.
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, o);
			
			// Resolve image orientation
			int orientation = ImageUtils.getExifOrientation(filePath);
			
			// Fix dimensions according to orientation
			int w, h;
			// For EXIF orientation 6 or 8, width and height are swapped before sending.
			if (orientation == 6 || orientation == 8) {
				w = o.outHeight;
				h = o.outWidth;
			} else {
				w = o.outWidth;
				h = o.outHeight;
			}
			
			// Do image send
			chatService.getStanzaSender().sendContentEvent(chatId, fileId, fileSize, w, h, b64Thumbnail, notifyRecipients);
		} else if (isAudioKind(mediaKind)) {
			MediaMetadataRetriever mr = new MediaMetadataRetriever();
			mr.setDataSource(filePath);
			releaseRetriever(mr);

        	VoiceMessage vm = new VoiceMessage(filePath);
        	vm.setDuration(MediaUtils.getDuration(chatService.getApplicationContext(), filePath));
        	vm.setAmplitudes(MediaUtils.getAmplitudes(filePath));
        	
        	// Do voice message send
        	chatService.getStanzaSender().sendVoiceMessage(chatId, fileId, vm, notifyRecipients);
        	
        	// Cache locally audio file
        	FileCache.save(context, vm.getId(), filePath);
		} else {
			MediaMetadataRetriever mr = new MediaMetadataRetriever();
			mr.setDataSource(filePath);
			int duration;
			try {
				// Duration metadata is in milliseconds and integer division truncates, so 65432 ms
				// is sent as 65 seconds.
				duration = Integer.parseInt(mr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))/1000;
			} finally {
				releaseRetriever(mr);
			}
		
			// Do video send
			chatService.getStanzaSender().sendContentEvent(chatId, fileId, fileSize, b64Thumbnail, duration, notifyRecipients);
		}
	}
	
	private static void releaseRetriever(MediaMetadataRetriever mr) {
		try {
			mr.release();
		} catch (Exception e) {
			// Nothing more to free.
		}
	}
}
