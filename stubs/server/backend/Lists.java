// Stand-in for the app's backend server (see Backend.java): product lists, searches and the Taobao keyword suggest stand-in.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

/**
 * The product lists (must-buy, price bands, TOP list), the searches (Taobao items, stores, deal posts, brand
 * products), the Taobao search page and the stand-in for Taobao's keyword suggest service (ConstanValue.TB_SUGGEST_URL).
 */
public class Lists {
    static final int PAGE = 10;
    final Backend b;

    Lists(Backend b) {
        this.b = b;
        b.routes.put("todayProds.jhtml", this::mustBuy);
        b.routes.put("goodProds.jhtml", this::goodProds);
        b.routes.put("hotProds.jhtml", this::hotProds);
        b.routes.put("getTaoBaodata.do", this::tbItems);
        b.routes.put("tbSearch.do", this::tbSearchPage);
        b.routes.put("sug", this::suggest);
        b.routes.put("getSCByKey.do", this::storesByKey);
        b.routes.put("findBaoLiaoXSDList.do", this::blSearch);
        b.routes.put("findSuperBrandProdByKw.do", this::brandSearch);
    }

    static double num(JsonObject o, String k) {
        return o.get(k).getAsDouble();
    }

    static boolean has(JsonObject o, String k, String kw) {
        return o.get(k).getAsString().contains(kw);
    }

    List<JsonObject> prods(Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : b.list("prods")) {
            if (keep.test(e.getAsJsonObject())) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    JsonObject page(List<JsonObject> all, Backend.Req r, String listKey, String pagesKey) {
        return Backend.obj("result", "success", pagesKey, Home.pages(all.size(), PAGE),
                listKey, Home.page(all, r.num("page", 1), PAGE));
    }

    /** Must-buy of today (days 0) or yesterday (days 1): the picked products, 10 a page. */
    Object mustBuy(Backend.Req r) {
        int days = r.num("days", 0) == 1 ? 1 : 0;
        JsonArray ids = b.catalogue.getAsJsonArray("mustBuy").get(days).getAsJsonArray();
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement id : ids) {
            all.addAll(prods(p -> p.get("id").equals(id)));
        }
        JsonObject o = page(all, r, "clist", "totalPage");
        o.addProperty("totalsize", String.valueOf(all.size()));
        o.addProperty("yesterday", new SimpleDateFormat("M月d日").format(new Date(System.currentTimeMillis() - 86400000L)));
        return o;
    }

    /** Hot goods in the 9.9 / 19.9 / 29.9 price bands, best sellers first. */
    Object goodProds(Backend.Req r) {
        JsonObject o = Backend.obj("result", "success", "toppicture", b.catalogue.getAsJsonObject("topPictures").get("good"));
        double low = 0;
        for (String band : new String[] {"9", "19", "29"}) {
            double from = low, to = Double.parseDouble(band) + 0.9;
            List<JsonObject> list = prods(p -> num(p, "sprice") > from && num(p, "sprice") <= to);
            list.sort(Comparator.comparingDouble((JsonObject p) -> num(p, "salenum")).reversed());
            o.add(band + "clist", Backend.GSON.toJsonTree(list));
            low = to;
        }
        return o;
    }

    /** The TOP list: isjiu 1 bargains (up to 30 yuan, cheapest first), 2 coupons (largest first), 3 best sellers. */
    Object hotProds(Backend.Req r) {
        String kind = r.get("isjiu", "1");
        List<JsonObject> all;
        if (kind.equals("2")) {
            all = prods(p -> num(p, "couponmoney") > 0);
            all.sort(Comparator.comparingDouble((JsonObject p) -> num(p, "couponmoney")).reversed());
        } else if (kind.equals("3")) {
            all = prods(p -> true);
            all.sort(Comparator.comparingDouble((JsonObject p) -> num(p, "salenum")).reversed());
        } else {
            all = prods(p -> num(p, "sprice") <= 30);
            all.sort(Comparator.comparingDouble((JsonObject p) -> num(p, "sprice")));
        }
        JsonObject o = page(all, r, "clist", "totalPage");
        o.add("toppicture", b.catalogue.getAsJsonObject("topPictures").get(kind));
        return o;
    }

