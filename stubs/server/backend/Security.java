// Stand-in for the app's backend server (see Backend.java): profile, account security and the SMS / e-mail codes that guard it.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Profile and account security: avatar, sex and birthday, the security overview, password, phone, real name,
 * e-mail, third-party bindings, and the SMS / e-mail codes that guard them.
 */
public class Security {
    static final String PHONE = "1\\d{10}";
    static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";
    static final DateTimeFormatter BIRTHDAY = DateTimeFormatter.ofPattern("uuuu-M-d").withResolverStyle(ResolverStyle.STRICT);
    final Backend b;
    /** where the code for each user's function went, and the code: "uid/function" -> {phone number or e-mail address, code} */
    final Map<String, String[]> issued = new ConcurrentHashMap<>();
    /** code steps passed (nextSafeCodeStep, checkEmailCode) and not yet used: "uid/function" */
    final Set<String> passed = ConcurrentHashMap.newKeySet();
    /** users whose e-mail address a code has confirmed */
    final Set<String> emailChecked = ConcurrentHashMap.newKeySet();
    /** uploaded avatars by file name */
    final Map<String, byte[]> uploads = new ConcurrentHashMap<>();

    Security(Backend b) {
        this.b = b;
        b.routes.put("innitSecurity.do", this::overview);
        b.routes.put("updateUser.do", this::updateUser);
        b.routes.put("updateHeadImg.do", this::headImage);
        b.routes.put("*.jpeg", r -> uploads.get(r.name));
        b.routes.put("getSafeCode.do", this::safeCode);
        b.routes.put("nextSafeCodeStep.do", this::nextStep);
        b.routes.put("editPassword.do", this::editPassword);
        b.routes.put("bindNewMobile.do", this::mobile);
        b.routes.put("editUserMobile.do", this::mobile);
        b.routes.put("editUserMobileCheck.do", this::mobileWithPhotos);
        b.routes.put("bindRealName.do", this::realName);
        b.routes.put("updateRealName.do", this::realName);
        b.routes.put("getEmailCode.do", this::emailCode);
        b.routes.put("checkEmailCode.do", this::checkEmailCode);
        b.routes.put("bindNewEmail.do", this::email);
        b.routes.put("updateEmail.do", this::email);
        b.routes.put("updateEmailCheck.do", this::emailWithPhotos);
        b.routes.put("removeBindSet.do", this::bindings);
        b.routes.put("removeBind.do", this::removeBind);
        b.routes.put("clearTaobao.do", this::clearTaobao);
    }

    static JsonObject fail(String msg) {
        return Backend.obj("result", "fail", "msg", msg);
    }

    static JsonObject success(Object... kv) {
        JsonObject o = Backend.obj(kv);
        o.addProperty("result", "success");
        if (!o.has("msg")) {
            o.addProperty("msg", "success");
        }
        return o;
    }

    static String mask(String mobile) {
        return mobile.length() < 11 ? mobile : mobile.substring(0, 3) + "****" + mobile.substring(7);
    }

    static boolean jpeg(byte[] f) {
        return f != null && f.length > 2 && (f[0] & 0xff) == 0xff && (f[1] & 0xff) == 0xd8;
    }

    Object overview(Backend.Req r) {
        User u = b.auth(r);
        if (u == null) {
            return fail("登录已失效，请重新登录");
        }
        int eflag = u.email.isEmpty() ? 0 : emailChecked.contains(u.uid) ? 2 : 1;
        return success("mflag", u.mobile.isEmpty() ? 0 : 1, "rflag", u.realname.isEmpty() ? 0 : 1, "eflag", eflag,
                "cash", u.cash(), "bindflag", u.binds.isEmpty() ? 0 : 1,
                "pwdbtmsg", "修改登录密码",
                "mbtmsg", u.mobile.isEmpty() ? "绑定手机" : "修改绑定手机(" + mask(u.mobile) + ")",
                "ebtmsg", eflag == 0 ? "绑定邮箱" : (eflag == 1 ? "绑定邮箱(" : "修改绑定邮箱(") + u.email + ")",
                "rbtmsg", u.realname.isEmpty() ? "绑定真实姓名" : "修改真实姓名(" + u.realname + ")",
                "accountbtmsg", "提现账户管理", "bindmsg", "账号绑定设置(" + u.binds.size() + ")");
    }

