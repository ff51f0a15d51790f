// Stand-in for the tea shop's API server (not the shop's code): the endpoints of ShopServer, working
// on its catalogue and in-memory state. Pages hold 4 items.
package stub.shop;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.*;

import static stub.shop.ShopServer.*;

class Shop {
    private final ShopServer sv;

    Shop(ShopServer sv) { this.sv = sv; }

    static class Line {
        JsonObject g;
        String pid;
        int n;
        Map<String, Object> row;
    }

    Object route(Session s, String m, String[] p, Map<String, String> q, byte[] body, String ct) {
        String a = p[0], b = p.length > 1 ? p[1] : "", c = p.length > 2 ? p[2] : "";
        boolean post = m.equals("POST");
        int page = q.containsKey("page") ? Integer.parseInt(q.get("page")) : 1;
        Acct me = s.acct();
        switch (a) {
            case "token":
                if (b.equals("base")) return map("is_login", s.user != null ? 1 : 0, "carts_count", me.cart.size());
                break;
            case "sites":
                return home();
            case "category":
                return p.length == 1 ? cats() : goodsList(b, page);
            case "goods":
                if (b.equals("like")) return like();
                if (b.equals("goods_list")) return search(c, page);
                if (c.equals("comment")) return paged(commentList(goods(b)), page, "comment_list");
                return detail(s.user, goods(b));
            case "news":
                if (b.equals("cat")) return map("cat_list", sv.d.get("article_cats"));
                if (b.equals("url")) return map("link_url", sv.baseUrl() + "news/page/" + s(article(c), "article_id") + "?t=" + s.token);
                List<Object> arts = new ArrayList<>();
                String cat = q.containsKey("cat_id") ? q.get("cat_id") : "0";
                for (JsonObject x : list("articles")) if (cat.equals("0") || s(x, "cat_id").equals(cat)) arts.add(artCard(x, null));
                return paged(arts, page, "article_list");
            case "common":
                if (p.length == 1) {
                    JsonObject pg = sv.d.getAsJsonObject("pages").getAsJsonObject(q.containsKey("id") ? q.get("id") : String.valueOf(q.get("type")));
                    if (pg == null) throw new Err(404, "页面不存在");
                    return map("article_info", pg);
                }
                if (b.equals("sendconfirmmes")) return sendSms(q.get("mobile"));
                if (b.equals("uploading")) {
                    user(s);
                    String key = sv.hex(24);
                    sv.uploads.put(key, filePart(body, ct));
                    sv.msg = "上传成功";
                    return map("key", key, "url", sv.baseUrl() + "upload/" + key);
                }
                if (b.equals("coupon")) return post ? claim(user(s), c) : coupon(s.user, c);
                break;
            case "carts":
                if (p.length == 1) return post ? addCart(me, q) : cart(me);
                if (!b.equals("check-cancel")) {
                    Map<String, Object> r = find(me.cart, "rec_id", b, "购物车商品不存在");
                    if (c.equals("delete")) me.cart.remove(r);
                    else r.put("n", number(q.get("goods_number")));
                }
                Set<String> sel = new HashSet<>(Arrays.asList(String.valueOf(q.get("rec_ids")).split(",")));
                for (Map<String, Object> r : me.cart) r.put("sel", sel.contains(r.get("rec_id")));
                return cartStatus(me);
            case "orders":
                if (b.equals("settlement")) return settle(me, lines(me, q));
                if (b.equals("create")) return create(me, q);
                if (b.equals("class")) {
                    int type = Integer.parseInt(q.get("type"));
                    List<Object> os = new ArrayList<>();
                    for (Map<String, Object> o : user(s).orders) if (type == 0 || STATES[type].equals(o.get("order_status"))) os.add(o);
                    return paged(os, page, "order_list");
                }
                if (b.equals("logistics")) return logistics(order(me, c));
                if (c.equals("paystring")) return payString(order(me, b), q.get("pay_id"));
                return order(me, b);
            case "users":
                return users(s, m, b, c, q, page);
        }
        throw new Err(404, "接口不存在: " + m + " " + String.join("/", p));
    }

