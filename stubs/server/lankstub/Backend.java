/*
 * Stand-in for the car-rental backend, used for local runs and tests. It answers the endpoints of
 * com.dev.lank.rest.ApiInterface that the app calls, with the field names the app sends and reads,
 * from its data file (countries, areas, companies, cars) and what the app sent: users, bookings,
 * reviews, notifications and contact messages live in memory for the life of the process; each
 * contact message is also printed as "CONTACT MESSAGE <email>: <message>", as the company gets it.
 * Replies are HTTP 200 with "status" 200 and "dataflow" 1 on success; a refusal has "status" 400,
 * "dataflow" 0 and a "message" in the request's language (en or ar).
 */
package lankstub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

final class Backend implements HttpHandler {
    static final int PAGE_SIZE = 5;
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    private static final DateTimeFormatter TIME = new DateTimeFormatterBuilder().parseCaseInsensitive()
            .appendPattern("hh:mm a").toFormatter(Locale.ENGLISH);
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final List<String> GROUPS = Arrays.asList("medium", "large", "premium", "pepple", "suvs");

    /** Replies in English and Arabic, by key. */
    private static final Map<String, String[]> MSG = new HashMap<>();

    static {
        msg("missing", "Please fill in: %s", "يرجى تعبئة: %s");
        msg("email_invalid", "The e-mail address is not valid.", "البريد الإلكتروني غير صالح.");
        msg("email_taken", "This e-mail is already registered.", "هذا البريد الإلكتروني مسجّل مسبقاً.");
        msg("user_check_ok", "Your details are fine. Verify your phone to finish signing up.", "بياناتك صحيحة. أكّد رقم هاتفك لإكمال التسجيل.");
        msg("registered", "Registration complete. Welcome!", "تم التسجيل بنجاح. أهلاً بك!");
        msg("login_ok", "Logged in successfully.", "تم تسجيل الدخول بنجاح.");
        msg("no_account", "No account uses this e-mail.", "لا يوجد حساب بهذا البريد الإلكتروني.");
        msg("wrong_password", "Wrong password.", "كلمة المرور غير صحيحة.");
        msg("social_account", "This account signs in with Google or Facebook.", "هذا الحساب يسجّل الدخول عبر جوجل أو فيسبوك.");
        msg("no_social_email", "The sign-in did not share an e-mail address.", "لم تتم مشاركة البريد الإلكتروني عند تسجيل الدخول.");
        msg("forgot_sent", "A new password has been sent to your e-mail.", "تم إرسال كلمة مرور جديدة إلى بريدك الإلكتروني.");
        msg("unknown_user", "Unknown user: please log in again.", "مستخدم غير معروف: يرجى تسجيل الدخول مجدداً.");
        msg("profile_loaded", "Profile loaded.", "تم تحميل الملف الشخصي.");
        msg("profile_ok", "Profile updated.", "تم تحديث الملف الشخصي.");
        msg("old_password_wrong", "The old password is wrong.", "كلمة المرور القديمة غير صحيحة.");
        msg("password_changed", "Password changed.", "تم تغيير كلمة المرور.");
        msg("ok", "Success", "تم بنجاح");
        msg("bad_dates", "Choose valid pick-up and return dates.", "اختر تاريخي استلام وتسليم صحيحين.");
        msg("dates_order", "The return must come after the pick-up.", "يجب أن يكون التسليم بعد الاستلام.");
        msg("bad_area", "Choose a pick-up area.", "اختر منطقة الاستلام.");
        msg("area_country", "The pick-up area is not in the chosen country.", "منطقة الاستلام ليست في الدولة المختارة.");
        msg("drop_country", "The car must be returned in the country of pick-up.", "يجب تسليم السيارة في دولة الاستلام.");
        msg("bad_age", "Enter the driver's age (18 or over).", "أدخل عمر السائق (18 سنة أو أكثر).");
        msg("no_cars", "No cars are available for this search.", "لا توجد سيارات متاحة لهذا البحث.");
        msg("bad_keyword", "Unknown filter: %s", "فلتر غير معروف: %s");
        msg("unknown_car", "This car does not exist.", "هذه السيارة غير موجودة.");
        msg("car_taken", "This car is already booked for these dates.", "هذه السيارة محجوزة في هذه التواريخ.");
        msg("price_changed", "The price for these dates is %s; please search again.", "السعر لهذه التواريخ هو %s، يرجى البحث مجدداً.");
        msg("payment_missing", "Choose a payment method.", "اختر طريقة الدفع.");
        msg("cash_not_allowed", "Cash payment needs a pick-up within %s hours.", "الدفع نقداً متاح فقط للاستلام خلال %s ساعة.");
        msg("card_not_allowed", "This company does not take card payments.", "هذه الشركة لا تقبل الدفع بالبطاقة.");
        msg("booking_created", "Booking saved. Please add the main driver's details.", "تم حفظ الحجز. يرجى إضافة بيانات السائق الرئيسي.");
        msg("unknown_booking", "This booking does not exist.", "هذا الحجز غير موجود.");
        msg("mismatch", "The booking details do not match (%s).", "بيانات الحجز غير متطابقة (%s).");
        msg("driver_too_young", "The driver must be at least %s years old.", "يجب ألا يقل عمر السائق عن %s سنة.");
        msg("driver_saved", "Driver details saved.", "تم حفظ بيانات السائق.");
        msg("driver_missing", "Add the main driver's details first.", "أضف بيانات السائق الرئيسي أولاً.");
        msg("booking_confirmed", "Your booking is confirmed.", "تم تأكيد حجزك.");
        msg("booking_confirmed_card", "Your booking is reserved; complete the card payment.", "تم حجز السيارة؛ أكمل الدفع بالبطاقة.");
        msg("already_confirmed", "This booking is already confirmed.", "هذا الحجز مؤكد مسبقاً.");
        msg("already_cancelled", "This booking is already cancelled.", "هذا الحجز ملغى مسبقاً.");
        msg("cancel_started", "This booking has already started and cannot be cancelled.", "بدأ هذا الحجز ولا يمكن إلغاؤه.");
        msg("cancelled", "Your booking has been cancelled.", "تم إلغاء حجزك.");
        msg("review_not_completed", "You can review a booking only after it has ended.", "يمكنك تقييم الحجز بعد انتهائه فقط.");
        msg("already_reviewed", "You have already reviewed this booking.", "لقد قيّمت هذا الحجز مسبقاً.");
        msg("bad_rating", "Give a rating from 1 to 5 and a comment.", "أعطِ تقييماً من 1 إلى 5 مع تعليق.");
        msg("review_saved", "Thank you for your review.", "شكراً لتقييمك.");
        msg("no_bookings", "No bookings to show.", "لا توجد حجوزات لعرضها.");
        msg("no_notifications", "You have no notifications.", "لا توجد لديك إشعارات.");
        msg("contact_saved", "Thank you, your message has been sent.", "شكراً لك، تم إرسال رسالتك.");
        msg("n_confirmed", "Booking #%s: %s from %s to %s is confirmed.", "الحجز رقم %s: %s من %s إلى %s مؤكد.");
        msg("n_cancelled", "Booking #%s: %s has been cancelled.", "الحجز رقم %s: %s تم إلغاؤه.");
        msg("n_reviewed", "You rated %s %s/5. Thank you!", "قيّمت %s بـ %s/5. شكراً لك!");
        msg("ac", "AC", "مكيّف");
        msg("nac", "Non AC", "بدون مكيّف");
        msg("automatic", "Automatic", "أوتوماتيك");
        msg("manual", "Manual", "يدوي");
    }

