// Stand-in for the app's backend server (see Backend.java): orders (from the catalogue's order feed) and coupons.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Orders and coupons. A user's orders come from the stores' order tracking, which can't be had: the catalogue's
 * order feed (catalogue-orders.json, orderFeed) stands in for it and is assigned to each user on the user's first
 * order call. Coupons are claimed from the catalogue's coupons; site coupons (storeflag 1) are applied to orders.
 */
public class Orders {
    static final int ORDER_PAGE = 20, COUPON_PAGE = 10;
    static final String[] STATUS = {"待审核", "已确认", "已取消"};
    final Backend b;
    /** each user's orders, newest first */
    final Map<String, List<JsonObject>> orders = new ConcurrentHashMap<>();
    /** each user's claimed coupons (model.MyCoupon), newest first */
    final Map<String, List<JsonObject>> claims = new ConcurrentHashMap<>();
    /** review requests by uid + "/" + order id */
    final Map<String, JsonObject> reviews = new ConcurrentHashMap<>();
    private final AtomicInteger seq = new AtomicInteger(880000);
    private final Random random = new Random();

    Orders(Backend b) {
        this.b = b;
        b.routes.put("listUserOrderNew.do", this::orderList);
        b.routes.put("getOrderDetail.do", this::orderDetail);
        b.routes.put("viewStoreDetailNew.do", this::storeRebatePage);
        b.routes.put("orderFh.do", this::review);
        b.routes.put("useCoupon.do", this::useCoupon);
        b.routes.put("getMoreCoupon.do", this::couponList);
        b.routes.put("findStoreByKeyOnInput.do", this::storeSuggest);
        b.routes.put("getCouponDetail.do", this::couponDetail);
        b.routes.put("gainCoupon.do", this::gainCoupon);
        b.routes.put("findMyCouponList.do", this::myCoupons);
        b.routes.put("selectmCouponOrder.do", this::myCouponDetail);
    }

    // ---------------------------------------------------------------- orders

