// Stand-in for the app's backend server (see Backend.java): start-up ad, home feeds, product details and tracked links.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The start-up ad, the home and channel feeds, ads, product details and tracked links, computed from the catalogue. */
public class Home {
    static final int PAGE = 10;
    final Backend b;
    /** the app release offered with the home feed (versioncode, description, filename), or null */
    volatile JsonObject release;
    /** how often each video was started, by the key of its play counter URL */
    final Map<String, Integer> plays = new ConcurrentHashMap<>();

    Home(Backend b) {
        this.b = b;
        b.routes.put("getStartupAd.do", this::startupAd);
        b.routes.put("newgetJiuHomePageData.jhtml", this::homeData);
        b.routes.put("getJiuHomePageData.jhtml", this::homeData);
        b.routes.put("getJiuProdList.jhtml", this::prodList);
        b.routes.put("tracert.do", this::tracert);
        b.routes.put("getUnionid.do", this::unionid);
        b.routes.put("getJdUrl.do", this::jdUrl);
        b.routes.put("anaprodid.do", this::tbkl);
        b.routes.put("getBiSuperBrandProdById.do", this::redeem);
        b.routes.put("getProdDetial.jhtml", this::detail);
        b.routes.put("getProdAvDetial.do", this::detail);
        b.routes.put("getBrandVideo.do", this::brandVideo);
        b.routes.put("avPlay.do", this::play);
    }

    /** Test access: offers this release with the home feed from now on (null versioncode: none). */
    public void publishRelease(Integer versioncode, String description, String filename) {
        release = versioncode == null ? null : Backend.obj("versioncode", versioncode, "description", description, "filename", filename);
    }

    /** Test access: how often the video with this play key (product pid or brand video id) was started. */
    public int plays(String key) {
        return plays.getOrDefault(key, 0);
    }

    /** All products: the shared catalogue and the home feed's own (video, fans, free-buy, brand-session items). */
    List<JsonObject> allProds() {
        List<JsonObject> out = new ArrayList<>();
        for (String list : new String[] {"prods", "homeProds"}) {
            if (b.catalogue.has(list)) {
                b.list(list).forEach(e -> out.add(e.getAsJsonObject()));
            }
        }
        return out;
    }

    /** The product with this id or pid, or null. */
    JsonObject prod(String id) {
        for (JsonObject p : allProds()) {
            if (p.get("id").getAsString().equals(id) || p.get("pid").getAsString().equals(id)) {
                return p;
            }
        }
        return null;
    }

