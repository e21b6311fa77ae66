/*
 * The print service's square and web list, for the stand-in (PrintServiceStub): the square's
 * banner pictures and linked pages, each for one region or for all, and the tutorial and tool
 * entries of the upload screens (none here). Both are public content: no login needed. The
 * service's editors put content in through addBanner/addSquareItem.
 */
package stubserver;

import static stubserver.PrintServiceStub.BIZ;

import stubserver.PrintServiceStub.Reply;
import stubserver.PrintServiceStub.Request;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class SquareRoutes {

    private static final Map<PrintServiceStub, SquareRoutes> BY_STUB = new WeakHashMap<>();

    /** One piece of content and the region it is for (null: every region). */
    private static final class Entry {
        final String regionId;
        final Map<String, Object> json;

        Entry(String regionId, Map<String, Object> json) {
            this.regionId = regionId;
            this.json = json;
        }
    }

    private final List<Entry> banners = new ArrayList<>();
    private final List<Entry> items = new ArrayList<>();

    static void install(PrintServiceStub s) {
        SquareRoutes r = new SquareRoutes();
        synchronized (BY_STUB) {
            BY_STUB.put(s, r);
        }
        s.route("GET", BIZ + "/app/square", r::square);     // SQUARE
        s.route("GET", BIZ + "/app/web/list", r::webList); // WEB_LIST
    }

    /** The square of stub s. */
    public static SquareRoutes of(PrintServiceStub s) {
        synchronized (BY_STUB) {
            return BY_STUB.get(s);
        }
    }

    // ---- for tests ----

    /** A banner picture linking to url; type "1" gives the page the token and phone, "2" the phone. */
    public synchronized void addBanner(String regionId, String img, String url, String type) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("img", img);
        m.put("url", url);
        m.put("type", type);
        banners.add(new Entry(regionId, m));
    }

    /** A linked page of the square's list; type as for a banner. */
    public synchronized void addSquareItem(String regionId, String name, String logo, String homePage,
                                           String type) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("name", name);
        m.put("logo", logo);
        m.put("homePage", homePage);
        m.put("type", type);
        items.add(new Entry(regionId, m));
    }

    // ---- handlers ----

    /** GET, param regionId (absent when the app knows no region): that region's content and all-region content. */
    private synchronized Reply square(Request req) {
        String regionId = req.param("regionId");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("banner", forRegion(banners, regionId));
        data.put("list", forRegion(items, regionId));
        return Reply.ok(data);
    }

    private static List<Map<String, Object>> forRegion(List<Entry> entries, String regionId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Entry e : entries) {
            if (e.regionId == null || e.regionId.equals(regionId)) out.add(e.json);
        }
        return out;
    }

    /** GET, no parameters: no tutorial or tool entries. */
    private synchronized Reply webList(Request req) {
        return Reply.ok(new ArrayList<>());
    }
}
