// Backend stand-in: login (OAuth2 password grant), member, points, electronic coupons, settings, messages, bills, upload, app adverts.
package backend;

import backend.BackendServer.Fail;
import backend.BackendServer.Raw;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import static backend.Data.ME;

final class AccountApis {
    private AccountApis() {}

    static void register(BackendServer s) {
        Data d = s.data;
        // --- OAuth2 token URL: password grant (username = phone or open id, password = the SMS code) and refresh.
        s.open("POST", "oauth/token", q -> {
            String grant = q.s("grant_type");
            String key;
            if ("refresh_token".equals(grant)) {
                key = d.refreshTokens.remove(String.valueOf(q.s("refresh_token")));
                if (key == null) return oauthError("invalid_grant", "refresh token 无效");
            } else if ("password".equals(grant)) {
                String user = q.s("username"), pass = q.s("password");
                if (user == null || pass == null) return oauthError("invalid_request", "缺少用户名或验证码");
                key = d.aliases.getOrDefault(user, user);
                JsonObject u = d.find("users", "_key", key);
                boolean byCode = pass.equals(d.codes.get(user));
                boolean byPassword = u != null && pass.equals(Data.str(u, "_password"));
                if (!byCode && !byPassword) return oauthError("invalid_grant", "验证码错误或已失效");
                if (byCode) d.codes.remove(user);
                d.user(key);
            } else return oauthError("unsupported_grant_type", "不支持的授权类型 " + grant);
            String token = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
            d.tokens.put(token, key);
            d.refreshTokens.put(refresh, key);
            JsonObject o = new JsonObject();
            o.addProperty("access_token", token);
            o.addProperty("token_type", "bearer");
            // The response reports a seven-day lifetime of 604800 seconds, but only the token and
            // its user key are stored here, so nothing in this stub marks a token as expired,
            // unlike an OAuth2 server, which stops accepting an access token once its lifetime has
            // passed.
            o.addProperty("expires_in", 7 * 24 * 3600);
            o.addProperty("refresh_token", refresh);
            o.addProperty("scope", "read write");
            return new Raw(200, o);
        });

        // --- MemberApi
        s.open("GET", "api/member/sendModileVerifycode", q -> sms(d, q.need("phoneNumber")));
        s.open("POST", "api/member/third_party_login", q -> {
            String openId = q.need("openId");
            JsonObject u = d.find("users", "_wx", openId);
            String key = u != null ? Data.str(u, "_key") : "wx:" + openId;
            d.user(key).addProperty("_wx", openId);
            d.aliases.put(openId, key);
            return d.sendCode(openId);
        });
        s.auth("POST", "api/member/bound_mobile", q -> {
            String mobile = q.need("mobile");
            d.checkCode(mobile, q.s("verifycode"));
            JsonObject me = d.user(q.phone), other = d.find("users", "mobile", mobile);
            JsonObject bo = new JsonObject();
            bo.addProperty("loginName", mobile);
            if (other != null && other != me) {
                if (me.has("_wx")) other.addProperty("_wx", Data.str(me, "_wx"));
                if (Data.str(me, "mobile") == null) d.t("users").remove(me);
                bo.addProperty("isIsExistModile", true);
                bo.addProperty("token", d.sendCode(mobile));
            } else {
                rekey(d, me, mobile);
                bo.addProperty("isIsExistModile", false);
            }
            return bo;
        });
        s.auth("POST", "api/member/bound_third_party", q -> {
            String openId = q.need("openId");
            JsonObject other = d.find("users", "_wx", openId);
            if (other != null && !q.phone.equals(Data.str(other, "_key"))) throw new Fail("ALREADY_BOUND", "该微信已绑定其他账号");
            d.user(q.phone).addProperty("_wx", openId);
            return null;
        });
        s.auth("POST", "api/member/unbundled_third_party", q -> { d.user(q.phone).remove("_wx"); return null; });
        s.auth("GET", "api/member/getMyInfo", q -> userInfo(d, q.phone));
        s.auth("POST", "api/member/updateInfo", q -> {
            JsonObject u = d.user(q.phone);
            for (String f : new String[]{"nickname", "sex", "birthdate"}) {
                JsonElement v = q.body().get(f);
                if (v != null && !v.isJsonNull()) u.add(f, v);
            }
            return null;
        });
        s.auth("GET", "api/member/modify_user_head", q -> { d.user(q.phone).addProperty("headImgPath", q.need("headImgUrl")); return null; });
        s.auth("POST", "api/member/update_password_by_password", q -> { d.user(q.phone).addProperty("_password", q.need("password")); return null; });
        s.open("POST", "api/member/update_password_by_mobile", q -> {
            String mobile = q.need("mobile");
            d.checkCode(mobile, q.s("verifycode"));
            d.user(mobile).addProperty("_password", q.need("password"));
            return null;
        });
        s.auth("POST", "api/member/update_mobile", q -> {
            String mobile = q.need("mobile");
            d.checkCode(mobile, q.s("verifycode"));
            JsonObject other = d.find("users", "mobile", mobile);
            if (other != null) throw new Fail("MOBILE_EXISTS", "该手机号已注册");
            rekey(d, d.user(q.phone), mobile);
            return null;
        });
        s.auth("GET", "api/member/get_share_config", q -> d.single("shareConfig"));
        s.auth("GET", "api/points/listLog", q -> Data.copies(Data.page(
                d.where("scoreLog", o -> q.phone.equals(Data.str(o, ME)) && Data.integer(o, "integral") > 0), "createTime", q.l("ltTime"), 10)));

        // --- PointsApi
        s.auth("GET", "api/points/sign", q -> {
            String today = LocalDate.now().toString();
            if (d.find("signs", "_id", q.phone + "@" + today) != null) throw new Fail("ALREADY_SIGNED", "今天已经签到过了");
            JsonObject sign = new JsonObject();
            sign.addProperty("_id", q.phone + "@" + today);
            d.add("signs", sign);
            int points = d.singles.get("signPoints").getAsInt();
            addPoints(d, q.phone, points, "每日签到");
            return points;
        });
        s.auth("GET", "api/points/exchange", q -> {
            JsonObject c = d.get("exchangeCoupons", "id", q.need("id"), "兑换券");
            JsonObject u = d.user(q.phone);
            int cost = Data.integer(c, "exchangeIntegral");
            if (Data.integer(u, "integral") < cost) throw new Fail("POINTS_NOT_ENOUGH", "积分不足");
            addPoints(d, q.phone, -cost, "兑换" + Data.str(c, "couponName"));
            JsonObject mine = Data.copy(c);
            mine.addProperty("id", d.nextId());
            mine.add("userCouponId", mine.get("id"));
            c.addProperty("exchangeTimes", Data.integer(c, "exchangeTimes") + 1);
            mine.addProperty("createTime", Data.now());
            mine.addProperty("status", 1);
            mine.addProperty(ME, q.phone);
            d.add("coupons", mine);
            return Data.longValue(u, "integral");
        });
        s.auth("GET", "api/points/getPointsTaskList", q -> d.t("tasks").stream().map(t -> {
            JsonObject o = Data.copy(t);
            boolean done = taskDone(d, q.phone, Data.str(t, "taskType"));
            o.addProperty("isComplete", done);
            return o;
        }).collect(Collectors.toList()));
        s.auth("GET", "api/points/getIntegralDetail", q -> {
            JsonObject u = d.user(q.phone), o = new JsonObject();
            for (String f : new String[]{"integral", "historyIntegral", "headImgPath", "nickname"}) o.add(f, u.get(f));
            long history = Data.longValue(u, "historyIntegral");
            o.addProperty("nextRankIntegral", nextRank(d, history));
            o.addProperty("rank", rank(d, history));
            boolean signed = d.find("signs", "_id", q.phone + "@" + LocalDate.now()) != null;
            o.addProperty("isSign", signed);
            return o;
        });
        s.auth("GET", "api/points/getSignDateList", q -> {
            List<JsonObject> days = new ArrayList<>();
            LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
            for (int i = 0; i < 7; i++) {
                LocalDate day = monday.plusDays(i);
                boolean signed = d.find("signs", "_id", q.phone + "@" + day) != null, today = day.equals(LocalDate.now());
                JsonObject o = new JsonObject();
                o.addProperty("signDate", day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
                o.addProperty("week", day.getDayOfWeek().getValue());
                o.addProperty("isSign", signed);
                o.addProperty("isToday", today);
                o.addProperty("points", d.singles.get("signPoints").getAsInt());
                days.add(o);
            }
            return days;
        });
        s.auth("GET", "api/points/listIntegral", q -> Data.copies(Data.page(
                d.where("scoreLog", o -> q.phone.equals(Data.str(o, ME)) && Data.integer(o, "integral") < 0), "createTime", q.l("ltTime"), 10)));
        s.auth("GET", "api/points/listPointsExchangeCoupon", q -> Data.copies(Data.page(d.t("exchangeCoupons"), "createTime", q.l("ltTime"), 10)));

        // --- UserApi (electronic coupons, logout)
        s.auth("GET", "api/member/electronicCouponLog", q -> {
            Integer type = q.i("type");
            return Data.copies(Data.page(d.where("ecouponLog", o -> q.phone.equals(Data.str(o, ME))
                    && (type == null || type == 0 || type == Data.integer(o, "type"))), "createTime", q.l("ltTime"), 10));
        });
        s.auth("GET", "api/electronic/coupon/exchange", q -> {
            JsonObject code = d.find("electronicCodes", "code", q.need("code"));
            if (code == null) throw new Fail("CODE_INVALID", "兑换码无效");
            if (Data.bool(code, "_used")) throw new Fail("CODE_USED", "兑换码已使用");
            code.addProperty("_used", true);
            BigDecimal value = Data.money(code, "value");
            ecoupon(d, q.phone, value, "兑换码兑换");
            return value;
        });
        s.auth("GET", "api/logout", q -> { d.tokens.values().removeIf(q.phone::equals); return null; });
        s.auth("GET", "api/electronic/coupon/transfer", q -> {
            String mobile = q.need("mobile");
            BigDecimal value = q.bd("value");
            if (value == null || value.signum() <= 0) throw new Fail("AMOUNT_INVALID", "转赠金额无效");
            if (mobile.equals(Data.str(d.user(q.phone), "mobile"))) throw new Fail("TRANSFER_SELF", "不能转赠给自己");
            if (d.find("users", "mobile", mobile) == null) throw new Fail("USER_NOT_FOUND", "对方账号不存在");
            if (Data.money(d.user(q.phone), "electronicCouponBalance").compareTo(value) < 0) throw new Fail("BALANCE_NOT_ENOUGH", "电子券余额不足");
            ecoupon(d, q.phone, value.negate(), "转赠给" + mobile);
            ecoupon(d, mobile, value, "来自" + Data.str(d.user(q.phone), "mobile") + "的转赠");
            return null;
        });

        // --- MemberSettingApi
        s.auth("GET", "api/memberSetting/instructions", q -> Data.copies(d.t("guides")));
        s.auth("POST", "api/memberSetting/saveFeedback", q -> {
            JsonObject f = new JsonObject(), b = q.body();
            if (!b.has("content") || b.get("content").getAsString().trim().isEmpty()) throw new Fail("CONTENT_EMPTY", "内容不可为空");
            for (java.util.Map.Entry<String, JsonElement> e : b.entrySet()) f.add(e.getKey(), e.getValue());
            f.addProperty("id", d.nextId());
            if (!f.has("pictureList") || f.get("pictureList").isJsonNull()) f.add("pictureList", new JsonArray());
            f.addProperty("createTime", Data.now());
            f.add("reply", null);
            f.addProperty(ME, q.phone);
            d.add("feedbacks", f);
            return null;
        });
        s.auth("GET", "api/memberSetting/listFeedback", q -> Data.copies(Data.page(d.where("feedbacks", o -> q.phone.equals(Data.str(o, ME))
                && (q.i("type") == null || q.i("type") == Data.integer(o, "type"))), "createTime", q.l("ltTime"), 10)));
        s.auth("GET", "api/memberSetting/selectAbout", q -> d.single("aboutUs"));

        // --- MemberMessageApi, MemberBillApi
        s.auth("POST", "api/memberMessage/list", q -> Data.copies(Data.page(
                d.where("messages", o -> !o.has(ME) || q.phone.equals(Data.str(o, ME))), "sendTime", q.l("ltTime"), 10)));
        s.auth("POST", "api/memberMessage/listNews", q -> {
            Integer type = q.i("type");
            return Data.copies(Data.page(d.where("news", o -> type == null || type == Data.integer(o, "type")), "sendTime", q.l("ltTime"), 10));
        });
        s.auth("POST", "api/bill/list", q -> {
            Integer type = q.i("type");
            return Data.copies(Data.page(d.where("bills", o -> q.phone.equals(Data.str(o, ME))
                    && (type == null || type == Data.integer(o, "type"))), "createTime", q.l("ltTime"), 10));
        });

        // --- FileApi: keeps the image and serves it back under files/
        s.auth("POST", "api/upload/image", q -> {
            String name = d.nextId() + ".png";
            d.files.put(name, multipartFile(q.raw, q.contentType));
            JsonObject o = new JsonObject();
            o.addProperty("name", name);
            o.addProperty("url", q.base + "files/" + name);
            return o;
        });

        // --- AppApi (no token): launch advert, advert by type (5 order, 6 charge)
        s.open("GET", "api/app/launch_advert", q -> d.single("launchAdvert"));
        s.open("GET", "api/app/advert", q -> Data.copy(d.get("typedAdverts", "type", q.need("type"), "广告")));
    }

    static Raw oauthError(String error, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("error_description", description);
        return new Raw(400, o);
    }

    static Object sms(Data d, String phone) {
        if (!phone.matches("1\\d{10}")) throw new Fail("MOBILE_INVALID", "手机号格式不正确");
        String code = d.sendCode(phone);
        System.out.println("[backend stand-in] SMS code for " + phone + ": " + code);
        return null;
    }

    /** Gives the user a new key (its new phone) and moves its tokens along. */
    static void rekey(Data d, JsonObject u, String mobile) {
        String old = Data.str(u, "_key");
        u.addProperty("mobile", mobile);
        u.addProperty("_key", mobile);
        d.tokens.replaceAll((t, k) -> k.equals(old) ? mobile : k);
        for (List<JsonObject> table : d.tables.values())
            for (JsonObject o : table) if (old.equals(Data.str(o, ME))) o.addProperty(ME, mobile);
    }

    static JsonObject userInfo(Data d, String key) {
        JsonObject u = d.user(key), o = Data.copy(u);
        JsonArray marks = new JsonArray();
        if (u.has("_password")) marks.add("password");
        if (u.has("_wx")) marks.add("weixin");
        o.add("openMarks", marks);
        o.addProperty("nextRankIntegral", nextRank(d, Data.longValue(u, "historyIntegral")));
        o.addProperty("uid", Data.longValue(u, "id"));
        if (!u.has("creditScore")) { o.addProperty("creditScore", "600"); o.addProperty("creditRating", "一般"); }
        o.addProperty("inviteCode", "INV" + Data.longValue(u, "id"));
        o.addProperty("carCount", d.mine("cars", key).size());
        o.addProperty("couponCount", d.where("coupons", c -> key.equals(Data.str(c, ME)) && Data.integer(c, "status") == 1).size());
        return o;
    }

    static void addPoints(Data d, String key, int points, String title) {
        JsonObject u = d.user(key);
        u.addProperty("integral", Data.longValue(u, "integral") + points);
        if (points > 0) u.addProperty("historyIntegral", Data.longValue(u, "historyIntegral") + points);
        JsonObject log = new JsonObject();
        log.addProperty("id", d.nextId());
        log.addProperty("integral", points);
        log.addProperty("title", title);
        log.addProperty("remark", title);
        log.addProperty("createTime", Data.now());
        log.addProperty(ME, key);
        d.add("scoreLog", log);
    }

    /** Changes the electronic-coupon balance and logs it (type 1 in, 2 out). */
    static void ecoupon(Data d, String key, BigDecimal delta, String title) {
        JsonObject u = d.user(key);
        u.addProperty("electronicCouponBalance", Data.money(u, "electronicCouponBalance").add(delta));
        JsonObject log = new JsonObject();
        log.addProperty("id", d.nextId());
        log.addProperty("type", delta.signum() >= 0 ? 1 : 2);
        log.addProperty("amount", delta.abs());
        log.addProperty("title", title);
        log.addProperty("remark", title);
        log.addProperty("createTime", Data.now());
        log.addProperty(ME, key);
        d.add("ecouponLog", log);
    }

    static long nextRank(Data d, long history) {
        for (JsonElement r : d.singles.getAsJsonArray("ranks")) if (r.getAsLong() > history) return r.getAsLong();
        return history;
    }

    static int rank(Data d, long history) {
        int level = 1;
        for (JsonElement r : d.singles.getAsJsonArray("ranks")) if (r.getAsLong() <= history) level++;
        return level;
    }

    /** Task types: 1 bind a car, 2 certify a car, 3 real-name, 4 park once, 5 complete the profile, 6 pay once. */
    static boolean taskDone(Data d, String key, String type) {
        switch (type) {
            case "1": return !d.mine("cars", key).isEmpty();
            case "2": return d.mine("cars", key).stream().anyMatch(c -> Data.integer(c, "authStatus") == 2);
            case "3": return d.find("realNames", ME, key) != null;
            case "4": return !d.mine("records", key).isEmpty();
            case "5": { JsonObject u = d.user(key); return u.has("headImgPath") && u.has("birthdate"); }
            case "6": return d.mine("records", key).stream().anyMatch(r -> Data.integer(r, "orderStatus") >= 30);
            default: return false;
        }
    }

    /** The first part's bytes of a multipart body (the whole body if it is not multipart). */
    static byte[] multipartFile(byte[] raw, String contentType) {
        int b = contentType.indexOf("boundary=");
        if (b < 0) return raw;
        byte[] sep = ("--" + contentType.substring(b + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        String all = new String(raw, StandardCharsets.ISO_8859_1);
        int start = all.indexOf("\r\n\r\n");
        int end = all.indexOf(new String(sep, StandardCharsets.ISO_8859_1), Math.max(start, 0));
        if (start < 0 || end < 0) return raw;
        return Arrays.copyOfRange(raw, start + 4, Math.max(start + 4, end - 2));
    }
}