    /** A user's union id for a tracked item: digits only, the same for the same user and item. */
    static String unionId(String uid, String item) {
        return uid + String.format("%06d", Math.floorMod(item.hashCode(), 1000000));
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
        for (JsonObject p : allProds()) {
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
        JsonArray banner = ads.has(channel) ? ads.getAsJsonArray(channel).deepCopy() : new JsonArray();
        if (channel.equals("11") && b.catalogue.has("homeAds")) {
            banner.addAll(b.list("homeAds"));
        }
        o.add("ad", banner);
        o.add("cate", b.list("jiuCates"));
        o.add("notice", b.catalogue.get("notice"));
        if (r.name.startsWith("new")) {
            for (String k : new String[] {"fplist", "newmidad", "middlead", "newpeopleAd"}) {
                if (b.catalogue.has(k)) {
                    o.add(k, b.catalogue.get(k));
                }
            }
            JsonObject u = release;
            if (u != null) {
                u.entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
            }
            // A visitor gets the register promotion window; a member the current popup ad.
            boolean member = b.users.containsKey(r.get("uid", ""));
            o.addProperty("haswindow", member ? 0 : 1);
            o.add("mPopupAd", member ? b.catalogue.get("homePopupAd") : null);
            // today's sale runs until midnight
            o.addProperty("adstarttime", System.currentTimeMillis());
            o.addProperty("adendtime", midnight(1).getTime());
            o.addProperty("showicon", "0");
        }
        return o;
    }

    /** A page that sends the browser on to a link. */
    static Backend.Text forward(String to) {
        return new Backend.Text("text/html",
                "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + to + "\"></head><body></body></html>");
    }

    /**
     * A tracked link: with url (a converted link) on to that link; else for a product (pid, uid) with sc=kpl the JD
     * landing page; with sc=bc, or plain for a Taobao (isbc) product, the user's union id (digits; text when the user
     * is unknown); plain for any other item its page.
     */
    Object tracert(Backend.Req r) {
        if (!r.get("url", "").isEmpty()) {
            return forward(r.get("url"));
        }
        String pid = r.get("pid", "0");
        if ("kpl".equals(r.get("sc"))) {
            return new Backend.Text("text/plain", "https://item.m.jd.com/product/" + pid + ".html");
        }
        JsonObject p = prod(pid);
        if ("bc".equals(r.get("sc")) || p != null && p.get("isbc").getAsInt() == 1) {
            String uid = r.get("uid", "");
            return new Backend.Text("text/plain", b.users.containsKey(uid) ? unionId(uid, pid) : "请先登录");
        }
        return new Backend.Text("text/html", "<html><body>item " + pid + "</body></html>");
    }

    /** The signed-in user's union id for a tracked ad link (url). */
    Object unionid(Backend.Req r) {
        User u = b.auth(r);
        return new Backend.Text("text/plain", u == null ? "请先登录" : unionId(u.uid, r.get("url", "")));
    }

    /** A JD item link (url) turned into the user's tracked JD link. */
    Object jdUrl(Backend.Req r) {
        String url = r.get("url", "");
        if (!url.startsWith("http")) {
            return new Backend.Text("text/plain", "链接无效");
        }
        String uid = r.get("uid", "");
        return new Backend.Text("text/plain", "https://union-click.jd.com/jdc?e=" + r.get("unionid", uid.isEmpty() ? "0" : unionId(uid, url))
                + "&to=" + java.net.URLEncoder.encode(url, java.nio.charset.StandardCharsets.UTF_8));
    }

    /** A product as the app's BrandProd reads it (Taobao password and prize dialogs). */
    static JsonObject brandProd(JsonObject p) {
        JsonObject o = Backend.obj("id", p.get("id"), "pid", p.get("pid"), "itemid", p.get("tbpid"), "prodname", p.get("tbpname"),
                "picture", p.get("pic"), "link", p.get("clink"), "couponlink", p.get("couponlink"), "isbc", p.get("isbc").getAsString(),
                "hdid", p.get("hdid"));
        for (String k : new String[] {"iskpl", "zflag", "fansflag", "authenflag", "custominfo", "sprice", "cashback"}) {
            o.add(k, p.get(k));
        }
        return o;
    }

    /** A Taobao password (kw, the text inside the clipboard's markers): the product it stands for. */
    Object tbkl(Backend.Req r) {
        JsonElement pid = b.catalogue.getAsJsonObject("tkl").get(r.get("kw", "").trim());
        JsonObject p = pid == null ? null : prod(pid.getAsString());
        if (p == null) {
            return Backend.obj("result", "fail", "msg", "未识别的淘口令");
        }
        JsonArray prods = new JsonArray();
        prods.add(brandProd(p));
        return Backend.obj("result", "success", "prod", prods);
    }

    /** A prize code (redeemCode, issued by the brand; id = the product it gives): the product, if the code is valid. */
    Object redeem(Backend.Req r) {
        String code = r.get("redeemCode", "");
        boolean issued = false;
        for (JsonElement c : b.list("prizeCodes")) {
            issued |= c.getAsString().equals(code);
        }
        for (JsonElement e : b.list("redeemProds")) {
            JsonObject p = e.getAsJsonObject();
            if (issued && code.endsWith("-" + p.get("id").getAsString()) && p.get("id").getAsString().equals(r.get("id"))) {
                return Backend.obj("result", "success", "biSuperBrandProd", p,
                        "gourl", Backend.BASE + "mweb/html/zero/redeem.html?id=" + p.get("id").getAsString());
            }
        }
        return Backend.obj("result", "fail", "msg", "兑换码无效");
    }

    /** Midnight, days from today. */
    static Date midnight(int days) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DATE, days);
        return c.getTime();
    }

    /**
     * A product's detail page (pid = its id or pid): today's offer, coupon, stock, share and more of its category;
     * getProdAvDetial.do also its video, for video products only.
     */
    Object detail(Backend.Req r) {
        JsonObject p = prod(r.get("pid", ""));
        boolean video = r.name.equals("getProdAvDetial.do");
        if (p == null || video && !"1".equals(p.get("isvideo").getAsString())) {
            return Backend.obj("result", "fail", "msg", video ? "该视频商品不存在" : "该商品不存在或已下架");
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        JsonObject o = p.deepCopy();
        boolean coupon = "1".equals(p.get("newhascoupon").getAsString()) || "2".equals(p.get("newhascoupon").getAsString());
        o.addProperty("hascoupon", coupon ? (p.get("couponremain").getAsInt() > 0 ? 1 : 0) : 2);
        o.addProperty("hasprod", p.get("remain").getAsInt() > 0 ? 1 : 0);
        o.addProperty("hasfan", Double.parseDouble(p.get("cashback").getAsString()) > 0 ? "1" : "0");
        o.addProperty("starttime", f.format(midnight(0)));
        o.addProperty("endtime", f.format(midnight(1)));
        o.addProperty("comment", "已抢" + p.get("salenum").getAsString() + "件，" + p.get("storeName").getAsString() + "发货");
        o.addProperty("sharetitle", p.get("tbpname").getAsString());
        o.addProperty("sharecontent", "券后￥" + p.get("sprice").getAsString() + "，再返￥" + p.get("cashback").getAsString());
        o.add("sharepic", p.get("pic"));
        o.addProperty("shareurl", Backend.BASE + "mweb/html/prod/particulars.html?pid=" + p.get("pid").getAsString());
        if (video) {
            o.add("price", p.get("sprice"));
        }
        List<JsonObject> more = new ArrayList<>();
        for (JsonObject m : allProds()) {
            if (m.get("cid").equals(p.get("cid")) && !m.get("id").equals(p.get("id")) && more.size() < 6) {
                more.add(m);
            }
        }
        return Backend.obj("result", "success", "sysdate", f.format(new Date()), "prodObj", o, "mlist", more);
    }

    /** A brand's video page (id): the brand, its video and its video products. */
    Object brandVideo(Backend.Req r) {
        for (JsonElement e : b.list("brandVideos")) {
            JsonObject v = e.getAsJsonObject();
            if (v.get("id").getAsString().equals(r.get("id"))) {
                return Backend.obj("result", "success", "brand", v.get("brand"), "brandhd", v.get("brandhd"), "prods", v.get("prods"));
            }
        }
        return Backend.obj("result", "fail");
    }

    /** The play counter a video's gotourl points at (key). */
    Object play(Backend.Req r) {
        plays.merge(r.get("key", ""), 1, Integer::sum);
        return Backend.obj("result", "success");
    }
}
