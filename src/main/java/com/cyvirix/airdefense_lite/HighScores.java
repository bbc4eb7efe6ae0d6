package com.cyvirix.airdefense_lite;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Client of the high-score server, whose address is the high_scores_url string resource.
 */
public class HighScores {

    /**
     * GETs the server URL plus the query ("?gid=3&a=g" and the like) and answers the body on HTTP
     * 200, else null, also when the server cannot be reached. The request runs on a thread of its
     * own, since MainActivity.showHighScores calls this on the UI thread, where Android refuses
     * network access.
     */
    public static String getServerResponse(Context context, String query) {
        final String url = context.getString(R.string.high_scores_url) + query;
        final String[] body = new String[1];
        Thread request = new Thread(new Runnable() {
            public void run() {
                body[0] = get(url);
            }
        });
        request.start();
        try {
            request.join();
        } catch (InterruptedException e) {
            return null;
        }
        return body[0];
    }

    private static String get(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                return out.toString("UTF-8");
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
