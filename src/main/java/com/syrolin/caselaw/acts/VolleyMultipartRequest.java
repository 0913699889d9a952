/*
 * Volley calls getBodyContentType and getBody when it sends the request, so both must use the same
 * boundary, which is fixed per instance at construction. The body lists the text parts from
 * getParams() first, then each file part with its own headers and raw bytes, and ends with the
 * closing delimiter. Subclasses supply content by overriding getParams() and getFileParts(). The
 * reply is not decoded: parseNetworkResponse wraps it with cache data from its headers, and
 * deliverResponse passes it to the listener.
 */
package com.syrolin.caselaw.acts;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * A multipart/form-data request: the entries of getParams() go as text parts and those of
 * getFileParts() as file parts. The reply is handed over as the raw NetworkResponse.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    /**
     * Milliseconds since the epoch make the boundary differ between requests; no part's content
     * may contain this string, or the server would split the body there.
     */
    private final String boundary = "apiclient-" + System.currentTimeMillis();
    private Response.Listener<NetworkResponse> listener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * The file parts by form field name. Subclasses override it; none by default.
     */
    protected Map<String, DataPart> getFileParts() {
        // A null map means no file parts; getBody checks for null before iterating.
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // For params {title: "x"} and no files the body is "--B\r\nContent-Disposition: form-data;
        // name=\"title\"\r\n\r\nx\r\n--B--\r\n", where B is the boundary; with neither map it is
        // only "--B--\r\n".
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            // Volley's default getParams() returns null, hence the null check.
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
                }
            }
            Map<String, DataPart> fileParts = getFileParts();
            if (fileParts != null) {
                for (Map.Entry<String, DataPart> entry : fileParts.entrySet()) {
                    DataPart part = entry.getValue();
                    body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"; filename=\"" + part.fileName + "\"\r\nContent-Type: " + part.mimeType
                            + "\r\n\r\n").getBytes("UTF-8"));
                    // The file bytes are written unchanged between the part header's blank line
                    // and the CRLF that ends the part.
                    body.write(part.content);
                    body.write("\r\n".getBytes("UTF-8"));
                }
            }
            // The trailing "--" after the boundary marks the end of the multipart body.
            body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        } catch (IOException e) {
            // On an IOException the bytes written so far are still returned as the body.
            e.printStackTrace();
        }
        return body.toByteArray();
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The whole NetworkResponse is the result, with status, headers and raw data, so the
        // listener does its own decoding.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    /**
     * One file part: its file name, bytes and MIME type.
     */
    static class DataPart {
        /**
         * The outer class reads these private fields directly, which Java allows for a nested
         * class.
         */
        private String fileName;
        private byte[] content;
        private String mimeType;

        DataPart(String fileName, byte[] content, String mimeType) {
            this.fileName = fileName;
            this.content = content;
            this.mimeType = mimeType;
        }
    }
}
