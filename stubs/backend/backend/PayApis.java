// Backend stand-in: payments (balance, electronic coupons, third-party marks answered unpaid), money, coupons, monthly passes, invoices, bank cards.
package backend;

import backend.BackendServer.Fail;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static backend.Data.ME;

/**
 * Serves payment, coupon, monthly pass, invoice and bank card routes on the BackendServer, and
 * every handler reads and writes the shared Data tables. Charges go through pay: a balance or
 * electronic coupon charge is debited, logged as a bill and followed at once by its onPaid step,
 * while a third-party mark stores that step in d.pending under the sn and answers unpaid, and
 * quik_pay removes and runs it once the card's SMS code checks. Parking payments with a coupon
 * mark it used and lower the record's overPrice when paid. Saving an invoice tags each chosen
 * order with _invoiceId, which keeps it out of the orders that can be invoiced later.
 */
final class PayApis {
    private PayApis() {}

    static final List<String> THIRD_PARTY = Arrays.asList("alipay_app", "wx_app", "quik_pay");

    static void register(BackendServer s) {
        Data d = s.data;
        // --- MoneyApi
        s.auth("POST", "api/money/paymet_balance", q -> {
            BigDecimal amount = q.bd("payAmount");
            if (amount == null || amount.signum() <= 0) throw new Fail("AMOUNT_INVALID", "请输入充值金额");
            String mark = q.s("paymentMark"), bizIds = q.s("bizId");
            Runnable settleBiz = () -> {
                if (bizIds == null) return;
                for (String code : bizIds.split(",")) {
                    JsonObject r = code.trim().isEmpty() ? null : d.find("records", "orderCode", code.trim());
                    if (r != null && ParkApis.isOwed(r) && Data.money(d.user(q.phone), "balance").compareTo(Data.money(r, "overPrice")) >= 0)
                        pay(d, q.phone, "balance", Data.money(r, "overPrice"), "停车费", code, () -> ParkApis.settle(r, Data.money(r, "overPrice"), "balance"));
                }
            };
            if (mark == null || "balance".equals(mark)) {
                settleBiz.run();
                return result(String.valueOf(d.nextId()), "balance", amount, true);
            }
            return pay(d, q.phone, mark, amount.setScale(2, java.math.RoundingMode.HALF_UP), null, String.valueOf(d.nextId()), () -> { recharge(d, q.phone, amount, mark); settleBiz.run(); });
        });
        s.auth("GET", "api/money/getMyBalance", q -> Data.money(d.user(q.phone), "balance"));
        s.auth("GET", "api/money/pay_amount_list", q -> Data.copies(d.t("payAmounts")));

        // --- CouponApi and the parking coupon calls of ParkApi; coupon status 1 unused, 2 used, 3 expired
        s.auth("GET", "api/usercoupon/list", q -> {
            int type = q.i("type") == null ? 1 : q.i("type");
            return Data.copies(Data.page(d.where("coupons", c -> q.phone.equals(Data.str(c, ME)) && couponStatus(c) == type), "createTime", q.l("ltTime"), 10));
        });
        s.auth("GET", "api/parking/listCoupon", q -> {
            BigDecimal due = due(d, q.need("orderCode"));
            boolean usable = q.i("type") == null || q.i("type") != 2; // type 1: coupons in force the order can use, 2: those it can't
            return d.where("coupons", c -> q.phone.equals(Data.str(c, ME)) && couponStatus(c) == 1 && (Data.money(c, "minAmount").compareTo(due) <= 0) == usable)
                    .stream().map(Data::copy).collect(Collectors.toList());
        });
        s.auth("POST", "api/parking/findCouponAmount", q -> discount(d, q.phone, q.need("orderCode"), q.l("userCouponId")));
        s.auth("POST", "api/parking/findCoupon", q -> {
            BigDecimal due = due(d, q.need("orderCode"));
            JsonObject best = usable(d, q.phone, due).stream().max((a, b) -> Data.money(a, "amount").compareTo(Data.money(b, "amount"))).orElse(null);
            JsonObject o = new JsonObject(), u = d.user(q.phone);
            o.addProperty("amount", due);
            o.addProperty("couponAmount", best == null ? BigDecimal.ZERO.setScale(2) : Data.money(best, "amount").min(due));
            o.add("userCouponId", best == null ? null : best.get("id"));
            o.add("balance", u.get("balance"));
            o.add("electronicCouponBalance", u.get("electronicCouponBalance"));
            return o;
        });
        s.auth("POST", "api/parking/parkingOrderPay", q -> {
            JsonObject r = ParkApis.myRecord(d, q.phone, q.need("orderCode"));
            return payRecord(d, q.phone, r, q.s("paymentMark"), q.l("userCouponId"));
        });

        // --- MonthlyApi; a card (monthlyCards) has packages (monthlyCardExtBOList), a pass (passes) is a card bought for a plate
        s.auth("POST", "api/monthly/listMonthlyPark", q -> Data.page(d.where("passes", p -> q.need("numberPlate").equals(Data.str(p, "numberPlate"))),
                "createTime", q.l("ltTime"), 10).stream().map(PayApis::pass).collect(Collectors.toList()));
        s.auth("POST", "api/monthly/listMonthly", q -> {
            String parkId = q.s("carParkId"), name = q.s("monthlyCardName");
            return d.where("monthlyCards", c -> (parkId == null || serves(c, parkId))
                    && (name == null || Data.str(c, "monthlyCardName").contains(name))).stream().map(PayApis::plan).collect(Collectors.toList());
        });
        s.auth("POST", "api/monthly/listPark", q -> ParkApis.parks(d, q.l("branchId"), q.d("latitude"), q.d("longitude"), q.s("carParkName"), 1)
                .stream().filter(p -> Data.bool(p, "monthlyIs")).collect(Collectors.toList()));
        s.auth("POST", "api/monthly/getStartDate", q -> {
            JsonObject card = card(d, q.l("monthlyCardId"));
            JsonObject pass = card == null ? null : passOf(d, q.need("numberPlate"), Data.longValue(card, "monthlyParkCardId"));
            LocalDate first = LocalDate.now();
            if (pass != null && Data.time(pass, "endDate") >= Data.now())
                return Arrays.asList(day(Instant.ofEpochMilli(Data.time(pass, "endDate")).atZone(ZoneId.systemDefault()).toLocalDate().plusDays(1)));
            List<Long> days = new ArrayList<>();
            for (int i = 0; i < 7; i++) days.add(day(first.plusDays(i)));
            return days;
        });
        s.auth("POST", "api/monthly/listMonthlyDetail", q -> {
            JsonObject card = card(d, q.l("monthlyCardId"));
            if (card == null) throw new Fail("NOT_FOUND", "月卡不存在");
            return Arrays.asList(plan(card));
        });
        s.auth("POST", "api/monthly/payment", q -> {
            String plate = q.need("numberPlate");
            if (d.mine("cars", q.phone).stream().noneMatch(c -> plate.equals(Data.str(c, "numberPlate")))) throw new Fail("PLATE_NOT_BOUND", "请先绑定该车辆");
            Long extId = q.l("monthlyCardExtId");
            JsonObject card = card(d, q.l("monthlyParkCardId") != null ? q.l("monthlyParkCardId") : q.l("monthlyCardId"));
            if (card == null) {
                JsonObject[] found = extCard(d, q.l("monthlyCardId"));
                card = found[0];
                extId = Data.longValue(found[1], "id");
            }
            if (card == null) throw new Fail("NOT_FOUND", "月卡不存在");
            JsonObject ext = null;
            for (JsonElement e : card.getAsJsonArray("monthlyCardExtBOList"))
                if (ext == null && (extId == null || extId == e.getAsJsonObject().get("id").getAsLong())) ext = e.getAsJsonObject();
            if (ext == null) throw new Fail("NOT_FOUND", "月卡套餐不存在");
            JsonObject c = card, x = ext;
            Long start = q.l("startDate");
            return pay(d, q.phone, q.s("paymentMark"), Data.money(ext, "packageStandard"), "开办月卡费", String.valueOf(d.nextId()),
                    () -> openPass(d, q.phone, plate, c, x, start));
        });
        // areaId: the id of the park the cards serve
        s.auth("POST", "api/appMonthlyPark/findParkByAreaId", q -> cardsOfArea(d, q.s("areaId"), q.l("branchId")));
        s.auth("POST", "api/appMonthlyPark/findCanBuyCardByAreaId", q -> cardsOfArea(d, q.s("areaId"), q.l("branchId")));
        s.auth("POST", "api/appMonthlyPark/findRelatedCardByCarNum", q -> d.where("passes", p -> q.need("numberPlate").equals(Data.str(p, "numberPlate")))
                .stream().map(PayApis::pass).collect(Collectors.toList()));
        s.auth("POST", "api/monthly/paymentCheck", q -> {
            String plate = q.need("numberPlate");
            if (d.mine("cars", q.phone).stream().noneMatch(c -> plate.equals(Data.str(c, "numberPlate")))) throw new Fail("PLATE_NOT_BOUND", "请先绑定该车辆");
            if (card(d, q.l("monthlyParkCardId")) == null) throw new Fail("NOT_FOUND", "月卡不存在");
            return ParkApis.parkingOf(d, plate) != null ? "HasOrder" : "ok";
        });
        s.open("GET", "api/monthly/pay_agreement", q -> {
            String area = "";
            for (JsonObject c : d.t("cities"))
                for (JsonElement a : c.getAsJsonArray("children")) if (String.valueOf(q.s("branchId")).equals(Data.str(a.getAsJsonObject(), "branchId"))) area = Data.str(a.getAsJsonObject(), "areaName");
            return new BackendServer.Page(area + "包月规则", d.singles.get("monthlyRule").getAsString().replace("\n", "<br>"));
        });

        // --- InvoiceApi; order types 1 parking, 2 booking, 3 monthly pass
        s.auth("POST", "api/invoice/save", q -> {
            JsonObject b = q.body();
            String ids = b.has("ids") ? b.get("ids").getAsString() : "";
            Map<String, JsonObject> all = new LinkedHashMap<>();
            for (JsonObject o : invoiceable(d, q.phone)) all.put(Data.str(o, "id"), o);
            List<JsonObject> picked = new ArrayList<>();
            for (String id : ids.split(",")) if (!id.trim().isEmpty()) {
                JsonObject o = all.get(id.trim());
                if (o == null) throw new Fail("ORDER_INVALID", "订单" + id + "不可开票");
                picked.add(o);
            }
            if (picked.isEmpty()) throw new Fail("NO_ORDER", "请选择要开票的订单");
            BigDecimal sum = picked.stream().map(o -> Data.money(o, "price")).reduce(BigDecimal.ZERO, BigDecimal::add);
            long id = d.nextId();
            JsonObject inv = new JsonObject();
            inv.addProperty("id", id);
            for (String f : new String[]{"titleType", "titleName", "taxNum", "email", "address", "bankName", "bankAccount", "companyPhone", "remarks"})
                inv.add(f, b.has(f) ? b.get(f) : null);
            inv.addProperty("money", sum);
            inv.addProperty("invoiceType", "2");
            inv.addProperty("createTime", Data.now());
            inv.addProperty("finishTime", Data.now());
            JsonArray rows = new JsonArray(), types = new JsonArray();
            for (int t = 1; t <= 3; t++) {
                final int type = t;
                long n = picked.stream().filter(o -> Data.integer(o, "type") == type).count();
                if (n == 0) continue;
                JsonObject row = new JsonObject();
                row.addProperty("type", type);
                row.addProperty("quantity", n);
                rows.add(row);
                types.add(type);
            }
            inv.add("invoiceOrderListDetail", rows);
            inv.add("invoiceTypes", types);
            JsonArray orderIds = new JsonArray();
            picked.forEach(o -> orderIds.add(o.get("id")));
            inv.add("_orders", orderIds);
            inv.addProperty(ME, q.phone);
            d.add("invoices", inv);
            for (JsonObject o : picked) {
                JsonObject src = source(d, Data.str(o, "id"));
                src.addProperty("_invoiceId", id);
                if (Data.integer(o, "type") == 1) src.addProperty("orderStatus", 50);
            }
            return null;
        });
        s.auth("GET", "api/invoice/list", q -> Data.page(d.mine("invoices", q.phone), "createTime", q.l("ltTime"), 10).stream().map(i -> invoice(i, q.base)).collect(Collectors.toList()));
        s.auth("GET", "api/invoice/detail", q -> invoice(myInvoice(d, q.phone, q.need("id")), q.base));
        // the file of an issued invoice, which invoiceUrl links
        s.open("GET", "invoice/file", q -> {
            JsonObject inv = d.get("invoices", "id", q.need("id"), "发票");
            return new BackendServer.Page("电子发票", "抬头：" + Data.str(inv, "titleName") + (Data.str(inv, "taxNum") == null ? "" : "<br>税号：" + Data.str(inv, "taxNum")) + "<br>金额：¥" + Data.money(inv, "money")
                    + "<br>开票时间：" + Instant.ofEpochMilli(Data.time(inv, "finishTime")).atZone(ZoneId.systemDefault()).toLocalDate());
        });
        s.auth("GET", "api/invoice/list_invoice_order_with_type", q -> {
            JsonObject inv = myInvoice(d, q.phone, q.need("id"));
            Integer type = q.i("type");
            List<JsonObject> out = new ArrayList<>();
            for (JsonElement e : inv.getAsJsonArray("_orders")) {
                JsonObject o = invoiceOrder(d, source(d, e.getAsString()));
                if (type == null || type == Data.integer(o, "type")) out.add(o);
            }
            return out;
        });
        s.auth("GET", "api/invoice/order_list_with_type", q -> {
            Integer type = q.i("type");
            return Data.page(invoiceable(d, q.phone).stream().filter(o -> type == null || type == 0 || type == Data.integer(o, "type"))
                    .collect(Collectors.toList()), "time", q.l("ltTime"), 10);
        });

        // --- QuikPayBankControllerApi: a card is saved, then bound with the SMS code sent to its phone
        s.auth("GET", "api/quikPayBank/auth_card", q -> {
            String no = q.need("cardNo").replace(" ", "");
            if (!no.matches("\\d{12,19}")) throw new Fail("CARD_INVALID", "银行卡号不正确");
            JsonObject o = new JsonObject();
            o.addProperty("cardNo", no);
            o.addProperty("bankName", bank(d, no));
            o.addProperty("type", no.length() == 16 ? 2 : 1);
            return o;
        });
        s.auth("GET", "api/quikPayBank/save_bank", q -> {
            String no = q.need("cardNo").replace(" ", ""), mobile = q.need("mobile");
            long id = d.nextId();
            JsonObject c = new JsonObject();
            c.addProperty("id", id);
            c.addProperty("cardNo", no);
            c.addProperty("bankName", bank(d, no));
            c.addProperty("type", no.length() == 16 ? 2 : 1);
            c.addProperty("name", q.s("name"));
            c.addProperty("mobile", mobile);
            c.addProperty("status", 0);
            c.addProperty(ME, q.phone);
            d.add("bankCards", c);
            AccountApis.sms(d, mobile);
            return String.valueOf(id);
        });
        s.auth("GET", "api/quikPayBank/bind_card", q -> {
            JsonObject c = myCard(d, q.phone, q.need("id"));
            d.checkCode(Data.str(c, "mobile"), q.s("verifyCode"));
            c.addProperty("status", 1);
            return null;
        });
        s.auth("GET", "api/quikPayBank/un_bind_card", q -> { d.t("bankCards").remove(myCard(d, q.phone, q.need("id"))); return null; });
        s.auth("GET", "api/quikPayBank/list_card", q -> d.where("bankCards", c -> q.phone.equals(Data.str(c, ME)) && Data.integer(c, "status") == 1)
                .stream().map(c -> { JsonObject o = Data.copy(c); o.addProperty("cardNo", mask(Data.str(c, "cardNo"))); return o; }).collect(Collectors.toList()));
        s.auth("GET", "api/quikPayBank/send_verify_code", q -> AccountApis.sms(d, q.need("phoneNumber")));
        s.auth("GET", "api/quikPayBank/quik_pay", q -> {
            JsonObject c = myCard(d, q.phone, q.need("cardId"));
            d.checkCode(Data.str(c, "mobile"), q.s("verifyCode"));
            Runnable done = d.pending.remove(q.need("sn"));
            if (done == null) throw new Fail("NOT_FOUND", "支付单不存在或已支付");
            done.run();
            return null;
        });
    }

