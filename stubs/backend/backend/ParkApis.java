// Backend stand-in: home/index, parks and lots, cars, booking, road parking, scan orders and parking records.
package backend;

import backend.BackendServer.Fail;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import static backend.Data.ME;

final class ParkApis {
    private ParkApis() {}

    static void register(BackendServer s) {
        Data d = s.data;
        // --- IndexApi
        s.open("GET", "api/index/city_list", q -> cities(d, q.s("cityName"), q.s("areaName")));
        s.open("GET", "api/index/park_list", q -> parks(d, q.l("branchId"), q.d("latitude"), q.d("longitude"), null, q.i("sortType")));
        s.open("GET", "api/index/banner_list", q -> Data.copies(byBranch(d.t("banners"), q.l("branchId"))));
        s.auth("GET", "api/index/leave_message", q -> d.where("messages", o -> !o.has(ME) || q.phone.equals(Data.str(o, ME))).stream()
                .max(Comparator.comparingLong(o -> Data.time(o, "sendTime"))).map(Data::copy).orElse(null));
        s.open("GET", "api/index/advert", q -> Data.copies(byBranch(d.t("adverts"), q.l("branchId"))));
        s.auth("GET", "api/index/cardStatus", q -> d.mine("cars", q.phone).stream().map(c -> card(d, q.phone, Data.str(c, "numberPlate"))).collect(Collectors.toList()));
        s.open("GET", "api/index/alertAdvert", q -> d.single("alertAdvert"));
        s.auth("POST", "api/member/memberBindBranch", q -> { d.user(q.phone).addProperty("branchId", q.l("branchId")); return null; });
        s.auth("GET", "api/index/arrearsNotice", q -> {
            List<JsonObject> owed = owed(d, q.phone);
            if (owed.isEmpty()) return null;
            BigDecimal sum = owed.stream().map(r -> Data.money(r, "overPrice")).reduce(BigDecimal.ZERO, BigDecimal::add);
            return "您有" + owed.size() + "笔停车欠费共" + sum.setScale(2) + "元，请及时补缴";
        });

        // --- ParkLotApi
        s.open("GET", "api/parkLot/park_list", q -> parks(d, q.l("branchId"), q.d("latitude"), q.d("longitude"), q.s("name"), 1));
        s.open("GET", "api/parkLot/park_detail", q -> park(d, d.get("parks", "id", q.need("id"), "停车场"), q.d("latitude"), q.d("longitude")));
        s.auth("GET", "api/parkLot/lot_list", q -> Data.copies(d.where("lots", l -> q.need("id").equals(Data.str(l, "parkId")))));

        // --- BookParkApi and ParkRecordApi (bookings)
        s.auth("GET", "api/preordain/listCarPark", q -> parks(d, q.l("branchId"), q.d("latitude"), q.d("longitude"), q.s("name"), 1)
                .stream().filter(p -> Data.bool(p, "preordainIs")).collect(Collectors.toList()));
        s.auth("GET", "api/preordain/preordainRule", q -> d.singles.get("preordainRule").getAsString());
        s.auth("GET", "api/preordain/preordainSwitch", q -> true);
        s.auth("GET", "api/preordain/listPreordainDuration", q -> Data.copies(d.t("durations")));
        s.auth("POST", "api/preordain/preordain", q -> {
            JsonObject b = q.body();
            String plate = b.has("numberPlate") ? b.get("numberPlate").getAsString() : null;
            if (plate == null || plate.isEmpty()) throw new Fail("PARAM_MISSING", "请选择车牌");
            JsonObject park = d.get("parks", "id", b.get("carParkId"), "停车场");
            JsonObject dur = d.get("durations", "id", b.get("preordainDurationId"), "预定时长");
            if (activeBooking(d, plate) != null) throw new Fail("ALREADY_BOOKED", "该车辆已有预定");
            JsonObject lot = d.where("lots", l -> Data.str(park, "id").equals(Data.str(l, "parkId")) && Data.integer(l, "parkingStatus") == 1)
                    .stream().findFirst().orElseThrow(() -> new Fail("NO_LOT", "该停车场暂无空余车位"));
            long id = d.nextId(), now = Data.now();
            JsonObject bk = new JsonObject();
            bk.addProperty("id", id);
            bk.addProperty("orderId", id);
            bk.addProperty("orderCode", "YD" + id);
            bk.addProperty("numberPlate", plate);
            bk.addProperty("carParkId", Data.longValue(park, "id"));
            bk.addProperty("carParkName", Data.str(park, "carParkName"));
            bk.addProperty("lotCode", Data.str(lot, "lotCode"));
            bk.addProperty("price", Data.money(dur, "price"));
            bk.addProperty("createTime", now);
            bk.addProperty("time", now + Data.longValue(dur, "minute") * 60000L);
            bk.addProperty("finishTime", now + Data.longValue(dur, "minute") * 60000L);
            bk.addProperty("status", 0);
            bk.addProperty(ME, q.phone);
            d.add("bookings", bk);
            lot.addProperty("parkingStatus", 2);
            lot.addProperty("_heldBy", id);
            String mark = b.has("paymentMark") ? b.get("paymentMark").getAsString() : null;
            return PayApis.pay(d, q.phone, mark, Data.money(dur, "price"), "预约车位费", String.valueOf(id),
                    () -> bk.addProperty("status", 10));
        });
        s.auth("PUT", "api/preordain/cancelPreordain", q -> {
            JsonObject bk = myBooking(d, q.phone, q.need("orderId"));
            if (Data.integer(bk, "status") > 10) throw new Fail("STATE", "订单已结束");
            if (Data.integer(bk, "status") == 10) PayApis.refund(d, q.phone, Data.money(bk, "price"), "预约取消退款");
            bk.addProperty("status", 40);
            bk.addProperty("cancelTime", Data.now());
            releaseHold(d, bk);
            return null;
        });
        s.auth("PUT", "api/preordain/unlock", q -> {
            JsonObject bk = myBooking(d, q.phone, q.need("orderId"));
            if (Data.integer(bk, "status") != 10) throw new Fail("STATE", "订单未支付或已结束");
            bk.addProperty("status", 20);
            bk.addProperty("unlockTime", Data.now());
            JsonObject lot = releaseHold(d, bk);
            JsonObject park = d.get("parks", "id", Data.str(bk, "carParkId"), "停车场");
            startParking(d, q.phone, park, lot, Data.str(bk, "numberPlate"), 0);
            return null;
        });
        s.auth("GET", "api/preordain/listNumberPlate", q -> plates(d, q.phone));
        s.auth("GET", "api/preordainLog/list", q -> Data.copies(Data.page(d.mine("bookings", q.phone), "createTime", q.l("ltTime"), 10)));
        s.auth("GET", "api/preordainLog/detail", q -> Data.copy(myBooking(d, q.phone, q.need("id"))));

        // --- CarManageApi
        s.auth("DELETE", "api/carManage/untie", q -> { d.t("cars").remove(myCar(d, q.phone, q.need("carId"))); return null; });
        s.auth("GET", "api/carManage/list", q -> Data.copies(d.mine("cars", q.phone)));
        s.auth("GET", "api/carManage/get_car_prefix", q -> {
            String city = q.s("cityName");
            for (JsonObject c : d.t("cities")) if (city == null || city.isEmpty() || city.equals(Data.str(c, "areaName"))) return Data.str(c, "_platePrefix");
            return Data.str(d.t("cities").get(0), "_platePrefix");
        });
        s.auth("POST", "api/carManage/save", q -> {
            String plate = q.need("numberPlate").toUpperCase();
            if (!plate.matches("[\\u4e00-\\u9fa5][A-Z][A-Z0-9]{5,6}")) throw new Fail("PLATE_INVALID", "车牌号格式不正确");
            if (d.find("cars", "numberPlate", plate) != null) throw new Fail("PLATE_EXISTS", "该车牌已被绑定");
            List<JsonObject> mine = d.mine("cars", q.phone);
            if (mine.size() >= 3) throw new Fail("TOO_MANY", "最多绑定3辆车");
            boolean def = q.b("defaultIs") || mine.isEmpty();
            if (def) mine.forEach(c -> c.addProperty("isDefaultIs", false));
            JsonObject car = new JsonObject();
            car.addProperty("id", d.nextId());
            car.addProperty("numberPlate", plate);
            car.addProperty("isDefaultIs", def);
            car.addProperty("newEnergyCarIs", q.b("newEnergyCarIs"));
            car.addProperty("isLabelIs", false);
            car.addProperty("authStatus", 1);
            car.addProperty("createTime", Data.now());
            car.addProperty(ME, q.phone);
            d.add("cars", car);
            return null;
        });
        s.auth("POST", "api/carManage/authCar", q -> {
            JsonObject car = d.mine("cars", q.phone).stream().filter(c -> q.need("numberPlate").equals(Data.str(c, "numberPlate")))
                    .findFirst().orElseThrow(() -> new Fail("NOT_FOUND", "车辆不存在"));
            if (q.s("driveImage") == null || q.s("driveImage").isEmpty()) throw new Fail("PARAM_MISSING", "请上传行驶证照片");
            car.addProperty("driveImage", q.s("driveImage"));
            car.addProperty("driveBackImage", q.s("driveBackImage"));
            car.addProperty("authStatus", 2);
            car.addProperty("isLabelIs", true);
            return null;
        });
        s.auth("GET", "api/carManage/select", q -> Data.copy(myCar(d, q.phone, q.need("carId"))));
        s.auth("POST", "api/carManage/default", q -> {
            JsonObject car = myCar(d, q.phone, q.need("carId"));
            d.mine("cars", q.phone).forEach(c -> c.addProperty("isDefaultIs", c == car));
            return null;
        });
        s.auth("GET", "api/realNameAuthentication/real_name_detail", q -> {
            JsonObject r = d.find("realNames", ME, q.phone);
            return r == null ? null : Data.copy(r);
        });
        s.auth("POST", "api/realNameAuthentication/real_name_authentication", q -> {
            JsonObject b = q.body(), r = d.find("realNames", ME, q.phone);
            if (!b.has("name") || !b.has("identityCarkNumber")) throw new Fail("PARAM_MISSING", "请填写姓名和证件号");
            if (r == null) r = d.add("realNames", new JsonObject());
            for (java.util.Map.Entry<String, JsonElement> e : b.entrySet()) r.add(e.getKey(), e.getValue());
            r.addProperty("examineState", 2);
            r.addProperty(ME, q.phone);
            return null;
        });
        s.auth("GET", "api/scan/listCar", q -> d.mine("cars", q.phone).stream().map(c -> {
            JsonObject o = new JsonObject();
            o.add("id", c.get("id"));
            o.add("numberPlate", c.get("numberPlate"));
            return o;
        }).collect(Collectors.toList()));

        // --- ParkApi (road parking with lot codes)
        s.auth("GET", "api/parking/timeScale", q -> d.single("companySetting"));
        s.auth("GET", "api/parking/listNumberPlate", q -> plates(d, q.phone));
        s.auth("POST", "api/parking/fingdAmount", q -> {
            JsonObject park = lotPark(d, q.l("branchId"), q.need("lotCode"));
            JsonObject o = new JsonObject();
            o.addProperty("amount", fee(park, q.i("minute") == null ? 60 : q.i("minute")));
            o.addProperty("minute", q.i("minute"));
            return o;
        });
        s.auth("POST", "api/parking/fingdIsVip", q -> PayApis.activePass(d, q.need("numberPlate")) != null ? 2 : 1);
        s.auth("POST", "api/parking/checkLot", q -> {
            JsonObject lot = lot(d, q.l("branchId"), q.need("lotCode"));
            if (Data.integer(lot, "parkingStatus") != 1) throw new Fail("LOT_BUSY", "该泊位已被占用");
            return null;
        });
        s.auth("POST", "api/parking/payment", q -> {
            String plate = q.need("numberPlate");
            JsonObject lot = lot(d, q.l("branchId"), q.need("lotCode"));
            if (Data.integer(lot, "parkingStatus") != 1) throw new Fail("LOT_BUSY", "该泊位已被占用");
            if (parkingOf(d, plate) != null) throw new Fail("ALREADY_PARKING", "该车辆正在停车中");
            JsonObject park = d.get("parks", "id", Data.str(lot, "parkId"), "停车场");
            int minute = q.i("minute") == null ? 0 : q.i("minute");
            JsonObject rec = startParking(d, q.phone, park, lot, plate, minute);
            return PayApis.payment(d, q.phone, rec, fee(park, minute), minute);
        });
        s.auth("POST", "api/parking/renewPayment", q -> {
            JsonObject rec = parkingOf(d, q.need("numberPlate"));
            if (rec == null) throw new Fail("NOT_PARKING", "该车辆没有进行中的停车");
            int minute = q.i("minute") == null ? 60 : q.i("minute");
            JsonObject park = d.get("parks", "id", Data.str(rec, "_parkId"), "停车场");
            return PayApis.payment(d, q.phone, rec, fee(park, minute), minute);
        });
        s.auth("GET", "api/parking/getDdtcToken", q -> d.singles.has("ddtcToken") ? d.singles.get("ddtcToken").getAsString() : newDdtc(d));
        s.auth("GET", "api/parking/refreshDdtcToken", q -> newDdtc(d));
        s.auth("GET", "api/parking/getLotDeviceInfo", q -> {
            JsonObject lot = lot(d, q.l("branchId"), q.need("lotCode")), o = new JsonObject();
            o.add("lotCode", lot.get("lotCode"));
            o.addProperty("deviceNo", "LOCK-" + Data.str(lot, "id"));
            o.addProperty("lockStatus", Data.integer(lot, "_lockStatus"));
            o.add("parkingStatus", lot.get("parkingStatus"));
            o.addProperty("carParkName", Data.str(d.get("parks", "id", Data.str(lot, "parkId"), "停车场"), "carParkName"));
            return o;
        });
        s.auth("POST", "api/parking/pushLockStatus", q -> {
            JsonObject b = q.body();
            if (b.has("lotCode")) {
                JsonObject lot = d.find("lots", "lotCode", b.get("lotCode").getAsString());
                if (lot != null && b.has("lockStatus")) lot.add("_lockStatus", b.get("lockStatus"));
            }
            return "ok";
        });
        s.auth("POST", "api/voiceStatistical/createRecord", q -> { d.add("voiceRecords", q.body().deepCopy()); return "ok"; });

        // --- ParkingRecordApi and ScanApi
        s.auth("GET", "api/parkingRecord/record_list", q -> {
            Integer status = q.i("status"), type = q.i("parkingType");
            return Data.page(d.where("records", r -> q.phone.equals(Data.str(r, ME))
                    && (status == null || (status == 2 ? isOwed(r) : Data.integer(r, "orderStatus") >= 30))
                    && (type == null || type == Data.integer(r, "parkingType"))), "comeTime", q.l("ltTime"), 10)
                    .stream().map(r -> record(d, r)).collect(Collectors.toList());
        });
        s.auth("GET", "api/parkingRecord/record_detail", q -> record(d, myRecord(d, q.phone, q.need("orderCode"))));
        s.auth("GET", "api/parkingRecord/over_pay", q -> {
            List<JsonObject> recs = new ArrayList<>();
            for (String code : q.need("orderCodes").split(",")) if (!code.trim().isEmpty()) recs.add(myRecord(d, q.phone, code.trim()));
            BigDecimal sum = recs.stream().map(r -> Data.money(r, "overPrice")).reduce(BigDecimal.ZERO, BigDecimal::add);
            if (sum.signum() <= 0) throw new Fail("NOTHING_OWED", "没有需要补缴的订单");
            return PayApis.pay(d, q.phone, q.s("paymentMark"), sum, "补缴停车费", String.valueOf(d.nextId()),
                    () -> recs.forEach(r -> settle(r, Data.money(r, "overPrice"), q.s("paymentMark"))));
        });
        s.auth("GET", "api/parkingRecord/evaluate_order", q -> {
            JsonObject r = d.get("records", "id", q.need("id"), "订单");
            r.addProperty("evaluateLevel", q.i("evaluateLevel"));
            return null;
        });
        s.auth("GET", "api/scan/list_parking_order", q -> d.where("records", r -> q.need("numberPlate").equals(Data.str(r, "numberPlate"))
                && Data.integer(r, "orderStatus") < 30).stream().map(r -> roadOrder(d, r)).collect(Collectors.toList()));
        // parkingCode: the order code (a record's QR), its lot code or its park's name (the home card)
        s.auth("GET", "api/scan/get_parking_order", q -> roadOrder(d, d.where("records", r -> q.phone.equals(Data.str(r, ME))
                && q.need("numberPlate").equals(Data.str(r, "numberPlate")) && Data.integer(r, "orderStatus") < 30
                && java.util.Arrays.asList(Data.str(r, "orderCode"), Data.str(r, "lotCode"), Data.str(r, "carParkName")).contains(q.need("parkingCode")))
                .stream().findFirst().orElseThrow(() -> new Fail("NOT_FOUND", "订单不存在"))));
        s.auth("POST", "api/scan/paymet", q -> PayApis.payRecord(d, q.phone, d.get("records", "orderCode", q.need("orderCode"), "订单"), q.s("paymentMark"), null));
    }

