package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Rebate stores, the Taobao rebate page, deal posts (爆料) and brands. */
public class Stores {
    static final int BL_PAGE = 20;
    final Backend b;

    Stores(Backend b) {
        this.b = b;
        b.routes.put("getStore.do", this::stores);
        b.routes.put("getTbTipStore.do", this::tbTipStores);
        b.routes.put("getBaoliaoCate.do", this::blCates);
        b.routes.put("findBlList.do", this::blList);
    }

    /** The stores of a category (cateid; -1 = the recommended ones), with the banner when home=1 asks for it. */
    Object stores(Backend.Req r) {
        String cate = r.get("cateid", "-1");
        JsonArray out = new JsonArray();
        for (JsonElement e : b.list("stores")) {
            JsonObject s = e.getAsJsonObject();
            if (cate.equals("-1") ? s.get("recommend").getAsBoolean() : cate.equals(s.get("cateid").getAsString())) {
                out.add(s);
            }
        }
        JsonObject o = Backend.obj("result", "success", "storeList", out);
        if ("1".equals(r.get("home"))) {
            o.add("ad", b.catalogue.getAsJsonObject("ads").get("store"));
        }
        return o;
    }

    Object tbTipStores(Backend.Req r) {
        return Backend.obj("result", "success", "s8flag", "0", "storeList", b.list("tbStores"));
    }

    Object blCates(Backend.Req r) {
        return Backend.obj("result", "success", "cateList", b.list("blCates"));
    }

    /** Deal posts of a category (cateid, "0" = all), 20 a page, with the banner and hot ads on the first page. */
    Object blList(Backend.Req r) {
        String cate = r.get("cateid", "0");
        String kw = r.get("keyword", "");
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : b.list("blPosts")) {
            JsonObject p = e.getAsJsonObject();
            if ((cate.equals("0") || cate.equals(p.get("cateid").getAsString())) && p.get("uprodname").getAsString().contains(kw)) {
                all.add(p);
            }
        }
        JsonObject o = Backend.obj("result", "success", "totalSize", all.size(), "mlist", Home.page(all, r.num("page", 1), BL_PAGE));
        if ("1".equals(r.get("home"))) {
            o.add("ad", b.catalogue.getAsJsonObject("ads").get("bl"));
            o.add("hotad", b.catalogue.getAsJsonObject("ads").get("blhot"));
        }
        return o;
    }
}