    // ---------- payments

    static String markName(String mark) {
        if (mark == null || "balance".equals(mark)) return "余额支付";
        switch (mark) {
            case "electronic_coupon": return "电子券支付";
            case "alipay_app": return "支付宝支付";
            case "wx_app": return "微信支付";
            case "quik_pay": return "银行卡支付";
            default: return mark;
        }
    }

    /**
     * Pays amount by the mark: balance or electronic_coupon pay at once and run onPaid; the
     * third-party marks keep onPaid pending under sn (a bank card finishes it with quik_pay) and
     * answer unpaid. A null title is a recharge, which logs no expense.
     */
    static JsonObject pay(Data d, String key, String mark, BigDecimal rawAmount, String title, String sn, Runnable onPaid) {
        if (mark == null || mark.isEmpty()) mark = "balance";
        BigDecimal amount = rawAmount.setScale(2, java.math.RoundingMode.HALF_UP);
        JsonObject u = d.user(key);
        if ("balance".equals(mark) || "electronic_coupon".equals(mark)) {
            String f = "balance".equals(mark) ? "balance" : "electronicCouponBalance";
            if (Data.money(u, f).compareTo(amount) < 0) throw new Fail("BALANCE_NOT_ENOUGH", "balance".equals(mark) ? "余额不足" : "电子券余额不足");
            if ("balance".equals(mark)) u.addProperty("balance", Data.money(u, "balance").subtract(amount));
            else AccountApis.ecoupon(d, key, amount.negate(), title);
            bill(d, key, 2, amount.negate(), title, mark);
            onPaid.run();
            return result(sn, mark, amount, true);
        }
        if (!THIRD_PARTY.contains(mark)) throw new Fail("PAYMENT_MARK_INVALID", "不支持的支付方式 " + mark);
        String m = mark;
        d.pending.put(sn, () -> { if (title != null) bill(d, key, 2, amount.negate(), title, m); onPaid.run(); });
        return result(sn, mark, amount, false);
    }

