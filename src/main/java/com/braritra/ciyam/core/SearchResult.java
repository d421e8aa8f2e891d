/*
 * Holds one search hit: a title plus either a Mark, or a line-geometry string with a bounding box
 * parsed from a polygon at construction. The static convertMultilineString is a separate helper.
 * It turns line-geometry text into lists of LatLong points, one list per line, reading longitude
 * before latitude in each pair.
 */
package com.braritra.ciyam.core;

import android.util.Log;

import com.braritra.ciyam.models.marks.Mark;

import java.util.ArrayList;
import java.util.List;

import org.mapsforge.core.model.LatLong;

public class SearchResult {
    private final String title, lineString;
    private final Mark mark;
    private final List<LatLong> latLongs;
    private double minLatitude, minLongitude, maxLatitude, maxLongitude;

    public double getMinLongitude() {
        return minLongitude;
    }

    public double getMaxLatitude() {
        return maxLatitude;
    }

    public double getMaxLongitude() {
        return maxLongitude;
    }

    public Mark getMark() {
        return mark;
    }

    /**
     * Title-only result: no mark, an empty line string, and all four bounds left at 0.0.
     */
    public SearchResult(String title) {
        this.title = title;
        this.mark = null;
        this.lineString = "";
        this.latLongs = new ArrayList<>();
    }

    public SearchResult(String title, Mark mark) {
        this.title = title;
        this.mark = mark;
        this.lineString = "";
        this.latLongs = new ArrayList<>();
    }

    /**
     * Geometry result: the bounds are parsed here, so a malformed polygon string can throw from
     * the constructor.
     */
    public SearchResult(String title, String multilinestring, String boundingBoxPolygon) {
        this.title = title;
        this.mark = null;
        this.latLongs = new ArrayList<>();
        this.lineString = multilinestring;
        convertPolygonToBoundingBox(boundingBoxPolygon);
    }

    public boolean isMark() {
        return mark != null;
    }

    public String getTitle() {
        return title;
    }


    /**
     * Parses text such as MULTILINESTRING ((51.4 35.7, 51.5 35.8), (51.6 35.9)) into [[(35.7,
     * 51.4), (35.8, 51.5)], [(35.9, 51.6)]]. Each pair is swapped because LatLong takes latitude
     * first. Text with only single parentheses yields one list, and text with neither yields an
     * empty result.
     */
    public static List<List<LatLong>> convertMultilineString(String multilinestring) {
        List<List<LatLong>> result = new ArrayList<>();
        Log.d("MLS", multilinestring);
        if (multilinestring.contains("((") && multilinestring.contains("))")) {
            multilinestring = multilinestring.substring(multilinestring.indexOf("((") + 2, multilinestring.lastIndexOf("))"));
            // Lines must be separated by exactly "), (" with one space. That separator becomes the
            // word line, so a plain split cuts the body into one segment per line.
            multilinestring = multilinestring.replace("), (", "line");
            Log.d("MLS", multilinestring);

            for (String s : multilinestring.split("line")) {
                Log.d("MLS", s);
                String[] latLongs = s.split(",");
                List<LatLong> list = new ArrayList<>();

                for (String latLong : latLongs) {
                    String[] latLongArray = latLong.trim().split(" ");
                    // A point that does not split into two parseable numbers is printed and
                    // dropped, so a returned line can be shorter than its source or empty.
                    try {
                        Double latitude = Double.valueOf(latLongArray[1]);
                        Double longitude = Double.valueOf(latLongArray[0]);
                        list.add(new LatLong(latitude, longitude));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                result.add(list);
            }
        } else if (multilinestring.contains("(") && multilinestring.contains(")")) {
            String[] latLongs = multilinestring.substring(multilinestring.indexOf("(") + 1, multilinestring.lastIndexOf(")")).split(",");
                List<LatLong> list = new ArrayList<>();
                for (String latLong : latLongs) {
                    String[] latLongArray = latLong.trim().split(" ");
                    try {
                        Double latitude = Double.valueOf(latLongArray[1]);
                        Double longitude = Double.valueOf(latLongArray[0]);
                        list.add(new LatLong(latitude, longitude));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                result.add(list);
        }

        return result;
    }

    /**
     * Expects a rectangle like POLYGON ((minLon minLat, maxLon minLat, maxLon maxLat, minLon
     * maxLat, minLon minLat)), where vertex 0 is the minimum corner and vertex 2 the maximum.
     * Cutting two extra characters before the closing brackets only shortens the last vertex,
     * which is not read when there are more than three.
     */
    private void convertPolygonToBoundingBox(String boundingBoxPolygon) {
        String[] latLongs = boundingBoxPolygon.substring(boundingBoxPolygon.indexOf("((") + 2, boundingBoxPolygon.lastIndexOf("))") - 2).split(",");
        String[] firstLatLong = (latLongs[0].trim().split(" "));
        String[] lastLatLong = latLongs[2].trim().split(" ");
        minLatitude = Double.valueOf(firstLatLong[1]);
        minLongitude = Double.valueOf(firstLatLong[0]);
        maxLatitude = Double.valueOf(lastLatLong[1]);
        maxLongitude = Double.valueOf(lastLatLong[0]);
    }

    public double[] getLatitudes() {
        double result[] = new double[latLongs.size()];
        for (int i = 0; i < latLongs.size(); i++) {
            result[i] = latLongs.get(i).latitude;
        }
        return result;
    }

    public double[] getLongitudes() {
        double result[] = new double[latLongs.size()];
        for (int i = 0; i < latLongs.size(); i++) {
            result[i] = latLongs.get(i).longitude;
        }
        return result;
    }

    public double getMinLatitude() {
        return minLatitude;
    }

    public String getLineString() {
        return lineString;
    }
}