    private Object users(Session s, String m, String b, String c, Map<String, String> q, int page) {
        Acct me = s.acct();
        switch (b) {
            case "":
                Acct u = user(s);
                if (m.equals("GET")) return map("info", map("user_name", u.name, "other_name", u.nick,
                        "avatar", sv.img(u.avatar.isEmpty() ? "/img/avatar.png" : u.avatar), "birthday", u.birthday, "sex", u.sex));
                if (q.containsKey("other_name")) u.nick = q.get("other_name");
                if (q.containsKey("birthday")) u.birthday = q.get("birthday");
                if (q.containsKey("sex")) u.sex = Integer.parseInt(q.get("sex"));
                if (q.containsKey("avatar")) {
                    String k = q.get("avatar");
                    u.avatar = sv.uploads.containsKey(k) ? sv.baseUrl() + "upload/" + k : k;
                }
                sv.msg = "修改成功";
                return null;
            case "fastlogin": {
                String phone = q.get("mobile"), code = sv.sms.get(phone);
                if (code == null || !code.equals(q.get("captcha"))) throw new Err(400, "验证码错误");
                sv.sms.remove(phone);
                return login(s, byKey(true, phone));
            }
            case "threelogin": {
                String openid = sv.wxTokens.get(q.get("access_token"));
                if (!"weixin".equals(q.get("platform")) || openid == null || !openid.equals(q.get("access_uid")))
                    throw new Err(400, "第三方授权无效");
                return login(s, byKey(false, openid));
            }
            case "logout":
                user(s);
                s.user = null;
                sv.msg = "退出成功";
                return null;
            case "address":
                if (m.equals("DELETE")) {
                    Map<String, Object> r = find(me.addr, "address_id", c, "地址不存在");
                    me.addr.remove(r);
                    if (Integer.valueOf(1).equals(r.get("is_default")) && !me.addr.isEmpty()) me.addr.get(0).put("is_default", 1);
                    sv.msg = "删除成功";
                    return null;
                }
                if (!c.isEmpty()) {
                    Map<String, Object> r = find(me.addr, "address_id", c, "地址不存在");
                    for (Map<String, Object> x : me.addr) x.put("is_default", x == r ? 1 : 0);
                    sv.msg = "设置成功";
                    return null;
                }
                return m.equals("POST") ? saveAddress(me, q) : me.addr;
            case "collection":
                return collection(user(s), m.equals("POST"), q, page);
            case "available": {
                Acct a = user(s);
                List<Object> ok = new ArrayList<>(), used = new ArrayList<>(), old = new ArrayList<>();
                long now = System.currentTimeMillis() / 1000;
                for (Map<String, Object> x : a.bonus)
                    (Boolean.TRUE.equals(x.get("used")) ? used : (Long) x.get("end_date") < now ? old : ok).add(x);
                return map("bonus_list", ok, "used_bonus_list", used, "timeout_bonus_list", old);
            }
        }
        throw new Err(404, "接口不存在: users/" + b);
    }

    Acct user(Session s) {
        if (s.user == null) throw new Err(401, "请先登录");
        return s.user;
    }

    private final Map<String, Acct> accounts = new HashMap<>();

    private Acct byKey(boolean phone, String key) {
        Acct a = accounts.get((phone ? "m:" : "w:") + key);
        if (a == null) {
            a = new Acct();
            if (phone) {
                a.name = key;
                a.nick = "茶友" + key.substring(Math.max(0, key.length() - 4));
            } else {
                a.name = "wx_" + key.substring(1, 9);
                a.nick = "微信用户";
            }
            accounts.put((phone ? "m:" : "w:") + key, a);
        }
        return a;
    }

    /** Binds the account to the token; what the guest put in its cart, addresses and orders moves over. */
    private Object login(Session s, Acct a) {
        Acct g = s.guest;
        a.cart.addAll(g.cart);
        if (!a.addr.isEmpty()) for (Map<String, Object> x : g.addr) x.put("is_default", 0);
        a.addr.addAll(g.addr);
        a.orders.addAll(0, g.orders);
        g.cart.clear();
        g.addr.clear();
        g.orders.clear();
        s.user = a;
        sv.msg = "登录成功";
        return null;
    }