    /** The pay result: paySuccess/payStatus tell paid (true/1) from not paid (false/0). */
    static JsonObject result(String sn, String mark, BigDecimal amount, boolean paid) {
        JsonObject o = new JsonObject();
        o.addProperty("sn", sn);
        o.addProperty("paymentMark", mark);
        o.addProperty("amount", amount);
        o.addProperty("paySuccess", paid);
        o.addProperty("payStatus", paid ? 1 : 0);
        o.addProperty("needPay", !paid);
        o.addProperty("payInfo", paid ? null : "");
        return o;
    }

    static void recharge(Data d, String key, BigDecimal amount, String mark) {
        JsonObject u = d.user(key);
        u.addProperty("balance", Data.money(u, "balance").add(amount));
        bill(d, key, 1, amount, "账户充值", mark);
    }

    static void refund(Data d, String key, BigDecimal amount, String title) {
        JsonObject u = d.user(key);
        u.addProperty("balance", Data.money(u, "balance").add(amount));
        bill(d, key, 3, amount, title, "balance");
    }

    /** A bill (type 1 recharge, 2 expense, 3 refund, as the bill tabs read them); amount signed. */
    static void bill(Data d, String key, int type, BigDecimal amount, String title, String mark) {
        JsonObject b = new JsonObject();
        b.addProperty("id", d.nextId());
        b.addProperty("type", type);
        b.addProperty("amount", amount);
        b.addProperty("title", title);
        b.addProperty("remark", title);
        b.addProperty("paymentMark", mark);
        b.addProperty("paymentMarkStr", markName(mark));
        b.addProperty("createTime", Data.now());
        b.addProperty(ME, key);
        d.add("bills", b);
    }

