/*
 * Retrofit TypedFile that copies its file to the request stream in 4096-byte chunks and reports
 * the running byte total to an optional listener for each chunk.
 */
package com.velrevio.velrevio.apimanager.types;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import retrofit.mime.TypedFile;

public class ProgressTypedFile extends TypedFile {
    private final ProgressListener listener;

    public ProgressTypedFile(String mimeType, File file, ProgressListener listener) {
        super(mimeType, file);
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        FileInputStream in = new FileInputStream(super.file());
        long total = 0;
        try {
            int read;

            while ((read = in.read(buffer)) != -1) {
                total += read;
                if(listener != null) {
                    // The total is reported before the chunk is written; a 10000-byte file reports
                    // 4096, 8192, then 10000.
                    listener.onProgress(total);
                }
                out.write(buffer, 0, read);
            }
        } finally {
            // Closes the file even when a write to the output fails.
            in.close();
        }
    }
}
