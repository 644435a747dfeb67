/*
 * Sends a request to the share service's check endpoint for one station, on whatever thread runs
 * it. Because it does network I/O, it cannot run on Android's UI thread.
 */
package c.c.a.tasks;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * Sends a check request for the given station to the share service. The response is not read.
 */
public final class StationCheckTask implements Runnable {

    public final String station;

    public StationCheckTask(String station) {
        this.station = station;
    }

    @Override
    public void run() {
        try {
            // String.valueOf turns a null station into "null"; UTF-8 URL encoding escapes
            // characters such as '&' and spaces, so the name stays one query value.
            String query = URLEncoder.encode(String.valueOf(station), "UTF-8");
            URL url = new URL("http://station-share.example/radio/share/check.php?station=" + query);
            URLConnection con = url.openConnection();
            // Opening the input stream is what sends the request; the reader is closed straight
            // away.
            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            in.close();
        } catch (MalformedURLException e) {
            // Failures are only logged, with no retry and no report to a caller.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