    /**
     * Road-parking payment (ApiPaymentBO): resultType 1 paid from the balance (or nothing to pay),
     * 2 balance too low, recharge and pay bizIds (the order code) with bizType 1.
     */
    static JsonObject payment(Data d, String key, JsonObject rec, BigDecimal amount, int minutes) {
        JsonObject o = new JsonObject();
        o.addProperty("amount", amount);
        o.addProperty("bizType", 1);
        o.add("bizIds", rec.get("orderCode"));
        o.add("orderCode", rec.get("orderCode"));
        if (amount.signum() == 0) { o.addProperty("resultType", 1); return o; }
        Runnable extend = () -> rec.addProperty("time", Math.max(Data.time(rec, "time"), Data.now()) + minutes * 60000L);
        if (Data.money(d.user(key), "balance").compareTo(amount) >= 0) {
            pay(d, key, "balance", amount, "停车费", Data.str(rec, "orderCode"), () -> { extend.run(); ParkApis.settle(rec, amount, "balance"); });
            o.addProperty("resultType", 1);
        } else {
            rec.addProperty("overPrice", Data.money(rec, "overPrice").add(amount));
            if (Data.integer(rec, "orderStatus") == 10) rec.addProperty("orderStatus", 5);
            extend.run();
            o.addProperty("resultType", 2);
        }
        return o;
    }

