/*
 * Loads vehicle positions from a URL whose JSON has a Document object holding a Placemark array,
 * the shape the nested JsonDoc classes give Gson. getVehicles blocks on the network and parses the
 * response into that tree. It then turns each usable placemark into a JsonVehicle named by its
 * unit type, and closes the reader and the connection on every path. The nested classes only
 * mirror the JSON, and their field names are the keys Gson matches.
 */
package com.fenrero.pfclient.module.map.data;

import com.google.gson.Gson;
import com.fenrero.pfclient.core.util.PLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class JsonVehiclesDocument {
    public JsonDoc Document;

    /**
     * Blocking network call. Returns null on any failure. This includes a missing Document or
     * Placemark, since each throws into the catch below.
     */
    public static JsonVehicle[] getVehicles(String stringURL) {
        HttpURLConnection request = null;
        BufferedReader reader = null;
        try
        {
            URL url = new URL(stringURL);
            request = (HttpURLConnection) url.openConnection();

            reader = new BufferedReader(new InputStreamReader(request.getInputStream()));

            long startts = System.currentTimeMillis();

            Gson gson = new Gson();
            JsonVehiclesDocument doc = gson.fromJson(reader, JsonVehiclesDocument.class);

            long endts = System.currentTimeMillis();

            PLog.log("MapTiming", String.format("getCameras GSON read from URL to JsonVehiclesDocument array directly: %d.", endts - startts));

            ArrayList<JsonVehicle> vehicles = new ArrayList<JsonVehicle>();

            // A placemark is kept only if it is non-null and has point coordinates, a description
            // and a unit type; any other is skipped without failing the whole load.
            for (JsonDoc.JsonPlacemark mark : doc.Document.Placemark) {
                JsonVehicle vehicle = new JsonVehicle();

                if (mark != null && mark.Point != null && mark.Point.coordinates != null && mark.description != null && mark.description.unitType != null) {

                    // Coordinates must split into exactly two parts: "53.1, -6.2" gives latitude
                    // "53.1" and longitude "-6.2" after trimming, while a string with a third
                    // value such as altitude has three parts and is dropped.
                    String[] tokens = mark.Point.coordinates.split(",");
                    if (tokens.length == 2) {
                        String lat = tokens[0].trim();
                        String lng = tokens[1].trim();

                        vehicle.setName(mark.description.unitType);
                        vehicle.setLatLng(lat, lng);

                        vehicles.add(vehicle);
                    }
                }
            }

            // An empty array, not null, is returned when the document parsed but no placemark
            // qualified.
            return vehicles.toArray(new JsonVehicle[vehicles.size()]);
        }
        catch (IOException e) {
            PLog.log("MapTiming", e.getLocalizedMessage());
        }
        catch (Exception io) {
            // The message falls back to the plain message and then to toString, so a failure is
            // always logged.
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
        finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    PLog.log("MapTiming", e.toString());
                }
            }
            if (request != null) {
                request.disconnect();
            }
        }

        return null;
    }


    public static class JsonDoc {
        public JsonPlacemark[] Placemark;

        public static class JsonPlacemark {
            public JsonDescription description;
            public JsonPoint Point;

            public static class JsonDescription {
                public String unitType;
                public String LastUpdate;
                public String Velocity;
            }

            public static class JsonPoint {
                public String coordinates;
            }
        }
    }
}