    /**
     * The user's orders; on the first call the order feed is assigned to the user, with ids of the user's own, and
     * the rebates of its confirmed orders are paid into the user's cash.
     */
    synchronized List<JsonObject> ordersOf(String uid) {
        return orders.computeIfAbsent(uid, k -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonElement e : b.list("orderFeed")) {
                JsonObject o = e.getAsJsonObject();
                List<JsonObject> prods = prods(o);
                o.remove("pids");
                o.addProperty("id", uid + "-" + (out.size() + 1));
                JsonObject store = store(o.get("storeid").getAsString());
                o.addProperty("storename", store.get("siteName").getAsString());
                o.addProperty("statusstr", STATUS[o.get("status").getAsInt()]);
                o.addProperty("imageflag", Math.min(prods.size(), 2));
                o.addProperty("imageurl", prods.isEmpty() ? "" : prods.get(0).get("pic").getAsString());
                Object[] defaults = {"shopname", "", "showshop", 0, "jfb", "0", "credits", "0", "cflag", 0, "hdflag", 0,
                        "issuper", 0, "orderfrom", 1, "fhflag", "", "temp", "0", "authenflag", "0"};
                for (int i = 0; i < defaults.length; i += 2) {
                    if (!o.has((String) defaults[i])) {
                        o.add((String) defaults[i], Backend.GSON.toJsonTree(defaults[i + 1]));
                    }
                }
                out.add(o);
            }
            out.sort(Comparator.comparing((JsonObject o) -> o.get("ordertime").getAsString()).reversed());
            for (int i = out.size() - 1; i >= 0; i--) {
                if (out.get(i).get("status").getAsInt() == 1) {
                    b.money.rebate(b.users.get(uid), out.get(i));
                }
            }
            return out;
        });
    }

    /** The catalogue products an order of the feed was made of (by the feed entry with its order number). */
    List<JsonObject> prods(JsonObject order) {
        List<JsonObject> out = new ArrayList<>();
        JsonArray pids = order.getAsJsonArray("pids");
        if (pids == null) {
            for (JsonElement e : b.list("orderFeed")) {
                if (e.getAsJsonObject().get("orderno").equals(order.get("orderno"))) {
                    pids = e.getAsJsonObject().getAsJsonArray("pids");
                }
            }
        }
        for (JsonElement pid : pids == null ? new JsonArray() : pids) {
            for (JsonElement p : b.list("prods")) {
                if (p.getAsJsonObject().get("pid").equals(pid)) {
                    out.add(p.getAsJsonObject());
                }
            }
        }
        return out;
    }

    JsonObject store(String id) {
        return b.find("stores", id);
    }

    JsonObject orderOf(User u, String id) {
        for (JsonObject o : ordersOf(u.uid)) {
            if (o.get("id").getAsString().equals(id)) {
                return o;
            }
        }
        return null;
    }

    /** The user's orders of a status (absent = all) or with an order number, a page of stepSize. */
    Object orderList(Backend.Req r) {
        User u = b.auth(r);
        if (u == null) {
            return Backend.obj("result", "登录已失效，请重新登录");
        }
        String status = r.get("status", "");
        String no = r.get("ordernum", "").trim();
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject o : ordersOf(u.uid)) {
            if ((status.isEmpty() || status.equals(o.get("status").getAsString()))
                    && (no.isEmpty() || no.equalsIgnoreCase(o.get("orderno").getAsString()))) {
                all.add(o);
            }
        }
        return Backend.obj("result", "success", "totalSize", all.size(), "tophelp", b.catalogue.get("orderTophelp"),
                "orderList", Home.page(all, r.num("page", 1), r.num("stepSize", ORDER_PAGE)));
    }

    /** One order with its products; morder is an empty order when there is none. */
    Object orderDetail(Backend.Req r) {
        User u = b.auth(r);
        JsonObject o = u == null ? null : orderOf(u, r.get("orderid", ""));
        JsonArray prods = new JsonArray();
        if (o == null) {
            return Backend.obj("result", "fail", "morder", new JsonObject(), "mOrderProd", prods);
        }
        for (JsonObject p : prods(o)) {
            boolean bc = p.get("isbc").getAsInt() == 1;
            prods.add(Backend.obj("productname", p.get("tbpname"), "prodpic", p.get("pic"), "tbpid", p.get("tbpid"),
                    "produrl", p.get("clink").getAsString() + (bc ? "&sc=bc" : ""), "pid", p.get("pid"),
                    "storeid", o.get("storeid"), "isbc", p.get("isbc"), "custominfo", p.get("custominfo"),
                    "tmall", p.get("tmall"), "iskpl", p.get("iskpl"), "authenflag", p.get("authenflag")));
        }
        return Backend.obj("result", "success", "morder", o, "mOrderProd", prods);
    }

    /** The rebate rules page of a store (id). */
    Object storeRebatePage(Backend.Req r) {
        JsonObject s = store(r.get("id", ""));
        if (s == null) {
            return new Backend.Text("text/html", "<html><body><p>没有该商城的返利信息</p></body></html>");
        }
        String name = s.get("siteName").getAsString();
        return new Backend.Text("text/html", "<html><head><meta charset=\"utf-8\"><title>" + name + "返利详情</title></head><body>"
                + "<h3>" + name + "</h3><p>" + s.get("cashtxt").getAsString() + s.get("cashback").getAsString() + s.get("unit").getAsString()
                + "</p><p>从本站进入" + name + "下单，订单一般在15分钟内跟踪到，确认收货后按比例返利。</p></body></html>");
    }

    /** A review request for a cancelled order (fhflag "0"): flag slep1 loads the form, slep3 submits it with a screenshot. */
    Object review(Backend.Req r) {
        User u = b.auth(r);
        JsonObject o = u == null ? null : orderOf(u, r.get("orderid", ""));
        if (o == null) {
            return Backend.obj("result", "fail", "msg", "订单不存在或登录已失效");
        }
        if (o.get("status").getAsInt() != 2 || !"0".equals(o.get("fhflag").getAsString())) {
            return Backend.obj("result", "fail", "msg", "该订单不能申请复查");
        }
        boolean used = o.get("cflag").getAsInt() == 2;
        if ("slep1".equals(r.get("flag"))) {
            return Backend.obj("result", "success", "msg", "", "orderid", o.get("id"), "coupon", used ? o.get("cmoney") : "",
                    "iscoupon", used ? 1 : 2, "isreturns", 0);
        }
        byte[] pic = r.files.get("orderpic");
        String msg = !"slep3".equals(r.get("flag")) ? "参数错误"
                : "1".equals(r.get("iscoupon")) && r.get("coupon", "").isEmpty() ? "请填写使用的优惠券金额"
                : r.get("explain", "").isEmpty() ? "请填写订单情况描述"
                : pic == null || pic.length == 0 ? "请上传订单截图" : null;
        if (msg != null) {
            return Backend.obj("result", "fail", "msg", msg);
        }
        reviews.put(u.uid + "/" + o.get("id").getAsString(), Backend.obj("explain", r.get("explain"), "coupon", r.get("coupon", ""),
                "iscoupon", r.num("iscoupon", 2), "isreturns", r.num("isreturns", 0), "picture", pic.length));
        o.addProperty("fhflag", "1");
        return Backend.obj("result", "success", "msg", "复查申请已提交，请耐心等待审核");
    }

    /** Applies one of the user's unused site coupons (couponno) to an order that may take one (cflag 1). */
    Object useCoupon(Backend.Req r) {
        User u = b.auth(r);
        if (u == null) {
            return Backend.obj("message", "登录已失效，请重新登录");
        }
        JsonObject o = orderOf(u, r.get("orderid", ""));
        if (o == null || o.get("cflag").getAsInt() != 1) {
            return Backend.obj("message", "该订单不能使用本站券");
        }
        JsonObject claim = null;
        for (JsonObject c : claimsOf(u.uid)) {
            if (c.get("couponcode").getAsString().equalsIgnoreCase(r.get("couponno", "").trim())) {
                claim = c;
            }
        }
        JsonObject coupon = claim == null ? null : coupon(claim.get("cid").getAsString());
        String msg = coupon == null ? "券号不存在"
                : coupon.get("storeflag").getAsInt() != 1 ? "该券不能用于订单"
                : claim.get("userflag").getAsInt() != 1 ? "该券已使用"
                : expired(claim) ? "该券已过期"
                : Double.parseDouble(o.get("costs").getAsString()) < coupon.get("limitmoney").getAsDouble()
                ? "订单金额未满" + coupon.get("limitmoney").getAsString() + "元" : null;
        if (msg != null) {
            return Backend.obj("message", msg);
        }
        claim.addProperty("userflag", 2);
        o.addProperty("cflag", 2);
        o.add("cmoney", coupon.get("couponmoney"));
        o.addProperty("cunit", "a".equals(coupon.get("ctype").getAsString()) ? "元" : coupon.get("unit").getAsString());
        o.add("couponname", coupon.get("couponname"));
        return Backend.obj("order", o, "message", "使用成功");
    }

    // ---------------------------------------------------------------- coupons

    /** The catalogue's coupons with their store's name and logo, unit, use text and what is left of them. */
    List<JsonObject> coupons() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : b.list("coupons")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject s = store(c.get("storeid").getAsString());
            String logo = s == null ? Backend.BASE + "mweb/images/logo/site.png" : s.get("logoname").getAsString();
            c.addProperty("storename", s == null ? "本站" : s.get("siteName").getAsString());
            c.addProperty("logourl", logo);
            c.addProperty("storelogoname", logo);
            String type = c.get("ctype").getAsString();
            c.addProperty("unit", "a".equals(type) ? "¥" : "b".equals(type) ? "贝壳" : "集分宝");
            c.addProperty("usedes", "满" + c.get("limitmoney").getAsString() + "元可用");
            if (!c.has("link")) {
                c.addProperty("link", s == null ? Backend.BASE + "mweb/html/space/orderhelp.html" : s.get("redUrl").getAsString());
            }
            int claimed = 0;
            for (List<JsonObject> l : claims.values()) {
                for (JsonObject m : l) {
                    claimed += m.get("cid").equals(c.get("id")) ? 1 : 0;
                }
            }
            c.addProperty("remain", c.get("amount").getAsInt() - claimed);
            c.addProperty("days", ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(c.get("endtime").getAsString())));
            c.addProperty("getlimit", "每人限领1张");
            out.add(c);
        }
        return out;
    }

    JsonObject coupon(String id) {
        for (JsonObject c : coupons()) {
            if (c.get("id").getAsString().equals(id)) {
                return c;
            }
        }
        return null;
    }

    List<JsonObject> claimsOf(String uid) {
        return claims.computeIfAbsent(uid, k -> new ArrayList<>());
    }

    static boolean expired(JsonObject claim) {
        return LocalDate.parse(claim.get("endtime").getAsString()).isBefore(LocalDate.now());
    }

    /** The coupons still to be had, of stores whose name holds storename, a page of stepSize. */
    Object couponList(Backend.Req r) {
        String name = r.get("storename", "").toLowerCase();
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject c : coupons()) {
            if (c.get("days").getAsLong() >= 0 && c.get("storename").getAsString().toLowerCase().contains(name)) {
                all.add(c);
            }
        }
        return Backend.obj("result", "success", "totalSize", all.size(),
                "couponList", Home.page(all, r.num("page", 1), Math.max(1, r.num("stepSize", COUPON_PAGE))));
    }

    /** Store names holding the typed key; none found is a failure. */
    Object storeSuggest(Backend.Req r) {
        String key = r.get("key", "").trim().toLowerCase();
        JsonArray out = new JsonArray();
        for (JsonElement e : b.list("stores")) {
            String name = e.getAsJsonObject().get("siteName").getAsString();
            if (!key.isEmpty() && name.toLowerCase().contains(key)) {
                out.add(Backend.obj("sitename", name));
            }
        }
        return out.size() == 0 ? Backend.obj("result", "fail") : Backend.obj("result", "success", "storeList", out);
    }

    Object couponDetail(Backend.Req r) {
        JsonObject c = coupon(r.get("couponid", ""));
        return c == null ? Backend.obj("result", "该优惠券不存在") : Backend.obj("result", "success", "couponJson", c);
    }

    /** Claims a coupon for the user: one each, while there are any left and it has not ended. */
    Object gainCoupon(Backend.Req r) {
        User u = b.auth(r);
        JsonObject c = coupon(r.get("couponid", ""));
        boolean had = false;
        for (JsonObject m : u == null ? new ArrayList<JsonObject>() : claimsOf(u.uid)) {
            had |= c != null && m.get("cid").equals(c.get("id"));
        }
        String msg = u == null ? "请先登录" : c == null ? "该优惠券不存在"
                : "n".equals(c.has("coupontype") ? c.get("coupontype").getAsString() : "") ? "该券无需领取，下单时输入券号即可"
                : c.get("days").getAsLong() < 0 ? "该优惠券已过期"
                : c.get("remain").getAsInt() <= 0 ? "该优惠券已领完"
                : had ? "您已经领取过该优惠券了" : null;
        if (msg != null) {
            return Backend.obj("msg", msg);
        }
        JsonObject m = claim(u.uid, c, 0);
        JsonObject o = Backend.obj("msg", "success", "ccode", m.get("couponcode"), "cpwd", m.get("couponpwd"),
                "cmoney", c.get("couponmoney"), "lmoney", c.get("limitmoney"), "etime", m.get("endtime"), "storename",
                c.get("storename"), "link", c.get("link"), "usedes", c.get("usedes"), "isbc", c.has("isbc") ? c.get("isbc") : 0,
                "pid", c.get("pid"), "tbpid", c.get("tbpid"), "iskpl", c.has("iskpl") ? c.get("iskpl") : "0");
        if (c.has("tmall")) {
            o.add("tmall", c.get("tmall"));
        }
        return o;
    }

    /** A claim of the coupon, made daysAgo days ago: a code (and a password where the store asks one), valid limitdays. */
    synchronized JsonObject claim(String uid, JsonObject c, int daysAgo) {
        LocalDate end = LocalDate.now().minusDays(daysAgo).plusDays(c.get("limitdays").getAsInt());
        LocalDate last = LocalDate.parse(c.get("endtime").getAsString());
        String code = (c.get("storeflag").getAsInt() == 1 ? "S" : "C") + c.get("id").getAsString() + (100000 + random.nextInt(900000));
        JsonObject m = Backend.obj("couponcode", code, "couponpwd", c.has("pwd") ? String.valueOf(100000 + random.nextInt(900000)) : "",
                "couponmoney", c.get("couponmoney"), "unit", c.get("unit"), "ctype", c.get("ctype"), "sitename", c.get("storename"),
                "endtime", (end.isBefore(last) ? end : last).toString(), "cid", c.get("id"), "limitmoney", c.get("limitmoney"),
                "logoname", c.get("logourl"), "userflag", 1, "oid", "Q" + seq.incrementAndGet());
        claimsOf(uid).add(0, m);
        return m;
    }

    /** The user's coupons: those still valid all on page 1, the ended ones a page of 10 at a time. */
    Object myCoupons(Backend.Req r) {
        User u = b.auth(r);
        if (u == null) {
            return Backend.obj("result", "登录已失效，请重新登录");
        }
        List<JsonObject> valid = new ArrayList<>(), ended = new ArrayList<>();
        for (JsonObject m : claimsOf(u.uid)) {
            (expired(m) ? ended : valid).add(m);
        }
        int page = r.num("page", 1);
        return Backend.obj("result", "success", "totalSize", ended.size(), "pageSize", COUPON_PAGE,
                "mCouponOrderList", page == 1 ? valid : new ArrayList<>(), "mCouponOrderListPage", Home.page(ended, page, COUPON_PAGE));
    }

    /** One claimed coupon (tqorderid = its trade number) with how to use it. */
    Object myCouponDetail(Backend.Req r) {
        User u = b.auth(r);
        JsonObject m = null;
        for (JsonObject x : u == null ? new ArrayList<JsonObject>() : claimsOf(u.uid)) {
            if (x.get("oid").getAsString().equals(r.get("tqorderid")) && x.get("cid").getAsString().equals(r.get("couponid"))) {
                m = x;
            }
        }
        JsonObject c = m == null ? null : coupon(m.get("cid").getAsString());
        if (c == null) {
            return Backend.obj("result", u == null ? "登录已失效，请重新登录" : "该优惠券不存在");
        }
        JsonObject d = Backend.obj("userflag", m.get("userflag"), "couponmoney", m.get("couponmoney"), "endtime", m.get("endtime"),
                "explain", c.get("explain"), "limitmoney", m.get("limitmoney"), "storeid", c.get("storeid"),
                "storelogoname", c.get("storelogoname"), "url", c.get("link"), "logoname", c.get("logourl"),
                "isoverdue", expired(m) ? 1 : 0, "ctype", m.get("ctype"), "logourl", c.get("logourl"),
                "storeflag", c.get("storeflag"), "couponpwd", m.get("couponpwd"), "couponcode", m.get("couponcode"));
        return Backend.obj("result", "success", "goshopUrl", c.get("link"), "gotbflag", 0, "iskpl", c.has("iskpl") ? c.get("iskpl") : "0",
                "pid", c.get("pid"), "tbpid", c.get("tbpid"), "isbc", c.has("isbc") ? c.get("isbc") : 0,
                "tmall", c.has("tmall") ? c.get("tmall") : 0, "mCouponOrder", d);
    }

    // ---------------------------------------------------------------- test and start access

    /** Claims a coupon (by id) for the user as if made daysAgo days ago; returns its code. */
    public String claim(String uid, String couponId, int daysAgo) {
        return claim(uid, coupon(couponId), daysAgo).get("couponcode").getAsString();
    }

    /** The user's order with this order number as JSON (model.MyOrder2), with its review request if one was made. */
    public String order(String uid, String orderno) {
        for (JsonObject o : ordersOf(uid)) {
            if (o.get("orderno").getAsString().equals(orderno)) {
                JsonObject out = o.deepCopy();
                out.add("review", reviews.get(uid + "/" + o.get("id").getAsString()));
                return out.toString();
            }
        }
        return null;
    }
}