    /** Pays what a record owes, less the coupon if given; the answer carries both pay-result and payment fields. */
    static JsonObject payRecord(Data d, String key, JsonObject r, String mark, Long couponId) {
        BigDecimal due = Data.money(ParkApis.record(d, r), "overPrice");
        if (due.signum() <= 0) throw new Fail("NOTHING_OWED", "该订单无需支付");
        BigDecimal off = couponId == null ? BigDecimal.ZERO : discount(d, key, Data.str(r, "orderCode"), couponId);
        BigDecimal toPay = due.subtract(off);
        JsonObject res = pay(d, key, mark, toPay, "停车费", Data.str(r, "orderCode"), () -> {
            if (couponId != null) {
                JsonObject c = d.find("coupons", "id", couponId);
                c.addProperty("status", 2);
                r.addProperty("couponPrice", Data.money(r, "couponPrice").add(off));
                r.addProperty("overPrice", Data.money(r, "overPrice").subtract(off).max(BigDecimal.ZERO));
            }
            ParkApis.settle(r, toPay, mark);
            ParkApis.finish(d, r);
        });
        res.addProperty("resultType", Data.bool(res, "paySuccess") ? 1 : 3);
        res.addProperty("bizType", 1);
        res.add("bizIds", r.get("orderCode"));
        return res;
    }

