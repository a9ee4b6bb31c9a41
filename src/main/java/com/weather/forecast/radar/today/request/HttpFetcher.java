/*
 * Downloads a URL's body as text with a blocking GET. fetchUrl opens and connects the
 * HttpURLConnection, hands the response stream to readStream, and logs and returns what it built.
 * Any failure along the way, including one rethrown by readStream, is printed and leaves the
 * result null, so callers must treat null as "no data" rather than as an empty body.
 */
package com.weather.forecast.radar.today.request;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpFetcher {

    public String fetchUrl(String strUrl) {

        // Stays null unless readStream returns normally, which makes null the single failure
        // signal.
        String data = null;
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;

        try {
            URL url = new URL(strUrl);
            // Creating an http connection to communicate with url
            urlConnection = (HttpURLConnection) url.openConnection();

            // Accessing the data from url
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            iStream = urlConnection.getInputStream();

            // Lines are appended with no separator, so a body of "a\nb" comes back as "ab".
            data = readStream(iStream);
            Log.d("response", data);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                    if (iStream != null) iStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }

    /**
     * Read errors are logged and rethrown, so a partial body is never returned as if it were
     * complete.
     */
    private String readStream(InputStream is) throws Exception {
        // available() only sets the builder's starting capacity; the builder grows as lines are
        // read.
        StringBuilder sb = new StringBuilder(is.available());
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(is));
            String line = reader.readLine();
            while (line != null) {
                sb.append(line);
                line = reader.readLine();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();

    }

}
