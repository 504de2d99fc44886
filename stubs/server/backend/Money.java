// Stand-in for the app's backend server (see Backend.java): withdrawal accounts, withdrawals, shells and the cash / points history.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Money: the withdrawal accounts (Alipay accounts and bank cards), cash withdrawals, points (集分宝) to Alipay,
 * shells (贝壳) to cash, and the cash / points income and expense history. Balances are the User's cashback, jfb
 * and credits; the rules (monthly limit and fee, shell rate, page size) are catalogue-money.json's cashRules.
 */
public class Money {
    /** the typeid of an Alipay account; bank cards take their bank's id */
    static final String ALIPAY = "1";
    static final String LOGGED_OUT = "登录已失效，请重新登录";
    final Backend b;
    final JsonObject rules;
    /** withdrawal accounts by uid, in the order added */
    final Map<String, List<Card>> cards = new ConcurrentHashMap<>();
    /** cash and points records by uid, oldest first */
    final Map<String, List<Rec>> records = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger(500);

    static class Card {
        String id, typeid, cardno, province = "", city = "", banchname = "";
        boolean enabled = true;
        /** money has been paid to it; it can no longer be edited */
        boolean used;
    }

    /** One history row, as the app's model.CashAndJfbHistory reads it. */
    static class Rec {
        String id, cashback, actionid, actionidtype, optime, exp, note;
        transient boolean cash, in;
    }

    Money(Backend b) {
        this.b = b;
        rules = b.catalogue.getAsJsonObject("cashRules");
        b.routes.put("listUserCard.do", this::listCards);
        b.routes.put("enableUserCard.do", this::enableCard);
        b.routes.put("saveUserCard.do", r -> saveCard(r, false));
        b.routes.put("editUserCard.do", r -> saveCard(r, true));
        b.routes.put("initApplyCash.do", r -> initApply(r, true));
        b.routes.put("initApplyJfb.do", r -> initApply(r, false));
        b.routes.put("initBeikeApply.do", this::initBeike);
        b.routes.put("nextApplyCash.do", this::nextCash);
        b.routes.put("applyCash.do", this::applyCash);
        b.routes.put("applyJfb.do", this::applyJfb);
        b.routes.put("beiKeyApplay.do", this::beike);
        b.routes.put("listWithdrawIncomeRecord.do", r -> history(r, true));
        b.routes.put("listJfbIncomeRecord.do", r -> history(r, false));
    }

    // ---- test and start access ----

    /** Gives the user a bound phone number and real name. */
    public void identity(String uid, String mobile, String realname) {
        User u = b.users.get(uid);
        u.mobile = mobile;
        u.realname = realname;
    }

    /** Pays cash, points and shells into the account, recording cash and points as income. */
    public void credit(String uid, double cash, int jfb, int credits, String note) {
        User u = b.users.get(uid);
        u.credits += credits;
        if (cash != 0) {
            u.cashback += cash;
            record(u, true, true, money(cash), note, "已到账");
        }
        if (jfb != 0) {
            u.jfb += jfb;
            record(u, false, true, String.valueOf(jfb), note, "已到账");
        }
    }

    /** Adds a withdrawal account (typeid "1" Alipay, else a bank id; a bank card in the first region) and returns its id. */
    public String addCard(String uid, String typeid, String cardno, boolean enabled) {
        User u = b.users.get(uid);
        Card c = new Card();
        c.id = String.valueOf(ids.incrementAndGet());
        c.typeid = typeid;
        c.cardno = cardno;
        c.enabled = enabled;
        if (!ALIPAY.equals(typeid)) {
            JsonObject region = b.list("regions").get(0).getAsJsonObject();
            c.province = region.get("province").getAsString();
            c.city = region.getAsJsonArray("cities").get(0).getAsString();
            c.banchname = c.city + "支行";
        }
        cards(u).add(c);
        hasbank(u);
        return c.id;
    }

    /** A cash withdrawal to the card, under the same rules as applyCash.do; returns the refusal, or null when done. */
    public String withdraw(String uid, String cardid, double amount) {
        User u = b.users.get(uid);
        Card c = usable(u, cardid, true);
        String err = c == null ? "请选择提现账户" : cashRefusal(u, amount);
        if (err == null) {
            paid(u, c, amount);
        }
        return err;
    }

