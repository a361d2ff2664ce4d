/*
 * Media kinds that an upload can be classified as.
 */
package com.velrevio.velrevio.upload;

public enum MediaKind {
	IMAGE, AUDIO, VIDEO;
}