    // ---------- helpers

    static List<JsonObject> cities(Data d, String cityName, String areaName) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : d.t("cities")) {
            JsonObject city = Data.copy(c);
            boolean current = cityName == null || cityName.equals(Data.str(c, "areaName"));
            city.addProperty("isCurrentCityIs", current);
            city.addProperty("isHaveIsBranch", false);
            JsonArray children = new JsonArray();
            for (JsonElement e : c.getAsJsonArray("children")) {
                JsonObject a = Data.copy(e.getAsJsonObject());
                boolean cur = current && (areaName == null || areaName.isEmpty() || areaName.equals(Data.str(a, "areaName")));
                a.addProperty("isCurrentCityIs", cur);
                a.addProperty("isHaveIsBranch", true);
                a.addProperty("cityName", Data.str(c, "areaName"));
                a.add("children", new JsonArray());
                children.add(a);
            }
            city.add("children", children);
            out.add(city);
        }
        return out;
    }

    static List<JsonObject> byBranch(List<JsonObject> items, Long branchId) {
        return items.stream().filter(o -> branchId == null || !o.has("_branchId") || branchId == Data.longValue(o, "_branchId")).collect(Collectors.toList());
    }

    /** Parks of the branch (all if none), matching the name, nearest first (sortType 2: most free lots first). */
    static List<JsonObject> parks(Data d, Long branchId, Double lat, Double lng, String name, Integer sortType) {
        List<JsonObject> out = d.where("parks", p -> (branchId == null || branchId == Data.longValue(p, "branchId"))
                && (name == null || name.isEmpty() || Data.str(p, "carParkName").contains(name) || Data.str(p, "address").contains(name)))
                .stream().map(p -> park(d, p, lat, lng)).collect(Collectors.toList());
        if (sortType != null && sortType == 2) out.sort(Comparator.comparingInt((JsonObject p) -> Data.integer(p, "emptyLot")).reversed());
        else if (lat != null && lng != null) out.sort(Comparator.comparingDouble(p -> p.get("distance").getAsDouble()));
        return out;
    }

    static JsonObject park(Data d, JsonObject p, Double lat, Double lng) {
        JsonObject o = Data.copy(p);
        long free = d.where("lots", l -> Data.str(p, "id").equals(Data.str(l, "parkId")) && Data.integer(l, "parkingStatus") == 1).size();
        o.addProperty("emptyLot", free);
        o.addProperty("preordainLot", Data.bool(p, "preordainIs") ? free : 0);
        // the map's icons: 1 free, 2 few (a fifth or less free), 3 full
        o.addProperty("lotStatus", free == 0 ? 3 : free * 5 <= Data.integer(p, "totalLot") ? 2 : 1);
        if (lat != null && lng != null)
            o.addProperty("distance", Math.round(Data.distance(lat, lng, p.get("latitude").getAsDouble(), p.get("longitude").getAsDouble())));
        return o;
    }

    static JsonObject lot(Data d, Long branchId, String lotCode) {
        for (JsonObject l : d.where("lots", x -> lotCode.equalsIgnoreCase(Data.str(x, "lotCode")))) {
            JsonObject park = d.find("parks", "id", Data.str(l, "parkId"));
            if (branchId == null || branchId == Data.longValue(park, "branchId")) return l;
        }
        throw new Fail("LOT_NOT_FOUND", "泊位号不存在");
    }

    static JsonObject lotPark(Data d, Long branchId, String lotCode) {
        return d.get("parks", "id", Data.str(lot(d, branchId, lotCode), "parkId"), "停车场");
    }

    /** The park's fee for the minutes: its hourly price per started hour. */
    static BigDecimal fee(JsonObject park, int minute) {
        return Data.money(park, "price").multiply(BigDecimal.valueOf((minute + 59) / 60)).setScale(2, RoundingMode.HALF_UP);
    }

    static List<JsonObject> plates(Data d, String key) {
        return d.mine("cars", key).stream().map(c -> {
            JsonObject o = new JsonObject();
            o.add("id", c.get("id"));
            o.add("numberPlate", c.get("numberPlate"));
            o.add("isDefaultIs", c.get("isDefaultIs"));
            return o;
        }).collect(Collectors.toList());
    }

    static JsonObject myCar(Data d, String key, String id) {
        return d.getMine("cars", "id", id, "车辆", key);
    }

    static JsonObject myBooking(Data d, String key, String id) {
        return d.getMine("bookings", "id", id, "预定订单", key);
    }

    static JsonObject myRecord(Data d, String key, String orderCode) {
        return d.getMine("records", "orderCode", orderCode, "订单", key);
    }

    static JsonObject activeBooking(Data d, String plate) {
        return d.where("bookings", b -> plate.equals(Data.str(b, "numberPlate")) && Data.integer(b, "status") <= 10).stream().findFirst().orElse(null);
    }

    static JsonObject releaseHold(Data d, JsonObject booking) {
        JsonObject lot = d.find("lots", "_heldBy", Data.str(booking, "id"));
        if (lot != null) { lot.remove("_heldBy"); lot.addProperty("parkingStatus", 1); }
        return lot;
    }

    /** The plate's parking in progress (orderStatus 5 or 10), or null. */
    static JsonObject parkingOf(Data d, String plate) {
        return d.where("records", r -> plate.equals(Data.str(r, "numberPlate")) && Data.integer(r, "orderStatus") <= 10).stream().findFirst().orElse(null);
    }

    static JsonObject startParking(Data d, String key, JsonObject park, JsonObject lot, String plate, int prepaidMinutes) {
        long id = d.nextId(), now = Data.now();
        JsonObject r = new JsonObject();
        r.addProperty("id", id);
        r.addProperty("orderCode", "TC" + id);
        r.addProperty("numberPlate", plate);
        r.addProperty("carParkName", Data.str(park, "carParkName"));
        r.addProperty("_parkId", Data.longValue(park, "id"));
        r.addProperty("lotCode", lot == null ? null : Data.str(lot, "lotCode"));
        r.addProperty("parkingType", lot == null ? 1 : 2);
        r.addProperty("comeTime", now);
        r.addProperty("time", now);
        r.addProperty("orderStatus", 10);
        r.addProperty("totalPayPrice", BigDecimal.ZERO.setScale(2));
        r.addProperty("couponPrice", BigDecimal.ZERO.setScale(2));
        r.add("listPayLog", new JsonArray());
        r.addProperty(ME, key);
        if (lot != null) lot.addProperty("parkingStatus", 2);
        return d.add("records", r);
    }

    static boolean isOwed(JsonObject r) { int s = Data.integer(r, "orderStatus"); return s == 5 || s == 20; }

    static List<JsonObject> owed(Data d, String key) { return d.where("records", r -> key.equals(Data.str(r, ME)) && isOwed(r)); }

    /** A record as the app reads it; for one in progress the fee so far is computed from the park's price. */
    static JsonObject record(Data d, JsonObject r) {
        if (Data.integer(r, "orderStatus") == 10 && r.has("_parkId")) {
            JsonObject park = d.find("parks", "id", Data.str(r, "_parkId"));
            int minutes = (int) ((Data.now() - Data.time(r, "comeTime")) / 60000);
            BigDecimal total = fee(park, Math.max(minutes, 1)), paid = Data.money(r, "totalPayPrice"), coupon = Data.money(r, "couponPrice");
            r.addProperty("totalPrice", total);
            r.addProperty("shouldPayPrice", total.subtract(coupon).max(BigDecimal.ZERO));
            r.addProperty("overPrice", total.subtract(coupon).subtract(paid).max(BigDecimal.ZERO));
        }
        JsonObject o = Data.copy(r);
        o.addProperty("currentTime", Data.now());
        return o;
    }

    /** Books a payment on a record: adds to what was paid, logs it, and closes the record once nothing is owed. */
    static void settle(JsonObject r, BigDecimal amount, String mark) {
        r.addProperty("totalPayPrice", Data.money(r, "totalPayPrice").add(amount));
        r.addProperty("overPrice", Data.money(r, "overPrice").subtract(amount).max(BigDecimal.ZERO));
        JsonObject log = new JsonObject();
        log.addProperty("payPrice", amount);
        log.addProperty("paymentMark", mark == null ? "balance" : mark);
        log.addProperty("paymentMarkStr", PayApis.markName(mark));
        log.addProperty("payTime", Data.now());
        r.getAsJsonArray("listPayLog").add(log);
        if (Data.integer(r, "orderStatus") == 20 && Data.money(r, "overPrice").signum() == 0) r.addProperty("orderStatus", 30);
        if (Data.integer(r, "orderStatus") == 5) r.addProperty("orderStatus", 10);
    }

    /** Ends a parking in progress: the car leaves, the lot is freed. */
    static void finish(Data d, JsonObject r) {
        if (Data.integer(r, "orderStatus") > 10) return;
        r.addProperty("leaveTime", Data.now());
        r.addProperty("orderStatus", Data.money(r, "overPrice").signum() > 0 ? 20 : 30);
        JsonObject lot = d.find("lots", "lotCode", Data.str(r, "lotCode"));
        if (lot != null && Data.str(lot, "parkId").equals(Data.str(r, "_parkId"))) lot.addProperty("parkingStatus", 1);
    }

    static JsonObject roadOrder(Data d, JsonObject r) {
        JsonObject o = record(d, r);
        BigDecimal due = Data.money(o, "overPrice");
        o.addProperty("price", due);
        o.addProperty("beforDiscountPrice", Data.money(o, "totalPrice").subtract(Data.money(o, "totalPayPrice")).max(BigDecimal.ZERO));
        JsonObject park = d.find("parks", "id", Data.str(r, "_parkId"));
        o.addProperty("chargeRule", park == null ? null : Data.str(park, "chargeRule"));
        o.addProperty("useCoupon", Data.money(o, "couponPrice").signum() > 0);
        return o;
    }

    /** The home card of a car: carStatus 0 idle, 1 parking (road card), 2 booked (preordainCard). */
    static JsonObject card(Data d, String key, String plate) {
        JsonObject c = new JsonObject();
        c.addProperty("numberPlate", plate);
        c.addProperty("currentTime", Data.now());
        JsonObject rec = parkingOf(d, plate), bk = activeBooking(d, plate);
        if (rec != null) {
            JsonObject r = record(d, rec);
            c.addProperty("carStatus", 1);
            c.addProperty("carType", PayApis.activePass(d, plate) != null ? 2 : 1);
            for (String f : new String[]{"orderCode", "carParkName", "lotCode", "totalPrice", "couponPrice"}) c.add(f, r.get(f));
            c.add("time", r.get("time"));
            c.addProperty("alreadyPayPrice", Data.money(r, "totalPayPrice"));
            c.addProperty("price", Data.money(r, "overPrice"));
            c.addProperty("canUseCouponPrice", BigDecimal.ZERO.setScale(2));
        } else if (bk != null) {
            JsonObject b = Data.copy(bk);
            b.addProperty("currentTime", Data.now());
            c.addProperty("carStatus", 2);
            c.add("preordainCard", b);
            c.add("carParkName", bk.get("carParkName"));
            c.add("lotCode", bk.get("lotCode"));
            c.add("time", bk.get("time"));
        } else {
            c.addProperty("carStatus", 0);
            c.addProperty("time", Data.now());
        }
        return c;
    }

    static String newDdtc(Data d) {
        String t = UUID.randomUUID().toString().replace("-", "");
        d.singles.addProperty("ddtcToken", t);
        return t;
    }
}
