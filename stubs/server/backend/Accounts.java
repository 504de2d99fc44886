// Stand-in for the app's backend server (see Backend.java): log-in, registration, the picture code and third-party log-in.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;


/** Accounts: log-in, registration, verification codes, profile, security and third-party bindings. */
public class Accounts {
    final Backend b;
    /** the code drawn on each captcha picture, by the picture's dt */
    final Map<String, String> imageCodes = new ConcurrentHashMap<>();
    /** whether the server asks for the picture's code before it sends an SMS code (its risk setting) */
    volatile boolean askImageCode;
    /** third-party identities waiting for an account, by the sign handed to the app: {fromsite, open id, nick} */
    final Map<String, String[]> pending = new ConcurrentHashMap<>();
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
    private static final int[][] SEGMENT_RECTS = {{3, 0, 14, 3}, {16, 2, 3, 14}, {16, 18, 3, 14}, {3, 31, 14, 3},
            {0, 18, 3, 14}, {0, 2, 3, 14}, {3, 15, 14, 3}};

    Accounts(Backend b) {
        this.b = b;
        b.routes.put("login.do", this::login);
        b.routes.put("bindEquipment.do", this::bindEquipment);
        b.routes.put("pcUserSetting.do", this::userSetting);
        b.routes.put("getVerifyCode.do", r -> Backend.obj("result", askImageCode ? "1" : "0"));
        b.routes.put("imageCode.do", this::imageCode);
        b.routes.put("getSafeCodeForRegist.do", this::registerSms);
        b.routes.put("saveUsersetting.do", this::register);
        b.routes.put("bindUser.do", this::bindUser);
        b.routes.put("doBaiChuanLoginNew.jhtml", this::thirdPartyLogin);
        b.routes.put("doAuthenAndLogin.do", this::taobaoAuthen);
    }

    /** The user with this name, phone number or e-mail address, or null. */
    User find(String name) {
        String uid = name == null || name.isEmpty() ? null : b.uidOf(name);
        return uid == null ? null : b.users.get(uid);
    }

    /** The user this third-party identity is bound to, or null. */
    User bound(String fromsite, String openId) {
        for (User u : b.users.values()) {
            if (openId.equals(u.binds.get(fromsite))) {
                return u;
            }
        }
        return null;
    }

    static JsonObject loggedIn(User u) {
        return Backend.obj("result", "success", "msg", "success", "uid", u.uid, "safe", u.safe);
    }

    Object login(Backend.Req r) {
        User u = find(r.get("username"));
        if (u == null || !u.pwd.equals(r.get("password"))) {
            return Backend.obj("result", "fail", "msg", "用户名或密码错误");
        }
        return loggedIn(u);
    }

    Object bindEquipment(Backend.Req r) {
        User u = b.auth(r);
        return Backend.obj("result", u == null ? "fail" : "success");
    }

    /** The signed-in user's overview (model.UserInfo); an unknown user gets an empty one. */
    Object userSetting(Backend.Req r) {
        User u = b.auth(r);
        return u == null ? new JsonObject() : u.info();
    }

