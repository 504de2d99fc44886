// Stand-in for the app's backend server (see Backend.java): rebate stores, deal posts (爆料) and brands.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/** Rebate stores, the Taobao rebate page, deal posts (爆料) with their votes, favourites and comments, and brands. */
public class Stores {
    static final int BL_PAGE = 20;
    static final int BRAND_PAGE = 5;
    static final long DAY = 24L * 60 * 60 * 1000;
    final Backend b;
    /** when the server started: brand sessions run on days counted from it (startDays, days) */
    final long start = System.currentTimeMillis();
    /** deal post id -> uid -> 1 (like) or 2 (dislike); each user votes once on a post */
    final Map<String, Map<String, Integer>> votes = new ConcurrentHashMap<>();
    /** uid -> deal post ids the user keeps */
    final Map<String, Set<String>> favourites = new ConcurrentHashMap<>();
    /** deal post id -> comments, newest first */
    final Map<String, List<JsonObject>> comments = new ConcurrentHashMap<>();

    Stores(Backend b) {
        this.b = b;
        b.routes.put("getStore.do", this::stores);
        b.routes.put("getTbTipStore.do", this::tbTipStores);
        b.routes.put("getBaoliaoCate.do", this::blCates);
        b.routes.put("findBlList.do", this::blList);
        b.routes.put("findBLById.do", this::blDetail);
        b.routes.put("saveUdpNew.do", this::vote);
        b.routes.put("addBLFavor.do", this::favour);
        b.routes.put("getBLPl.do", this::blComments);
        b.routes.put("saveBlpl.do", this::saveComment);
        b.routes.put("findSuperHomePageDate.do", this::superBrands);
        b.routes.put("gfanlilist.jhtml", this::brandSession);
        b.routes.put("newSuperBrandHdDetail.jhtml", this::brandDetail);
        b.routes.put("getgaofanliSubjectnew.do", this::brandDetail);
        Function<Backend.Req, Object> pages = b.routes.get("*.html");
        b.routes.put("*.html", r -> r.path.startsWith("/mweb/html/store/") ? storePage(r)
                : r.path.equals("/mweb/html/baoliao/detail.html") ? blPage(r) : pages.apply(r));
    }

    /** The stores of a category (cateid; -1 = the recommended ones, closed by the "more stores" cell that opens search), with the banner when home=1 asks for it. */
    Object stores(Backend.Req r) {
        String cate = r.get("cateid", "-1");
        JsonArray out = new JsonArray();
        for (JsonElement e : b.list("stores")) {
            JsonObject s = e.getAsJsonObject();
            if (cate.equals("-1") ? s.get("recommend").getAsBoolean() : cate.equals(s.get("cateid").getAsString())) {
                out.add(s);
            }
        }
        if (cate.equals("-1")) {
            out.add(Backend.obj("id", 0, "siteName", "更多商家", "cashtxt", "", "redUrl", "",
                    "biglogname", Backend.BASE + "mweb/images/store/more.png"));
        }
        JsonObject o = Backend.obj("result", "success", "storeList", out);
        if ("1".equals(r.get("home"))) {
            o.add("ad", b.catalogue.getAsJsonObject("ads").get("store"));
        }
        return o;
    }

    JsonObject store(String id) {
        JsonObject s = b.find("stores", id);
        return s != null ? s : b.find("tbStores", id);
    }

    /** A store's tracked page (mweb/html/store/<id>.html?uid=): with sc=kpl the store app's landing address, else the store's page. */
    Object storePage(Backend.Req r) {
        JsonObject s = store(r.name.replace(".html", ""));
        if (s == null) {
            return null;
        }
        String uid = r.get("uid", "");
        if ("kpl".equals(r.get("sc"))) {
            return new Backend.Text("text/plain", "https://m.jd.com/?unionuid=" + uid);
        }
        return new Backend.Text("text/html", "<html><head><meta charset=\"utf-8\"><title>" + s.get("siteName").getAsString()
                + "</title></head><body><h3>" + s.get("siteName").getAsString() + "</h3><p>" + s.get("cashtxt").getAsString()
                + s.get("cashback").getAsString() + s.get("unit").getAsString() + "</p><p>uid " + uid + "</p></body></html>");
    }

    Object tbTipStores(Backend.Req r) {
        return Backend.obj("result", "success", "s8flag", "0", "storeList", b.list("tbStores"));
    }