    /** Taobao items for a keyword, filtered by area, price range and Tmall, sorted by sales (1) or rebate (2). */
    List<JsonObject> tbMatches(Backend.Req r) {
        String kw = r.get("kw", "").trim(), area = r.get("area", "");
        double from = parse(r.get("startPic"), 0), to = parse(r.get("endPic"), Double.MAX_VALUE);
        boolean tmall = "true".equals(r.get("mall"));
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : b.list("tbItems")) {
            JsonObject t = e.getAsJsonObject();
            if (has(t, "title", kw) && has(t, "provcity", area) && num(t, "price") >= from && num(t, "price") <= to
                    && (!tmall || t.get("usertype").getAsInt() == 1)) {
                all.add(t);
            }
        }
        all.sort(Comparator.comparingDouble((JsonObject t) -> num(t, "2".equals(r.get("sort")) ? "rebate" : "sales")).reversed());
        return all;
    }

    static double parse(String v, double def) {
        try {
            return Double.parseDouble(v.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    Object tbItems(Backend.Req r) {
        if (r.get("kw", "").trim().isEmpty()) {
            return Backend.obj("result", "请输入搜索关键字");
        }
        JsonObject o = page(tbMatches(r), r, "prodlist", "pages");
        o.addProperty("notice", b.catalogue.get("tbNotice").getAsString());
        o.addProperty("pid", "mm_local_pid");
        o.addProperty("isbc", 1);
        return o;
    }

    /** The Taobao search page (StoreWebActivity loads it): the matching items, each linking to its item page. */
    Object tbSearchPage(Backend.Req r) {
        StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>淘宝搜索</title></head><body><h3>")
                .append(esc(r.get("kw", ""))).append("</h3><ul>");
        for (JsonObject t : tbMatches(r)) {
            sb.append("<li><a href=\"").append(t.get("itemUrl").getAsString().replace("&sc=bc", "")).append("\">")
                    .append(esc(t.get("title").getAsString())).append("</a> ￥").append(t.get("price").getAsString())
                    .append(" 返").append(t.get("rebate").getAsString()).append("</li>");
        }
        return new Backend.Text("text/html", sb.append("</ul></body></html>").toString());
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Keyword suggestions: the hot words holding q, each with the number of items it finds, as JSONP. */
    Object suggest(Backend.Req r) {
        String q = r.get("q", "").trim();
        JsonArray out = new JsonArray();
        for (JsonElement w : b.list("tbWords")) {
            String word = w.getAsString();
            if (!q.isEmpty() && word.contains(q)) {
                int n = 0;
                for (JsonElement t : b.list("tbItems")) {
                    n += has(t.getAsJsonObject(), "title", word) ? 1 : 0;
                }
                JsonArray pair = new JsonArray();
                pair.add(word);
                pair.add(String.valueOf(n));
                out.add(pair);
            }
        }
        return new Backend.Text("text/javascript", r.get("callback", "callback") + "(" + Backend.obj("result", out) + ")");
    }

    /** Rebate stores whose name holds the key. */
    Object storesByKey(Backend.Req r) {
        String key = r.get("key", "").trim();
        JsonArray out = new JsonArray();
        for (JsonElement e : b.list("stores")) {
            if (!key.isEmpty() && has(e.getAsJsonObject(), "siteName", key)) {
                out.add(e);
            }
        }
        return Backend.obj("result", "success", "storeList", out);
    }

    /** Deal posts whose title holds the keyword, stepSize (20) a page; no mlist when nothing is found. */
    Object blSearch(Backend.Req r) {
        String kw = r.get("keyword", "").trim();
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : b.list("blPosts")) {
            if (has(e.getAsJsonObject(), "uprodname", kw)) {
                all.add(e.getAsJsonObject());
            }
        }
        List<JsonObject> page = Home.page(all, r.num("page", 1), r.num("stepSize", 20));
        return Backend.obj("result", "success", "totalSize", all.size(), "mlist", page.isEmpty() ? null : page);
    }

    /** Brand products whose name holds kw: sort "" as listed, 1 sales, 2 newest, 3 price high to low, 4 low to high. */
    Object brandSearch(Backend.Req r) {
        String kw = r.get("kw", "").trim();
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : b.list("superBrandProds")) {
            if (has(e.getAsJsonObject(), "prodname", kw)) {
                all.add(e.getAsJsonObject());
            }
        }
        Comparator<JsonObject> price = Comparator.comparingDouble(p -> num(p, "nprice"));
        switch (r.get("sort", "")) {
            case "1":
                all.sort(Comparator.comparingDouble((JsonObject p) -> num(p, "salenum")).reversed());
                break;
            case "2":
                all.sort(Comparator.comparing((JsonObject p) -> p.get("starttime").getAsString()).reversed());
                break;
            case "3":
                all.sort(price.reversed());
                break;
            case "4":
                all.sort(price);
                break;
            default:
        }
        return Backend.obj("result", "success", "msg", all.isEmpty() ? "没有找到相关商品" : "", "totalSize", all.size(),
                "stepSize", PAGE, "prods", Home.page(all, r.num("page", 1), PAGE));
    }
}
