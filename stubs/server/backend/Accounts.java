package backend;

import com.google.gson.JsonObject;

/** Accounts: log-in, registration, verification codes, profile, security and third-party bindings. */
public class Accounts {
    final Backend b;

    Accounts(Backend b) {
        this.b = b;
        b.routes.put("login.do", this::login);
        b.routes.put("bindEquipment.do", this::bindEquipment);
        b.routes.put("pcUserSetting.do", this::userSetting);
    }

    /** The user with this name, phone number or e-mail address, or null. */
    User find(String name) {
        String uid = name == null || name.isEmpty() ? null : b.uidOf(name);
        return uid == null ? null : b.users.get(uid);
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
}