    // ---------- coupons

    static int couponStatus(JsonObject c) {
        int st = Data.integer(c, "status");
        return st == 1 && Data.time(c, "endTime") > 0 && Data.time(c, "endTime") < Data.now() ? 3 : st;
    }

    static BigDecimal due(Data d, String orderCode) {
        return Data.money(ParkApis.record(d, d.get("records", "orderCode", orderCode, "订单")), "overPrice");
    }

    static List<JsonObject> usable(Data d, String key, BigDecimal due) {
        return d.where("coupons", c -> key.equals(Data.str(c, ME)) && couponStatus(c) == 1 && Data.money(c, "minAmount").compareTo(due) <= 0);
    }

    static BigDecimal discount(Data d, String key, String orderCode, Long couponId) {
        BigDecimal due = due(d, orderCode);
        JsonObject c = usable(d, key, due).stream().filter(x -> couponId != null && couponId == Data.longValue(x, "id")).findFirst()
                .orElseThrow(() -> new Fail("COUPON_INVALID", "优惠券不可用"));
        return Data.money(c, "amount").min(due);
    }

    // ---------- monthly passes

    static JsonObject card(Data d, Long id) { return id == null ? null : d.find("monthlyCards", "monthlyParkCardId", id); }

    /** The card and package of a package id (old-style plan id). */
    static JsonObject[] extCard(Data d, Long extId) {
        for (JsonObject c : d.t("monthlyCards"))
            for (JsonElement e : c.getAsJsonArray("monthlyCardExtBOList"))
                if (extId != null && extId == e.getAsJsonObject().get("id").getAsLong()) return new JsonObject[]{c, e.getAsJsonObject()};
        return new JsonObject[]{null, null};
    }

