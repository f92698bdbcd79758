/*
 * Stand-in for the app's server (part of AppServer, which cannot be had either): the city's bus
 * lines from city.json, with buses that leave the first station every `headway` minutes between
 * the first and last times and run along the line at `speed` km/h, so every position and arrival
 * comes from the data and the clock. Answers the bus calls and the AMap bus line and station
 * searches.
 */
package com.belmelix.server;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static com.belmelix.server.AppServer.map;

final class BusNetwork {
    /** Lines further than this from the user are not "near". */
    private static final double NEAR_METRES = 1000;

    static final class Station {
        String id;
        String name;
        double lat;
        double lng;
    }

    /** One direction of a route, as in city.json. */
    static final class Line {
        String id;
        String name;
        String starttime;
        String endtime;
        int headway;
        double speed;
        int wifi;
        List<String> stations;
        transient List<Station> stops;
        /** Metres along the line of each stop. */
        transient double[] at;

        String shortName() {
            return name.substring(0, name.indexOf('('));
        }

        String end() {
            return stops.get(stops.size() - 1).name;
        }

        double metresPerMinute() {
            return speed * 1000 / 60;
        }

        double tripMinutes() {
            return at[at.length - 1] / metresPerMinute();
        }
    }

    static final class Bus {
        String plate;
        /** Metres along the line; 0 while waiting at the first stop. */
        double s;
        /** Index of the next stop. */
        int next;
        boolean waiting;
        int depart;
    }

    private final String city;
    private final ZoneId zone;
    private final List<Station> stations = new ArrayList<>();
    private final List<Line> lines;

