package backend;

import java.util.LinkedHashMap;
import java.util.Map;

/** One account of the backend replacement. */
class User {
    final String uid;
    String username;
    /** upper-case hex MD5 of the password, as the app sends it */
    String pwd;
    final String safe;
    String mobile = "";
    String email = "";
    String realname = "";
    String idcard = "";
    String sex = "";
    String birthday = "";
    String headimage = "";
    String registertime;
    /** cash balance in yuan, points (集分宝) and shells (贝壳) */
    double cashback;
    int jfb;
    int credits;
    int noreadmsg;
    /** 1 when an enabled withdrawal account exists (kept by Money) */
    int hasbank;
    /** third-party logins bound to this account: fromsite -> open id */
    final Map<String, String> binds = new LinkedHashMap<>();

    User(String uid, String safe) {
        this.uid = uid;
        this.safe = safe;
    }

    /** 1 when the account holds cash: a phone is then bound only with ID photos */
    int cash() {
        return cashback > 0 ? 1 : 0;
    }

    /** The account as the app's model.UserInfo reads it. */
    Map<String, Object> info() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", uid);
        m.put("username", username);
        m.put("mobile", mobile);
        m.put("email", email);
        m.put("realname", realname);
        m.put("sex", sex);
        m.put("birthday", birthday);
        m.put("headimage", headimage);
        m.put("registertime", registertime);
        m.put("cashback", String.format("%.2f", cashback));
        m.put("jfb", String.valueOf(jfb));
        m.put("credits", String.valueOf(credits));
        m.put("noreadmsg", noreadmsg);
        m.put("levelname", credits >= 1000 ? "黄金会员" : "普通会员");
        m.put("levelpic", credits >= 1000 ? "level2" : "level1");
        m.put("hasbank", hasbank);
        m.put("cash", cash());
        m.put("bind", binds.isEmpty() ? "0" : "1");
        return m;
    }
}