    private Object sendSms(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) throw new Err(400, "手机号码格式错误");
        String code = String.format("%06d", sv.rnd.nextInt(1000000));
        sv.sms.put(phone, code);
        sv.smsLog.put(phone, code);
        // No SMS goes out; the code only goes to stdout and smsLog.
        System.out.println("[shop sms] " + phone + " 验证码 " + code);
        sv.msg = "发送成功";
        return null;
    }

    Map<String, Object> wxAccessToken(Map<String, String> q) {
        String appid = q.get("appid"), code = q.get("code");
        // Any non-empty appid and any secret are accepted here, while WeChat checks both against
        // the registered app.
        if (appid == null || appid.isEmpty() || q.get("secret") == null || !"authorization_code".equals(q.get("grant_type")))
            return map("errcode", 40013, "errmsg", "invalid appid");
        if (code == null || code.isEmpty() || !sv.wxCodes.add(code)) return map("errcode", 40029, "errmsg", "invalid code");
        String openid = "o" + md5(appid + code).substring(0, 27), token = sv.hex(64);
        sv.wxTokens.put(token, openid);
        return map("access_token", token, "expires_in", 7200, "refresh_token", sv.hex(64), "openid", openid, "scope", "snsapi_userinfo");
    }

    // ---- catalogue

    List<JsonObject> list(String k) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : arr(sv.d, k)) l.add(e.getAsJsonObject());
        return l;
    }

    private JsonObject byId(String k, String idKey, String id, String err) {
        for (JsonObject x : list(k)) if (s(x, idKey).equals(id)) return x;
        throw new Err(404, err);
    }

    JsonObject goods(String id) { return byId("goods", "goods_id", id, "商品不存在"); }

    JsonObject article(String id) { return byId("articles", "article_id", id, "文章不存在"); }

    private boolean promo(JsonObject g) {
        return i(g, "is_pro") == 1 && System.currentTimeMillis() / 1000 < sv.startSec + i(g, "promote_for");
    }

    /** The chosen spec ([value, extra price]); no choice means the first; null for goods without specs. */
    private JsonArray spec(JsonObject g, String pid) {
        if (!g.has("spec")) {
            if (pid.isEmpty()) return null;
            throw new Err(400, "商品规格不存在");
        }
        JsonArray v = g.getAsJsonObject("spec").getAsJsonArray("values");
        for (int k = 0; k < v.size(); k++) if ((s(g, "goods_id") + "0" + (k + 1)).equals(pidOf(g, pid))) return v.get(k).getAsJsonArray();
        throw new Err(400, "请选择商品规格");
    }

    private static String pidOf(JsonObject g, String pid) { return pid.isEmpty() && g.has("spec") ? s(g, "goods_id") + "01" : pid; }

    private double price(JsonObject g, String pid) {
        JsonArray sp = spec(g, pid);
        return Double.parseDouble(s(g, promo(g) ? "promote_price" : "app_price")) + (sp == null ? 0 : sp.get(1).getAsDouble());
    }

    /** The first picture, or null (left out of the answer) for goods without pictures. */
    private String gimg(JsonObject g) { return arr(g, "gallery").size() == 0 ? null : sv.img(arr(g, "gallery").get(0).getAsString()); }

    private Map<String, Object> card(JsonObject g) {
        return map("goods_id", s(g, "goods_id"), "goods_sn", "TEA" + s(g, "goods_id"), "cat_id", s(g, "cat_id"),
                "goods_name", s(g, "goods_name"), "seller_note", s(g, "seller_note"), "goods_img", gimg(g),
                "app_price", money(price(g, "")), "sold_num", s(g, "sold_num"),
                "is_hot", i(g, "is_hot"), "is_new", i(g, "is_new"), "is_pro", promo(g) ? 1 : 0);
    }

    private List<Object> cats() {
        List<Object> l = new ArrayList<>();
        for (JsonObject c : list("categories"))
            l.add(map("link_url", s(c, "link_url"), "cat_name", s(c, "cat_name"), "en", s(c, "en"), "pic", sv.img(s(c, "pic"))));
        return l;
    }

    private Map<String, Object> ad(JsonObject a) {
        return map("pic", sv.img(s(a, "pic")), "link_type", i(a, "link_type"), "link_url", s(a, "link_url"));
    }

    private Object home() {
        List<Object> ads = new ArrayList<>(), goods = new ArrayList<>(), arts = new ArrayList<>();
        for (JsonObject a : list("focus_ads")) ads.add(ad(a));
        for (JsonObject g : list("goods")) goods.add(card(g));
        for (JsonObject a : list("articles")) if (arts.size() < 3) arts.add(artCard(a, null));
        return map("focus_ads", ads, "bar_ads", sv.d.has("bar_ads") ? ad(sv.d.getAsJsonObject("bar_ads")) : null,
                "category_list", cats(), "recommend_list", like(), "article", arts, "goods_list", goods);
    }

    private Object like() {
        List<Object> l = new ArrayList<>();
        for (JsonObject g : list("goods")) if (i(g, "best") == 1) l.add(card(g));
        return l;
    }

    static Map<String, Object> paged(List<?> all, int page, String key) {
        int from = Math.max(0, Math.min(all.size(), (page - 1) * 4));
        return map("page_total", Math.max(1, (all.size() + 3) / 4), key, new ArrayList<>(all.subList(from, Math.min(all.size(), from + 4))));
    }

    private Object goodsList(String cat, int page) {
        if (!cat.equals("0")) byId("categories", "link_url", cat, "分类不存在");
        List<Object> l = new ArrayList<>();
        for (JsonObject g : list("goods")) if (cat.equals("0") || s(g, "cat_id").equals(cat)) l.add(card(g));
        Map<String, Object> r = paged(l, page, "goods_list");
        r.put("link_url", cat);
        if (page == 1) r.put("cat_list", cats());
        return r;
    }

    private Object search(String key, int page) {
        List<Object> l = new ArrayList<>();
        String k = key.toLowerCase(Locale.ROOT);
        for (JsonObject g : list("goods"))
            if ((s(g, "goods_name") + " " + s(g, "seller_note")).toLowerCase(Locale.ROOT).contains(k)) l.add(card(g));
        return paged(l, page, "goods_list");
    }

    private List<Object> commentList(JsonObject g) {
        List<Object> l = new ArrayList<>();
        int k = 0;
        for (JsonElement e : arr(g, "comments")) {
            JsonArray c = e.getAsJsonArray();
            l.add(map("user_name", c.get(0).getAsString(), "avatar", sv.img("/img/avatar" + (k++ % 4) + ".png"), "rank_name", c.get(1).getAsString(),
                    "region", c.get(2).getAsString(), "user_comment", c.get(3).getAsString(), "official_reply", "", "comment_img_list", new ArrayList<>()));
        }
        return l;
    }

    private Object detail(Acct u, JsonObject g) {
        String id = s(g, "goods_id");
        Map<String, Object> col = u == null ? null : colOf(u, 0, id);
        Map<String, Object> info = card(g);
        info.putAll(map("app_price", s(g, "app_price"), "market_price", s(g, "market_price"), "promote_price", s(g, "promote_price"),
                "promote_start_date", i(g, "is_pro") == 1 ? sv.startSec : 0, "promote_end_date", i(g, "is_pro") == 1 ? sv.startSec + i(g, "promote_for") : 0,
                "is_collection", col != null ? 1 : 0, "collection_id", col != null ? col.get("rec_id") : "", "is_free_shipping", "0"));
        List<Object> gallery = new ArrayList<>(), desc = new ArrayList<>(), params = new ArrayList<>(), values = new ArrayList<>();
        for (JsonElement e : arr(g, "gallery")) gallery.add(sv.img(e.getAsString()));
        for (JsonElement e : arr(g, "desc")) desc.add(sv.img(e.getAsString()));
        for (JsonElement e : arr(g, "params")) params.add(map("attr_name", e.getAsJsonArray().get(0).getAsString(), "attr_value", e.getAsJsonArray().get(1).getAsString()));
        Object standard = null;
        if (g.has("spec")) {
            JsonArray v = g.getAsJsonObject("spec").getAsJsonArray("values");
            for (int k = 0; k < v.size(); k++) {
                String pid = id + "0" + (k + 1);
                values.add(map("attr_value", v.get(k).getAsJsonArray().get(0).getAsString(), "goods_id", id, "product_id", pid, "product_sn", "TEA" + pid,
                        "attr_pic", gimg(g), "attr_price", money(v.get(k).getAsJsonArray().get(1).getAsDouble()), "user_price", money(price(g, pid))));
            }
            standard = map("name", s(g.getAsJsonObject("spec"), "name"), "values", values);
        }
        List<Object> cl = commentList(g);
        return map("goods_info", info, "comment_count", String.valueOf(cl.size()), "comment_list", cl.subList(0, Math.min(2, cl.size())),
                "goods_gallery", gallery, "goods_params", params, "standard", standard, "goods_description", desc);
    }

    private Map<String, Object> artCard(JsonObject a, Object recId) {
        String cat = "";
        for (JsonObject c : list("article_cats")) if (s(c, "cat_id").equals(s(a, "cat_id"))) cat = s(c, "cat_name");
        return map("rec_id", recId, "article_id", s(a, "article_id"), "title", s(a, "title"), "description", s(a, "description"),
                "file_url", sv.img(s(a, "file_url")), "cat_name", cat, "news_click", s(a, "click"), "comment_count", s(a, "comments"));
    }

    /** The article's page for the WebView: goods links call zt.clickOnTopic, collecting needs a login. */
    String articlePage(String id, String token, boolean collect) {
        JsonObject a = article(id);
        Session s = token == null ? null : sv.sessions.get(token);
        Acct u = s == null ? null : s.user;
        if (collect && u != null) {
            Map<String, Object> x = colOf(u, 1, id);
            if (x != null) u.coll.remove(x);
            else u.coll.add(0, map("rec_id", sv.next(), "type", 1, "id", id));
        } else if (!collect) a.addProperty("click", i(a, "click") + 1);
        String self = sv.baseUrl() + "news/page/" + id;
        StringBuilder h = new StringBuilder("<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"></head><body><h3>")
                .append(s(a, "title")).append("</h3><p style=\"color:#999\">阅读 ").append(s(a, "click")).append("</p>").append(s(a, "content"));
        for (JsonElement g : arr(a, "goods"))
            h.append("<p><a href=\"javascript:zt.clickOnTopic('").append(g.getAsString()).append("')\">").append(s(goods(g.getAsString()), "goods_name")).append(" &gt;</a></p>");
        if (u == null) h.append("<p><a href=\"").append(self).append("?goLogin=1\">登录后收藏</a></p>");
        else h.append("<p><a href=\"").append(self).append("/collect?t=").append(token).append("\">").append(colOf(u, 1, id) != null ? "已收藏（点此取消）" : "收藏本文").append("</a></p>");
        return h.append("</body></html>").toString();
    }

    private Map<String, Object> colOf(Acct u, int type, String id) {
        for (Map<String, Object> x : u.coll) if (Integer.valueOf(type).equals(x.get("type")) && id.equals(x.get("id"))) return x;
        return null;
    }

    private Object collection(Acct u, boolean post, Map<String, String> q, int page) {
        int type = Integer.parseInt(q.get("type"));
        if (!post) {
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> x : u.coll) {
                if (!Integer.valueOf(type).equals(x.get("type"))) continue;
                if (type == 1) l.add(artCard(article((String) x.get("id")), x.get("rec_id")));
                else {
                    Map<String, Object> c = card(goods((String) x.get("id")));
                    c.put("rec_id", x.get("rec_id"));
                    l.add(c);
                }
            }
            return paged(l, page, "collection_list");
        }
        String id = q.get("collection_id");
        if ("1".equals(q.get("is_add"))) {
            if (type == 1) article(id); else goods(id);
            Map<String, Object> x = colOf(u, type, id);
            if (x == null) u.coll.add(0, x = map("rec_id", sv.next(), "type", type, "id", id));
            sv.msg = "收藏成功";
            return map("collection_id", x.get("rec_id"));
        }
        for (Map<String, Object> x : u.coll)
            if (Integer.valueOf(type).equals(x.get("type")) && id.equals(x.get("rec_id"))) {
                u.coll.remove(x);
                sv.msg = "已取消收藏";
                return null;
            }
        throw new Err(404, "收藏不存在");
    }

    // ---- coupons

    private JsonObject group(String name) {
        JsonObject c = sv.d.getAsJsonObject("coupons");
        if (c == null || !c.has(name)) throw new Err(404, "优惠活动不存在");
        return c.getAsJsonObject(name);
    }

    private Map<String, Object> bonus(JsonObject t, int id) {
        long now = System.currentTimeMillis() / 1000;
        return map("bonus_id", id, "type_money", i(t, "type_money"), "type_name", s(t, "type_name"), "bonus_description", s(t, "desc"),
                "start_date", now, "end_date", now + 86400L * i(t, "days"), "min_amount", i(t, "min_amount"));
    }

    private Object coupon(Acct u, String name) {
        JsonObject g = group(name);
        List<Object> l = new ArrayList<>();
        for (JsonElement t : arr(g, "types")) l.add(bonus(t.getAsJsonObject(), 0));
        return map("title", s(g, "title"), "is_receive", u != null && u.claimed.contains(name) ? 1 : 0, "bonus_list", l);
    }

    private Object claim(Acct u, String name) {
        JsonObject g = group(name);
        if (!u.claimed.add(name)) throw new Err(400, "您已经领取过了");
        for (JsonElement t : arr(g, "types")) u.bonus.add(bonus(t.getAsJsonObject(), Integer.parseInt(sv.next())));
        sv.msg = "领取成功";
        return null;
    }

    private List<Map<String, Object>> usable(Acct a, double total) {
        List<Map<String, Object>> l = new ArrayList<>();
        long now = System.currentTimeMillis() / 1000;
        for (Map<String, Object> b : a.bonus)
            if (!Boolean.TRUE.equals(b.get("used")) && (Long) b.get("end_date") >= now && (Integer) b.get("min_amount") <= total) l.add(b);
        return l;
    }

    // ---- cart, addresses, orders

    private int number(String n) {
        int v = n == null ? 0 : Integer.parseInt(n);
        if (v < 1) throw new Err(400, "数量不能小于1");
        return v;
    }

    static Map<String, Object> find(List<Map<String, Object>> l, String k, String v, String err) {
        for (Map<String, Object> x : l) if (String.valueOf(x.get(k)).equals(v)) return x;
        throw new Err(404, err);
    }

    private Object addCart(Acct me, Map<String, String> q) {
        JsonObject g = goods(q.get("goods_id"));
        String pid = q.containsKey("spec") ? q.get("spec") : "";
        spec(g, pid);
        pid = pidOf(g, pid);
        int n = number(q.get("goods_number"));
        Map<String, Object> row = null;
        for (Map<String, Object> r : me.cart) if (r.get("goods_id").equals(s(g, "goods_id")) && r.get("product_id").equals(pid)) row = r;
        if (row != null) row.put("n", (Integer) row.get("n") + n);
        else me.cart.add(map("rec_id", sv.next(), "goods_id", s(g, "goods_id"), "product_id", pid, "n", n, "sel", true));
        sv.msg = "加入购物车成功";
        return map("carts_number", me.cart.size());
    }

    private Map<String, Object> lineOut(Line l) {
        JsonArray sp = spec(l.g, l.pid);
        return map("rec_id", l.row != null ? l.row.get("rec_id") : "", "goods_id", s(l.g, "goods_id"), "goods_name", s(l.g, "goods_name"),
                "goods_img", gimg(l.g), "app_price", money(price(l.g, l.pid)), "goods_spec_name", sp == null ? "" : sp.get(0).getAsString(),
                "goods_number", String.valueOf(l.n));
    }

    private Line line(Map<String, Object> r) {
        Line l = new Line();
        l.g = goods((String) r.get("goods_id"));
        l.pid = (String) r.get("product_id");
        l.n = (Integer) r.get("n");
        l.row = r;
        return l;
    }

    private Map<String, Object> cartStatus(Acct me) {
        List<String> ids = new ArrayList<>();
        double total = 0;
        for (Map<String, Object> r : me.cart)
            if (Boolean.TRUE.equals(r.get("sel"))) {
                ids.add((String) r.get("rec_id"));
                total += price(goods((String) r.get("goods_id")), (String) r.get("product_id")) * (Integer) r.get("n");
            }
        return map("rec_ids_array", ids, "total_amount", money(total));
    }

    private Object cart(Acct me) {
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> r : me.cart) l.add(lineOut(line(r)));
        Map<String, Object> m = cartStatus(me);
        m.put("carts_list", l);
        m.put("carts_count", me.cart.size());
        return m;
    }

    private List<Line> lines(Acct me, Map<String, String> q) {
        List<Line> ls = new ArrayList<>();
        if ("1".equals(q.get("is_direct"))) {
            JsonObject b = GSON.fromJson(q.get("goods"), JsonObject.class);
            Line l = new Line();
            l.g = goods(s(b, "goods_id"));
            l.pid = pidOf(l.g, s(b, "product_id"));
            l.n = number(s(b, "goods_number"));
            spec(l.g, l.pid);
            ls.add(l);
        } else for (String id : String.valueOf(q.get("rec_ids")).split(",")) if (!id.isEmpty()) ls.add(line(find(me.cart, "rec_id", id, "购物车商品不存在")));
        if (ls.isEmpty()) throw new Err(400, "请选择商品");
        return ls;
    }

    private double total(List<Line> ls) {
        double t = 0;
        for (Line l : ls) t += price(l.g, l.pid) * l.n;
        return t;
    }

    private Object settle(Acct me, List<Line> ls) {
        Map<String, Object> addr = me.addr.isEmpty() ? null : me.addr.get(0);
        for (Map<String, Object> x : me.addr) if (Integer.valueOf(1).equals(x.get("is_default"))) addr = x;
        List<Object> goods = new ArrayList<>();
        for (Line l : ls) goods.add(lineOut(l));
        return map("total_amount", (int) total(ls), "address", addr, "bonus_list", usable(me, total(ls)), "goods_list", goods, "pay_type_array", sv.d.get("pay_types"));
    }

    private JsonObject payType(String k, String v) {
        for (JsonObject p : list("pay_types")) if (s(p, k).equals(v)) return p;
        throw new Err(400, "请选择支付方式");
    }

    private String region(String id) {
        JsonArray r = arr(sv.d, "regions");
        int k = id == null || !id.matches("\\d+") ? 0 : Integer.parseInt(id);
        if (k < 1 || k > r.size()) throw new Err(400, "请选择配送区域");
        return r.get(k - 1).getAsString();
    }

    private Object saveAddress(Acct me, Map<String, String> q) {
        for (String k : new String[]{"consignee", "mobile", "address"}) if (q.get(k) == null || q.get(k).trim().isEmpty()) throw new Err(400, "请填写完整的收货信息");
        if (!q.get("mobile").matches("1\\d{10}")) throw new Err(400, "手机号码错误");
        String id = q.get("address_id");
        Map<String, Object> a = id == null ? map("address_id", sv.next(), "is_default", me.addr.isEmpty() ? 1 : 0) : find(me.addr, "address_id", id, "地址不存在");
        a.putAll(map("consignee", q.get("consignee"), "mobile", q.get("mobile"), "province", q.get("province"), "city", q.get("city"), "district", q.get("district"),
                "province_text", region(q.get("province")), "city_text", region(q.get("city")), "district_text", region(q.get("district")), "address", q.get("address")));
        if (id == null) me.addr.add(a);
        sv.msg = "保存成功";
        return a;
    }

    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()); }

    @SuppressWarnings("unchecked")
    private static void track(Map<String, Object> o, String text) {
        ((List<Object>) o.get("track")).add(0, map("time", now(), "content", text));
    }

    private Object create(Acct me, Map<String, String> q) {
        List<Line> ls = lines(me, q);
        Map<String, Object> ad = find(me.addr, "address_id", String.valueOf(q.get("address_id")), "请先填写收货地址");
        JsonObject pt = payType("pay_code", String.valueOf(q.get("pay_code")));
        double total = total(ls), ship = total >= pt.get("app_shipping_fee").getAsDouble() ? 0 : sv.d.get("shipping_fee").getAsDouble(),
                disc = pt.get("discount").getAsDouble(), bonus = 0;
        String bid = q.get("bonus_id");
        if (bid != null && !bid.isEmpty()) {
            Map<String, Object> b = find(usable(me, total), "bonus_id", bid, "优惠券不可用");
            b.put("used", true);
            bonus = (Integer) b.get("type_money");
        }
        boolean cod = s(pt, "pay_code").equals("cod");
        List<Object> goods = new ArrayList<>();
        for (Line l : ls) {
            Map<String, Object> c = lineOut(l);
            goods.add(map("goods_id", c.get("goods_id"), "goods_name", c.get("goods_name"), "goods_attr", c.get("goods_spec_name"), "goods_img", c.get("goods_img"),
                    "goods_number", c.get("goods_number"), "app_price", c.get("app_price"), "is_comment", 0));
            l.g.addProperty("sold_num", i(l.g, "sold_num") + l.n);
            if (l.row != null) me.cart.remove(l.row);
        }
        String id = sv.next(), sn = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + id;
        Map<String, Object> o = map("order_id", id, "order_sn", sn, "add_time", now(), "order_status", cod ? STATES[2] : STATES[1],
                "order_address", ad.get("province_text") + " " + ad.get("city_text") + " " + ad.get("district_text") + " " + ad.get("address"),
                "consignee", ad.get("consignee"), "order_tel", ad.get("mobile"), "pay_code", s(pt, "pay_code"), "pay_id", s(pt, "pay_id"),
                "pay_name", s(pt, "pay_name"), "shipping_name", s(sv.d, "shipping_name"), "invoice_no", "", "goods_amount", money(total),
                "shipping_fee", money(ship), "user_discount_price", 0.0, "shipping_fee_discount", 0.0, "bonus", bonus, "payment_discount_price", disc,
                "order_amount", money(Math.max(0, total - disc + ship - bonus)), "is_comment", 0, "goods_list", goods, "track", new ArrayList<>());
        track(o, cod ? "订单已提交，等待发货" : "订单已提交，等待付款");
        me.orders.add(0, o);
        List<Object> pay = new ArrayList<>();
        pay.add(pt);
        sv.msg = "下单成功";
        return map("order_sn", sn, "order_amount", o.get("order_amount"), "default_order_payment", pay);
    }

    private Map<String, Object> order(Acct me, String sn) { return find(me.orders, "order_sn", sn, "订单不存在"); }

    private Map<String, Object> anyOrder(String sn) {
        for (Session s : sv.sessions.values())
            for (Acct a : new Acct[]{s.guest, s.user})
                if (a != null) for (Map<String, Object> o : a.orders) if (sn.equals(o.get("order_sn"))) return o;
        throw new Err(404, "订单不存在");
    }

    void markPaid(String sn) {
        Map<String, Object> o = anyOrder(sn);
        if (!STATES[1].equals(o.get("order_status"))) throw new IllegalStateException("order " + sn + " is " + o.get("order_status"));
        o.put("order_status", STATES[2]);
        track(o, "订单已付款，等待发货");
    }

    void ship(String sn) {
        Map<String, Object> o = anyOrder(sn);
        if (!STATES[2].equals(o.get("order_status"))) throw new IllegalStateException("order " + sn + " is " + o.get("order_status"));
        o.put("order_status", STATES[3]);
        o.put("invoice_no", "SF" + (1000000000L + sv.rnd.nextInt(900000000)));
        track(o, "包裹已发出，运单号 " + o.get("invoice_no"));
    }

    private Object logistics(Map<String, Object> o) {
        String inv = (String) o.get("invoice_no");
        return map("title", o.get("shipping_name") + (inv.isEmpty() ? "（待发货）" : " " + inv), "list", o.get("track"));
    }

    private Object payString(Map<String, Object> o, String payId) {
        if (!STATES[1].equals(o.get("order_status"))) throw new Err(400, "该订单无需支付");
        JsonObject pt = payType("pay_id", String.valueOf(payId)), pay = sv.d.getAsJsonObject("pay");
        String sn = (String) o.get("order_sn"), amount = (String) o.get("order_amount");
        Map<String, Object> r = map("pay_id", payId);
        switch (s(pt, "pay_code")) {
            case "alipay":
                String biz = "app_id=" + s(pay, "alipay_app_id") + "&biz_content={\"out_trade_no\":\"" + sn + "\",\"total_amount\":\"" + amount
                        + "\",\"subject\":\"茶叶订单" + sn + "\"}&charset=utf-8&method=alipay.trade.app.pay&timestamp=" + now();
                // This is signed with an MD5 of the string and a key. Alipay's app payment takes
                // only RSA or RSA2 signatures, with a sign_type field this string lacks.
                r.put("alipay_string", biz + "&sign=" + md5(biz + s(pay, "key")));
                break;
            case "wxpay":
                // The prepayid is made up here rather than got from WeChat Pay's unified order, so
                // WeChat would not accept it.
                Map<String, Object> w = map("appid", s(pay, "wx_appid"), "noncestr", sv.hex(32), "package", "Sign=WXPay", "partnerid", s(pay, "wx_mch_id"),
                        "prepayid", "wx" + sv.hex(30), "timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                StringBuilder b = new StringBuilder();
                for (Map.Entry<String, Object> e : w.entrySet()) b.append(e.getKey()).append('=').append(e.getValue()).append('&');
                w.put("sign", md5(b + "key=" + s(pay, "key")).toUpperCase(Locale.ROOT));
                w.put("wxpackage", w.remove("package"));
                r.put("wxpay_string", w);
                break;
            case "gateway":
                // This tn is made up from the current millis and eight random digits, usually 21
                // characters. Real ones are issued by UnionPay, and the UPPayAssistEx stub ignores
                // tn anyway.
                r.put("union_string", System.currentTimeMillis() + String.format("%08d", sv.rnd.nextInt(100000000)));
                break;
            default:
                throw new Err(400, "该支付方式无需在线支付");
        }
        o.put("pay_request", r);
        return r;
    }
}
