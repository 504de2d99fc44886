package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** The start-up ad, the home and channel feeds and the product lists, computed from the catalogue. */
public class Home {
    static final int PAGE = 10;
    final Backend b;

    Home(Backend b) {
        this.b = b;
        b.routes.put("getStartupAd.do", this::startupAd);
        b.routes.put("newgetJiuHomePageData.jhtml", this::homeData);
        b.routes.put("getJiuHomePageData.jhtml", this::homeData);
        b.routes.put("getJiuProdList.jhtml", this::prodList);
        b.routes.put("tracert.do", this::tracert);
    }

    Object startupAd(Backend.Req r) {
        JsonElement ad = b.catalogue.get("startupAd");
        return Backend.obj("result", "success", "startupad", ad == null ? "0" : "1", "ad", ad);
    }

    /** The products of a channel (isjiu), category (cid, "" or "0" for all) and keyword (kw), in the asked order. */
    List<JsonObject> prods(Backend.Req r) {
        int channel = r.num("isjiu", 11);
        String cid = r.get("cid", "0");
        String kw = r.get("kw", "");
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : b.list("prods")) {
            JsonObject p = e.getAsJsonObject();
            boolean inChannel = false;
            for (JsonElement c : p.getAsJsonArray("jiu")) {
                inChannel |= c.getAsInt() == channel;
            }
            if (inChannel && (cid.equals("0") || cid.equals(p.get("cid").getAsString()))
                    && p.get("tbpname").getAsString().contains(kw)) {
                out.add(p);
            }
        }
        Comparator<JsonObject> order;
        switch (r.get("sort", "0")) {
            case "5":
                order = Comparator.comparing((JsonObject p) -> p.get("newprod").getAsString()).reversed();
                break;
            case "4":
                order = Comparator.comparingInt((JsonObject p) -> p.get("salenum").getAsInt()).reversed();
                break;
            case "2":
                order = Comparator.comparingDouble((JsonObject p) -> p.get("sprice").getAsDouble());
                break;
            case "3":
                order = Comparator.comparingDouble((JsonObject p) -> p.get("sprice").getAsDouble()).reversed();
                break;
            default:
                order = (x, y) -> 0;
        }
        out.sort(order);
        return out;
    }

    /** One page (page, from 1) of a list, and the number of pages. */
    static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()));
    }

    static int pages(int total, int size) {
        return (total + size - 1) / size;
    }

    Object prodList(Backend.Req r) {
        List<JsonObject> all = prods(r);
        JsonObject o = Backend.obj("result", "success", "totalpage", pages(all.size(), PAGE),
                "prod", page(all, r.num("page", 1), PAGE), "s8flag", "0");
        return o;
    }

    /** The first page of a channel with its header: banners, categories and, for the home feed, its ad slots. */
    Object homeData(Backend.Req r) {
        JsonObject o = (JsonObject) prodList(r);
        String channel = r.get("isjiu", "11");
        JsonObject ads = b.catalogue.getAsJsonObject("ads");
        o.add("ad", ads.has(channel) ? ads.get(channel) : new JsonArray());
        o.add("cate", b.list("jiuCates"));
        o.add("notice", b.catalogue.get("notice"));
        if (r.name.startsWith("new")) {
            for (String k : new String[] {"fplist", "newmidad", "middlead", "newpeopleAd"}) {
                if (b.catalogue.has(k)) {
                    o.add(k, b.catalogue.get(k));
                }
            }
            if (b.catalogue.has("update")) {
                JsonObject u = b.catalogue.getAsJsonObject("update");
                o.add("versioncode", u.get("versioncode"));
                o.add("description", u.get("description"));
                o.add("filename", u.get("filename"));
            }
            o.addProperty("haswindow", b.catalogue.has("popupAd") ? 0 : 1);
            o.add("mPopupAd", b.catalogue.get("popupAd"));
            long now = System.currentTimeMillis();
            o.addProperty("adstarttime", now);
            o.addProperty("adendtime", now + 2 * 60 * 60 * 1000);
            o.addProperty("showicon", "0");
        }
        return o;
    }

    /** A tracked product link: with sc=bc its union id (digits), with sc=kpl the JD landing page, else the item page. */
    Object tracert(Backend.Req r) {
        String pid = r.get("pid", "0");
        if ("bc".equals(r.get("sc"))) {
            return new Backend.Text("text/plain", "9" + pid.replaceAll("\\D", ""));
        }
        if ("kpl".equals(r.get("sc"))) {
            return new Backend.Text("text/plain", "https://item.m.jd.com/product/" + pid + ".html");
        }
        return new Backend.Text("text/html", "<html><body>item " + pid + "</body></html>");
    }
}
