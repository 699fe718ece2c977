/*
 * Holds one camera as Gson reads it from JSON, with field names matching the JSON keys, and loads
 * an array of cameras from a URL. getCameras blocks on the network, parses the whole response as a
 * JSON array and logs how long parsing took. It logs any failure and returns null. getLatLng turns
 * the stored coordinate strings into a map position.
 */
package com.fenrero.pfclient.module.map.data;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.fenrero.pfclient.core.util.PLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class JsonCamera
{
    private String name;
    private String url;
    private String icon;
    private String lat;
    private String lng;
    private String id;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getIcon()
    {
        return icon;
    }

    public void setIcon(String icon)
    {
        this.icon = icon;
    }

    /**
     * Tries the raw strings first; if either fails to parse, it strips every comma and retries, so
     * "1,234.5" becomes 1234.5, and if that also fails it returns (0, 0). The stripped strings are
     * written back to the fields, so later calls parse them on the first try.
     */
    public LatLng getLatLng()
    {
        LatLng ll = null;
        try
        {
            ll = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
        }
        catch (NumberFormatException nfe)
        {
            lat = lat.replaceAll(",", "");
            lng = lng.replaceAll(",", "");

            try
            {
                ll = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
            }
            catch (NumberFormatException ex)
            {
                ll = new LatLng(0, 0);
            }
        }

        return ll;
    }

    public static JsonCamera[] getCameras(String stringURL)
    {
        HttpURLConnection request = null;
        BufferedReader reader = null;
        try
        {
            URL url = new URL(stringURL);
            request = (HttpURLConnection) url.openConnection();

            // The timer starts after the stream is obtained, so the logged time covers reading and
            // parsing the response.
            reader = new BufferedReader(new InputStreamReader(request.getInputStream()));

            long startts = System.currentTimeMillis();

            Gson gson = new Gson();
            JsonCamera[] dJCam = gson.fromJson(reader, JsonCamera[].class);

            long endts = System.currentTimeMillis();

            // The count logged as districts is the number of cameras in the array.
            PLog.log("MapTiming", String.format("getCameras GSON read from URL to JsonCamera array directly: %d. Num districts: %d", endts - startts, dJCam.length));

            return dJCam;
        }
        catch (IOException e)
        {
            PLog.log("MapTiming", e.getLocalizedMessage());
        }
        catch (Exception io)
        {
            // Falls back from the localized message to the plain message and then to toString,
            // which is not null, so something is always logged.
            String message = io.getLocalizedMessage();
            if (message == null)
            {
                message = io.getMessage();
            }
            if (message == null)
            {
                message = io.toString();
            }
            if (message != null)
            {
                PLog.log("MapTiming", message);
            }
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                    PLog.log("MapTiming", e.toString());
                }
            }
            if (request != null)
            {
                request.disconnect();
            }
        }

        return null;
    }
}