    /** A confirmed order's rebate (cashstr) paid into the user's cash, as an income row (HDFX) that opens the order. */
    void rebate(User u, JsonObject order) {
        double cash = amount(order.get("cashstr").getAsString());
        u.cashback += cash;
        Rec x = record(u, true, true, money(cash), order.get("storename").getAsString() + "订单返利", "已到账");
        x.actionidtype = "HDFX";
        x.actionid = order.get("id").getAsString();
        x.optime = order.get("suretime").getAsString();
    }

    // ---- accounts ----

    List<Card> cards(User u) {
        return cards.computeIfAbsent(u.uid, k -> Collections.synchronizedList(new ArrayList<>()));
    }

    Card card(User u, String id) {
        for (Card c : cards(u)) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    /** An enabled account of the user (for points: an Alipay one), or null. */
    Card usable(User u, String id, boolean cash) {
        Card c = card(u, id);
        return c != null && c.enabled && (cash || ALIPAY.equals(c.typeid)) ? c : null;
    }

    /** 1 when the user has an enabled withdrawal account, kept on the user for pcUserSetting.do. */
    int hasbank(User u) {
        u.hasbank = 0;
        for (Card c : cards(u)) {
            u.hasbank |= c.enabled ? 1 : 0;
        }
        return u.hasbank;
    }

    /** The bank's name, "支付宝" for an Alipay account, null for an unknown id. */
    String bankName(String typeid) {
        if (ALIPAY.equals(typeid)) {
            return "支付宝";
        }
        JsonObject bank = b.find("banks", typeid);
        return bank == null ? null : bank.get("name").getAsString();
    }

    Object listCards(Backend.Req r) {
        User u = b.auth(r);
        if (u == null) {
            return Backend.obj("result", "fail", "msg", LOGGED_OUT);
        }
        JsonArray list = new JsonArray();
        for (Card c : cards(u)) {
            list.add(Backend.obj("id", c.id, "bankid", c.typeid, "cardname", bankName(c.typeid), "cardno", c.cardno,
                    "editflag", c.used ? 0 : 1, "useflag", c.enabled ? 1 : 0));
        }
        return Backend.obj("result", "success", "msg", "", "cashcardList", list);
    }

    Object enableCard(Backend.Req r) {
        User u = b.auth(r);
        Card c = u == null ? null : card(u, r.get("cashcardid"));
        if (c == null) {
            return Backend.obj("result", "fail", "msg", u == null ? LOGGED_OUT : "该账户不存在");
        }
        c.enabled = "1".equals(r.get("enable"));
        return Backend.obj("result", "success", "hasbank", hasbank(u));
    }

    /**
     * saveUserCard.do / editUserCard.do, after the bindaccount SMS step: an Alipay account (typeid 1) or a bank card
     * with its bank, region and branch.
     */
    Object saveCard(Backend.Req r, boolean edit) {
        User u = b.auth(r);
        if (u == null) {
            return Backend.obj("result", "fail", "msg", LOGGED_OUT);
        }
        Card c = edit ? card(u, r.get("cashcardid")) : new Card();
        String typeid = r.get("typeid", "");
        String cardno = r.get("cardno", "").trim();
        String province = r.get("province", "");
        String city = r.get("city", "");
        String branch = r.get("banchname", "").trim();
        String err = null;
        if (c == null || c.used) {
            err = "该账户不能修改";
        } else if (!b.security.passed(u, "bindaccount")) {
            err = "请先完成手机验证";
        } else if (u.realname.isEmpty()) {
            err = "请先绑定真实姓名";
        } else if (bankName(typeid) == null) {
            err = "请选择银行";
        } else if (cardno.isEmpty()) {
            err = ALIPAY.equals(typeid) ? "请输入支付宝账号" : "请输入银行卡号";
        } else if (!ALIPAY.equals(typeid)) {
            if (!inRegion(province, city)) {
                err = "请选择开户省份和城市";
            } else if (branch.isEmpty()) {
                err = "请输入开户支行";
            } else if (!cardno.matches("\\d{12,19}")) {
                err = "请输入正确的银行卡号";
            }
        }
        for (Card o : cards(u)) {
            if (err == null && o != c && o.typeid.equals(typeid) && o.cardno.equals(cardno)) {
                err = "该账户已添加";
            }
        }
        if (err != null) {
            return Backend.obj("result", "fail", "msg", err);
        }
        c.typeid = typeid;
        c.cardno = cardno;
        boolean bank = !ALIPAY.equals(typeid);
        c.province = bank ? province : "";
        c.city = bank ? city : "";
        c.banchname = bank ? branch : "";
        if (!edit) {
            c.id = String.valueOf(ids.incrementAndGet());
            cards(u).add(c);
        }
        b.security.passed.remove(u.uid + "/bindaccount");
        hasbank(u);
        return Backend.obj("result", "success", "msg", "", "id", c.id);
    }

    boolean inRegion(String province, String city) {
        for (JsonElement e : b.list("regions")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("province").getAsString().equals(province)) {
                return p.getAsJsonArray("cities").contains(new com.google.gson.JsonPrimitive(city));
            }
        }
        return false;
    }

