package com.pelvilia.android.api;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import java.io.File;
import java.io.IOException;

/**
 * Request body that streams a file and reports the running byte count to listener after each chunk
 * is flushed.
 */
public class ProgressRequestBody extends RequestBody {
    private final File file;
    private final ProgressListener listener;
    private final MediaType contentType;


    public ProgressRequestBody(final File file, final MediaType contentType, final ProgressListener listener) {
        this.file = file;
        this.contentType = contentType;
        this.listener = listener;
    }


    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {

        long numWritten = 0;
        Source source = null;
        try {
            source = Okio.source(file);
            long read;
            // At most 2048 bytes are read per pass, and -1 ends the loop. With full reads the
            // listener gets 2048, 4096, and so on.
            while ((read = source.read(sink.buffer(), 2048L)) != -1) {
                numWritten += read;
                sink.flush();
                listener.onProgress(numWritten);
            }
        } finally {
            // This runs even when opening the file or the listener throws. source is still null if
            // opening failed (OkHttp 4's closeQuietly takes no null, unlike OkHttp 3's).
            if (source != null) okhttp3.internal.Util.closeQuietly(source);
        }
    }

    public interface ProgressListener {
        void onProgress(long numWritten);
    }
}
