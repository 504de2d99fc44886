// Stand-in for the app's backend server (see Backend.java): free-buy, the new-user item, red packets, sign-in and links.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Free-buy (0元购) with friends joining a group, the new-user free item, red packets, daily sign-in,
 * link conversion and activity share info; data in catalogue-extras.json.
 */
public class Extras {
    static final int FRIEND_PAGE = 5, HB_PAGE = 10, SIGN_JFB = 10;
    static final String EXPIRED = "登录已失效，请重新登录";
    final Backend b;
    /** free-buy product id -> uids of the users who joined it, in the order they joined */
    final Map<String, List<String>> joined = new ConcurrentHashMap<>();
    /** free-buy product id + "/" + sharer's uid -> uids of the users who opened that share link (the sharer's friends) */
    final Map<String, List<String>> invited = new ConcurrentHashMap<>();
    /** uids that took the new-user free item */
    final Set<String> tookNewItem = ConcurrentHashMap.newKeySet();
    /** uid -> red packets */
    final Map<String, List<JsonObject>> hongbao = new ConcurrentHashMap<>();
    /** uid -> days signed in */
    final Map<String, TreeSet<LocalDate>> signed = new ConcurrentHashMap<>();
    /** short link key -> long link */
    final Map<String, String> shortLinks = new ConcurrentHashMap<>();

    Extras(Backend b) {
        this.b = b;
        b.routes.put("getZeroShopList.do", this::zeroList);
        b.routes.put("getZeroShopDetailNew.do", this::zeroDetail);
        b.routes.put("scrollLoadFriendList.do", this::friendPage);
        b.routes.put("xinrenzero.do", this::xinren);
        b.routes.put("xinrenzeroproddetails.do", this::xinrenDetail);
        b.routes.put("varvifyBuy.do", this::verifyBuy);
        b.routes.put("getMyHongbaoNew.do", this::hongbaoList);
        b.routes.put("redeemHongbao.do", this::redeem);
        b.routes.put("userSign.do", this::sign);
        b.routes.put("getUserThreadPay.do", this::signMonth);
        b.routes.put("convertSpeTracertUrlList.do", this::convert);
        b.routes.put("s.do", this::shortLink);
        b.routes.put("getActivtyInfo.do", this::activity);
        b.routes.put("share.html", this::sharePage);
    }