    /** The account form's data (model.CashcardResponse): real name, banks, regions and, when editing, the card. */
    JsonObject cashcardForm(User u, Card c) {
        JsonObject card = null;
        if (c != null) {
            card = Backend.obj("id", c.id, "cardtypeid", Integer.parseInt(c.typeid), "cardcate", ALIPAY.equals(c.typeid) ? 1 : 2,
                    "cardno", c.cardno, "bankinfo", bankName(c.typeid), "provice", c.province, "city", c.city,
                    "banchname", c.banchname, "realname", u.realname, "mobile", u.mobile, "userid", u.uid,
                    "useflag", c.enabled ? "1" : "0");
        }
        return Backend.obj("result", "success", "realname", u.realname, "card", card, "bank", b.list("banks"),
                "regional", b.list("regions"));
    }

    // ---- withdrawing ----

    /** A refusal for the draw screens: the app shows data (btnflag -1) or opens the step btnflag names. */
    static JsonObject refuse(int btnflag, String data, String btntxt) {
        return Backend.obj("result", "fail", "msg", "fail", "btnflag", btnflag, "data", data, "btntxt", btntxt);
    }

    /** initApplyCash.do / initApplyJfb.do: the user's usable accounts and balance (model.MyAccountListResponse). */
    Object initApply(Backend.Req r, boolean cash) {
        User u = b.auth(r);
        if (u == null) {
            return refuse(-1, LOGGED_OUT, "确定");
        }
        if (u.mobile.isEmpty()) {
            return refuse(2, "您还未绑定手机，请先绑定手机", "去绑定手机");
        }
        if (u.realname.isEmpty()) {
            return refuse(3, "您还未绑定真实姓名，请先绑定真实姓名", "去绑定真实姓名");
        }
        JsonArray list = new JsonArray();
        int bankflag = 1;
        for (Card c : cards(u)) {
            if (usable(u, c.id, cash) != null) {
                boolean alipay = ALIPAY.equals(c.typeid);
                bankflag &= alipay ? 0 : 1;
                list.add(Backend.obj("id", c.id, "cardcate", alipay ? 1 : 2, "cardno", c.cardno, "cardtype", bankName(c.typeid),
                        "realname", u.realname));
            }
        }
        if (list.size() == 0) {
            return refuse(4, cash ? "您还没有可用的提现账户，请先添加或启用" : "您还没有可用的支付宝账户，请先添加或启用", "设置提现账户");
        }
        return Backend.obj("msg", "success", "result", list, "cashback", money(u.cashback), "jfb", u.jfb, "realname", u.realname,
                "mobile", u.mobile, "applytimes", smallWithdrawalsThisMonth(u), "bankflag", bankflag,
                "limitmoney", rules.get("limitmoney").getAsDouble());
    }

    /** This month's withdrawals below limitmoney. */
    int smallWithdrawalsThisMonth(User u) {
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        int n = 0;
        for (Rec x : records(u)) {
            n += x.cash && !x.in && "TX".equals(x.actionidtype) && x.optime.startsWith(month)
                    && -amount(x.cashback) < rules.get("limitmoney").getAsDouble() ? 1 : 0;
        }
        return n;
    }