    /** Sex (男, 女 or 保密) and / or birthday (y-M-d, not after today). */
    Object updateUser(Backend.Req r) {
        User u = b.auth(r);
        String sex = r.get("sex");
        String birthday = r.get("birthday");
        if (u == null || sex == null && birthday == null) {
            return fail("修改失败");
        }
        if (sex != null && !sex.matches("男|女|保密")) {
            return fail("性别不正确");
        }
        if (birthday != null) {
            try {
                if (LocalDate.parse(birthday, BIRTHDAY).isAfter(LocalDate.now())) {
                    return fail("生日不能晚于今天");
                }
            } catch (DateTimeParseException e) {
                return fail("生日格式不正确");
            }
            u.birthday = birthday;
        }
        if (sex != null) {
            u.sex = sex;
        }
        return success("msg", "修改成功");
    }

    /** The avatar (JPEG part "file"): kept and served under a new URL, which becomes the user's headimage. */
    Object headImage(Backend.Req r) {
        User u = b.auth(r);
        if (u == null) {
            return fail("登录已失效，请重新登录");
        }
        byte[] img = r.files.get("file");
        if (!jpeg(img)) {
            return fail("请上传JPG图片");
        }
        String name = "head" + u.uid + "-" + System.currentTimeMillis() + ".jpeg";
        uploads.put(name, img);
        u.headimage = Backend.BASE + "mweb/upload/" + name;
        return success("imageurl", u.headimage);
    }

    /** getSafeCode.do answers "1" when sent; else the message, in result (phone screens) and data (draw screen). */
    static JsonObject codeFail(String msg) {
        return Backend.obj("result", msg, "data", msg, "msg", msg);
    }

    /**
     * An SMS code for a function: newmobile1/newmobile2 to the new phone given (after the picture code, when the
     * server asks for it), any other to the bound phone.
     */
    Object safeCode(Backend.Req r) {
        User u = b.auth(r);
        String fn = r.get("functionName", "");
        if (u == null) {
            return codeFail("登录已失效，请重新登录");
        }
        if (fn.isEmpty()) {
            return codeFail("参数错误");
        }
        String to = u.mobile;
        if (fn.startsWith("newmobile")) {
            if (!b.accounts.imageCodeOk(r)) {
                return codeFail("请正确输入图片验证码");
            }
            to = r.get("mobile", "");
            String owner = b.uidOf(to);
            if (!to.matches(PHONE)) {
                return codeFail("手机号码格式不正确");
            }
            if (owner != null) {
                return codeFail(owner.equals(u.uid) ? "该手机号已是您绑定的手机" : "该手机号已被其他账号绑定");
            }
        } else if (to.isEmpty()) {
            return codeFail("请先绑定手机");
        }
        issued.put(u.uid + "/" + fn, new String[] {to, b.send(to)});
        return Backend.obj("result", "1", "msg", "验证码已发送至" + mask(to));
    }

    /**
     * Whether code is the one last sent for this user's function (to this phone or address, where given), not a
     * code sent for another function; a code serves once. The cash area checks its draw codes (applycashmobile,
     * applyjfbmobile) here too.
     */
    boolean checkCode(User u, String fn, String to, String code) {
        String key = u.uid + "/" + fn;
        String[] sent = issued.get(key);
        if (sent == null || to != null && !to.equals(sent[0]) || code == null || !code.equals(sent[1])) {
            return false;
        }
        issued.remove(key);
        return true;
    }

    /** Whether the user has passed this code step (nextSafeCodeStep fname, checkEmailCode) and not used it yet. */
    boolean passed(User u, String fn) {
        return passed.contains(u.uid + "/" + fn);
    }

    /** Checks the code of a step and opens the step: updaterealname sends the name on record, bindaccount a CashcardResponse. */
    Object nextStep(Backend.Req r) {
        User u = b.auth(r);
        if (u == null) {
            return fail("登录已失效，请重新登录");
        }
        String fn = r.get("fname", "");
        String id = r.get("cashcardid");
        Money.Card c = id == null ? null : b.money.card(u, id);
        if (id != null && (c == null || c.used)) {
            return fail("该账户不能修改");
        }
        if (!checkCode(u, fn, null, r.get("checkCode"))) {
            return fail("验证码不正确或已失效");
        }
        passed.add(u.uid + "/" + fn);
        if (fn.equals("updaterealname")) {
            return success("oname", u.realname, "idcard", u.idcard);
        }
        if (fn.equals("bindaccount")) {
            return b.money.cashcardForm(u, c);
        }
        return success();
    }

