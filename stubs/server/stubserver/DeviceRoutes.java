/*
 * The print service stand-in's device paths: the device look-up by its 8-digit number
 * (GET_AREA_Code), the device list of the map (GET_DEVICE_LIST), the schools of a province
 * (GET_SCHOOL_LIST), the region of the device nearest a place (GET_AREA_Info) and of the device the
 * user last looked up to bind (GET_AREA_Last). Devices and schools are what a test adds with
 * addDevice / addSchool.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class DeviceRoutes {

    private static final Map<PrintServiceStub, DeviceRoutes> ALL = new WeakHashMap<>();

    private final PrintServiceStub stub;
    private final Map<String, Map<String, Object>> devices = new LinkedHashMap<>(); // code -> device
    private final Map<String, Map<String, Object>> regions = new LinkedHashMap<>(); // title -> region
    private final Map<String, Map<String, Object>> regionOf = new LinkedHashMap<>(); // code -> region
    private final Map<String, List<String>> schools = new LinkedHashMap<>();         // province -> names
    private final Map<String, String> lastBound = new LinkedHashMap<>();             // phone -> code

    private DeviceRoutes(PrintServiceStub stub) {
        this.stub = stub;
    }

    static void install(PrintServiceStub s) {
        DeviceRoutes routes = new DeviceRoutes(s);
        synchronized (ALL) {
            ALL.put(s, routes);
        }
        s.route("GET", PrintServiceStub.BIZ + "/app/area/find", routes::find);        // GET_AREA_Code
        s.route("GET", PrintServiceStub.BIZ + "/app/machine/list", routes::list);     // GET_DEVICE_LIST
        s.route("GET", PrintServiceStub.BIZ + "/app/user/schools", routes::schools);  // GET_SCHOOL_LIST
        s.route("GET", PrintServiceStub.BIZ + "/app/area/info", routes::nearest);     // GET_AREA_Info
        s.route("GET", PrintServiceStub.BIZ + "/app/area/last", routes::last);        // GET_AREA_Last
    }

    /** The device paths of this stub. */
    public static DeviceRoutes of(PrintServiceStub s) {
        synchronized (ALL) {
            return ALL.get(s);
        }
    }

    /**
     * A print device numbered code (8 digits) at a place, in the region of that title (a region
     * is made on first use, numbered from 1). Online devices are ready (status 0), others resting.
     */
    public DeviceRoutes addDevice(String code, String type, String address, double lat, double lon,
                                  boolean online, String region) {
        synchronized (stub) {
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("code", code);
            d.put("type", type);
            d.put("address", address);
            d.put("lat", lat);
            d.put("lon", lon);
            d.put("isColor", type.contains("彩色") ? 1 : 0);
            d.put("isOnline", online ? 1 : 0);
            d.put("status", online ? 0 : 1);
            devices.put(code, d);
            regionOf.put(code, regions.computeIfAbsent(region, title -> {
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("id", regions.size() + 1);
                r.put("title", title);
                r.put("icon", "/region/" + (regions.size() + 1) + ".png");
                return r;
            }));
        }
        return this;
    }

    /** A school of the province. */
    public DeviceRoutes addSchool(String province, String name) {
        synchronized (stub) {
            schools.computeIfAbsent(province, p -> new ArrayList<>()).add(name);
        }
        return this;
    }

    /** GET code: the device of that number and its region. */
    private PrintServiceStub.Reply find(PrintServiceStub.Request req) {
        if (stub.signedInPhone(req) == null) return PrintServiceStub.Reply.tokenExpired();
        String code = req.param("code");
        if (code == null || !code.matches("\\d{8}")) return PrintServiceStub.Reply.fail("终端编号应为8位数字");
        Map<String, Object> device = devices.get(code);
        if (device == null) return PrintServiceStub.Reply.fail("未找到该终端");
        lastBound.put(stub.signedInPhone(req), code);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("machine", device);
        data.put("region", regionOf.get(code));
        return PrintServiceStub.Reply.ok(data);
    }

    /** GET: every device. */
    private PrintServiceStub.Reply list(PrintServiceStub.Request req) {
        if (stub.signedInPhone(req) == null) return PrintServiceStub.Reply.tokenExpired();
        return PrintServiceStub.Reply.ok(new ArrayList<>(devices.values()));
    }

    /** GET province: the schools of the province. */
    private PrintServiceStub.Reply schools(PrintServiceStub.Request req) {
        if (stub.signedInPhone(req) == null) return PrintServiceStub.Reply.tokenExpired();
        String province = req.param("province");
        if (province == null || province.isEmpty()) return PrintServiceStub.Reply.fail("请选择省份");
        return PrintServiceStub.Reply.ok(new ArrayList<>(schools.getOrDefault(province, new ArrayList<>())));
    }

    /** GET latitude, longitude: the region of the nearest device, or a message when there is none. */
    private PrintServiceStub.Reply nearest(PrintServiceStub.Request req) {
        if (stub.signedInPhone(req) == null) return PrintServiceStub.Reply.tokenExpired();
        double lat, lon;
        try {
            lat = Double.parseDouble(req.param("latitude"));
            lon = Double.parseDouble(req.param("longitude"));
        } catch (RuntimeException e) {
            return PrintServiceStub.Reply.fail("定位信息错误");
        }
        String nearest = null;
        double best = Double.MAX_VALUE;
        for (Map<String, Object> d : devices.values()) {
            double dist = Math.hypot((double) d.get("lat") - lat, (double) d.get("lon") - lon);
            if (dist < best) {
                best = dist;
                nearest = (String) d.get("code");
            }
        }
        if (nearest == null) return PrintServiceStub.Reply.fail("附近没有可匹配的区域");
        return PrintServiceStub.Reply.ok(regionOf.get(nearest));
    }

    /** GET: the region of the device the user last looked up, or none. */
    private PrintServiceStub.Reply last(PrintServiceStub.Request req) {
        String phone = stub.signedInPhone(req);
        if (phone == null) return PrintServiceStub.Reply.tokenExpired();
        String code = lastBound.get(phone);
        return PrintServiceStub.Reply.ok(code == null ? null : regionOf.get(code));
    }
}