    static String time(long ms) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(ms));
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- free-buy ----

    /** A free-buy product as the app reads it: sale state and times from now, sales, the user's share link. */
    JsonObject zeroProd(JsonObject p, String uid) {
        long now = System.currentTimeMillis(), hour = 3600_000L;
        long start = now + p.get("startHours").getAsLong() * hour, end = now + p.get("endHours").getAsLong() * hour;
        p.addProperty("starttime", time(start));
        p.addProperty("endtime", time(end));
        p.addProperty("issale", now < start ? "2" : now < end ? "1" : "0");
        String id = p.get("id").getAsString();
        p.addProperty("salenum", String.valueOf(p.get("salenum").getAsInt() + joined.getOrDefault(id, List.of()).size()));
        p.addProperty("shareurl", Backend.BASE + "mweb/html/zero/share.html?id=" + id + "&uid=" + uid);
        return p;
    }

    Object zeroList(Backend.Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : b.list("zeroProds")) {
            // items reached only from elsewhere (a prize code, a home product) are not listed, nor those not yet on sale
            JsonObject p = zeroProd(e.getAsJsonObject(), "");
            if (!p.has("listed") && !"2".equals(p.get("issale").getAsString())) {
                out.add(p);
            }
        }
        return Backend.obj("result", "success", "prods", out);
    }

    /** Test access: the user joins a product's group, as opening its detail does (another device's user). */
    public void join(String id, String uid) {
        addOnce(joined, id, uid);
    }

    /** Adds the uid to the list of the key, once. */
    static void addOnce(Map<String, List<String>> lists, String key, String uid) {
        List<String> group = lists.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>());
        synchronized (group) {
            if (!group.contains(uid)) {
                group.add(uid);
            }
        }
    }

    /** The users who opened this user's share link of a product: they are the user's group (friends). */
    List<String> friendsOf(String id, String uid) {
        return new ArrayList<>(invited.getOrDefault(id + "/" + uid, List.of()));
    }

    /**
     * A share page; a free-buy one (zero/share.html?id=&uid= of the sharer) opened by another signed-in user (userid,
     * code) makes that user the sharer's friend.
     */
    Object sharePage(Backend.Req r) {
        Backend.Req visitor = new Backend.Req();
        visitor.p.put("userid", r.get("userid", ""));
        visitor.p.put("code", r.get("code", ""));
        User f = b.auth(visitor);
        String sharer = r.get("uid", "");
        if (r.path.endsWith("/zero/share.html") && f != null && b.users.containsKey(sharer) && !f.uid.equals(sharer)) {
            addOnce(invited, r.get("id", "") + "/" + sharer, f.uid);
        }
        return b.routes.get("*.html").apply(r);
    }

    /** How far a user has got: friends joined against the product's need, in percent. */
    int progress(JsonObject p, String uid) {
        int need = p.get("need").getAsInt();
        return Math.min(100, friendsOf(p.get("id").getAsString(), uid).size() * 100 / need);
    }

    JsonArray friends(JsonObject p, List<String> uids) {
        JsonArray out = new JsonArray();
        for (String f : uids) {
            User u = b.users.get(f);
            out.add(Backend.obj("username", u.username, "progress", progress(p, f) + "%",
                    "headimg", u.headimage.isEmpty() ? Backend.BASE + "mweb/images/head/" + f + ".png" : u.headimage));
        }
        return out;
    }

    /** A product's detail; a signed-in user opening a product on sale joins its group. */
    Object zeroDetail(Backend.Req r) {
        JsonObject p = b.find("zeroProds", r.get("id", ""));
        if (p == null) {
            return Backend.obj("result", "商品不存在");
        }
        User u = b.auth(r);
        String uid = u == null ? "" : u.uid;
        zeroProd(p, uid);
        String id = p.get("id").getAsString();
        if (u != null && "1".equals(p.get("issale").getAsString())) {
            join(id, uid);
        }
        List<String> friends = friendsOf(id, uid);
        JsonArray others = new JsonArray();
        for (JsonElement e : b.list("zeroProds")) {
            if (!e.getAsJsonObject().get("id").getAsString().equals(id)) {
                others.add(zeroProd(e.getAsJsonObject(), uid));
            }
        }
        return Backend.obj("result", "success", "prod", p, "sysdate", time(System.currentTimeMillis()),
                "isPermission", u != null && progress(p, uid) >= 100 ? "1" : "0", "isinvited", friends.isEmpty() ? "0" : "1",
                "totalRow", friends.size(), "friends", friends(p, Home.page(friends, 1, FRIEND_PAGE)), "prodlist", others);
    }

    Object friendPage(Backend.Req r) {
        JsonObject p = b.find("zeroProds", r.get("prodid", r.get("id", "")));
        User u = b.auth(r);
        if (p == null || u == null) {
            return Backend.obj("result", "fail", "msg", p == null ? "商品不存在" : EXPIRED);
        }
        List<String> friends = friendsOf(p.get("id").getAsString(), u.uid);
        int page = r.num("page", 1);
        if (page > Home.pages(friends.size(), FRIEND_PAGE)) {
            return Backend.obj("result", "fail", "msg", "没有更多好友了");
        }
        return Backend.obj("result", "success", "friendlist", friends(p, Home.page(friends, page, FRIEND_PAGE)));
    }

    // ---- new-user free item ----

    Object xinren(Backend.Req r) {
        return Backend.obj("result", "success", "sysdate", time(System.currentTimeMillis()), "descflag", "1",
                "desc2", b.catalogue.get("xinrenRule"), "prods", b.list("xinrenProds"));
    }

    Object xinrenDetail(Backend.Req r) {
        JsonObject p = b.find("xinrenProds", r.get("id", ""));
        if (p == null) {
            return Backend.obj("result", "fail", "msg", "商品不存在");
        }
        p.addProperty("shareurl", Backend.BASE + "mweb/html/xinren/share.html?id=" + p.get("id").getAsString());
        return Backend.obj("result", "success", "mproddetail", p, "descflag", "1", "desc1", b.catalogue.get("xinrenRule"),
                "contact", b.catalogue.get("xinrenContact"));
    }

    /** The new-user free item may be taken once per user: the first check takes it, later ones are refused. */
    Object verifyBuy(Backend.Req r) {
        User u = b.auth(r);
        if (u == null) {
            return Backend.obj("result", "fail", "msg", EXPIRED);
        }
        return tookNewItem.add(u.uid) ? Backend.obj("result", "success", "msg", "")
                : Backend.obj("result", "fail", "msg", "您已领取过新人免费商品，每位用户限领一次");
    }

    // ---- red packets ----

    /** A packet's state: "2" once past its end date, else as given (0 to be activated, 1 paid out). */
    static String status(JsonObject h) {
        return h.get("end").getAsLong() < System.currentTimeMillis() ? "2" : h.get("giftstatus").getAsString();
    }

    Object hongbaoList(Backend.Req r) {
        User u = b.auth(r);
        if (u == null) {
            return Backend.obj("result", "fail", "msg", EXPIRED);
        }
        String want = r.get("status", "");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject h : hongbao.getOrDefault(u.uid, List.of())) {
            if (want.isEmpty() || want.equals(status(h))) {
                JsonObject c = h.deepCopy();
                c.addProperty("giftstatus", status(h));
                out.add(0, c);
            }
        }
        return Backend.obj("result", "success", "totalSize", out.size(), "stepSize", HB_PAGE,
                "mlist", Home.page(out, r.num("page", 1), HB_PAGE));
    }

    Object redeem(Backend.Req r) {
        User u = b.auth(r);
        if (u == null) {
            return Backend.obj("result", "fail", "msg", EXPIRED);
        }
        String msg = redeem(u.uid, r.get("redeemCode", "").trim());
        return msg == null ? Backend.obj("result", "success", "msg", "兑换成功") : Backend.obj("result", "fail", "msg", msg);
    }

    /** Test access: gives the user the red packet of a code; null, or why it can't. */
    public String redeem(String uid, String code) {
        JsonObject t = null;
        for (JsonElement e : b.list("hongbaoCodes")) {
            if (e.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(code)) {
                t = e.getAsJsonObject();
            }
        }
        if (t == null) {
            return "兑换码不存在，请核对后再试";
        }
        List<JsonObject> mine = hongbao.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>());
        for (JsonObject h : mine) {
            if (h.get("code").getAsString().equals(t.get("code").getAsString())) {
                return "该兑换码已使用";
            }
        }
        long end = System.currentTimeMillis() + t.get("days").getAsLong() * 24 * 3600_000L;
        t.addProperty("end", end);
        t.addProperty("endtime", time(end).substring(0, 10));
        mine.add(t);
        return null;
    }

    // ---- sign-in ----

    Object sign(Backend.Req r) {
        User u = b.auth(r);
        if (u == null) {
            return Backend.obj("result", "failed", "msg", EXPIRED);
        }
        if (!signed.computeIfAbsent(u.uid, k -> new TreeSet<>()).add(LocalDate.now())) {
            return Backend.obj("result", "already", "msg", "今日已签到");
        }
        b.money.credit(u.uid, 0, SIGN_JFB, 0, "每日签到");
        return Backend.obj("result", "success", "msg", "签到成功，获得" + SIGN_JFB + "集分宝");
    }

    /** The user's sign-ins of a month (year and month 0 = this month). */
    Object signMonth(Backend.Req r) {
        User u = b.auth(r);
        if (u == null) {
            return Backend.obj("result", "failed", "msg", EXPIRED);
        }
        LocalDate today = LocalDate.now();
        YearMonth m = r.num("year", 0) == 0 ? YearMonth.from(today) : YearMonth.of(r.num("year", 0), r.num("month", 1));
        if (m.isAfter(YearMonth.from(today))) {
            return Backend.obj("result", "failed", "msg", "该月签到还没开始哦~");
        }
        TreeSet<LocalDate> days = signed.getOrDefault(u.uid, new TreeSet<>());
        StringBuilder datestr = new StringBuilder();
        int count = 0;
        for (LocalDate d : days.subSet(m.atDay(1), true, m.atEndOfMonth(), true)) {
            datestr.append(count++ == 0 ? "" : ",").append(d.getDayOfMonth());
        }
        JsonObject reply = Backend.obj("isqd", days.contains(today) ? 1 : 0, "sumjfb", String.valueOf(count * SIGN_JFB),
                "isfull", count == m.lengthOfMonth() ? 1 : 0, "datestr", datestr.toString(),
                "year", today.getYear(), "month", today.getMonthValue(), "day", today.getDayOfMonth());
        return Backend.obj("result", "success", "msg", "", "reply", reply);
    }

    // ---- site messages ----

    /** Test access: the site sends the user new messages, which count as unread until read on the inbox page. */
    public void sendMessages(String uid, int n) {
        b.users.get(uid).noreadmsg += n;
    }

    // ---- links and shares ----

    static final Pattern LINK = Pattern.compile("https?://[^\\s\"'<>]+");

    /** Every link in the pasted text, as the user's tracked link and a short link to it. */
    Object convert(Backend.Req r) {
        User u = b.auth(r);
        if (u == null) {
            return Backend.obj("result", "fail", "msg", EXPIRED);
        }
        JsonArray out = new JsonArray();
        Matcher m = LINK.matcher(r.get("link", ""));
        while (m.find()) {
            String tracert = Backend.BASE + "tracert.do?uid=" + u.uid + "&url=" + enc(m.group());
            String key = Integer.toString(shortLinks.size() + 1000, 36);
            shortLinks.put(key, tracert);
            out.add(Backend.obj("tracerturl", tracert, "shortlink", Backend.BASE + "s.do?k=" + key,
                    "qrcodeImg", Backend.BASE + "mweb/images/qr/" + key + ".png"));
        }
        return Backend.obj("result", out.size() == 0 ? "fail" : "success", "link", out);
    }

    /** A short link: a page that forwards to its tracked link. */
    Object shortLink(Backend.Req r) {
        String to = shortLinks.get(r.get("k", ""));
        return to == null ? null : Home.forward(to);
    }


    Object activity(Backend.Req r) {
        JsonObject a = b.find("activities", r.get("acid", ""));
        if (a == null) {
            return Backend.obj("result", "fail");
        }
        a.addProperty("result", "success");
        a.addProperty("shareurl", a.get("shareurl").getAsString() + "?uid=" + r.get("uid", ""));
        return a;
    }
}