    static JsonObject plan(JsonObject card) {
        JsonObject o = Data.copy(card);
        o.add("id", card.get("monthlyParkCardId"));
        return o;
    }

    static List<JsonObject> cardsOfArea(Data d, String areaId, Long branchId) {
        return d.where("monthlyCards", c -> (areaId == null || areaId.isEmpty() || serves(c, areaId))
                && (branchId == null || branchId == Data.longValue(c, "_branchId"))).stream().map(c -> {
            JsonObject o = Data.copy(c);
            o.remove("monthlyCardExtBOList");
            o.add("id", c.get("monthlyParkCardId"));
            return o;
        }).collect(Collectors.toList());
    }

    static boolean serves(JsonObject card, String parkId) {
        for (JsonElement e : card.getAsJsonArray("_parkIds")) if (e.getAsString().equals(parkId)) return true;
        return false;
    }

    static JsonObject passOf(Data d, String plate, long cardId) {
        return d.where("passes", p -> plate.equals(Data.str(p, "numberPlate")) && cardId == Data.longValue(p, "monthlyParkCardId")).stream().findFirst().orElse(null);
    }

    /** The plate's pass valid now, or null. */
    static JsonObject activePass(Data d, String plate) {
        long now = Data.now();
        return d.where("passes", p -> plate.equals(Data.str(p, "numberPlate")) && Data.time(p, "stateDate") <= now && Data.time(p, "endDate") >= now)
                .stream().findFirst().orElse(null);
    }

    /** A pass as the app reads it; monthlyStatus 1 in force, 2 not yet, 3 expired. */
    static JsonObject pass(JsonObject p) {
        JsonObject o = Data.copy(p);
        long now = Data.now();
        o.addProperty("monthlyStatus", Data.time(p, "endDate") < now ? 3 : Data.time(p, "stateDate") > now ? 2 : 1);
        return o;
    }

    static long day(LocalDate day) { return day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(); }

    /** Opens the pass, or renews it: the end date moves on by the package's time (packageTimeUnit 1 days, 2 months, 3 quarters, 4 years). */
    static void openPass(Data d, String key, String plate, JsonObject card, JsonObject ext, Long startDate) {
        JsonObject p = passOf(d, plate, Data.longValue(card, "monthlyParkCardId"));
        LocalDate from;
        if (p != null && Data.time(p, "endDate") >= Data.now()) {
            from = Instant.ofEpochMilli(Data.time(p, "endDate")).atZone(ZoneId.systemDefault()).toLocalDate().plusDays(1);
        } else {
            from = startDate != null ? Instant.ofEpochMilli(startDate).atZone(ZoneId.systemDefault()).toLocalDate() : LocalDate.now();
            if (p == null) {
                p = new JsonObject();
                p.addProperty("id", d.nextId());
                for (String f : new String[]{"monthlyParkCardId", "monthlyCardId", "monthlyCardName", "areaName", "cardType"}) p.add(f, card.get(f));
                p.addProperty("numberPlate", plate);
                p.addProperty("createTime", Data.now());
                p.addProperty(ME, key);
                d.add("passes", p);
            }
            p.addProperty("stateDate", day(from));
        }
        int n = Data.integer(ext, "packageTime");
        String unit = String.valueOf(Data.str(ext, "packageTimeUnit"));
        LocalDate end = "4".equals(unit) ? from.plusYears(n) : "3".equals(unit) ? from.plusMonths(3L * n) : "2".equals(unit) ? from.plusMonths(n) : from.plusDays(n);
        p.addProperty("endDate", day(end) - 1000);
        JsonObject order = new JsonObject();
        long id = d.nextId();
        order.addProperty("id", id);
        order.addProperty("type", 3);
        order.addProperty("orderCode", "YK" + id);
        order.addProperty("numberPlate", plate);
        order.add("monthlyCardName", card.get("monthlyCardName"));
        order.add("cardType", card.get("cardType"));
        order.addProperty("effectiveDay", n);
        order.addProperty("price", Data.money(ext, "packageStandard"));
        order.addProperty("time", Data.now());
        order.addProperty(ME, key);
        d.add("monthlyOrders", order);
    }