    /** The captcha picture for dt: four random digits drawn as segments, remembered under dt. */
    Object imageCode(Backend.Req r) {
        String code = String.format("%04d", new Random().nextInt(10000));
        imageCodes.put(r.get("dt", ""), code);
        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 40);
        g.setColor(Color.DARK_GRAY);
        for (int i = 0; i < 4; i++) {
            for (int s = 0; s < 7; s++) {
                if ((SEGMENTS[code.charAt(i) - '0'] >> s & 1) != 0) {
                    int[] q = SEGMENT_RECTS[s];
                    g.fillRect(6 + i * 24 + q[0], 3 + q[1], q[2], q[3]);
                }
            }
        }
        return Pages.png(img);
    }

    /** Whether the picture's code (checkMark, for picture dt) was typed right when the server asks for it; a picture serves once. */
    boolean imageCodeOk(Backend.Req r) {
        String want = askImageCode ? imageCodes.remove(r.get("dt", "")) : null;
        return !askImageCode || want != null && want.equals(r.get("checkMark", "").trim());
    }

    /** Sends a registration SMS code to a new phone number ("1" = sent, else the message to show). */
    Object registerSms(Backend.Req r) {
        if (!imageCodeOk(r)) {
            return Backend.obj("result", "请正确输入图片验证码");
        }
        String mobile = r.get("mobile", "");
        if (!mobile.matches("1\\d{10}")) {
            return Backend.obj("result", "手机号格式错误");
        }
        if (find(mobile) != null) {
            return Backend.obj("result", "该手机号已注册，请直接登录");
        }
        b.send(mobile);
        return Backend.obj("result", "1");
    }

    /**
     * Registers (a=1: phone and SMS code, or e-mail) or finishes a third-party login with a new phone account (a=2);
     * a user registering from the new-user page (hbtype wxnewperson) gets the new-person red packet.
     */
    Object register(Backend.Req r) {
        String[] from = null;
        if ("2".equals(r.get("a"))) {
            from = pending.get(r.get("sign", ""));
            if (from == null) {
                return Backend.obj("result", "授权已失效，请重新登录");
            }
        }
        String mobile = r.get("mobile", "");
        String email = r.get("email", "");
        if (from != null || !mobile.isEmpty()) {
            String code = b.sent.get(mobile);
            if (!mobile.matches("1\\d{10}")) {
                return Backend.obj("result", "手机号格式错误");
            }
            if (code == null || !code.equals(r.get("checkCode", "").trim())) {
                return Backend.obj("result", "验证码错误");
            }
        } else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Backend.obj("result", "邮箱格式不正确");
        }
        String name = mobile.isEmpty() ? email : mobile;
        if (find(name) != null) {
            return Backend.obj("result", name + "已注册，请直接登录");
        }
        String pwd = r.get("password", "");
        if (from == null && !pwd.matches("[0-9A-F]{32}")) {
            return Backend.obj("result", "请输入6-20位的密码");
        }
        b.sent.remove(mobile);
        User u = b.newUser(name, pwd);
        u.mobile = mobile;
        u.email = email;
        if (from != null) {
            pending.remove(r.get("sign"));
            u.binds.put(from[0], from[1]);
        }
        if ("wxnewperson".equals(r.get("hbtype"))) {
            for (JsonElement e : b.list("hongbaoCodes")) {
                if ("1".equals(e.getAsJsonObject().get("newperson").getAsString())) {
                    b.extras.redeem(u.uid, e.getAsJsonObject().get("code").getAsString());
                }
            }
        }
        return loggedIn(u);
    }

    /** Finishes a third-party login by binding the identity to an existing account (its name and password). */
    Object bindUser(Backend.Req r) {
        String[] from = pending.get(r.get("sign", ""));
        if (from == null) {
            return Backend.obj("result", "授权已失效，请重新登录");
        }
        User u = find(r.get("username"));
        if (u == null || !u.pwd.equals(r.get("password"))) {
            return Backend.obj("result", "用户名或密码错误");
        }
        pending.remove(r.get("sign"));
        u.binds.put(from[0], from[1]);
        return loggedIn(u);
    }

    /** Log-in through Taobao, QQ, WeChat or Weibo: a bound identity logs in; a new one gets a sign to finish with. */
    Object thirdPartyLogin(Backend.Req r) {
        String site = r.get("source", "");
        String id = r.get("open_uid", r.get("user_id", ""));
        if (site.isEmpty() || id.isEmpty()) {
            return Backend.obj("msg", "授权失败，请重试");
        }
        User u = bound(site, id);
        if (u != null) {
            return loggedIn(u);
        }
        String sign = UUID.randomUUID().toString().replace("-", "");
        String nick = r.get("user_name", "");
        pending.put(sign, new String[] {site, id, nick});
        return Backend.obj("msg", "success", "sign", sign, "nick", nick);
    }

    /** Binds the signed-in Taobao identity to the account bg_userid (before buying through Taobao). */
    Object taobaoAuthen(Backend.Req r) {
        User u = b.users.get(r.get("bg_userid", ""));
        String id = r.get("open_uid", r.get("user_id", ""));
        if (u == null || id.isEmpty()) {
            return Backend.obj("result", "fail", "msg", "请先登录");
        }
        User other = bound("taobao", id);
        if (other != null && other != u) {
            return Backend.obj("result", "fail", "msg", "该淘宝帐号已绑定其他帐号");
        }
        u.binds.put("taobao", id);
        return Backend.obj("result", "success");
    }

    /** Test access: whether the server asks for the captcha picture's code before sending an SMS code. */
    public void askImageCode(boolean on) {
        askImageCode = on;
    }

    /** Test access: the code on the captcha picture served for dt (what the user reads off the screen), or null. */
    public String imageCode(long dt) {
        return imageCodes.get(String.valueOf(dt));
    }

    /** Test access: sets a user's cash (yuan), points, shells and unread messages, as the other areas would. */
    public void setBalances(String uid, double cash, int jfb, int credits, int unread) {
        User u = b.users.get(uid);
        u.cashback = cash;
        u.jfb = jfb;
        u.credits = credits;
        u.noreadmsg = unread;
    }
}