    /** The new password after the SMS step; oldpass and password come as lower-case MD5. */
    Object editPassword(Backend.Req r) {
        User u = b.auth(r);
        if (u == null) {
            return fail("登录已失效，请重新登录");
        }
        String pwd = r.get("password", "");
        if (!passed(u, "updatepassword")) {
            return fail("请先完成手机验证");
        }
        if (!r.get("oldpass", "").equalsIgnoreCase(u.pwd)) {
            return fail("原密码不正确");
        }
        if (!pwd.matches("[0-9a-fA-F]{32}")) {
            return fail("新密码不正确");
        }
        passed.remove(u.uid + "/updatepassword");
        u.pwd = pwd.toUpperCase();
        return success("msg", "密码修改成功");
    }

    /** bindNewMobile.do binds a first phone (newmobile1 code); editUserMobile.do changes it after the oldmobile step (newmobile2 code). */
    Object mobile(Backend.Req r) {
        User u = b.auth(r);
        if (u == null) {
            return fail("登录已失效，请重新登录");
        }
        boolean edit = r.name.equals("editUserMobile.do");
        String mobile = r.get("mobile", "");
        if (edit ? !passed(u, "oldmobile") : !u.mobile.isEmpty()) {
            return fail(edit ? "请先验证原手机" : "您已绑定手机");
        }
        if (!edit && u.cash() == 1) {
            return fail("请上传身份证正反面照片");
        }
        if (!checkCode(u, edit ? "newmobile2" : "newmobile1", mobile, r.get("checkCode"))) {
            return fail("验证码不正确或已失效");
        }
        passed.remove(u.uid + "/oldmobile");
        u.mobile = mobile;
        return success("mobile", mobile);
    }

    /** A phone bound or changed with the ID photos (idcardpz, idcardpf) instead of the old phone's code. */
    Object mobileWithPhotos(Backend.Req r) {
        User u = b.auth(r);
        if (u == null) {
            return fail("登录已失效，请重新登录");
        }
        String mobile = r.get("mobile", "");
        if (!jpeg(r.files.get("idcardpz")) || !jpeg(r.files.get("idcardpf"))) {
            return fail("请上传身份证正反面照片");
        }
        if (!checkCode(u, "newmobile1", mobile, r.get("checkCode"))) {
            return fail("验证码不正确或已失效");
        }
        String tip = u.mobile.isEmpty() ? "您已成功绑定手机：" : "您已成功修改手机，新手机号：";
        u.mobile = mobile;
        return success("msg", tip + mobile);
    }

    /** bindRealName.do / updateRealName.do after their SMS step; the ID number has 15 or 18 (or 8) characters. */
    Object realName(Backend.Req r) {
        User u = b.auth(r);
        if (u == null) {
            return fail("登录已失效，请重新登录");
        }
        boolean bind = r.name.equals("bindRealName.do");
        String step = bind ? "bindrealname" : "updaterealname";
        String name = r.get("realname", "").trim();
        String id = r.get("idcard", "").trim();
        if (bind && !u.realname.isEmpty()) {
            return fail("您已绑定真实姓名");
        }
        if (!passed(u, step)) {
            return fail("请先完成手机验证");
        }
        if (name.isEmpty()) {
            return fail("请输入真实姓名");
        }
        if (!id.matches("\\d{15}|\\d{17}[\\dXx]|[0-9A-Za-z]{8}")) {
            return fail("身份证号不正确");
        }
        passed.remove(u.uid + "/" + step);
        u.realname = name;
        u.idcard = id.toUpperCase();
        return success("realname", name);
    }

    /** An e-mail code: updateemail1 to the address on record, bindnewemail / updateemail2 to the address given. */
    Object emailCode(Backend.Req r) {
        User u = b.auth(r);
        if (u == null) {
            return fail("登录已失效，请重新登录");
        }
        String fn = r.get("fname", "");
        boolean old = fn.equals("updateemail1");
        String to = old ? u.email : r.get("email", "");
        String owner = b.uidOf(to);
        if (!fn.matches("bindnewemail|updateemail1|updateemail2")) {
            return fail("参数错误");
        }
        if (!to.matches(EMAIL)) {
            return fail(old ? "您还未绑定邮箱" : "邮箱格式不正确");
        }
        if (!old && owner != null && (!owner.equals(u.uid) || emailChecked.contains(u.uid))) {
            return fail("该邮箱已被绑定");
        }
        issued.put(u.uid + "/" + fn, new String[] {to, b.send(to)});
        return success("msg", "邮件已发送至" + to);
    }