    // ---------- invoices

    /** Paid, not yet invoiced orders of the user as ApiInvoiceOrderBO. */
    static List<JsonObject> invoiceable(Data d, String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : d.mine("records", key))
            if (!r.has("_invoiceId") && Data.integer(r, "orderStatus") >= 30 && Data.integer(r, "orderStatus") < 50 && Data.money(r, "totalPayPrice").signum() > 0) out.add(invoiceOrder(d, r));
        for (JsonObject b : d.mine("bookings", key))
            if (!b.has("_invoiceId") && Data.integer(b, "status") >= 10 && Data.integer(b, "status") != 40) out.add(invoiceOrder(d, b));
        for (JsonObject m : d.mine("monthlyOrders", key)) if (!m.has("_invoiceId")) out.add(invoiceOrder(d, m));
        return out;
    }

    static JsonObject source(Data d, String id) {
        for (String t : new String[]{"records", "bookings", "monthlyOrders"}) { JsonObject o = d.find(t, "id", id); if (o != null) return o; }
        throw new Fail("NOT_FOUND", "订单不存在");
    }

    static JsonObject invoiceOrder(Data d, JsonObject src) {
        JsonObject o = new JsonObject();
        for (String f : new String[]{"id", "orderCode", "numberPlate", "carParkName", "lotCode", "monthlyCardName", "cardType", "effectiveDay"})
            if (src.has(f)) o.add(f, src.get(f));
        if (src.has("comeTime")) {
            o.addProperty("type", 1);
            o.addProperty("price", Data.money(src, "totalPayPrice"));
            o.add("time", src.get("comeTime"));
        } else if (src.has("carParkId")) {
            o.addProperty("type", 2);
            o.addProperty("price", Data.money(src, "price"));
            o.add("time", src.get("createTime"));
        } else {
            o.addProperty("type", 3);
            o.addProperty("price", Data.money(src, "price"));
            o.add("time", src.get("time"));
        }
        return o;
    }

    /** An invoice as the app reads it; an issued one (invoiceType 2) links its file. */
    static JsonObject invoice(JsonObject inv, String base) {
        JsonObject o = Data.copy(inv);
        if ("2".equals(Data.str(inv, "invoiceType"))) { JsonArray url = new JsonArray(); url.add(base + "invoice/file?id=" + Data.str(inv, "id")); o.add("invoiceUrl", url); }
        return o;
    }

    static JsonObject myInvoice(Data d, String key, String id) {
        return d.getMine("invoices", "id", id, "发票", key);
    }

    // ---------- bank cards

    static String bank(Data d, String cardNo) {
        JsonArray banks = d.singles.getAsJsonArray("banks");
        return banks.get(Math.abs(cardNo.hashCode()) % banks.size()).getAsString();
    }

    static String mask(String no) { return no.length() < 8 ? no : no.substring(0, 4) + " **** **** " + no.substring(no.length() - 4); }

    static JsonObject myCard(Data d, String key, String id) {
        return d.getMine("bankCards", "id", id, "银行卡", key);
    }
}
