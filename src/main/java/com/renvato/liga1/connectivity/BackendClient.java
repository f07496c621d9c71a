/*
 * Blocking HTTP GET helper that returns the whole response body. It waits up to the timeout to
 * connect and again for each read, so it is called off the UI thread, as BaseActivity does.
 */
package com.renvato.liga1.connectivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public final class BackendClient
{
    private BackendClient()
    {
    }

    /**
     * The body of a GET of the url. Fails on any status but 200.
     */
    public static String get(String url, int timeoutSeconds) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Seconds become milliseconds for each timeout; e.g. 30 gives 30000 ms.
        connection.setConnectTimeout(timeoutSeconds * 1000);
        connection.setReadTimeout(timeoutSeconds * 1000);
        try
        {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException(url + " answered " + connection.getResponseCode());
            // \A matches only at the start of input, so the single token read is the whole body,
            // decoded as UTF-8.
            return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        }
        finally
        {
            // Runs on both the success path and the failure path.
            connection.disconnect();
        }
    }
}