    /** The fee of this withdrawal: below the limit after another withdrawal below it this month costs the charge. */
    double charge(User u, double amount) {
        return amount < rules.get("limitmoney").getAsDouble() && smallWithdrawalsThisMonth(u) >= 1 ? rules.get("charge").getAsDouble() : 0;
    }

    /** Why this cash amount can't be withdrawn, or null. */
    String cashRefusal(User u, double amount) {
        if (!(amount > 0)) {
            return "请输入正确的提现金额";
        }
        if (amount > u.cashback + 1e-9) {
            return "您的现金余额不足！";
        }
        double charge = charge(u, amount);
        if (charge > 0 && amount <= charge) {
            return "您由于本月已经申请过" + rules.get("limitmoney").getAsDouble() + "元以下提现，本次申请要扣除" + money(charge)
                    + "元转账手续费，所以您申请的金额必须大于" + money(charge) + "元。";
        }
        return null;
    }

    static double amount(String s) {
        try {
            return Double.parseDouble(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** nextApplyCash.do: checks the amount and account and tells the gift and the fee. */
    Object nextCash(Backend.Req r) {
        User u = b.auth(r);
        if (u == null) {
            return Backend.obj("result", "fail", "data", LOGGED_OUT);
        }
        double amount = amount(r.get("dmoney"));
        String err = usable(u, r.get("usercardid"), true) == null ? "请选择提现账户" : cashRefusal(u, amount);
        if (err != null) {
            return Backend.obj("result", "fail", "data", err);
        }
        return Backend.obj("result", "success", "gift", money(0), "charge", money(charge(u, amount)));
    }

    /** Takes the amount off the balance, records the withdrawal, and the account is no longer editable. */
    double paid(User u, Card c, double amount) {
        double charge = charge(u, amount);
        u.cashback -= amount;
        c.used = true;
        String to = (ALIPAY.equals(c.typeid) ? "支付宝" : bankName(c.typeid)) + " " + c.cardno;
        record(u, true, false, "-" + money(amount), "提现至" + to, charge > 0 ? "处理中，手续费" + money(charge) + "元" : "处理中")
                .actionidtype = "TX";
        return amount - charge;
    }

    Object applyCash(Backend.Req r) {
        User u = b.auth(r);
        if (u == null) {
            return Backend.obj("result", "fail", "data", LOGGED_OUT);
        }
        double amount = amount(r.get("dmoney"));
        Card c = usable(u, r.get("usercardid"), true);
        String err = c == null ? "请选择提现账户" : cashRefusal(u, amount);
        if (err == null && r.get("checkCode", "").trim().isEmpty()) {
            err = "请输入短信验证码";
        } else if (err == null && !b.security.checkCode(u, "applycashmobile", null, r.get("checkCode").trim())) {
            err = "验证码错误";
        }
        if (err != null) {
            return Backend.obj("result", "fail", "data", err);
        }
        double arrival = paid(u, c, amount);
        return Backend.obj("result", "success", "data", "提现申请已提交，预计到账" + money(arrival) + "元",
                "msg", "现金余额：" + money(u.cashback) + "元");
    }

    Object applyJfb(Backend.Req r) {
        User u = b.auth(r);
        if (u == null) {
            return Backend.obj("result", "fail", "data", LOGGED_OUT);
        }
        Card c = usable(u, r.get("usercardid"), false);
        double n = amount(r.get("jfb"));
        String err = c == null ? "请选择支付宝账户" : !(n > 0) || n != Math.floor(n) ? "集分宝提取数量必须大于0个"
                : n > u.jfb ? "您的集分宝余额不足！" : r.get("checkCode", "").trim().isEmpty() ? "请输入短信验证码"
                : !b.security.checkCode(u, "applyjfbmobile", null, r.get("checkCode").trim()) ? "验证码错误" : null;
        if (err != null) {
            return Backend.obj("result", "fail", "data", err);
        }
        u.jfb -= (int) n;
        c.used = true;
        record(u, false, false, "-" + (int) n, "提取至支付宝 " + c.cardno, "处理中");
        return Backend.obj("result", "success", "data", (int) n + "个集分宝将转入支付宝账户" + c.cardno);
    }

    /** initBeikeApply.do: the shell balance, the level and the exchange rule (model.MyBkResponse). */
    Object initBeike(Backend.Req r) {
        User u = b.auth(r);
        if (u == null) {
            return refuse(-1, LOGGED_OUT, "确定");
        }
        int rate = rules.get("beikeRate").getAsInt();
        int min = rules.get("beikeMin").getAsInt();
        return Backend.obj("result", "success", "dbCredits", u.credits, "slevel", u.info().get("levelname"),
                "rate", rate, "min", min, "maxbeike", u.credits / rate * rate,
                "note", rate + "贝壳可兑换1元现金，每次至少兑换" + min + "贝壳，数量须为" + rate + "的整数倍");
    }

    /** beiKeyApplay.do: shells to cash at the rate; the cash shows as income. */
    Object beike(Backend.Req r) {
        User u = b.auth(r);
        if (u == null) {
            return Backend.obj("result", "fail", "data", LOGGED_OUT);
        }
        int rate = rules.get("beikeRate").getAsInt();
        int min = rules.get("beikeMin").getAsInt();
        int n;
        try {
            n = Integer.parseInt(r.get("credits", "").trim());
        } catch (NumberFormatException e) {
            return Backend.obj("result", "fail", "data", "请输入兑换数量");
        }
        String err = n < min ? "每次至少兑换" + min + "贝壳" : n % rate != 0 ? "兑换数量须为" + rate + "的整数倍"
                : n > u.credits ? "您的贝壳余额不足！" : null;
        if (err != null) {
            return Backend.obj("result", "fail", "data", err);
        }
        u.credits -= n;
        double cash = (double) n / rate;
        u.cashback += cash;
        record(u, true, true, money(cash), "贝壳兑换（" + n + "贝壳）", "已到账");
        return Backend.obj("result", "success", "data", "您已成功兑换" + n + "贝壳，" + money(cash) + "元已转入现金余额");
    }

    // ---- history ----

    List<Rec> records(User u) {
        return records.computeIfAbsent(u.uid, k -> Collections.synchronizedList(new ArrayList<>()));
    }

    Rec record(User u, boolean cash, boolean in, String amount, String note, String exp) {
        Rec x = new Rec();
        x.id = String.valueOf(ids.incrementAndGet());
        x.cash = cash;
        x.in = in;
        x.cashback = amount;
        x.note = note;
        x.exp = exp;
        x.actionidtype = "";
        x.optime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        records(u).add(x);
        return x;
    }

    /** listWithdrawIncomeRecord.do / listJfbIncomeRecord.do: income (type 1) or expense (0), newest first, paged. */
    Object history(Backend.Req r, boolean cash) {
        User u = b.auth(r);
        if (u == null) {
            return Backend.obj("result", LOGGED_OUT);
        }
        boolean in = "1".equals(r.get("type"));
        int step = rules.get("stepSize").getAsInt();
        int page = Math.max(1, r.num("page", 1));
        List<Rec> rows = new ArrayList<>();
        double total = 0;
        synchronized (records(u)) {
            for (Rec x : records(u)) {
                if (x.cash == cash && x.in) {
                    total += amount(x.cashback);
                }
                if (x.cash == cash && x.in == in) {
                    rows.add(0, x);
                }
            }
        }
        List<Rec> part = rows.subList(Math.min(rows.size(), (page - 1) * step), Math.min(rows.size(), page * step));
        JsonObject o = Backend.obj("result", "success", "totalSize", rows.size(), "stepSize", step);
        o.add(cash ? "muwrlist" : "biUserJifenHisList", Backend.GSON.toJsonTree(part));
        o.addProperty(cash ? "cashback" : "userjfb", cash ? money(u.cashback) : String.valueOf(u.jfb));
        o.addProperty(cash ? "totalCashback" : "totaluserjfb", cash ? money(total) : String.valueOf((int) total));
        return o;
    }

    static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }
}
