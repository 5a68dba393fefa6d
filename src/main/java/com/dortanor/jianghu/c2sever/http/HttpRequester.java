/*
 * Builds and sends a multipart/form-data POST in two passes over the same part builders. bodySize
 * adds up the byte lengths of every field part, file header, file content with its trailing CRLF,
 * and the closing delimiter. writeBody then writes exactly those bytes in the same order. post
 * must know the length first because it declares it through setFixedLengthStreamingMode. A part
 * format changed in one pass but not the other makes the sent byte count disagree with the
 * declared one. post reads the whole reply back as text.
 */
package com.dortanor.jianghu.c2sever.http;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Blocking multipart/form-data POST: the fields as UTF-8 text parts, then the files as parts
 * named upload1, upload2, ... in array order. Run it off the UI thread.
 */
public class HttpRequester {
    private static final String TAG = "HttpRequester";
    /**
     * Sent in the Content-Type header and written before every part, so both places must use this
     * one constant.
     */
    private static final String BOUNDARY = "----JhFormBoundary7MA4YWxkTrZu0gW";
    private static final String CRLF = "\r\n";

    /** The byte size of the multipart body that post sends for these fields and files. */
    public int calPostFileSize(Map<String, String> params, File[] files) {
        // Counts through bodySize, the same sum post declares, so both agree for the same fields
        // and files.
        return (int) bodySize(params, files);
    }

    /** Posts the fields and files to url; returns the reply body, or null on an I/O error. */
    public String post(String url, Map<String, String> params, File[] files) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            // Declaring the length lets the body stream out instead of being buffered whole;
            // writing more or fewer bytes than this count makes the request fail.
            conn.setFixedLengthStreamingMode(bodySize(params, files));
            OutputStream out = conn.getOutputStream();
            try {
                // Closing the stream in the finally block ends the body before the reply is read,
                // even when writing fails part way.
                writeBody(out, params, files);
            } finally {
                out.close();
            }
            // An HTTP error status makes getInputStream throw an IOException, which the catch
            // below turns into a null result.
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    reply.write(buffer, 0, n);
                }
                // The reply is decoded as UTF-8 whatever charset the server declares.
                return new String(reply.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "post failed: " + url, e);
            return null;
        } finally {
            // Runs on success and on failure, so the connection is released either way.
            if (conn != null)
                conn.disconnect();
        }
    }

    private static byte[] fieldPart(String name, String value) {
        // One text part: boundary line, disposition with the field name, a text/plain UTF-8 type,
        // a blank line, the value and a CRLF. A null value becomes an empty part. Lengths come
        // from the UTF-8 bytes, so non-ASCII text counts its full byte size.
        return ("--" + BOUNDARY + CRLF
                + "Content-Disposition: form-data; name=\"" + name + "\"" + CRLF
                + "Content-Type: text/plain; charset=UTF-8" + CRLF + CRLF
                + (value == null ? "" : value) + CRLF).getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] fileHead(int index, File file) {
        // Only the header of a file part; writeBody adds the file bytes and a CRLF. Names count
        // from upload1 at index 0, e.g. the third file is upload3.
        return ("--" + BOUNDARY + CRLF
                + "Content-Disposition: form-data; name=\"upload" + (index + 1) + "\"; filename=\""
                + file.getName() + "\"" + CRLF
                + "Content-Type: application/octet-stream" + CRLF + CRLF).getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] end() {
        return ("--" + BOUNDARY + "--" + CRLF).getBytes(StandardCharsets.UTF_8);
    }

    private static long bodySize(Map<String, String> params, File[] files) {
        long size = 0;
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                size += fieldPart(e.getKey(), e.getValue()).length;
            }
        }
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                // Header bytes plus the file's length on disk plus the CRLF after its content,
                // e.g. a 120-byte header and a 100-byte file add 222. The file must not change
                // size between this count and writeBody.
                size += fileHead(i, files[i]).length + files[i].length() + CRLF.length();
            }
        }
        return size + end().length;
    }

    private static void writeBody(OutputStream out, Map<String, String> params, File[] files) throws IOException {
        // Fields go out in the map's iteration order, which matches bodySize's pass over the same
        // unchanged map.
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                out.write(fieldPart(e.getKey(), e.getValue()));
            }
        }
        if (files != null) {
            // One buffer is reused for every file, so each file is copied in chunks of at most
            // 8192 bytes and never held whole in memory.
            byte[] buffer = new byte[8192];
            for (int i = 0; i < files.length; i++) {
                out.write(fileHead(i, files[i]));
                InputStream in = new FileInputStream(files[i]);
                try {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
                out.write(CRLF.getBytes(StandardCharsets.UTF_8));
            }
        }
        out.write(end());
    }
}