    BusNetwork(String city, String timezone, Map<String, double[]> points, List<Line> lines) {
        this.city = city;
        this.zone = ZoneId.of(timezone);
        Map<String, Station> byName = new LinkedHashMap<>();
        for (Map.Entry<String, double[]> e : points.entrySet()) {
            Station st = new Station();
            st.id = "ST" + (byName.size() + 1);
            st.name = e.getKey();
            st.lat = e.getValue()[0];
            st.lng = e.getValue()[1];
            byName.put(st.name, st);
            stations.add(st);
        }
        this.lines = lines;
        for (Line l : lines) {
            l.stops = new ArrayList<>();
            l.at = new double[l.stations.size()];
            for (String name : l.stations) {
                Station st = byName.get(name);
                if (st == null) throw new IllegalArgumentException("line " + l.id + ": no station " + name);
                int i = l.stops.size();
                if (i > 0) l.at[i] = l.at[i - 1] + metres(l.stops.get(i - 1).lat, l.stops.get(i - 1).lng, st.lat, st.lng);
                l.stops.add(st);
            }
        }
    }

    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static int minutes(String hhmm) {
        return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3));
    }

    private static String hhmm(int minutes) {
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    private static String km(double metres) {
        return String.format(Locale.US, "%.1f", metres / 1000);
    }

    private double minuteOfDay(long now) {
        ZonedDateTime t = Instant.ofEpochMilli(now).atZone(zone);
        return t.getHour() * 60 + t.getMinute() + t.getSecond() / 60.0;
    }

    /** 1 (room), 2 (seats taken) or 3 (crowded), by the hour of the day. */
    private int crowd(long now) {
        int hour = Instant.ofEpochMilli(now).atZone(zone).getHour();
        return (hour >= 7 && hour < 9) || (hour >= 17 && hour < 19) ? 3 : hour >= 11 && hour < 14 ? 2 : 1;
    }

    private static String crowdText(int level) {
        return level == 3 ? "（拥挤）" : level == 2 ? "（较挤）" : "（舒适）";
    }

    private boolean inCity(String name) {
        return name == null || name.isEmpty() || city.startsWith(name.replace("市", ""));
    }

    private Line line(String id) {
        for (Line l : lines) if (l.id.equals(id)) return l;
        return null;
    }

    /** The buses running on the line now, and the one waiting to leave within a headway. */
    List<Bus> buses(Line l, long now) {
        List<Bus> list = new ArrayList<>();
        double m = minuteOfDay(now);
        int fleet = (int) Math.ceil(l.tripMinutes() / l.headway) + 1;
        int k = 0;
        for (int dep = minutes(l.starttime); dep <= minutes(l.endtime); dep += l.headway, k++) {
            double run = m - dep;
            if (run >= l.tripMinutes() || run < -l.headway) continue;
            Bus b = new Bus();
            b.plate = "琼A" + l.id.replace("-", "") + String.format(Locale.US, "%02d", k % fleet + 1);
            b.depart = dep;
            b.waiting = run < 0;
            b.s = b.waiting ? 0 : run * l.metresPerMinute();
            b.next = b.waiting ? 0 : 1;
            while (b.next < l.at.length - 1 && l.at[b.next] <= b.s) b.next++;
            list.add(b);
        }
        return list;
    }

    /** Minutes until the next bus reaches stop t (counting buses still to leave), or -1. */
    private int minutesTo(Line l, int t, long now) {
        double m = minuteOfDay(now);
        for (int dep = minutes(l.starttime); dep <= minutes(l.endtime); dep += l.headway) {
            double arrive = dep + l.at[t] / l.metresPerMinute();
            if (arrive >= m) return (int) Math.ceil(arrive - m);
        }
        return -1;
    }

    /** How far (0 to 100) the next bus to reach stop t has come from the first stop; 0 before it leaves. */
    private int covered(Line l, int t, long now) {
        double m = minuteOfDay(now);
        for (int dep = minutes(l.starttime); dep <= minutes(l.endtime); dep += l.headway) {
            double arrive = dep + l.at[t] / l.metresPerMinute();
            if (arrive >= m) return m <= dep ? 0 : (int) Math.round(100 * (m - dep) / (arrive - dep));
        }
        return 0;
    }

    private static int nearestStop(Line l, double lat, double lng) {
        int best = 0;
        for (int i = 1; i < l.stops.size(); i++) {
            Station a = l.stops.get(i), b = l.stops.get(best);
            if (metres(lat, lng, a.lat, a.lng) < metres(lat, lng, b.lat, b.lng)) best = i;
        }
        return best;
    }

    /** The stop named, else the one nearest to the user, else the first. */
    private static int stop(Line l, String name, double lat, double lng) {
        if (name != null && !name.isEmpty()) {
            for (int i = 0; i < l.stops.size(); i++) if (l.stops.get(i).name.equals(name)) return i;
        }
        return Double.isNaN(lat) ? 0 : nearestStop(l, lat, lng);
    }

    /** act getBusListByLocation: the lines with a stop within NEAR_METRES, nearest first. */
    Map<String, Object> near(double lat, double lng, Set<String> favourites, long now) {
        if (Double.isNaN(lat)) return map("result", "fail", "detail", "no location", "city", city);
        List<Map<String, Object>> list = new ArrayList<>();
        List<Double> dist = new ArrayList<>();
        for (Line l : lines) {
            int t = nearestStop(l, lat, lng);
            Station st = l.stops.get(t);
            double d = metres(lat, lng, st.lat, st.lng);
            if (d > NEAR_METRES) continue;
            int i = 0;
            while (i < dist.size() && dist.get(i) <= d) i++;
            dist.add(i, d);
            list.add(i, map("busline", l.shortName(), "buslineid", l.id, "city", city, "mystationname", st.name,
                    "startstationname", l.stops.get(0).name, "endstationname", l.end(),
                    "arrivemin", String.valueOf(minutesTo(l, t, now)), "covered", String.valueOf(covered(l, t, now)),
                    "nextstationname", t + 1 < l.stops.size() ? l.stops.get(t + 1).name : "",
                    "passengersituation", crowdText(crowd(now)), "isSave", favourites.contains(l.id),
                    "starttime", l.starttime, "endtime", l.endtime));
        }
        return map("result", "success", "detail", list.size() + " lines", "city", city, "buslist", list);
    }

    /** act getOneBusInfoByBuslineid: the line at the user's stop, with its other direction. */
    Map<String, Object> one(String id, String stationName, double lat, double lng, long now) {
        Line l = line(id);
        if (l == null) return map("result", "fail", "detail", "no line " + id);
        int t = stop(l, stationName, lat, lng);
        Station st = l.stops.get(t);
        List<Map<String, Object>> names = new ArrayList<>();
        for (Station s : l.stops) names.add(map("name", s.name));
        Map<String, Object> bus = map("busline", l.shortName(), "buslineid", l.id, "city", city, "mystationname", st.name,
                "startstationname", l.stops.get(0).name, "endstationname", l.end(),
                "arrivemin", String.valueOf(minutesTo(l, t, now)), "covered", String.valueOf(covered(l, t, now)),
                "nextstationname", t + 1 < l.stops.size() ? l.stops.get(t + 1).name : "",
                "passengersituation", crowdText(crowd(now)),
                "distance", Double.isNaN(lat) ? "" : km(metres(lat, lng, st.lat, st.lng)),
                "starttime", l.starttime, "endtime", l.endtime, "stations", names);
        for (Line p : lines) {
            if (p != l && p.shortName().equals(l.shortName())) {
                bus.put("pair_linename", p.name);
                bus.put("pair_linebuslineid", p.id);
                bus.put("pair_linestarttime", p.starttime);
                bus.put("pair_lineendtime", p.endtime);
            }
        }
        return map("result", "success", "city", city, "buslist", bus);
    }

    boolean hasLine(String id) {
        return line(id) != null;
    }

    /** act getSuggetBusListbyName: the lines whose name contains the text. */
    Map<String, Object> suggest(String text, String cityName) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Line l : lines) {
            if (text == null || text.isEmpty() || !inCity(cityName) || !l.name.toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT))) continue;
            list.add(map("name", l.name, "endstationname", l.end(), "starttime", l.starttime, "endtime", l.endtime, "buslineid", l.id));
        }
        return map("result", "success", "buslist", list);
    }

    /** bus/locations: every bus of the line, against the user's stop. */
    Map<String, Object> locations(String id, double lat, double lng, long now) {
        Line l = line(id);
        List<Map<String, Object>> list = new ArrayList<>();
        if (l == null) return map("result", "fail", "detail", "no line " + id, "buslist", list);
        int t = stop(l, null, lat, lng);
        int crowd = crowd(now);
        for (Bus b : buses(l, now)) {
            int i = Math.max(b.next, 1);
            double f = b.waiting ? 0 : (b.s - l.at[i - 1]) / (l.at[i] - l.at[i - 1]);
            Station a = l.stops.get(i - 1), z = l.stops.get(i);
            Map<String, Object> m = map("busline", l.shortName(), "plate", b.plate,
                    "latitude", String.format(Locale.US, "%.6f", a.lat + (z.lat - a.lat) * f),
                    "longitude", String.format(Locale.US, "%.6f", a.lng + (z.lng - a.lng) * f),
                    "nextstationname", l.stops.get(b.next).name, "nextstationxh", String.valueOf(b.next + 1),
                    "crowd", String.valueOf(crowd), "distance", km(Math.abs(l.at[t] - b.s)), "adid", "");
            if (b.waiting) {
                m.put("arrivetime", "-1");
                m.put("ring", "0");
                m.put("msg", "等候发车");
                m.put("adwords", hhmm(b.depart) + " 发车");
            } else if (b.s <= l.at[t]) {
                m.put("arrivetime", String.valueOf((int) Math.ceil((l.at[t] - b.s) / l.metresPerMinute())));
                m.put("ring", "0");
            } else {
                m.put("arrivetime", "-1");
                m.put("ring", "1");
                m.put("msg", "已过站");
            }
            list.add(m);
        }
        return map("result", "success", "mystationname", l.stops.get(t).name, "servertime", now / 1000.0, "buslist", list);
    }

    /**
     * bus/stationlines: for each "name|short|start|lat,lng|end|" entry, how many stops the next bus
     * of that line still has to the station at lat,lng.
     */
    Map<String, Object> stationLines(Map<String, String> query, long now) {
        List<Map<String, Object>> list = new ArrayList<>();
        String all = query.get("buslines");
        for (String entry : all == null ? new String[0] : all.split(";")) {
            String[] f = entry.split("\\|");
            if (f.length < 4 || !f[3].contains(",")) continue;
            Map<String, Object> m = map("busid", f[0], "buslineid", "", "stationnum", -1, "isinstall", 0, "errormsg", "无此线路");
            list.add(m);
            Line l = null;
            for (Line c : lines) if (c.name.equals(f[0])) l = c;
            if (l == null || !inCity(query.get("city"))) continue;
            String[] ll = f[3].split(",");
            int t = nearestStop(l, Double.parseDouble(ll[0]), Double.parseDouble(ll[1]));
            m.put("buslineid", l.id);
            m.put("isinstall", l.wifi);
            m.put("errormsg", minutesTo(l, t, now) < 0 ? "今日已收班" : "等候发车");
            // buses() lists the furthest along first: the first one not yet past the stop comes next
            for (Bus b : buses(l, now)) {
                if (!b.waiting && b.s <= l.at[t]) {
                    m.put("stationnum", Math.max(t - b.next, 0));
                    m.put("errormsg", "");
                    break;
                }
            }
        }
        return map("result", "success", "buslist", list);
    }

    /** AMap bus line search: by a part of the name, or by id. */
    Map<String, Object> amapLines(String keyword, String cityName, boolean byId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Line l : lines) {
            if (keyword == null || !inCity(cityName) || !(byId ? l.id.equals(keyword) : l.name.contains(keyword))) continue;
            List<Map<String, Object>> stops = new ArrayList<>();
            List<double[]> polyline = new ArrayList<>();
            for (Station s : l.stops) {
                stops.add(map("id", s.id, "name", s.name, "lat", s.lat, "lng", s.lng));
                polyline.add(new double[]{s.lat, s.lng});
            }
            list.add(map("id", l.id, "name", l.name, "city", city, "origin", l.stops.get(0).name, "terminal", l.end(),
                    "starttime", l.starttime, "endtime", l.endtime, "distance", km(l.at[l.at.length - 1]),
                    "stations", stops, "polyline", polyline));
        }
        return map("result", "success", "lines", list);
    }

    /**
     * AMap bus station search: stations whose name holds the keyword (or its part before "("),
     * named as bus stops are, e.g. "东湖(公交站)".
     */
    Map<String, Object> amapStations(String keyword, String cityName) {
        List<Map<String, Object>> list = new ArrayList<>();
        if (keyword == null || keyword.isEmpty() || !inCity(cityName)) return map("result", "success", "stations", list);
        String plain = keyword.split("\\(")[0];
        for (Station s : stations) {
            if (!s.name.contains(keyword) && (plain.isEmpty() || !s.name.contains(plain))) continue;
            List<Map<String, Object>> stopping = new ArrayList<>();
            for (Line l : lines) {
                if (l.stops.contains(s)) {
                    stopping.add(map("id", l.id, "name", l.name, "origin", l.stops.get(0).name, "terminal", l.end(),
                            "starttime", l.starttime, "endtime", l.endtime));
                }
            }
            list.add(map("id", s.id, "name", s.name + "(公交站)", "lat", s.lat, "lng", s.lng, "lines", stopping));
        }
        return map("result", "success", "stations", list);
    }
}
