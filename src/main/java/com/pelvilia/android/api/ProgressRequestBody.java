package com.pelvilia.android.api;

import h.e0;
import h.z;

import i.b0;
import i.g_2;
import i.p;

import java.io.File;
import java.io.IOException;

/**
 * Request body that streams a file and reports the running byte count to listener after each chunk
 * is flushed.
 */
public class ProgressRequestBody extends e0 {
    private final File file;
    private final ProgressListener listener;
    private final z contentType;


    public ProgressRequestBody(final File file, final z contentType, final ProgressListener listener) {
        this.file = file;
        this.contentType = contentType;
        this.listener = listener;
    }


    @Override
    public z b() {
        return contentType;
    }

    @Override
    public void h(g_2 sink) throws IOException {

        long numWritten = 0;
        b0 source = null;
        try {
            source = p.j(file);
            long read;
            // At most 2048 bytes are read per pass, and -1 ends the loop. With full reads the
            // listener gets 2048, 4096, and so on.
            while ((read = source.J(sink.m(), 2048L)) != -1) {
                numWritten += read;
                sink.flush();
                listener.onProgress(numWritten);
            }
        } finally {
            // This runs even when opening the file or the listener throws. source is still null if
            // opening failed.
            h.j0.b_2.j(source);
        }
    }

    public interface ProgressListener {
        void onProgress(long numWritten);
    }
}