    private static void msg(String key, String en, String ar) {
        MSG.put(key, new String[]{en, ar});
    }

    static String text(String lang, String key, Object... args) {
        return String.format(MSG.get(key)["ar".equals(lang) ? 1 : 0], args);
    }

    /** A refusal: the reply carries its message and dataflow 0. */
    static final class Refusal extends RuntimeException {
        final String key;
        final Object[] args;

        Refusal(String key, Object... args) {
            super(key);
            this.key = key;
            this.args = args;
        }
    }

    // ---- data file ----
    static final class Catalog {
        List<Country> countries;
        List<Area> areas;
        List<Company> companies;
        List<Car> cars;
    }

    static final class Country {
        int id;
        String name_en, name_ar;
    }

    static final class Area {
        int id, country_id;
        String name_en, name_ar;
    }

    static final class Company {
        int id, mincashbook, delivery_price, airport_price;
        String name_en, name_ar, address_en, address_ar, color_hex;
        boolean card_payment;
    }

    static final class Car {
        int id, company_id, area_id, doors, seats, suitcases, price_day, min_driver_age;
        String name_en, name_ar, color_en, color_ar, color_hex, fuel, fuel_policy, transmission, group;
        String description_en, description_ar;
        boolean ac;
        double rating;
        Map<String, Integer> extras;
        List<String> services;
    }

    // ---- state ----
    static final class User {
        int id;
        String username, firstName = "", lastName = "", email, password, phone = "", phoneCode = "";
        String location = "", country = "", image = "", deviceId, deviceType, provider;
        boolean phoneVerified;
    }

    static final class Booking {
        int id, userId, carId, pickArea, dropArea, amount;
        LocalDate start, end;
        String startTime, endTime, payment, order, state = "pending";
        String deliveryAddress, airportName, airportTime, airportFlight;
        Map<String, Integer> extras = new LinkedHashMap<>();
        Map<String, String> driver;
        boolean reviewed;
    }

    static final class Notice {
        int userId, carId;
        LocalDateTime time;
        String key;
        Object[] args;
    }

