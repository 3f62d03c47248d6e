// Stand-in for the app's PHP backend (not available): the in-memory data from data.json and what each endpoint does with it.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Store {

    /** Status code (plain) and payload (encrypted by Backend) of one endpoint answer. */
    public static class Reply {
        public final String status;
        public final JsonElement data;

        Reply(String status, JsonElement data) {
            this.status = status;
            this.data = data;
        }
    }

    private static final String OK = "100";
    private static final String FAILED = "101";

    // postAd fields in the order Api_Service sends them; editAd sends ad_id and these less platform and firebase_id.
    private static final List<String> AD_FIELDS = Arrays.asList("platform", "title", "category_id", "subcategory_id",
            "subcategory_child_id", "price", "vedio_url", "description", "seller_name", "seller_contact", "province_id",
            "city_id", "year", "fuel", "km_driven", "pet_color", "breed", "job_type", "salary_period", "salary_range_1",
            "salary_range_2", "pos_type", "furnished", "rooms", "sq_feet", "nearest_area", "latitude", "longitude",
            "user_id", "firebase_id");
    // Kept as numeric text: the client parses these with Double/Float/Integer.parseInt.
    private static final List<String> NUMERIC = Arrays.asList("price", "salary_range_1", "salary_range_2",
            "km_driven", "sq_feet", "rooms");

    private final Path dataFile;
    private final List<JsonObject> fcmMessages = new ArrayList<>();
    private JsonObject root;

    Store(Path dataFile) {
        this.dataFile = dataFile;
        reset();
    }

    /** Reloads data.json, dropping every change, and forgets the FCM messages. */
    public synchronized void reset() {
        try {
            String text = new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8);
            root = new JsonParser().parse(text).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        fcmMessages.clear();
    }

    public synchronized JsonArray categories() {
        return root.getAsJsonArray("categories");
    }

    public synchronized JsonArray cities() {
        return root.getAsJsonArray("cities");
    }

    public synchronized JsonArray users() {
        return root.getAsJsonArray("users");
    }

    public synchronized JsonArray ads() {
        return root.getAsJsonArray("ads");
    }

    public synchronized JsonArray favourites() {
        return root.getAsJsonArray("favourites");
    }

    public synchronized JsonArray ratings() {
        return root.getAsJsonArray("ratings");
    }

    public synchronized JsonArray reports() {
        return root.getAsJsonArray("reports");
    }

    public synchronized JsonArray contacts() {
        return root.getAsJsonArray("contacts");
    }

    public synchronized JsonObject ad(String id) {
        return find(ads(), "id", id);
    }

    public synchronized JsonObject user(String id) {
        return find(users(), "id", id);
    }

    /** FCM send requests received since start or the last reset, oldest first. */
    public synchronized List<JsonObject> fcmMessages() {
        return new ArrayList<>(fcmMessages);
    }

    synchronized void addFcmMessage(JsonObject message) {
        fcmMessages.add(message);
    }

    synchronized boolean setUserImage(String userId, String image) {
        JsonObject user = user(userId);
        if (user == null) {
            return false;
        }
        user.addProperty("image", image);
        return true;
    }

    synchronized void addAdImages(String adId, List<String> names) {
        JsonObject ad = ad(adId);
        String images = s(ad, "images");
        ad.addProperty("images", (images.isEmpty() ? "" : images + ",") + String.join(",", names));
    }

    /** ip-api.com answer for a caller address, from the "geo" table. */
    synchronized JsonObject geo(InetAddress address) {
        JsonObject answer = new JsonObject();
        for (JsonElement e : root.getAsJsonArray("geo")) {
            JsonObject row = e.getAsJsonObject();
            if (sameAddress(s(row, "ip"), address)) {
                answer.addProperty("status", "success");
                for (Map.Entry<String, JsonElement> field : row.entrySet()) {
                    if (!field.getKey().equals("ip")) {
                        answer.add(field.getKey(), field.getValue());
                    }
                }
                return answer;
            }
        }
        // Any address not found in the geo table gets this "private range" failure, even a public
        // one, unlike ip-api.com, which looks up public addresses and gives this failure only for
        // private ones.
        answer.addProperty("status", "fail");
        answer.addProperty("message", "private range");
        answer.addProperty("query", address.getHostAddress());
        return answer;
    }

    /** Answers endpoint (file name without ".php") for the form fields f; null for an unknown endpoint. */
    synchronized Reply call(String endpoint, Map<String, String> f) {
        switch (endpoint) {
            case "getAllCategories":
                JsonObject tree = new JsonObject();
                tree.add("Categories", categories().deepCopy());
                return ok(tree);
            case "getAdByTopCategories":
                return topCategories();
            case "getCities":
                return ok(cities().deepCopy());
            case "addViewCount":
                return addViewCount(f.get("ad_id"));
            case "getSearchResults":
                return search(f);
            case "getAdByCategoryName":
                return adsByCategoryName(f.get("category_name"), f.get("city_name"));
            case "getfavourites":
                return favouriteAds(f.get("user_id"));
            case "getchats":
                return chatAds(f.get("adids"));
            case "getUserAds":
                String owner = f.get("user_id");
                return list(adsWhere(a -> s(a, "user_id").equals(owner)));
            case "removeAd":
                return removeAd(f.get("ad_id"), f.get("user_id"));
            case "verifyac":
                return verify(f.get("phone_email"));
            case "login":
                return login(f.get("phone_email"), f.get("pass"));
            case "registration":
                return register(f);
            case "registration_fb":
                return registerWith("fbid", f);
            case "registration_gmail":
                return registerWith("gmailid", f);
            case "editProfile":
                return editProfile(f);
            case "hidephone":
                return setHidePhone(f.get("user_id"), "1");
            case "showphone":
                return setHidePhone(f.get("user_id"), "0");
            case "deleteAccount":
                return deleteAccount(f.get("user_id"));
            case "delImage":
                return delImage(f.get("image_name"), f.get("ad_id"));
            case "delVideo":
                return delVideo(f.get("ad_id"));
            case "getRating":
                return ok(rating(f.get("user_id")));
            case "addRating":
                return addRating(f.get("user_id"), f.get("rating"), f.get("rater_id"));
            case "addReport":
                return addRecord(reports(), f, "user_id", "ad_id", "description");
            case "favourites":
                return toggleFavourite(f.get("user_id"), f.get("ad_id"));
            case "contactUs":
                return addRecord(contacts(), f, "name", "subject", "sender_email", "description");
            case "getSpecificAd":
                return specificAd(f.get("ad_id"), f.get("user_id"));
            case "postAd":
                return postAd(f);
            case "editAd":
                return editAd(f);
            default:
                return null;
        }
    }

    private Reply topCategories() {
        JsonArray rows = new JsonArray();
        for (JsonElement e : categories()) {
            if (rows.size() == 5) {
                break;
            }
            String id = s(e.getAsJsonObject(), "id");
            JsonArray ads = adsWhere(a -> s(a, "category_id").equals(id));
            if (ads.size() > 0) {
                JsonObject row = new JsonObject();
                row.addProperty("name", s(e.getAsJsonObject(), "name"));
                row.add("ads", ads);
                rows.add(row);
            }
        }
        if (rows.size() == 0) {
            return ok(message("RNA"));
        }
        JsonObject answer = new JsonObject();
        answer.add("topCategories", rows);
        return ok(answer);
    }

    private Reply addViewCount(String adId) {
        JsonObject ad = ad(adId);
        if (ad == null) {
            return failed();
        }
        ad.addProperty("view_count", String.valueOf(Integer.parseInt(s(ad, "view_count")) + 1));
        return ok(message("success"));
    }

    // Four request shapes (api.md §5): HomeSearch sends title/prices/city with the ids, SubChildCategory two ids,
    // AllCategories three ids, BrowseAd only city_name. HomeSearch and SubChildCategory need [] when nothing matches.
    private Reply search(Map<String, String> f) {
        boolean homeSearch = f.containsKey("title") || f.containsKey("price_1") || f.containsKey("price_2")
                || (f.containsKey("city_name") && f.containsKey("category_id"));
        boolean subChild = !homeSearch && f.containsKey("subcategory_id") && !f.containsKey("subcategory_child_id");
        String title = f.getOrDefault("title", "").toLowerCase();
        Double from = number(f.get("price_1"));
        Double to = number(f.get("price_2"));
        JsonArray found = adsWhere(a -> s(a, "title").toLowerCase().contains(title)
                && sameId(a, "category_id", f) && sameId(a, "subcategory_id", f) && sameId(a, "subcategory_child_id", f)
                && (from == null || Double.parseDouble(s(a, "price")) >= from)
                && (to == null || Double.parseDouble(s(a, "price")) <= to)
                && inCity(a, f.get("city_name")));
        if (found.size() == 0 && (homeSearch || subChild)) {
            return ok(found);
        }
        return list(found);
    }

    private Reply adsByCategoryName(String categoryName, String cityName) {
        JsonObject top = null;
        for (JsonElement e : categories()) {
            if (s(e.getAsJsonObject(), "name").equalsIgnoreCase(categoryName)) {
                top = e.getAsJsonObject();
                break;
            }
        }
        if (top == null) {
            return ok(message("RNA"));
        }
        String id = s(top, "id");
        return list(adsWhere(a -> s(a, "category_id").equals(id) && inCity(a, cityName)));
    }

    private Reply favouriteAds(String userId) {
        JsonArray found = new JsonArray();
        for (JsonElement e : favourites()) {
            JsonObject ad = ad(s(e.getAsJsonObject(), "ad_id"));
            if (s(e.getAsJsonObject(), "user_id").equals(userId) && ad != null) {
                found.add(ad.deepCopy());
            }
        }
        return list(found);
    }

    private Reply chatAds(String adIds) {
        JsonArray found = new JsonArray();
        for (String id : (adIds == null ? "" : adIds).split(",")) {
            JsonObject ad = ad(id.trim());
            if (!id.trim().isEmpty() && ad != null) {
                found.add(ad.deepCopy());
            }
        }
        return list(found);
    }

    private Reply removeAd(String adId, String userId) {
        JsonObject ad = ad(adId);
        if (ad == null || !s(ad, "user_id").equals(userId)) {
            return failed();
        }
        removeAdAndFavourites(adId);
        return ok(message("success"));
    }

    private Reply verify(String phone) {
        JsonObject user = userByPhone(phone);
        if (user == null) {
            return new Reply("106", message("RNA"));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("id", s(user, "id"));
        answer.addProperty("name", s(user, "name"));
        return ok(answer);
    }

    private Reply login(String phone, String pass) {
        JsonObject user = userByPhone(phone);
        if (user == null || !s(user, "pass").equals(pass)) {
            return failed();
        }
        return ok(arrayOf(user));
    }

    private Reply register(Map<String, String> f) {
        String email = f.getOrDefault("email", "");
        String phone = f.getOrDefault("phone", "");
        if (!email.isEmpty() && find(users(), "email", email) != null) {
            return new Reply("104", message("Email already exist"));
        }
        if (!phone.isEmpty() && find(users(), "phone", phone) != null) {
            return new Reply("103", message("Phone already exist"));
        }
        return ok(arrayOf(newUser(f)));
    }

    // registration_fb / registration_gmail: find the user by the provider id, or create one.
    private Reply registerWith(String idKey, Map<String, String> f) {
        String providerId = f.getOrDefault(idKey, "");
        if (providerId.isEmpty()) {
            return failed();
        }
        JsonObject user = find(users(), idKey, providerId);
        if (user == null) {
            user = newUser(f);
            user.addProperty(idKey, providerId);
            user.addProperty("profilelink", f.getOrDefault("profilelink", ""));
        }
        return ok(arrayOf(user));
    }

    private Reply editProfile(Map<String, String> f) {
        JsonObject user = user(f.get("user_id"));
        if (user == null) {
            return failed();
        }
        // fbid/gmailid are not stored: the client sends e-mail texts under those names (gaps.md §d.9).
        for (String key : Arrays.asList("name", "email", "phone", "pass")) {
            if (f.containsKey(key)) {
                user.addProperty(key, f.get(key));
            }
        }
        return ok(user.deepCopy());
    }

    private Reply setHidePhone(String userId, String hide) {
        JsonObject user = user(userId);
        if (user == null) {
            return failed();
        }
        user.addProperty("hide_phone", hide);
        return ok(message("success"));
    }

    private Reply deleteAccount(String userId) {
        JsonObject user = user(userId);
        if (user == null) {
            return failed();
        }
        users().remove(user);
        for (JsonElement ad : adsWhere(a -> s(a, "user_id").equals(userId))) {
            removeAdAndFavourites(s(ad.getAsJsonObject(), "id"));
        }
        removeWhere(favourites(), o -> s(o, "user_id").equals(userId));
        return ok(message("success"));
    }

    private Reply delImage(String name, String adId) {
        JsonObject ad = ad(adId);
        if (ad == null) {
            return failed();
        }
        List<String> images = new ArrayList<>(Arrays.asList(s(ad, "images").split(",")));
        images.remove(name);
        ad.addProperty("images", String.join(",", images));
        return ok(message("success"));
    }

    private Reply delVideo(String adId) {
        JsonObject ad = ad(adId);
        if (ad == null) {
            return failed();
        }
        ad.addProperty("vedio_url", "");
        return ok(message("success"));
    }

    private Reply addRating(String userId, String rating, String raterId) {
        removeWhere(ratings(), o -> s(o, "user_id").equals(userId) && s(o, "rater_id").equals(raterId));
        JsonObject row = new JsonObject();
        row.addProperty("user_id", userId);
        row.addProperty("rater_id", raterId);
        row.addProperty("rating", rating);
        ratings().add(row);
        return ok(rating(userId));
    }

    private Reply addRecord(JsonArray table, Map<String, String> f, String... keys) {
        JsonObject row = new JsonObject();
        for (String key : keys) {
            row.addProperty(key, f.getOrDefault(key, ""));
        }
        row.addProperty("created_date", now());
        table.add(row);
        return ok(message("success"));
    }

    private Reply toggleFavourite(String userId, String adId) {
        if (ad(adId) == null) {
            return failed();
        }
        Predicate<JsonObject> match = o -> s(o, "user_id").equals(userId) && s(o, "ad_id").equals(adId);
        if (removeWhere(favourites(), match)) {
            return ok(message("removed"));
        }
        JsonObject row = new JsonObject();
        row.addProperty("user_id", userId);
        row.addProperty("ad_id", adId);
        favourites().add(row);
        return ok(message("added"));
    }

    private Reply specificAd(String adId, String userId) {
        JsonObject ad = ad(adId);
        if (ad == null) {
            return ok(message("RNA"));
        }
        JsonObject answer = ad.deepCopy();
        boolean fav = false;
        for (JsonElement e : favourites()) {
            fav |= s(e.getAsJsonObject(), "user_id").equals(userId) && s(e.getAsJsonObject(), "ad_id").equals(adId);
        }
        answer.addProperty("is_fav", fav ? "1" : "0");
        answer.addProperty("rating", s(rating(s(ad, "user_id")), "rating"));
        return ok(arrayOf(answer));
    }

    private Reply postAd(Map<String, String> f) {
        if (user(f.get("user_id")) == null) {
            return failed();
        }
        JsonObject ad = new JsonObject();
        String id = nextId(ads());
        ad.addProperty("id", id);
        for (String field : AD_FIELDS) {
            setAdField(ad, field, f.getOrDefault(field, ""));
        }
        ad.addProperty("category_name", topCategoryName(s(ad, "category_id")));
        ad.addProperty("images", "");
        ad.addProperty("online", "1");
        ad.addProperty("created_date", now());
        ad.addProperty("view_count", "0");
        ads().add(ad);
        JsonObject answer = message("success");
        answer.addProperty("ad_id", id);
        return ok(answer);
    }

    private Reply editAd(Map<String, String> f) {
        JsonObject ad = ad(f.get("ad_id"));
        if (ad == null || !s(ad, "user_id").equals(f.get("user_id"))) {
            return failed();
        }
        for (String field : AD_FIELDS) {
            if (f.containsKey(field) && !field.equals("platform") && !field.equals("firebase_id")) {
                setAdField(ad, field, f.get(field));
            }
        }
        ad.addProperty("category_name", topCategoryName(s(ad, "category_id")));
        return ok(message("success"));
    }

    private void setAdField(JsonObject ad, String field, String value) {
        String key = field.equals("pos_type") ? "position_type" : field;
        ad.addProperty(key, value.isEmpty() && NUMERIC.contains(key) ? "0" : value);
    }

    private JsonObject rating(String userId) {
        double sum = 0;
        int count = 0;
        for (JsonElement e : ratings()) {
            if (s(e.getAsJsonObject(), "user_id").equals(userId)) {
                sum += Double.parseDouble(s(e.getAsJsonObject(), "rating"));
                count++;
            }
        }
        BigDecimal average = BigDecimal.valueOf(count == 0 ? 0 : sum / count).setScale(2, RoundingMode.HALF_UP);
        JsonObject answer = new JsonObject();
        answer.addProperty("rating", average.stripTrailingZeros().toPlainString());
        answer.addProperty("count", String.valueOf(count));
        return answer;
    }

    private JsonObject newUser(Map<String, String> f) {
        JsonObject user = new JsonObject();
        user.addProperty("id", nextId(users()));
        user.addProperty("name", f.getOrDefault("name", ""));
        user.addProperty("email", f.getOrDefault("email", ""));
        user.addProperty("phone", f.getOrDefault("phone", ""));
        user.addProperty("pass", f.getOrDefault("pass", ""));
        user.addProperty("status", "1");
        user.addProperty("online", "1");
        user.addProperty("image", "");
        user.addProperty("profilelink", "");
        user.addProperty("firebase_id", f.getOrDefault("firebase_id", ""));
        user.addProperty("fbid", "");
        user.addProperty("gmailid", "");
        user.addProperty("hide_phone", "0");
        users().add(user);
        return user;
    }

    private JsonObject userByPhone(String phone) {
        for (JsonElement e : users()) {
            JsonObject user = e.getAsJsonObject();
            if (phone != null && !phone.isEmpty() && (s(user, "phone").equals(phone) || s(user, "email").equals(phone))) {
                return user;
            }
        }
        return null;
    }

    private void removeAdAndFavourites(String adId) {
        removeWhere(ads(), o -> s(o, "id").equals(adId));
        removeWhere(favourites(), o -> s(o, "ad_id").equals(adId));
    }

    private String topCategoryName(String id) {
        JsonObject top = find(categories(), "id", id);
        return top == null ? "" : s(top, "name");
    }

    private boolean inCity(JsonObject ad, String cityName) {
        if (cityName == null || cityName.isEmpty() || cityName.equalsIgnoreCase("All")) {
            return true;
        }
        JsonObject city = find(cities(), "id", s(ad, "city_id"));
        return city != null && s(city, "name").equalsIgnoreCase(cityName);
    }

    private static boolean sameId(JsonObject ad, String key, Map<String, String> f) {
        String id = f.get(key);
        return id == null || id.isEmpty() || s(ad, key).equals(id);
    }

    private static Double number(String text) {
        try {
            return text == null || text.trim().isEmpty() ? null : Double.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private JsonArray adsWhere(Predicate<JsonObject> test) {
        JsonArray found = new JsonArray();
        for (JsonElement e : ads()) {
            if (test.test(e.getAsJsonObject())) {
                found.add(e.deepCopy());
            }
        }
        return found;
    }

    private static boolean removeWhere(JsonArray table, Predicate<JsonObject> test) {
        boolean removed = false;
        for (Iterator<JsonElement> it = table.iterator(); it.hasNext(); ) {
            if (test.test(it.next().getAsJsonObject())) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    private static JsonObject find(JsonArray table, String key, String value) {
        for (JsonElement e : table) {
            if (s(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String nextId(JsonArray table) {
        int max = 0;
        for (JsonElement e : table) {
            max = Math.max(max, Integer.parseInt(s(e.getAsJsonObject(), "id")));
        }
        return String.valueOf(max + 1);
    }

    private static boolean sameAddress(String ip, InetAddress address) {
        try {
            return InetAddress.getByName(ip).equals(address);
        } catch (UnknownHostException e) {
            return false;
        }
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static JsonArray arrayOf(JsonObject o) {
        JsonArray array = new JsonArray();
        array.add(o.deepCopy());
        return array;
    }

    private static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return o;
    }

    private static Reply list(JsonArray ads) {
        return ok(ads.size() == 0 ? message("RNA") : ads);
    }

    private static Reply ok(JsonElement data) {
        return new Reply(OK, data);
    }

    private static Reply failed() {
        return new Reply(FAILED, message("failed"));
    }
}