    Object checkEmailCode(Backend.Req r) {
        User u = b.auth(r);
        if (u == null) {
            return fail("登录已失效，请重新登录");
        }
        String fn = r.get("fname", "");
        if (!checkCode(u, fn, null, r.get("checkCode"))) {
            return fail("验证码不正确或已失效");
        }
        passed.add(u.uid + "/" + fn);
        return success();
    }

    /** bindNewEmail.do confirms a first address (bindnewemail code); updateEmail.do changes it after the updateemail1 step. */
    Object email(Backend.Req r) {
        User u = b.auth(r);
        if (u == null) {
            return fail("登录已失效，请重新登录");
        }
        boolean update = r.name.equals("updateEmail.do");
        String email = r.get("email", "");
        if (update ? !passed(u, "updateemail1") : emailChecked.contains(u.uid)) {
            return fail(update ? "请先验证原邮箱" : "您已绑定邮箱");
        }
        if (!checkCode(u, update ? "updateemail2" : "bindnewemail", email, r.get("checkCode"))) {
            return fail("验证码不正确或已失效");
        }
        passed.remove(u.uid + "/updateemail1");
        u.email = email;
        emailChecked.add(u.uid);
        return success("email", email);
    }

    /** A new address with the ID photos instead of the old address's code. */
    Object emailWithPhotos(Backend.Req r) {
        User u = b.auth(r);
        if (u == null) {
            return fail("登录已失效，请重新登录");
        }
        String email = r.get("email", "");
        if (!jpeg(r.files.get("idcardpz")) || !jpeg(r.files.get("idcardpf"))) {
            return fail("请上传身份证正反面照片");
        }
        if (!checkCode(u, "updateemail2", email, r.get("checkCode"))) {
            return fail("验证码不正确或已失效");
        }
        u.email = email;
        emailChecked.add(u.uid);
        return success("msg", "您的邮箱已成功修改为" + email);
    }

    /** The third-party logins bound to the account (UnbindAccountActivity.Bind). */
    Object bindings(Backend.Req r) {
        User u = b.auth(r);
        if (u == null) {
            return fail("登录已失效，请重新登录");
        }
        JsonObject sites = b.catalogue.getAsJsonObject("bindSites");
        JsonArray list = new JsonArray();
        for (Map.Entry<String, String> e : u.binds.entrySet()) {
            String site = e.getKey();
            list.add(Backend.obj("apptype", site, "logoname", sites.has(site) ? sites.get(site).getAsString() : site,
                    "logourl", Backend.BASE + "mweb/images/bind/" + site + ".png", "userid", e.getValue()));
        }
        return success("bindlist", list);
    }

    Object removeBind(Backend.Req r) {
        User u = b.auth(r);
        if (u == null) {
            return fail("登录已失效，请重新登录");
        }
        return u.binds.remove(r.get("fromsite", "")) == null ? fail("未绑定该账号") : success("msg", "解绑成功");
    }

    /** Ends the account's Taobao authorisation (the taobao binding that Taobao log-in and authorisation record). */
    Object clearTaobao(Backend.Req r) {
        User u = b.auth(r);
        if (u == null) {
            return fail("登录已失效，请重新登录");
        }
        return u.binds.remove("taobao") == null ? fail("您还未授权淘宝登录") : success("msg", "清除成功");
    }

    /** Test and start access: binds a third-party login (taobao, qzone, weixinlogin, weibo) to the account. */
    public void bind(String uid, String fromsite, String openid) {
        b.users.get(uid).binds.put(fromsite, openid);
    }

    /** Test and start access: gives the account a bound phone and / or a confirmed e-mail address (null: unchanged). */
    public void bindContacts(String uid, String mobile, String email) {
        User u = b.users.get(uid);
        if (mobile != null) {
            u.mobile = mobile;
        }
        if (email != null) {
            u.email = email;
            emailChecked.add(uid);
        }
    }

    /** Test access: whether this password is the account's password now. */
    public boolean passwordIs(String uid, String password) {
        return b.users.get(uid).pwd.equals(Backend.md5(password).toUpperCase());
    }
}