    private final Catalog catalog;
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Booking> bookings = new LinkedHashMap<>();
    private final Map<Integer, List<Integer>> reviews = new HashMap<>();
    private final List<Notice> notices = new ArrayList<>();
    private final List<Map<String, String>> contacts = new ArrayList<>();
    private final Map<String, Http.Upload> uploads = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    Backend(Path dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            catalog = new Gson().fromJson(reader, Catalog.class);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = Http.body(ex);
            if ("GET".equals(ex.getRequestMethod())) {
                get(ex, path);
                return;
            }
            Map<String, String> p;
            Map<String, Http.Upload> files = new HashMap<>();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) {
                p = Http.params(ex, new byte[0]);
                Http.multipart(ex, body, p, files);
            } else {
                p = Http.params(ex, body);
            }
            String lang = "ar".equals(p.get("language")) ? "ar" : "en";
            JsonObject reply;
            synchronized (this) {
                try {
                    reply = route(path.substring(1), p, files, lang, Http.origin(ex, "http"));
                } catch (Refusal r) {
                    reply = new JsonObject();
                    reply.addProperty("status", 400);
                    reply.addProperty("dataflow", 0);
                    reply.addProperty("message", text(lang, r.key, r.args));
                }
            }
            if (reply == null) {
                reply = new JsonObject();
                reply.addProperty("status", 404);
                reply.addProperty("dataflow", 0);
                reply.addProperty("message", "No such endpoint: " + path);
                Http.json(ex, 404, reply);
            } else {
                Http.json(ex, 200, reply);
            }
        } catch (Exception e) {
            e.printStackTrace();
            JsonObject reply = new JsonObject();
            reply.addProperty("status", 500);
            reply.addProperty("dataflow", 0);
            reply.addProperty("message", "Server error: " + e);
            Http.json(ex, 500, reply);
        }
    }

    private JsonObject route(String endpoint, Map<String, String> p, Map<String, Http.Upload> files, String lang, String origin) {
        switch (endpoint) {
            case "user_check":
                checkNewUser(p);
                return ok(lang, "user_check_ok");
            case "register":
                return register(p, lang);
            case "login":
                return login(p, lang);
            case "loginWithGoogle":
                return social(p, "gm_", "google", lang);
            case "loginWithFB":
                return social(p, "fb_", "facebook", lang);
            case "forgotPassword":
                return forgot(p, lang);
            case "getUser":
                return getUser(p, lang);
            case "editProfile":
                return editProfile(p, files, lang, origin);
            case "resetPassword":
                return resetPassword(p, lang);
            case "Country":
                return places("country", lang);
            case "Area":
                return places("area", lang);
            case "searchCarlist":
                return searchCarList(p, lang, origin);
            case "filterBykeywords":
                return filter(p, lang, origin);
            case "bookingCar":
                return bookingCar(p, lang);
            case "mainDriverdetails":
                return driverDetails(p, lang);
            case "carnotification":
                return confirm(p, lang);
            case "RecentBooking":
            case "CompleteBooking":
            case "CancelBooking":
                return bookingList(endpoint, p, lang, origin);
            case "cancelCarbooking":
                return cancel(p, lang);
            case "Reviews":
                return review(p, lang);
            case "NotificationList":
                return notifications(p, lang, origin);
            case "ContactUs":
                return contact(p, lang);
            default:
                return null;
        }
    }

    // ---- users ----
    private JsonObject register(Map<String, String> p, String lang) {
        checkNewUser(p);
        User u = new User();
        u.id = users.size() + 1;
        u.username = p.get("username").trim();
        int space = u.username.indexOf(' ');
        u.firstName = space < 0 ? u.username : u.username.substring(0, space);
        u.lastName = space < 0 ? "" : u.username.substring(space + 1).trim();
        u.email = p.get("email").trim();
        u.password = p.get("password");
        u.phone = p.get("phone").trim();
        u.phoneCode = p.get("phone_code").trim();
        u.deviceId = p.get("device_id");
        u.deviceType = p.get("device_type");
        u.phoneVerified = "1".equals(p.get("otp"));
        users.put(u.id, u);
        return ok(lang, "registered", userJson(u));
    }

    private void checkNewUser(Map<String, String> p) {
        required(p, "username", "email", "password", "phone", "phone_code");
        String email = p.get("email").trim();
        if (!EMAIL.matcher(email).matches()) {
            throw new Refusal("email_invalid");
        }
        if (userByEmail(email) != null) {
            throw new Refusal("email_taken");
        }
    }

    private JsonObject login(Map<String, String> p, String lang) {
        required(p, "email", "password");
        User u = userByEmail(p.get("email").trim());
        if (u == null) {
            throw new Refusal("no_account");
        }
        if (u.password == null) {
            throw new Refusal("social_account");
        }
        if (!u.password.equals(p.get("password"))) {
            throw new Refusal("wrong_password");
        }
        device(u, p);
        return ok(lang, "login_ok", userJson(u));
    }

    /** Google and Facebook sign-in: the account is found, or made, by the e-mail the provider shared. */
    private JsonObject social(Map<String, String> p, String prefix, String provider, String lang) {
        String email = blankToEmpty(p.get(prefix + "email")).trim();
        if (email.isEmpty() || email.equals("(null)") || email.equals("null")) {
            throw new Refusal("no_social_email");
        }
        User u = userByEmail(email);
        if (u == null) {
            u = new User();
            u.id = users.size() + 1;
            u.email = email;
            u.provider = provider;
            String name = blankToEmpty(p.get(prefix + "name")).trim();
            u.username = name.isEmpty() ? email.substring(0, email.indexOf('@')) : name;
            int space = name.indexOf(' ');
            u.firstName = space < 0 ? name : name.substring(0, space);
            u.lastName = space < 0 ? "" : name.substring(space + 1).trim();
            users.put(u.id, u);
        }
        String image = blankToEmpty(p.get(prefix + "img"));
        if (u.image.isEmpty() && image.startsWith("http")) {
            u.image = image;
        }
        device(u, p);
        return ok(lang, "login_ok", userJson(u));
    }

    private JsonObject forgot(Map<String, String> p, String lang) {
        required(p, "email");
        User u = userByEmail(p.get("email").trim());
        if (u == null) {
            throw new Refusal("no_account");
        }
        if (u.password == null) {
            throw new Refusal("social_account");
        }
        StringBuilder temp = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            temp.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(random.nextInt(31)));
        }
        u.password = temp.toString();
        System.out.println("PASSWORD RESET " + u.email + ": " + u.password);
        System.out.flush();
        return ok(lang, "forgot_sent");
    }

    private JsonObject getUser(Map<String, String> p, String lang) {
        User u = user(p.get("userid"));
        device(u, p);
        return ok(lang, "profile_loaded", userJson(u));
    }

    private JsonObject editProfile(Map<String, String> p, Map<String, Http.Upload> files, String lang, String origin) {
        User u = user(p.get("userid"));
        required(p, "username", "email");
        String email = p.get("email").trim();
        if (!EMAIL.matcher(email).matches()) {
            throw new Refusal("email_invalid");
        }
        User other = userByEmail(email);
        if (other != null && other != u) {
            throw new Refusal("email_taken");
        }
        u.username = p.get("username").trim();
        u.email = email;
        u.firstName = blankToEmpty(p.get("first_name")).trim();
        u.lastName = blankToEmpty(p.get("last_name")).trim();
        u.location = blankToEmpty(p.get("location")).trim();
        u.country = blankToEmpty(p.get("country")).trim();
        if (p.get("phone") != null && !p.get("phone").trim().isEmpty()) {
            u.phone = p.get("phone").trim();
        }
        if (p.get("phone_code") != null && !p.get("phone_code").trim().isEmpty()) {
            u.phoneCode = p.get("phone_code").trim();
        }
        Http.Upload picture = files.get("profile_picture");
        if (picture != null && picture.data.length > 0) {
            String name = picture.fileName == null ? "" : picture.fileName;
            String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "jpg";
            String stored = "user" + u.id + "-" + (uploads.size() + 1) + "." + ext.replaceAll("[^a-z0-9]", "");
            uploads.put(stored, picture);
            u.image = origin + "/uploads/" + stored;
        }
        return ok(lang, "profile_ok", userJson(u));
    }

    private JsonObject resetPassword(Map<String, String> p, String lang) {
        User u = user(p.get("userid"));
        required(p, "oldPassword", "newPassword");
        if (u.password == null) {
            throw new Refusal("social_account");
        }
        if (!u.password.equals(p.get("oldPassword"))) {
            throw new Refusal("old_password_wrong");
        }
        u.password = p.get("newPassword");
        return ok(lang, "password_changed");
    }

    private void device(User u, Map<String, String> p) {
        if (p.get("device_id") != null) {
            u.deviceId = p.get("device_id");
        }
        if (p.get("device_type") != null) {
            u.deviceType = p.get("device_type");
        }
    }

    private JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("userid", u.id);
        o.addProperty("username", u.username);
        o.addProperty("first_name", u.firstName);
        o.addProperty("last_name", u.lastName);
        o.addProperty("firstName", u.firstName);
        o.addProperty("lastName", u.lastName);
        o.addProperty("email", u.email);
        o.addProperty("phone", u.phone);
        o.addProperty("phone_code", u.phoneCode);
        o.addProperty("imageURL", u.image);
        o.addProperty("ProfilePicture", u.image);
        o.addProperty("location", u.location);
        o.addProperty("country", u.country);
        return o;
    }

    private User userByEmail(String email) {
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    private User user(String id) {
        User u = users.get(number(id));
        if (u == null) {
            throw new Refusal("unknown_user");
        }
        return u;
    }

    // ---- catalogue and search ----
    private JsonObject places(String kind, String lang) {
        JsonArray list = new JsonArray();
        if (kind.equals("country")) {
            for (Country c : catalog.countries) {
                list.add(place(c.id, "ar".equals(lang) ? c.name_ar : c.name_en));
            }
        } else {
            for (Area a : catalog.areas) {
                list.add(place(a.id, "ar".equals(lang) ? a.name_ar : a.name_en));
            }
        }
        JsonObject response = new JsonObject();
        response.add(kind, list);
        return ok(lang, "ok", response);
    }

    private static JsonObject place(int id, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("value", value);
        return o;
    }

    /** What a search asked for, and the cars that answer it. */
    private final class Search {
        LocalDate start, end;
        String startTime, endTime;
        Area pick, drop;
        int days;
        double hourDiff;
        List<Car> cars = new ArrayList<>();

        Search(Map<String, String> p, String ageText) {
            start = date(p.get("startdate"));
            end = date(p.get("enddate"));
            startTime = timeText(p.get("starttime"));
            endTime = timeText(p.get("endtime"));
            LocalDateTime from = start.atTime(LocalTime.parse(startTime, TIME));
            LocalDateTime to = end.atTime(LocalTime.parse(endTime, TIME));
            if (!to.isAfter(from)) {
                throw new Refusal("dates_order");
            }
            pick = area(p.get("areaId"));
            if (pick == null) {
                throw new Refusal("bad_area");
            }
            Integer country = number(p.get("country"));
            if (country != null && country != pick.country_id) {
                throw new Refusal("area_country");
            }
            drop = area(p.get("drop_areaId"));
            if (drop == null) {
                drop = pick;
            } else if (drop.country_id != pick.country_id) {
                throw new Refusal("drop_country");
            }
            Integer age = number(ageText);
            if (age == null || age < 18) {
                throw new Refusal("bad_age");
            }
            days = days(from, to);
            hourDiff = Math.round(Duration.between(LocalDateTime.now(), from).toMinutes() / 60.0 * 100) / 100.0;
            for (Car car : catalog.cars) {
                if (car.area_id == pick.id && car.min_driver_age <= age && available(car.id, start, end, 0)) {
                    cars.add(car);
                }
            }
        }

        JsonObject reply(List<Car> shown, String lang, String origin) {
            JsonArray list = new JsonArray();
            for (Car car : shown) {
                list.add(carJson(car, this, lang, origin));
            }
            JsonObject reply = shown.isEmpty() ? status(200, 0, text(lang, "no_cars")) : ok(lang, "ok");
            reply.add("response", list);
            return reply;
        }
    }

    private JsonObject searchCarList(Map<String, String> p, String lang, String origin) {
        Search s = new Search(p, p.get("age_between"));
        List<Car> shown = s.cars;
        Integer page = number(p.get("pageId"));
        if (page != null) {
            int from = Math.max(0, (page - 1) * PAGE_SIZE);
            shown = s.cars.subList(Math.min(from, s.cars.size()), Math.min(from + PAGE_SIZE, s.cars.size()));
        }
        return s.reply(shown, lang, origin);
    }

    /**
     * Keyword filter as FilterFragment builds it: chkval lists the checked values and typename
     * the group of each, in the same order ("fuelon" / "fuel", "AC" or "NAC" / "aircond", "4" /
     * "door" (4+ doors), "5" / "seats" (4+ seats)), except that the car-type values (medium, large,
     * premium, pepple, suvs) all stand under one trailing "cartype".
     */
    private JsonObject filter(Map<String, String> p, String lang, String origin) {
        Search s = new Search(p, p.get("driver"));
        List<String> values = tokens(p.get("chkval"));
        List<String> types = tokens(p.get("typename"));
        boolean fullToFull = false;
        Set<Boolean> ac = new HashSet<>();
        Set<String> groups = new HashSet<>();
        int minDoors = 0;
        int minSeats = 0;
        int i = 0;
        for (String type : types) {
            if (type.equals("cartype")) {
                while (i < values.size()) {
                    String group = values.get(i++);
                    if (!GROUPS.contains(group)) {
                        throw new Refusal("bad_keyword", group);
                    }
                    groups.add(group);
                }
            } else if (i < values.size()) {
                String value = values.get(i++);
                if (type.equals("fuel") && value.equals("fuelon")) {
                    fullToFull = true;
                } else if (type.equals("aircond") && (value.equals("AC") || value.equals("NAC"))) {
                    ac.add(value.equals("AC"));
                } else if ((type.equals("4") || type.equals("door")) && value.equals("4")) {
                    minDoors = 4;
                } else if ((type.equals("5") || type.equals("seats")) && value.equals("5")) {
                    minSeats = 4;
                } else {
                    throw new Refusal("bad_keyword", type + "=" + value);
                }
            }
        }
        if (i < values.size()) {
            throw new Refusal("bad_keyword", values.get(i));
        }
        List<Car> shown = new ArrayList<>();
        for (Car car : s.cars) {
            if ((!fullToFull || car.fuel_policy.equals("full_to_full")) && (ac.isEmpty() || ac.contains(car.ac))
                    && car.doors >= minDoors && car.seats >= minSeats && (groups.isEmpty() || groups.contains(car.group))) {
                shown.add(car);
            }
        }
        return s.reply(shown, lang, origin);
    }

    private JsonObject carJson(Car car, Search s, String lang, String origin) {
        boolean ar = "ar".equals(lang);
        Company company = company(car.company_id);
        JsonObject o = new JsonObject();
        o.addProperty("id", "0");
        o.addProperty("car_id", String.valueOf(car.id));
        o.addProperty("Car_name", ar ? car.name_ar : car.name_en);
        o.addProperty("color", ar ? car.color_ar : car.color_en);
        o.addProperty("Car_Image", origin + "/images/car/" + car.id + ".png");
        o.addProperty("petrol", car.fuel.equals("petrol") ? "yes" : "no");
        o.addProperty("rating", String.format(Locale.ROOT, "%.1f", rating(car)));
        o.addProperty("numdoors", String.valueOf(car.doors));
        o.addProperty("numseats", String.valueOf(car.seats));
        o.addProperty("actyp", text(lang, car.ac ? "ac" : "nac"));
        o.addProperty("Suitcases", String.valueOf(car.suitcases));
        o.addProperty("Transmission", text(lang, car.transmission));
        o.addProperty("detail_price", String.valueOf(car.price_day));
        o.addProperty("Total_price", String.valueOf(car.price_day * s.days));
        o.addProperty("Start_date", s.start.format(DATE));
        o.addProperty("Start_time", s.startTime);
        o.addProperty("end_date", s.end.format(DATE));
        o.addProperty("End_time", s.endTime);
        o.addProperty("location", String.valueOf(s.pick.id));
        o.addProperty("drop_location", String.valueOf(s.drop.id));
        o.addProperty("droploc", String.valueOf(s.drop.id));
        o.addProperty("supplier_company", ar ? company.name_ar : company.name_en);
        o.addProperty("Car_OwnerName", ar ? company.name_ar : company.name_en);
        o.addProperty("Car_Owneraddress", ar ? company.address_ar : company.address_en);
        o.addProperty("compayuser_id", String.valueOf(company.id));
        o.addProperty("Company_Logo", origin + "/images/company/" + company.id + ".png");
        o.addProperty("Car_description", ar ? car.description_ar : car.description_en);
        o.addProperty("driver_age", String.valueOf(car.min_driver_age));
        for (String quantity : new String[]{"gps", "Driver", "Child_Booster", "Child_Seat", "Baby_Seat"}) {
            o.addProperty(quantity, "0");
        }
        o.addProperty("Driver_price", extra(car, "driver"));
        o.addProperty("gps_price", extra(car, "gps"));
        o.addProperty("Child_Booster_price", extra(car, "child_booster"));
        o.addProperty("Child_Seat_price", extra(car, "child_seat"));
        o.addProperty("Baby_Seat_price", extra(car, "baby_seat"));
        o.addProperty("Location_charge_price", extra(car, "location_charge"));
        o.addProperty("Unlimited_Mileage", service(car, "unlimited_mileage"));
        o.addProperty("Free_Cancellation", service(car, "free_cancellation"));
        o.addProperty("Manage_Booking", service(car, "manage_booking"));
        o.addProperty("Customer_Support", service(car, "customer_support"));
        o.addProperty("Theft_Waiver", service(car, "theft_waiver"));
        o.addProperty("Collision_Demage_Waiver", service(car, "collision_damage_waiver"));
        o.addProperty("mincashbook", String.valueOf(company.mincashbook));
        o.addProperty("hourdiff", s.hourDiff);
        o.addProperty("Delivery", company.delivery_price > 0 ? "1" : "");
        o.addProperty("Delivery_price", String.valueOf(company.delivery_price));
        o.addProperty("Airport", company.airport_price > 0 ? "1" : "");
        o.addProperty("Airport_price", String.valueOf(company.airport_price));
        o.addProperty("cardpaymentavailable", company.card_payment ? "1" : "0");
        return o;
    }

    private static String extra(Car car, String name) {
        Integer price = car.extras.get(name);
        return String.valueOf(price == null ? 0 : price);
    }

    private static String service(Car car, String name) {
        return car.services.contains(name) ? "1" : "0";
    }

    private double rating(Car car) {
        List<Integer> given = reviews.get(car.id);
        if (given == null || given.isEmpty()) {
            return car.rating;
        }
        return given.stream().mapToInt(Integer::intValue).average().orElse(car.rating);
    }

    private boolean available(int carId, LocalDate start, LocalDate end, int exceptBooking) {
        for (Booking b : bookings.values()) {
            if (b.carId == carId && b.id != exceptBooking && b.state.equals("confirmed")
                    && !start.isAfter(b.end) && !end.isBefore(b.start)) {
                return false;
            }
        }
        return true;
    }

    // ---- bookings ----
    private JsonObject bookingCar(Map<String, String> p, String lang) {
        User u = user(p.get("customer_id"));
        Car car = car(p.get("car_id"));
        Company company = company(car.company_id);
        same("carowner_id", number(p.get("carowner_id")), company.id);
        Area pick = area(p.get("pickuplocation"));
        same("pickuplocation", pick == null ? null : pick.id, car.area_id);
        Area drop = area(p.get("droploction"));
        if (drop == null) {
            drop = pick;
        } else if (drop.country_id != pick.country_id) {
            throw new Refusal("drop_country");
        }
        LocalDate start = date(p.get("startdate"));
        LocalDate end = date(p.get("enddate"));
        String startTime = timeText(p.get("starttime"));
        String endTime = timeText(p.get("endtime"));
        LocalDateTime from = start.atTime(LocalTime.parse(startTime, TIME));
        LocalDateTime to = end.atTime(LocalTime.parse(endTime, TIME));
        if (!to.isAfter(from)) {
            throw new Refusal("dates_order");
        }
        if (!available(car.id, start, end, 0)) {
            throw new Refusal("car_taken");
        }
        int base = car.price_day * days(from, to);
        Integer sent = number(p.get("amount"));
        if (sent == null || sent != base) {
            throw new Refusal("price_changed", base);
        }
        String payment = blankToEmpty(p.get("payment_method"));
        double hours = Duration.between(LocalDateTime.now(), from).toMinutes() / 60.0;
        if (payment.equals("0")) {
            if (!(company.mincashbook > hours)) {
                throw new Refusal("cash_not_allowed", company.mincashbook);
            }
        } else if (payment.equals("1")) {
            if (!company.card_payment) {
                throw new Refusal("card_not_allowed");
            }
        } else {
            throw new Refusal("payment_missing");
        }
        Booking b = null;
        Integer previous = number(p.get("booking_id"));
        if (previous != null && bookings.containsKey(previous)) {
            Booking old = bookings.get(previous);
            if (old.userId == u.id && old.state.equals("pending")) {
                b = old;
            }
        }
        if (b == null) {
            b = new Booking();
            b.id = bookings.size() + 1;
            b.order = "LNK" + (10000 + b.id);
            bookings.put(b.id, b);
        }
        b.userId = u.id;
        b.carId = car.id;
        b.pickArea = pick.id;
        b.dropArea = drop.id;
        b.start = start;
        b.end = end;
        b.startTime = startTime;
        b.endTime = endTime;
        b.payment = payment;
        b.extras.clear();
        int total = base;
        String[][] fields = {{"driver", "driver"}, {"gps", "gps"}, {"booster", "child_booster"}, {"childseat", "child_seat"}, {"babyseat", "baby_seat"}};
        for (String[] field : fields) {
            // A ticked extra whose quantity is left empty comes as "" and counts as one; "0" is none.
            String typed = p.get(field[0]);
            Integer quantity = typed != null && typed.trim().isEmpty() ? Integer.valueOf(1) : number(typed);
            int price = Integer.parseInt(extra(car, field[1]));
            if (quantity != null && quantity > 0 && price > 0) {
                b.extras.put(field[1], quantity);
                total += quantity * price;
            }
        }
        b.deliveryAddress = blankToEmpty(p.get("delivery_address")).trim();
        if (!b.deliveryAddress.isEmpty() && company.delivery_price > 0) {
            total += company.delivery_price;
        }
        b.airportName = blankToEmpty(p.get("airportairport")).trim();
        b.airportTime = blankToEmpty(p.get("airporttime")).trim();
        b.airportFlight = blankToEmpty(p.get("airportflight")).trim();
        if (!b.airportName.isEmpty() && company.airport_price > 0) {
            total += company.airport_price;
        }
        b.amount = total;
        JsonObject response = new JsonObject();
        response.addProperty("Variable4", b.id);
        response.addProperty("order", b.order);
        response.addProperty("customer_id", String.valueOf(u.id));
        response.addProperty("car_id", String.valueOf(car.id));
        response.addProperty("username", u.username);
        response.addProperty("companyname", "ar".equals(lang) ? company.name_ar : company.name_en);
        response.addProperty("amount", String.valueOf(total));
        return ok(lang, "booking_created", response);
    }

    private JsonObject driverDetails(Map<String, String> p, String lang) {
        Booking b = booking(p.get("booking_id"));
        same("userId", number(p.get("userId")), b.userId);
        same("car_id", number(p.get("car_id")), b.carId);
        if (b.state.equals("cancelled")) {
            throw new Refusal("already_cancelled");
        }
        required(p, "username", "email", "phone", "age", "passport_number", "licence_number");
        Car car = car(String.valueOf(b.carId));
        Integer age = number(p.get("age"));
        if (age == null || age < car.min_driver_age) {
            throw new Refusal("driver_too_young", car.min_driver_age);
        }
        b.driver = new LinkedHashMap<>();
        for (String key : new String[]{"username", "email", "phone", "age", "passport_number", "licence_number", "id_no"}) {
            b.driver.put(key, blankToEmpty(p.get(key)).trim());
        }
        JsonObject response = new JsonObject();
        response.addProperty("booking_id", b.id);
        response.addProperty("username", b.driver.get("username"));
        return ok(lang, "driver_saved", response);
    }

    private JsonObject confirm(Map<String, String> p, String lang) {
        Booking b = booking(p.get("orderId"));
        Car car = car(String.valueOf(b.carId));
        same("customer_id", number(p.get("customer_id")), b.userId);
        same("car_id", number(p.get("car_id")), b.carId);
        same("carowner_id", number(p.get("carowner_id")), car.company_id);
        same("price", number(p.get("price")), b.amount);
        same("payment", number(p.get("payment")), number(b.payment));
        if (!b.start.equals(dateOrNull(p.get("pickupdate"))) || !b.end.equals(dateOrNull(p.get("returndate")))) {
            throw new Refusal("mismatch", "pickupdate/returndate");
        }
        if (b.state.equals("confirmed")) {
            throw new Refusal("already_confirmed");
        }
        if (b.state.equals("cancelled")) {
            throw new Refusal("already_cancelled");
        }
        if (b.driver == null) {
            throw new Refusal("driver_missing");
        }
        if (!available(b.carId, b.start, b.end, b.id)) {
            throw new Refusal("car_taken");
        }
        b.state = "confirmed";
        notice(b, "n_confirmed", b.id, car, b.start.format(DATE), b.end.format(DATE));
        return ok(lang, b.payment.equals("1") ? "booking_confirmed_card" : "booking_confirmed");
    }

    private JsonObject bookingList(String which, Map<String, String> p, String lang, String origin) {
        User u = user(p.get("userId"));
        LocalDate today = LocalDate.now();
        List<Booking> shown = new ArrayList<>();
        for (Booking b : bookings.values()) {
            if (b.userId != u.id) {
                continue;
            }
            boolean confirmed = b.state.equals("confirmed");
            if ((which.equals("RecentBooking") && confirmed && !b.end.isBefore(today))
                    || (which.equals("CompleteBooking") && confirmed && b.end.isBefore(today))
                    || (which.equals("CancelBooking") && b.state.equals("cancelled"))) {
                shown.add(b);
            }
        }
        if (which.equals("RecentBooking")) {
            shown.sort(Comparator.comparing((Booking b) -> b.start));
        } else {
            shown.sort(Comparator.comparing((Booking b) -> b.end).reversed());
        }
        JsonArray list = new JsonArray();
        for (Booking b : shown) {
            Car car = car(String.valueOf(b.carId));
            boolean ended = b.end.isBefore(today);
            JsonObject o = new JsonObject();
            o.addProperty("id", b.id);
            o.addProperty("booking_id", b.id);
            o.addProperty("order", b.order);
            o.addProperty("car_id", car.id);
            o.addProperty("carowner_id", car.company_id);
            // Every booking the recent list shows may be asked to cancel; cancel refuses one under way.
            o.addProperty("cancel_status", b.state.equals("confirmed") && !ended ? 1 : 0);
            o.addProperty("review_status", b.state.equals("confirmed") && ended && !b.reviewed ? "1" : "0");
            o.addProperty("Car_name", "ar".equals(lang) ? car.name_ar : car.name_en);
            o.addProperty("Customer_Name", b.driver != null ? b.driver.get("username") : u.username);
            o.addProperty("startdate", b.start.format(DATE));
            o.addProperty("enddate", b.end.format(DATE));
            o.addProperty("starttime", b.startTime);
            o.addProperty("endtime", b.endTime);
            o.addProperty("price", String.valueOf(b.amount));
            o.addProperty("Car_Image", origin + "/images/car/" + car.id + ".png");
            o.addProperty("rating", String.format(Locale.ROOT, "%.1f", rating(car)));
            list.add(o);
        }
        JsonObject reply = shown.isEmpty() ? status(200, 0, text(lang, "no_bookings")) : ok(lang, "ok");
        reply.add("response", list);
        return reply;
    }

    private JsonObject cancel(Map<String, String> p, String lang) {
        Booking b = booking(p.get("id"));
        same("booking_id", number(p.get("booking_id")), b.id);
        String order = blankToEmpty(p.get("order")).trim();
        if (!order.isEmpty() && !order.equals(b.order)) {
            throw new Refusal("mismatch", "order");
        }
        if (b.state.equals("cancelled")) {
            throw new Refusal("already_cancelled");
        }
        if (!pickup(b).isAfter(LocalDateTime.now())) {
            throw new Refusal("cancel_started");
        }
        b.state = "cancelled";
        notice(b, "n_cancelled", b.id, car(String.valueOf(b.carId)));
        return ok(lang, "cancelled");
    }

    private JsonObject review(Map<String, String> p, String lang) {
        Booking b = booking(p.get("booking_id"));
        Car car = car(String.valueOf(b.carId));
        same("userId", number(p.get("userId")), b.userId);
        same("post_id", number(p.get("post_id")), b.carId);
        Integer owner = number(p.get("carowner_id"));
        if (owner != null && owner != 0) {
            same("carowner_id", owner, car.company_id);
        }
        if (!b.state.equals("confirmed") || !b.end.isBefore(LocalDate.now())) {
            throw new Refusal("review_not_completed");
        }
        if (b.reviewed) {
            throw new Refusal("already_reviewed");
        }
        Integer points = number(p.get("ratingPoints"));
        if (points == null || points < 1 || points > 5 || blankToEmpty(p.get("review")).trim().isEmpty()) {
            throw new Refusal("bad_rating");
        }
        reviews.computeIfAbsent(car.id, k -> new ArrayList<>()).add(points);
        b.reviewed = true;
        notice(b, "n_reviewed", car, points);
        return ok(lang, "review_saved");
    }

    /** Notification text is kept as a message key and arguments, so it is shown in the reader's language. */
    private void notice(Booking b, String key, Object... args) {
        Notice n = new Notice();
        n.userId = b.userId;
        n.carId = b.carId;
        n.time = LocalDateTime.now();
        n.key = key;
        n.args = args;
        notices.add(n);
    }

    private JsonObject notifications(Map<String, String> p, String lang, String origin) {
        User u = user(p.get("userId"));
        JsonArray list = new JsonArray();
        DateTimeFormatter when = DateTimeFormatter.ofPattern("yyyy/MM/dd hh:mm a", Locale.ENGLISH);
        for (int i = notices.size() - 1; i >= 0; i--) {
            Notice n = notices.get(i);
            if (n.userId != u.id) {
                continue;
            }
            Object[] args = n.args.clone();
            for (int j = 0; j < args.length; j++) {
                if (args[j] instanceof Car) {
                    args[j] = "ar".equals(lang) ? ((Car) args[j]).name_ar : ((Car) args[j]).name_en;
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("Car_Image", origin + "/images/car/" + n.carId + ".png");
            o.addProperty("Customer_Name", u.username);
            o.addProperty("nofice", text(lang, n.key, args));
            o.addProperty("time", n.time.format(when));
            list.add(o);
        }
        JsonObject reply = list.size() == 0 ? status(200, 0, text(lang, "no_notifications")) : ok(lang, "ok");
        reply.add("response", list);
        return reply;
    }

    private JsonObject contact(Map<String, String> p, String lang) {
        required(p, "name", "email", "message");
        if (!EMAIL.matcher(p.get("email").trim()).matches()) {
            throw new Refusal("email_invalid");
        }
        Map<String, String> message = new LinkedHashMap<>();
        message.put("name", p.get("name").trim());
        message.put("email", p.get("email").trim());
        message.put("message", p.get("message").trim());
        message.put("time", LocalDateTime.now().toString());
        contacts.add(message);
        System.out.println("CONTACT MESSAGE " + message.get("email") + ": " + message.get("message"));
        System.out.flush();
        return ok(lang, "contact_saved");
    }

    private Booking booking(String id) {
        Booking b = bookings.get(number(id));
        if (b == null) {
            throw new Refusal("unknown_booking");
        }
        return b;
    }

    private LocalDateTime pickup(Booking b) {
        return b.start.atTime(LocalTime.parse(b.startTime, TIME));
    }

    // ---- pictures ----
    private void get(HttpExchange ex, String path) throws IOException {
        byte[] data;
        String type = "image/png";
        synchronized (this) {
            if (path.startsWith("/uploads/") && uploads.containsKey(path.substring(9))) {
                Http.Upload upload = uploads.get(path.substring(9));
                data = upload.data;
                type = upload.contentType;
                if (type == null || type.contains("*")) {
                    type = path.endsWith(".png") ? "image/png" : path.endsWith(".gif") ? "image/gif" : "image/jpeg";
                }
            } else if (path.matches("/images/(car|company)/\\d+\\.png")) {
                data = images.get(path);
                if (data == null) {
                    data = picture(path);
                    if (data != null) {
                        images.put(path, data);
                    }
                }
            } else {
                data = null;
            }
        }
        if (data == null) {
            Http.send(ex, 404, "text/plain", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
        } else {
            Http.send(ex, 200, type, data);
        }
    }

    /**
     * A placeholder picture: one solid shape, a car's in its colour with a dark edge, so that white
     * cars show on the app's white cards; a company's in the company colour.
     */
    private byte[] picture(String path) throws IOException {
        int id = Integer.parseInt(path.replaceAll("\\D", ""));
        boolean isCar = path.startsWith("/images/car/");
        String color = null;
        for (Car c : catalog.cars) {
            if (isCar && c.id == id) {
                color = c.color_hex;
            }
        }
        for (Company c : catalog.companies) {
            if (!isCar && c.id == id) {
                color = c.color_hex;
            }
        }
        if (color == null) {
            return null;
        }
        BufferedImage image = new BufferedImage(isCar ? 400 : 120, isCar ? 240 : 120, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.decode(color));
        if (isCar) {
            g.fillRoundRect(20, 40, 360, 160, 40, 40);
            g.setColor(Color.decode("#37474F"));
            g.setStroke(new BasicStroke(8));
            g.drawRoundRect(24, 44, 352, 152, 40, 40);
        } else {
            g.fillOval(0, 0, 120, 120);
        }
        g.dispose();
        return Http.toPng(image);
    }

    // ---- small helpers ----
    private JsonObject ok(String lang, String key) {
        return status(200, 1, text(lang, key));
    }

    private JsonObject ok(String lang, String key, JsonObject response) {
        JsonObject reply = ok(lang, key);
        reply.add("response", response);
        return reply;
    }

    private static JsonObject status(int status, int dataflow, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("dataflow", dataflow);
        reply.addProperty("message", message);
        return reply;
    }

    private static void required(Map<String, String> p, String... keys) {
        List<String> missing = new ArrayList<>();
        for (String key : keys) {
            if (p.get(key) == null || p.get(key).trim().isEmpty()) {
                missing.add(key);
            }
        }
        if (!missing.isEmpty()) {
            throw new Refusal("missing", String.join(", ", missing));
        }
    }

    private static void same(String field, Integer sent, Integer expected) {
        if (sent == null || !sent.equals(expected)) {
            throw new Refusal("mismatch", field);
        }
    }

    private static String blankToEmpty(String s) {
        return s == null ? "" : s;
    }

    private static Integer number(String s) {
        try {
            return s == null ? null : (int) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static List<String> tokens(String s) {
        List<String> out = new ArrayList<>();
        for (String token : blankToEmpty(s).split(",")) {
            if (!token.trim().isEmpty()) {
                out.add(token.trim());
            }
        }
        return out;
    }

    private static LocalDate dateOrNull(String s) {
        if (s == null) {
            return null;
        }
        try {
            return LocalDate.parse(s.trim().replace('-', '/'), DATE);
        } catch (Exception e) {
            return null;
        }
    }

    private static LocalDate date(String s) {
        LocalDate d = dateOrNull(s);
        if (d == null) {
            throw new Refusal("bad_dates");
        }
        return d;
    }

    /** The time as the app writes it ("10:00 AM"); a missing time counts as 10:00 AM. */
    private static String timeText(String s) {
        if (s == null || s.trim().isEmpty()) {
            return "10:00 AM";
        }
        try {
            return LocalTime.parse(s.trim(), TIME).format(TIME);
        } catch (Exception e) {
            throw new Refusal("bad_dates");
        }
    }

    private static int days(LocalDateTime from, LocalDateTime to) {
        long minutes = Duration.between(from, to).toMinutes();
        return (int) Math.max(1, (minutes + 1439) / 1440);
    }

    private Area area(String id) {
        Integer n = number(id);
        for (Area a : catalog.areas) {
            if (n != null && a.id == n) {
                return a;
            }
        }
        return null;
    }

    private Company company(int id) {
        for (Company c : catalog.companies) {
            if (c.id == id) {
                return c;
            }
        }
        throw new IllegalStateException("data file: no company " + id);
    }

    private Car car(String id) {
        Integer n = number(id);
        for (Car c : catalog.cars) {
            if (n != null && c.id == n) {
                return c;
            }
        }
        throw new Refusal("unknown_car");
    }
}
