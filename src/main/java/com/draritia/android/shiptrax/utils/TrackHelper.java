/*
 * Draws a ship track on a Google map as a chain of coloured polylines and parses track points from
 * JSON. appendPoint extends the last polyline until the bearing differs from the previous point's
 * by at least AppConstants.ALTITUDE_HEIGHT_STEP. It then starts a new polyline at the previous
 * line's last point, so the segments stay joined. tracks gets one entry per point and trackLines
 * one per line, and removeTracks clears both and takes the lines off the map. getListFromJson is
 * separate and builds entities from [lat, lon, bearing, sch] arrays.
 */
package com.draritia.android.shiptrax.utils;

import android.graphics.Color;

import com.draritia.android.shiptrax.entity.TrackEntity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 *track consists of many lines,
 *a new line starts when the bearing
 *changes by a step or more
 */
public class TrackHelper {
    private static final int TRACK_LAT = 0; // latitude
    private static final int TRACK_LON = 1; // longtitude
    private static final int TRACK_BEAR = 2; // bearing
    private static final int TRACK_SCH = 3;

    /**
     * Polylines on the map, in drawing order; the last one is the line being extended.
     */
    private ArrayList<Polyline> trackLines;
    /**
     * Its last entry's bearing decides whether the next point starts a new line.
     */
    private ArrayList<TrackEntity> tracks; // the main track list
    private Rainbow rainbow; // colour set

    public TrackHelper() {
        trackLines = new ArrayList<Polyline>();
        tracks = new ArrayList<TrackEntity>();
        rainbow = new Rainbow();
    }

    public void removeTracks() {
        tracks.clear();
        if (trackLines != null) {
            for (Polyline p : trackLines)
                p.remove();
            trackLines.clear();
        }
    }

    public boolean isEmpty() {
        return tracks.isEmpty();
    }

    public void appendPoint(GoogleMap mMap, Double lat, Double lon, Double bear) {
        appendPoint(mMap, new LatLng(lat, lon), bear);
    }

    /**
     * Returns the final element, or null for a null or empty list.
     */
    private <T> T getLast(List<T> ll) {
        if (ll != null && (!ll.isEmpty())) {
            return ll.get(ll.size() - 1);
        } else
            return null;
    }

    /**
     * Appends coordinates to current track line
     * or starts new one depending on bearing value.
     */
    public void appendPoint(GoogleMap mMap, LatLng point, Double bear) {
        TrackEntity pe = getLast(tracks);
        Polyline pl = getLast(trackLines);

        // A new line starts when nothing is drawn yet, or when both bearings are known and differ
        // by at least the step; a null bearing on either side extends the current line. If the
        // step were 10, bearings 40 then 52 differ by 12 and start a new line, while 355 then 5
        // differ by 350.
        if ((pe == null) ||
                (bear != null &&
                        (pe.getBearing() != null) &&
                        (Math.abs(pe.getBearing() - bear) >= AppConstants.ALTITUDE_HEIGHT_STEP))) {
            // create new track
            // and add beg point if given
            LatLng beg = null;
            // Starting the new line at the old line's last point closes the gap between segments.
            if (pl != null) {
                beg = getLast(pl.getPoints());
                // explicitly add last point
                // to reach target !
            }
            // A point without a bearing draws red; otherwise Rainbow picks the colour from the
            // bearing.
            int clr = bear == null ? Color.RED : rainbow.colorAt(bear);
            PolylineOptions trackPath = new PolylineOptions().width(5).color(clr);
            if (beg != null)
                trackPath.add(beg);
            trackPath.add(point);
            trackLines.add(mMap.addPolyline(trackPath));
        } else {
            // add point to current track
            List<LatLng> points = pl.getPoints();
            // The extended list is set back on the polyline so the map shows the new vertex.
            points.add(point);
            pl.setPoints(points);
        }

        // add to the list
        tracks.add(new TrackEntity(point, bear, null));
    }

    /**
     * Keeps a point only when its sch value at index 3 is not below the last kept one. For
     * example, sch values 5, 7, 6, 8 keep 5, 7 and 8, and a JSON null bearing stays null.
     */
    static public ArrayList<TrackEntity> getListFromJson(JSONArray trackArr) {
        ArrayList<TrackEntity> res = new ArrayList<TrackEntity>();

        int currSCH = 0;
        try {
            for (int ii = 0; ii < trackArr.length(); ii++) {
                JSONArray pointArr = trackArr.getJSONArray(ii);
                // A currSCH of 0 accepts any point, which covers the first entry.
                if ((currSCH == 0) || (currSCH <= pointArr.getInt(TrackHelper.TRACK_SCH))) {
                    currSCH = pointArr.getInt(TrackHelper.TRACK_SCH);
                    Double bear = null;
                    if (!pointArr.isNull(TrackHelper.TRACK_BEAR))
                        bear = pointArr.getDouble(TrackHelper.TRACK_BEAR);
                    TrackEntity pe = new TrackEntity(
                            pointArr.getDouble(TrackHelper.TRACK_LAT),
                            pointArr.getDouble(TrackHelper.TRACK_LON),
                            bear, currSCH);
                    res.add(pe);
                }
            }
        } catch (JSONException e) {
            // A malformed entry stops parsing, and the points gathered so far are still returned.
            Logger.debug("TRACK", "Error parsing track array " + e.getMessage());
            e.printStackTrace();
        }
        return res;
    }
}