    Object blCates(Backend.Req r) {
        return Backend.obj("result", "success", "cateList", b.list("blCates"));
    }

    /** A deal post with its live counters (likes, dislikes, comments), or null. */
    public JsonObject post(String id) {
        for (JsonElement e : b.list("blPosts")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("id").getAsString().equals(id)) {
                Map<String, Integer> v = votes.getOrDefault(id, Collections.emptyMap());
                int good = p.get("good").getAsInt() + Collections.frequency(v.values(), 1);
                p.addProperty("good", String.valueOf(good));
                p.addProperty("goods", String.valueOf(good));
                p.addProperty("bads", String.valueOf(p.get("bads").getAsInt() + Collections.frequency(v.values(), 2)));
                p.addProperty("comments", String.valueOf(p.get("comments").getAsInt() + comments.getOrDefault(id, Collections.emptyList()).size()));
                return p;
            }
        }
        return null;
    }

    /** Deal posts of a category (cateid, "0" = all), 20 a page, with the banner and hot ads on the first page. */
    Object blList(Backend.Req r) {
        String cate = r.get("cateid", "0");
        String kw = r.get("keyword", "");
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : b.list("blPosts")) {
            JsonObject p = e.getAsJsonObject();
            if ((cate.equals("0") || cate.equals(p.get("cateid").getAsString())) && p.get("uprodname").getAsString().contains(kw)) {
                all.add(post(p.get("id").getAsString()));
            }
        }
        JsonObject o = Backend.obj("result", "success", "totalSize", all.size(), "mlist", Home.page(all, r.num("page", 1), BL_PAGE));
        if ("1".equals(r.get("home"))) {
            o.add("ad", b.catalogue.getAsJsonObject("ads").get("bl"));
            o.add("hotad", b.catalogue.getAsJsonObject("ads").get("blhot"));
        }
        return o;
    }

    /** One deal post (baoliaoid) with where its link leads: Taobao and Tmall through the union id, JD through its app, others as a page. */
    Object blDetail(Backend.Req r) {
        JsonObject p = post(r.get("baoliaoid", ""));
        JsonArray details = new JsonArray();
        if (p != null) {
            String store = p.get("ustorename").getAsString();
            String link = p.get("uprodlink").getAsString();
            boolean taobao = store.equals("淘宝") || store.equals("天猫");
            p.addProperty("username", "网友" + p.get("id").getAsString());
            p.addProperty("linktitle", "去" + store + "购买");
            p.addProperty("isbc", taobao ? "1" : "0");
            p.addProperty("iskpl", store.equals("京东") ? "1" : "0");
            p.addProperty("authenflag", "0");
            p.addProperty("uprodlink", taobao ? link + "&sc=bc" : link);
            p.addProperty("tbpid", link.replaceAll(".*pid=(\\d+).*", "$1"));
            p.addProperty("pid", "mm_local_pid");
            p.addProperty("custominfo", "");
            p.addProperty("sharetitle", p.get("uprodname").getAsString());
            p.addProperty("sharecontent", p.get("content").getAsString());
            p.addProperty("shareimg", p.get("picture").getAsString());
            p.addProperty("shareurl", Backend.BASE + "mweb/html/baoliao/detail.html?id=" + p.get("id").getAsString());
            details.add(p);
        }
        return Backend.obj("result", p == null ? "failed" : "success", "notbcopen", "0", "notkplopen", "0", "BaoLiaoDetail", details);
    }

    /** The body page of a deal post (ConstanValue.BAOLIAO_DETAIL_URL + id). */
    Object blPage(Backend.Req r) {
        JsonObject p = post(r.get("id", ""));
        return p == null ? null : new Backend.Text("text/html", "<html><head><meta charset=\"utf-8\"><title>" + p.get("uprodname").getAsString()
                + "</title></head><body><h3>" + p.get("uprodname").getAsString() + " ￥" + p.get("uprodprice").getAsString()
                + "</h3><p>" + p.get("content").getAsString() + "</p></body></html>");
    }

    /** Like (tp 1) or dislike (tp 2) a deal post: "s" stored, "y" when this user has voted on it already. */
    Object vote(Backend.Req r) {
        String blid = r.get("blid", "");
        int tp = r.num("tp", 0);
        if (!b.users.containsKey(r.get("uid", "")) || post(blid) == null || (tp != 1 && tp != 2)) {
            return Backend.obj("result", "f");
        }
        Integer before = votes.computeIfAbsent(blid, k -> new ConcurrentHashMap<>()).putIfAbsent(r.get("uid"), tp);
        return Backend.obj("result", before == null ? "s" : "y");
    }

    /** Keeps a deal post among the user's favourites. */
    Object favour(Backend.Req r) {
        User u = b.auth(r);
        String blid = r.get("blid", "");
        if (u == null || post(blid) == null) {
            return Backend.obj("result", "failed");
        }
        boolean added = favourites.computeIfAbsent(u.uid, k -> ConcurrentHashMap.newKeySet()).add(blid);
        return Backend.obj("result", added ? "success" : "already");
    }

    /** Test access: the deal posts this user keeps. */
    public Set<String> favouritesOf(String uid) {
        return favourites.getOrDefault(uid, Collections.emptySet());
    }

    /** The comments on a deal post, newest first, stepSize a page. */
    Object blComments(Backend.Req r) {
        List<JsonObject> all = comments.getOrDefault(r.get("baoliaoid", ""), Collections.emptyList());
        synchronized (all) {
            return Backend.obj("result", "success", "totalSize", all.size(),
                    "blPlList", new ArrayList<>(Home.page(all, r.num("page", 1), r.num("stepSize", BL_PAGE))));
        }
    }

    /** A user's comment on a deal post (at least 10 characters). */
    Object saveComment(Backend.Req r) {
        User u = b.users.get(r.get("uid", ""));
        String blid = r.get("baoliaoid", "");
        String content = r.get("content", "").trim();
        if (u == null) {
            return Backend.obj("result", "failed", "msg", "请先登录");
        }
        if (post(blid) == null) {
            return Backend.obj("result", "failed", "msg", "爆料不存在");
        }
        if (content.length() < 10) {
            return Backend.obj("result", "failed", "msg", "评论内容不能少于10个字");
        }
        List<JsonObject> list = comments.computeIfAbsent(blid, k -> Collections.synchronizedList(new ArrayList<>()));
        list.add(0, Backend.obj("ctime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()), "content", content,
                "username", u.username, "headimg", u.headimage.isEmpty() ? Backend.BASE + "mweb/images/head/default.png" : u.headimage));
        return Backend.obj("result", "success", "msg", "评论成功");
    }

    // ---- brands (catalogue-brands.json) ----

    static String time(long t) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(t));
    }

    long startOf(JsonObject brand) {
        return start + brand.get("startDays").getAsLong() * DAY;
    }

    long endOf(JsonObject brand) {
        return startOf(brand) + brand.get("days").getAsLong() * DAY;
    }

    JsonObject brand(String id) {
        return b.find("brands", id);
    }

    /** A brand as the brand lists show it: rebate, days left, the new / ending flag and its first three products. */
    JsonObject summary(JsonObject brand) {
        long now = System.currentTimeMillis();
        long left = (endOf(brand) - now + DAY - 1) / DAY;
        JsonObject s = brand.deepCopy();
        JsonArray prods = s.remove("prods").getAsJsonArray();
        s.remove("coupons");
        s.addProperty("cashstr", "最高返" + brand.get("rebate").getAsString() + brand.get("rebateunit").getAsString());
        s.addProperty("starttime", new SimpleDateFormat("yyyy-MM-dd").format(new Date(startOf(brand))));
        s.addProperty("finallyDay", left);
        s.addProperty("flag", now - startOf(brand) < DAY ? 1 : left <= 2 ? 2 : 0);
        JsonArray first = new JsonArray();
        for (int i = 0; i < Math.min(3, prods.size()); i++) {
            first.add(prods.get(i));
        }
        s.add("bradprodList", first);
        return s;
    }

    /** The brand sessions of a category (cateid, "" = all) running now, newest first. */
    List<JsonObject> running(String cate) {
        long now = System.currentTimeMillis();
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : b.list("brands")) {
            JsonObject brand = e.getAsJsonObject();
            if ((cate.isEmpty() || cate.equals(brand.get("supercateid").getAsString())) && startOf(brand) <= now && endOf(brand) > now) {
                all.add(brand);
            }
        }
        all.sort((x, y) -> Long.compare(startOf(y), startOf(x)));
        return all;
    }

    /** The running brand sessions of a category (cateid, "" = all), newest first, BRAND_PAGE a page; home=1 adds the banner and categories. */
    Object superBrands(Backend.Req r) {
        List<JsonObject> all = running(r.get("cateid", ""));
        List<JsonObject> page = new ArrayList<>();
        for (JsonObject brand : Home.page(all, r.num("page", 1), BRAND_PAGE)) {
            page.add(summary(brand));
        }
        JsonObject o = Backend.obj("result", "success", "msg", all.isEmpty() ? "暂无品牌" : "success",
                "totalSize", all.size(), "stepSize", BRAND_PAGE, "mSuperBrandList", page);
        if ("1".equals(r.get("home"))) {
            o.add("ad", b.list("brandAds"));
            o.add("cateList", b.list("superCates"));
        }
        return o;
    }

    /** The brand and its session (time, coupons, share texts) as the brand pages read them. */
    JsonObject brandHeader(JsonObject brand, JsonObject o) {
        o.addProperty("sysDateStr", time(System.currentTimeMillis()));
        o.add("brand", Backend.obj("id", brand.get("id"), "brandname", brand.get("brandname"), "brandlogo", brand.get("brandlogo")));
        String name = brand.get("brandname").getAsString();
        o.add("brandhd", Backend.obj("id", brand.get("id"), "title", brand.get("title"), "mtoppic", brand.get("mtoppic"),
                "cashstr", "最高返" + brand.get("rebate").getAsString() + brand.get("rebateunit").getAsString(),
                "rebate", brand.get("rebate"), "rebateunit", brand.get("rebateunit"),
                "starttimestr", time(startOf(brand)), "endtimestr", time(endOf(brand)), "listcoupon", brand.get("coupons"),
                "sharetitle", name + "品牌特卖", "sharecontent", brand.get("title"), "sharepic", brand.get("brandlogo")));
        return o;
    }

    /** The brand session page (id): products grouped by category in order, and the other running brands of its category. */
    Object brandSession(Backend.Req r) {
        JsonObject brand = brand(r.get("id", ""));
        if (brand == null) {
            return Backend.obj("result", "failed", "brandhd", new JsonObject());
        }
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        for (JsonElement e : brand.getAsJsonArray("prods")) {
            groups.computeIfAbsent(cateName(e.getAsJsonObject().get("cateid").getAsString()), k -> new JsonArray()).add(e);
        }
        JsonArray prods = new JsonArray();
        for (Map.Entry<String, JsonArray> g : groups.entrySet()) {
            prods.add(Backend.obj(g.getKey(), g.getValue()));
        }
        JsonArray others = new JsonArray();
        for (JsonObject x : running(brand.get("supercateid").getAsString())) {
            if (!x.get("id").equals(brand.get("id"))) {
                others.add(summary(x));
            }
        }
        JsonObject o = brandHeader(brand, Backend.obj("result", "success"));
        o.add("prods", prods);
        o.add("mSuperBrandList", others);
        return o;
    }

    String cateName(String id) {
        JsonObject c = b.find("brandProdCates", id);
        return c == null ? id : c.get("name").getAsString();
    }

    /** A discount brand's detail (id): its products of a category (cateid, "" = all), the tapped product (prodid) first, and its categories. */
    Object brandDetail(Backend.Req r) {
        JsonObject brand = brand(r.get("id", ""));
        if (brand == null) {
            return Backend.obj("result", "failed", "msg", "活动不存在");
        }
        String cate = r.get("cateid", "");
        String prodid = r.get("prodid", "0");
        List<JsonObject> prods = new ArrayList<>();
        JsonArray cates = new JsonArray();
        List<String> seen = new ArrayList<>();
        for (JsonElement e : brand.getAsJsonArray("prods")) {
            JsonObject p = e.getAsJsonObject();
            String c = p.get("cateid").getAsString();
            if (!seen.contains(c)) {
                seen.add(c);
                cates.add(Backend.obj("id", c, "name", cateName(c)));
            }
            if (cate.isEmpty() || cate.equals(c)) {
                prods.add(p.get("id").getAsString().equals(prodid) ? 0 : prods.size(), p);
            }
        }
        JsonObject o = brandHeader(brand, Backend.obj("result", "success"));
        o.add("prods", Backend.GSON.toJsonTree(prods));
        o.add("pordcatelist", cates);
        return o;
    }
}
