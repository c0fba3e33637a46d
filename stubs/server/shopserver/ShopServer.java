/*
 * A small working replacement of the shop's server, which can't be had here: it answers the app's
 * API (util/ApiUtils) on this machine from seed.json and its own state in memory.
 */
package shopserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShopServer {

    public static final int DEFAULT_PORT = 18080;

    /** The seed data, relative to the project's root (the working directory of the tests and of main). */
    private static final String SEED = "stubs/server/seed.json";

    private static final String OK = "200";

    private final HttpServer http;
    private final Gson gson = new Gson();
    private final String seedText;
    private final Map<String, Map<String, String>> lastForms = new HashMap<String, Map<String, String>>();

    // The seed, read again on reset, as stock and sales change.
    private Seed seed;
    private final Map<String, Product> products = new LinkedHashMap<String, Product>();
    private final Map<String, Attr> attrOfValue = new HashMap<String, Attr>();

    // What users do.
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, String> sessions = new HashMap<String, String>(); // sid -> userid
    private final Map<String, Map<String, CartItem>> carts = new HashMap<String, Map<String, CartItem>>();
    private final List<Address> addresses = new ArrayList<Address>();
    private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    private final List<Coupon> coupons = new ArrayList<Coupon>();
    private final List<Review> reviews = new ArrayList<Review>();
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private int lastId;

    private ShopServer(int port) throws IOException {
        seedText = new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        reset();
    }

    /** Starts the server on this machine's loopback address. */
    public static ShopServer start(int port) throws IOException {
        ShopServer server = new ShopServer(port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** Back to the seed data: no users, sessions, carts, orders... */
    public synchronized void reset() {
        lastForms.clear();
        users.clear();
        sessions.clear();
        carts.clear();
        addresses.clear();
        orders.clear();
        coupons.clear();
        uploads.clear();
        lastId = 0;
        seed = gson.fromJson(seedText, Seed.class);
        products.clear();
        for (Product p : seed.products) {
            products.put(p.pid, p);
        }
        attrOfValue.clear();
        for (Attr a : seed.attributes) {
            for (String valueId : a.values.keySet()) {
                attrOfValue.put(valueId, a);
            }
        }
        reviews.clear();
        for (Review review : seed.reviews) {
            review.reviewid = "s" + (reviews.size() + 1);
            reviews.add(review);
        }
    }

    /** The fields of the last request to a path such as "/Order/pay", or null. */
    public synchronized Map<String, String> lastForm(String path) {
        return lastForms.get(path);
    }

    /** Test hook: moves an order on (paid 50, shipped 110, completed 140...), as only the shop's staff could. */
    public synchronized void setOrderState(String oid, int orderstate) {
        Order order = orders.get(oid);
        if (order == null) {
            throw new IllegalArgumentException("no order " + oid);
        }
        order.orderstate = orderstate;
        if (orderstate >= 50 && orderstate <= 160 && blank(order.paytime)) {
            order.paytime = now();
        }
        if (orderstate >= 110 && orderstate <= 160 && blank(order.shiptime)) {
            order.shiptime = now();
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        String json;
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/Api/")) {
                path = path.substring(4);
            }
            Request request = read(exchange);
            synchronized (this) {
                lastForms.put(path, request.f);
                json = gson.toJson(answer(path, request));
            }
        } catch (Refused refused) {
            json = gson.toJson(envelope(refused.status, refused.getMessage(), null));
        } catch (RuntimeException e) {
            json = gson.toJson(envelope("500", "服务器出错：" + e, null));
        }
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private Map<String, Object> answer(String path, Request r) {
        switch (path) {
            case "/Account/Register":
                return register(r);
            case "/Account/Login":
                return login(r);
            case "/Home/Index":
                return home();
            case "/Home/Category":
                return ok("获取分类成功", seed.categorypage);
            case "/Ware/Search":
                return search(r);
            case "/Ware/Product":
                return product(r);
            case "/Ware/GetReviewProduct":
                return productReviews(r);
            case "/UCenter/GetPersonalInformation":
                return ok("获取个人信息成功", userInfo(loggedIn(r), r.get("sid")));
            case "/UCenter/EditPersonalInformation":
                return editProfile(r);
            case "/UCenter/GetAddrList":
            case "/UCenter/AddAddr":
            case "/UCenter/ModifyAddr":
            case "/UCenter/DelAddr":
                return address(path, r);
            case "/UCenter/GetRegionList":
                return regions(r);
            case "/UCenter/Me":
                return me(r);
            case "/UCenter/GetOrderList":
                return orderList(r);
            case "/UCenter/CancelOrder":
                return cancelOrder(r);
            case "/UCenter/DeleteOrder":
                return deleteOrder(r);
            case "/UCenter/ReviewProduct":
                return reviewProduct(r);
            case "/UCenter/Upload":
                return upload(r);
            case "/Carts/AddProduct":
            case "/Carts/GetMyCart":
            case "/Carts/ChangeProductCount":
            case "/Carts/DelProduct":
                return cart(path, r);
            case "/Coupon/GetSendingCoupon":
                return sendingCoupons(r);
            case "/Coupon/GetCoupon":
                return takeCoupon(r);
            case "/Coupon/GetCouponList":
                return couponList(r);
            case "/Order/ConfirmOrder":
                return confirmOrder(r);
            case "/Order/SubmitOrder":
                return submitOrder(r);
            case "/Order/GetPayList":
                return ok("获取支付方式成功", map("paypluginlist", seed.payplugins,
                        "defaultpayplugininfo", payPlugin(null), "storeorderlist", new ArrayList<Object>()));
            case "/Order/pay":
                return pay(r);
            default:
                throw new Refused("404", "没有这个接口：" + path);
        }
    }

    // ---- Accounts ----

    private Map<String, Object> register(Request r) {
        String username = trim(r.get("username"));
        if (blank(username)) {
            throw new Refused("400", "请输入用户名");
        }
        if (blank(r.get("pwd"))) {
            throw new Refused("400", "请输入密码");
        }
        if (blank(r.get("captcha"))) {
            throw new Refused("400", "请输入验证码");
        }
        for (User u : users.values()) {
            if (u.username.equals(username)) {
                throw new Refused("400", "该用户名已被注册");
            }
        }
        User user = new User();
        user.userid = nextId();
        user.username = username;
        user.nickname = username;
        user.password = r.get("pwd");
        users.put(user.userid, user);
        return ok("注册成功", bind(user, r.get("sid")));
    }

    private Map<String, Object> login(Request r) {
        String username = trim(r.get("username"));
        if (blank(username) || blank(r.get("password"))) {
            throw new Refused("400", "请输入用户名和密码");
        }
        for (User u : users.values()) {
            if (u.username.equals(username) && u.password.equals(r.get("password"))) {
                return ok("登录成功", bind(u, r.get("sid")));
            }
        }
        throw new Refused("400", "用户名或密码错误");
    }

    /** Binds the sid to the user; the guest cart of that sid becomes the user's. */
    private Map<String, Object> bind(User user, String sid) {
        if (blank(sid)) {
            throw new Refused("400", "缺少sid");
        }
        sessions.put(sid, user.userid);
        Map<String, CartItem> guest = carts.remove("s" + sid);
        if (guest != null) {
            Map<String, CartItem> cart = cartOf(user, sid);
            for (CartItem item : guest.values()) {
                CartItem mine = cart.get(item.pid);
                if (mine == null) {
                    cart.put(item.pid, item);
                } else {
                    mine.count = Math.min(mine.count + item.count, products.get(item.pid).stock);
                }
            }
        }
        return userInfo(user, sid);
    }

    private Map<String, Object> userInfo(User u, String sid) {
        return map("sid", sid, "score", String.valueOf(u.credits),
                "preferentialVolumeAmount", String.valueOf(couponsIn(u, "1").size()),
                "userinfo", map("userid", u.userid, "username", u.username, "nickname", u.nickname, "sex", u.sex,
                        "phone", u.phone, "birthday", u.birthday, "userlevelid", "1", "userlevelname", "注册会员",
                        "headPortraitUrl", u.headPortraitUrl));
    }

    /** The user the request's sid is bound to, or null for a guest; a userid sent must be that user. */
    private User userOf(Request r) {
        String userid = r.get("userid");
        String bound = blank(r.get("sid")) ? null : sessions.get(r.get("sid"));
        if (!blank(userid) && !userid.equals(bound)) {
            throw new Refused("401", "请先登录");
        }
        return bound == null ? null : users.get(bound);
    }

    private User loggedIn(Request r) {
        User user = userOf(r);
        if (user == null) {
            throw new Refused("401", "请先登录");
        }
        return user;
    }

    private Map<String, Object> editProfile(Request r) {
        User u = loggedIn(r);
        if (r.get("nickname") != null && blank(r.get("nickname"))) {
            throw new Refused("400", "昵称不能为空");
        }
        u.nickname = or(r.get("nickname"), u.nickname);
        u.sex = or(r.get("sex"), u.sex);
        u.phone = or(r.get("phone"), u.phone);
        u.birthday = or(r.get("birthday"), u.birthday);
        u.headPortraitUrl = or(r.get("headerportrait"), u.headPortraitUrl);
        return ok("修改成功", userInfo(u, r.get("sid")));
    }

    private Map<String, Object> upload(Request r) {
        if (r.file == null) {
            throw new Refused("400", "请选择要上传的文件");
        }
        User u = userOf(r);
        boolean avatar = "1".equals(r.get("type"));
        if (avatar && u == null) {
            throw new Refused("401", "请先登录");
        }
        String name = "upload/" + nextId() + "_" + r.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        uploads.put(name, r.file);
        if (avatar) {
            u.headPortraitUrl = name;
        }
        return ok("上传成功", map("filename", name));
    }

    private Map<String, Object> me(Request r) {
        User u = loggedIn(r);
        int[] counts = new int[4];
        int[] codes = {30, 1, 110, 2};
        for (Order o : orders.values()) {
            for (int i = 0; i < codes.length; i++) {
                if (o.uid.equals(u.userid) && matches(codes[i], o)) {
                    counts[i]++;
                }
            }
        }
        return ok("获取成功", map("paycredits", u.credits, "couponcount", couponsIn(u, "1").size(),
                "waitpaycount", counts[0], "waitsendcount", counts[1], "waitrecivedcount", counts[2],
                "waitreviewcount", counts[3]));
    }

    // ---- Addresses and regions ----

    private Map<String, Object> address(String path, Request r) {
        User u = loggedIn(r);
        Address address = null;
        if (!path.endsWith("GetAddrList") && !path.endsWith("AddAddr")) {
            for (Address a : addresses) {
                if (a.userid.equals(u.userid) && a.id.equals(r.get("id"))) {
                    address = a;
                }
            }
            if (address == null) {
                throw new Refused("404", "地址不存在");
            }
        }
        String msg = "获取地址列表成功";
        if (path.endsWith("DelAddr")) {
            addresses.remove(address);
            msg = "删除地址成功";
        } else if (!path.endsWith("GetAddrList")) {
            Address a = address == null ? new Address() : address;
            String name = or(r.get("name"), a.name), mobile = or(r.get("mobile"), a.mobile);
            String detail = or(r.get("addressdetail"), a.addressdetail), regionid = r.get("regionid");
            if (blank(name) || blank(mobile) || blank(detail)) {
                throw new Refused("400", "请填写收货人、手机号码和详细地址");
            }
            Map<String, String> area = blank(regionid) ? null : find(seed.areas, "id", regionid);
            if (!blank(regionid) && area == null) {
                throw new Refused("400", "地区不存在");
            }
            a.name = name;
            a.mobile = mobile;
            a.addressdetail = detail;
            a.phone = or(r.get("phone"), a.phone);
            a.fulladdress = or(r.get("fulladdress"), a.fulladdress);
            a.email = or(r.get("email"), a.email);
            if (area != null) {
                a.regionid = regionid;
                a.cityid = area.get("cityid");
                a.provinceid = find(seed.cities, "id", a.cityid).get("provinceid");
            }
            if (address == null) {
                a.id = nextId();
                a.userid = u.userid;
                a.addressdefault = "false";
                addresses.add(a);
            }
            if ("true".equals(r.get("addressdefault"))) {
                for (Address other : addresses) {
                    if (other.userid.equals(u.userid)) {
                        other.addressdefault = "false";
                    }
                }
                a.addressdefault = "true";
            }
            msg = address == null ? "添加地址成功" : "修改地址成功";
        }
        List<Address> list = addressesOf(u);
        if (defaultAddress(list) == null && !list.isEmpty()) {
            list.get(0).addressdefault = "true";
        }
        for (Address a : list) {
            show(a, r.get("sid"));
        }
        return ok(msg, map("addresslist", list));
    }

    private List<Address> addressesOf(User u) {
        List<Address> list = new ArrayList<Address>();
        for (Address a : addresses) {
            if (a.userid.equals(u.userid)) {
                list.add(a);
            }
        }
        return list;
    }

    private static Address defaultAddress(List<Address> list) {
        for (Address a : list) {
            if ("true".equals(a.addressdefault)) {
                return a;
            }
        }
        return null;
    }

    /** Fills the fields an address answers besides those stored: its sid (the asking one), said, consignee... */
    private static Address show(Address a, String sid) {
        a.sid = sid;
        a.said = a.id;
        a.uid = a.userid;
        a.consignee = a.name;
        a.address = (blank(a.fulladdress) ? "" : a.fulladdress + " ") + a.addressdetail;
        a.isdefault = "true".equals(a.addressdefault) ? "1" : "0";
        return a;
    }

    /** The address given, else the default one, else the first; null when the user has none. */
    private Address shipAddress(User u, String id) {
        List<Address> list = addressesOf(u);
        for (Address a : list) {
            if (a.id.equals(id)) {
                return a;
            }
        }
        if (!blank(id)) {
            throw new Refused("404", "收货地址不存在");
        }
        Address a = defaultAddress(list);
        return a != null ? a : list.isEmpty() ? null : list.get(0);
    }

    private Map<String, Object> regions(Request r) {
        String type = r.get("type");
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        if ("getprovinces".equals(type)) {
            list.addAll(seed.provinces);
        } else if ("getcitys".equals(type)) {
            list = filter(seed.cities, "provinceid", r.get("provinceid"));
        } else if ("getareas".equals(type)) {
            list = filter(seed.areas, "cityid", r.get("cityid"));
        } else {
            throw new Refused("400", "未知的地区类型");
        }
        return ok("获取地区成功", list);
    }

    // ---- Home, category, goods ----

    private Map<String, Object> home() {
        List<Object> streets = new ArrayList<Object>();
        for (Street s : seed.themestreets) {
            List<Object> wares = new ArrayList<Object>();
            for (String pid : s.wares) {
                wares.add(ware(products.get(pid)));
            }
            streets.add(map("position", s.position, "showname", s.showname, "shownum", s.shownum, "wares", wares));
        }
        return ok("获取首页成功", map("advers", seed.advers, "brands", seed.homebrands, "themestreets", streets));
    }

    private static Map<String, Object> ware(Product p) {
        return map("wareid", p.pid, "warename", p.name, "imageurl", p.imgs.get(0), "price", p.price,
                "saleprice", p.price, "marketprice", p.marketprice, "brandid", p.brandid, "cateid", p.cateid,
                "totalcount", String.valueOf(p.salecount), "sortno", p.pid);
    }

    private Map<String, Object> search(Request r) {
        String keyword = trim(r.get("keyword")).toLowerCase();
        String cateid = trim(r.get("cateid"));
        String brandid = trim(r.get("brandid"));
        // Keyword and category decide what the filter panel offers.
        List<Product> found = new ArrayList<Product>();
        Set<String> cateIds = new HashSet<String>();
        Set<String> brandIds = new HashSet<String>();
        for (Product p : products.values()) {
            if (p.name.toLowerCase().contains(keyword) && (cateid.isEmpty() || cateid.equals(p.cateid))) {
                found.add(p);
                cateIds.add(p.cateid);
                brandIds.add(p.brandid);
            }
        }
        List<Object> cateattributes = new ArrayList<Object>();
        String firstCateId = cateid;
        for (Map<String, String> c : seed.categories) {
            if (cateIds.contains(c.get("cateid"))) {
                cateattributes.add(cateAttributes(c));
                firstCateId = firstCateId.isEmpty() ? c.get("cateid") : firstCateId;
            }
        }
        List<Object> brands = new ArrayList<Object>();
        for (Map<String, String> b : seed.brands) {
            if (brandIds.contains(b.get("brandid"))) {
                brands.add(b);
            }
        }
        // Attribute values: any of one attribute's values, and every attribute chosen.
        Map<String, Set<String>> wanted = new HashMap<String, Set<String>>();
        for (String valueId : trim(r.get("filterattr")).split("-")) {
            if (!valueId.trim().isEmpty()) {
                Attr a = attrOfValue.get(valueId.trim());
                String key = a == null ? "?" + valueId : a.attrid;
                if (!wanted.containsKey(key)) {
                    wanted.put(key, new HashSet<String>());
                }
                wanted.get(key).add(valueId.trim());
            }
        }
        long low = 0, high = Long.MAX_VALUE;
        String filterprice = trim(r.get("filterprice"));
        if (!filterprice.isEmpty() && !firstCateId.isEmpty()) {
            Map<String, String> category = find(seed.categories, "cateid", firstCateId);
            String[] ranges = category == null ? new String[0] : category.get("pricerange").split(",");
            int i = intOf(filterprice, 0);
            if (i < 1 || i > ranges.length) {
                throw new Refused("400", "价格区间不存在");
            }
            String[] bounds = ranges[i - 1].split("-", -1);
            low = cents(bounds[0]);
            high = bounds[1].isEmpty() ? Long.MAX_VALUE : cents(bounds[1]);
        }
        boolean onlyStock = "true".equals(r.get("onlystock"));
        List<Product> wares = new ArrayList<Product>();
        for (Product p : found) {
            long price = cents(p.price);
            boolean match = (brandid.isEmpty() || brandid.equals(p.brandid)) && price >= low && price < high
                    && (!onlyStock || p.stock > 0);
            for (Set<String> values : wanted.values()) {
                match &= !Collections.disjoint(values, p.values());
            }
            if (match) {
                wares.add(p);
            }
        }
        final int orderby = intOf(r.get("orderby"), 0);
        final int sign = "false".equals(r.get("isasc")) ? -1 : 1;
        Collections.sort(wares, new Comparator<Product>() {
            @Override
            public int compare(Product a, Product b) {
                long d = orderby == 0 ? a.salecount - b.salecount : orderby == 1 ? cents(a.price) - cents(b.price) : 0;
                d = d != 0 ? d : Long.parseLong(a.pid) - Long.parseLong(b.pid);
                return sign * Long.signum(d);
            }
        });
        List<Object> page = new ArrayList<Object>();
        for (Product p : page(wares, r)) {
            page.add(ware(p));
        }
        return ok(page.isEmpty() ? "没有更多商品了" : "共" + wares.size() + "件商品", map("wares", page,
                "brands", brands, "cateattributes", cateattributes));
    }

    /** A category with its filter attributes and price ranges, for the search screen's filter panel. */
    private Map<String, Object> cateAttributes(Map<String, String> category) {
        List<Object> attributes = new ArrayList<Object>();
        for (Attr a : seed.attributes) {
            if (a.cateid.equals(category.get("cateid")) && "1".equals(a.isfilter)) {
                List<Object> values = new ArrayList<Object>();
                int order = 0;
                for (Map.Entry<String, String> v : a.values.entrySet()) {
                    values.add(map("attrvalueid", v.getKey(), "attrvalue", v.getValue(), "attrid", a.attrid,
                            "attrname", a.name, "attrgroupid", a.attrgroupid, "attrgroupname", a.attrgroupname,
                            "attrshowtype", a.showtype, "attrvaluedisplayorder", String.valueOf(++order), "isinput", "0"));
                }
                attributes.add(map("attribute", map("attrid", a.attrid, "name", a.name, "cateid", a.cateid,
                        "attrgroupid", a.attrgroupid, "displayorder", a.displayorder, "isfilter", a.isfilter,
                        "showtype", a.showtype), "attributevalues", values));
            }
        }
        List<Object> prices = new ArrayList<Object>();
        String[] ranges = category.get("pricerange").split(",");
        for (int i = 0; i < ranges.length; i++) {
            prices.add(map("filterid", String.valueOf(i + 1), "range", ranges[i]));
        }
        return map("category", category, "attributes", attributes, "filterprices", prices);
    }

    private Map<String, Object> product(Request r) {
        userOf(r);
        Product p = product(r.get("goodsid"));
        List<Object> imgs = new ArrayList<Object>();
        for (int i = 0; i < p.imgs.size(); i++) {
            imgs.add(map("id", p.pid + "_" + (i + 1), "pid", p.pid, "imgurl", p.imgs.get(i), "showimg", p.imgs.get(i),
                    "ismain", i == 0 ? "1" : "0", "displayorder", String.valueOf(i + 1), "storeid", p.storeid));
        }
        List<Object> productattrs = new ArrayList<Object>();
        for (String valueId : p.values()) {
            Attr a = attrOfValue.get(valueId);
            productattrs.add(map("pid", p.pid, "attrgroupid", a.attrgroupid, "attrgroupnme", a.attrgroupname,
                    "attrid", a.attrid, "attrname", a.name, "attrvalueid", valueId, "attrvalue", a.values.get(valueId),
                    "inputvalue", "", "isinput", "0", "recordid", p.pid + "_" + valueId));
        }
        if (p.params != null) {
            for (Map.Entry<String, String> param : p.params.entrySet()) {
                productattrs.add(map("pid", p.pid, "attrgroupid", "0", "attrgroupnme", "其他参数", "attrid", "0",
                        "attrname", param.getKey(), "attrvalueid", "0", "attrvalue", param.getValue(),
                        "inputvalue", param.getValue(), "isinput", "1"));
            }
        }
        // Every member of the SKU family, with each of its values: one product a combination.
        List<Object> skuproducts = new ArrayList<Object>();
        List<Object> recommended = new ArrayList<Object>();
        for (Product member : products.values()) {
            if (p.skugid != null && p.skugid.equals(member.skugid)) {
                for (String valueId : member.sku) {
                    Attr a = attrOfValue.get(valueId);
                    skuproducts.add(map("skugid", p.skugid, "pid", member.pid, "attrid", a.attrid, "attrname", a.name,
                            "attrshowtype", a.showtype, "attrvalueid", valueId, "attrvalue", a.values.get(valueId),
                            "inputvalue", "", "isinput", "0", "recordid", member.pid + "_" + valueId,
                            "showimg", member.imgs.get(0)));
                }
            } else if (member.cateid.equals(p.cateid) && member != p && recommended.size() < 6) {
                recommended.add(ware(member));
            }
        }
        List<Review> latest = reviewsOf(p.pid, 0);
        Map<String, Object> body = reviewCounts(p.pid);
        body.putAll(map("productinfo", map("id", p.pid, "name", p.name, "price", p.price,
                "marketprice", p.marketprice, "count", String.valueOf(p.stock), "salecount", String.valueOf(p.salecount),
                "imgurl", p.imgs.get(0), "showimg", p.imgs.get(0)), "imgs", imgs, "productattrs", productattrs,
                "skuproducts", skuproducts, "storeinfo", store(p.storeid), "wares", recommended,
                "productreviews", latest.subList(0, Math.min(3, latest.size()))));
        return ok("获取商品成功", body);
    }

    private Map<String, Object> productReviews(Request r) {
        Product p = product(r.get("pid"));
        int type = intOf(r.get("type"), 0);
        if (type < 0 || type > 4) {
            throw new Refused("400", "未知的评价类型");
        }
        List<Review> list = page(reviewsOf(p.pid, type), r);
        Map<String, Object> body = reviewCounts(p.pid);
        body.put("productreviews", list);
        return ok(list.isEmpty() ? "没有更多评价了" : "获取评价成功", body);
    }

    private Map<String, Object> reviewCounts(String pid) {
        return map("allreviewcount", reviewsOf(pid, 0).size(), "goodreviewcount", reviewsOf(pid, 1).size(),
                "inthecommentcount", reviewsOf(pid, 2).size(), "negcommentcount", reviewsOf(pid, 3).size(),
                "picreviewcount", reviewsOf(pid, 4).size());
    }

    /** A product's reviews of one kind (0 all, 1 good, 2 middle, 3 bad, 4 with pictures), newest first. */
    private List<Review> reviewsOf(String pid, int type) {
        List<Review> list = new ArrayList<Review>();
        for (Review review : reviews) {
            float s = review.star;
            boolean kind = type == 0 || type == 1 && s >= 4 || type == 2 && s == 3 || type == 3 && s <= 2
                    || type == 4 && review.pics != null && !review.pics.isEmpty();
            if (review.pid.equals(pid) && kind) {
                list.add(review);
            }
        }
        Collections.sort(list, new Comparator<Review>() {
            @Override
            public int compare(Review a, Review b) {
                return b.reviewtime.compareTo(a.reviewtime);
            }
        });
        return list;
    }

    private Product product(String pid) {
        Product p = pid == null ? null : products.get(pid);
        if (p == null) {
            throw new Refused("404", "商品不存在");
        }
        return p;
    }

    private Map<String, String> store(String storeid) {
        return find(seed.stores, "storeid", storeid);
    }

    // ---- Cart ----

    private Map<String, CartItem> cartOf(User user, String sid) {
        String owner = user != null ? "u" + user.userid : "s" + sid;
        if (!carts.containsKey(owner)) {
            carts.put(owner, new LinkedHashMap<String, CartItem>());
        }
        return carts.get(owner);
    }

    private Map<String, Object> cart(String path, Request r) {
        User user = userOf(r);
        if (user == null && blank(r.get("sid"))) {
            throw new Refused("400", "缺少sid");
        }
        Map<String, CartItem> cart = cartOf(user, r.get("sid"));
        String pid = r.get("pid");
        String msg = "获取购物车成功";
        if (path.endsWith("AddProduct")) {
            Product p = product(pid);
            int count = intOf(r.get("buynum"), 0);
            CartItem item = cart.get(pid);
            if (count < 1) {
                throw new Refused("400", "购买数量至少为1");
            }
            if (count + (item == null ? 0 : item.count) > p.stock) {
                throw new Refused("400", "库存不足");
            }
            if (item == null) {
                item = new CartItem();
                item.pid = pid;
                item.recordid = nextId();
                item.addtime = now();
                cart.put(pid, item);
            }
            item.count += count;
            item.selected = true;
            msg = "已加入购物车";
        } else if (path.endsWith("ChangeProductCount")) {
            CartItem item = cart.get(pid);
            if (item == null) {
                throw new Refused("404", "购物车中没有该商品");
            }
            int count = intOf(r.get("buynum"), 0);
            if (count < 1) {
                throw new Refused("400", "数量不能小于1");
            }
            if (count > product(pid).stock) {
                throw new Refused("400", "库存不足");
            }
            item.count = count;
            msg = "修改数量成功";
        } else if (path.endsWith("DelProduct")) {
            if (cart.remove(pid) == null) {
                throw new Refused("404", "购物车中没有该商品");
            }
            msg = "删除成功";
        }
        String selected = r.get("selected");
        if (selected != null) {
            // An empty selection means all of them, except in a count change, where it means none.
            boolean all = selected.trim().isEmpty() && !path.endsWith("ChangeProductCount");
            Set<String> chosen = pids(selected);
            for (CartItem item : cart.values()) {
                item.selected = all || chosen.contains(item.pid);
            }
        }
        return ok(msg, cartBody(cart, user));
    }

    /** The pids of a "type_pid-type_pid" selection. */
    private static Set<String> pids(String selected) {
        Set<String> pids = new LinkedHashSet<String>();
        for (String one : trim(selected).split("-")) {
            if (!one.trim().isEmpty()) {
                pids.add(one.substring(one.lastIndexOf('_') + 1).trim());
            }
        }
        return pids;
    }

    private Map<String, Object> cartBody(Map<String, CartItem> cart, User user) {
        List<Object> storecarts = new ArrayList<Object>();
        long amount = 0, ship = 0;
        int count = 0;
        for (Part part : parts(cart, cart.keySet(), user == null ? "" : user.userid, false)) {
            storecarts.add(part.answer());
            amount += part.amount;
            ship += part.ship;
            count += part.count;
        }
        return map("storecarts", storecarts, "cart", map("productamount", yuan(amount), "totalcount",
                String.valueOf(count), "fullcut", "0.00", "orderamount", yuan(amount + ship)));
    }

    /** The cart's products of those pids, by store, with amounts over the selected ones (all of them in a checkout). */
    private List<Part> parts(Map<String, CartItem> cart, Set<String> pids, String uid, boolean checkout) {
        List<Part> parts = new ArrayList<Part>();
        for (Map<String, String> store : seed.stores) {
            Part part = new Part();
            part.store = store;
            for (CartItem item : cart.values()) {
                Product p = products.get(item.pid);
                if (pids.contains(item.pid) && p.storeid.equals(store.get("storeid"))) {
                    Line line = line(p, item.count, uid);
                    line.selected = String.valueOf(item.selected);
                    line.recordid = item.recordid;
                    line.addtime = item.addtime;
                    part.lines.add(line);
                    if (checkout || item.selected) {
                        part.amount += cents(p.price) * item.count;
                        part.count += item.count;
                    }
                }
            }
            if (!part.lines.isEmpty()) {
                part.ship = shipFee(store, part.amount);
                parts.add(part);
            }
        }
        return parts;
    }

    private static long shipFee(Map<String, String> store, long amount) {
        return amount == 0 || amount >= cents(store.get("freeship")) ? 0 : cents(store.get("shipfee"));
    }

    private static Line line(Product p, int count, String uid) {
        Line line = new Line();
        line.pid = p.pid;
        line.name = p.name;
        line.shopprice = p.price;
        line.marketprice = p.marketprice;
        line.buycount = String.valueOf(count);
        line.showimg = p.imgs.get(0);
        line.storeid = p.storeid;
        line.brandid = p.brandid;
        line.cateid = p.cateid;
        line.uid = uid;
        return line;
    }

    // ---- Checkout and orders ----

    /** The products to order, by store: those of the selection sent, else the cart's selected ones. */
    private List<Part> checkout(Request r, User user) {
        Map<String, CartItem> cart = cartOf(user, r.get("sid"));
        Set<String> chosen = pids(r.get("selected"));
        if (chosen.isEmpty()) {
            for (CartItem item : cart.values()) {
                if (item.selected) {
                    chosen.add(item.pid);
                }
            }
        }
        if (chosen.isEmpty()) {
            throw new Refused("400", "请选择要购买的商品");
        }
        for (String pid : chosen) {
            if (!cart.containsKey(pid)) {
                throw new Refused("400", "购物车中没有该商品");
            }
        }
        return parts(cart, chosen, user.userid, true);
    }

    /** The credits an order may use: 100 credits pay 1 yuan, up to a tenth of each store's products. */
    private static int maxCredits(User user, List<Part> parts) {
        long max = 0;
        for (Part part : parts) {
            max += part.amount / 10;
        }
        return (int) Math.min(user.credits, max);
    }

    /** The user's unused coupons for a store of the order whose products reach the coupon's lower bound. */
    private List<Coupon> usableCoupons(User user, List<Part> parts) {
        List<Coupon> list = new ArrayList<Coupon>();
        for (Coupon c : couponsIn(user, "1")) {
            for (Part part : parts) {
                if (part.store.get("storeid").equals(c.storeid) && part.amount >= cents(c.orderamountlower)
                        && today().compareTo(c.usestarttime) >= 0) {
                    list.add(c);
                }
            }
        }
        return list;
    }

    private Map<String, Object> confirmOrder(Request r) {
        User user = loggedIn(r);
        List<Part> parts = checkout(r, user);
        Address address = shipAddress(user, trim(r.get("shipaddrid")));
        List<Object> storeorderlist = new ArrayList<Object>();
        long amount = 0, ship = 0;
        int count = 0;
        for (Part part : parts) {
            storeorderlist.add(part.answer());
            amount += part.amount;
            ship += part.ship;
            count += part.count;
        }
        return ok("确认订单", map("storeorderlist", storeorderlist, "alltotalcount", String.valueOf(count),
                "allproductamount", yuan(amount), "allshipfee", yuan(ship), "allfullcut", "0.00", "payfee", "0.00", "allorderamount", (amount + ship) / 100.0,
                "selected", r.get("selected"), "defaultfullshipaddressinfo", address == null ? null
                        : show(address, r.get("sid")), "defaultpayplugininfo", payPlugin(r.get("payname")),
                "paypluginlist", seed.payplugins, "couponlist", usableCoupons(user, parts),
                "userpaycredits", user.credits, "maxusepaycredits", maxCredits(user, parts),
                "paycreditname", "积分", "isverifycode", false));
    }

    private Map<String, Object> submitOrder(Request r) {
        User user = loggedIn(r);
        List<Part> parts = checkout(r, user);
        Address address = shipAddress(user, trim(r.get("shipaddrid")));
        if (address == null) {
            throw new Refused("400", "请先添加收货地址");
        }
        for (Part part : parts) {
            for (Line line : part.lines) {
                if (Integer.parseInt(line.buycount) > products.get(line.pid).stock) {
                    throw new Refused("400", line.name + " 库存不足");
                }
            }
        }
        Coupon coupon = null;
        if (!blank(r.get("couponselected"))) {
            for (Coupon c : usableCoupons(user, parts)) {
                if (c.couponid.equals(r.get("couponselected"))) {
                    coupon = c;
                }
            }
            if (coupon == null) {
                throw new Refused("400", "该优惠券不能用于这个订单");
            }
        }
        int credits = intOf(r.get("paycreditcount"), 0);
        if (credits < 0 || credits > maxCredits(user, parts)) {
            throw new Refused("400", "积分超出可用数量");
        }
        JsonObject plugin = payPlugin(r.get("payname"));
        Map<String, CartItem> cart = cartOf(user, r.get("sid"));
        List<String> oids = new ArrayList<String>();
        int creditsLeft = credits;
        for (Part part : parts) {
            Order o = new Order();
            o.oid = nextId();
            o.osn = new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%06d", Integer.parseInt(o.oid));
            o.uid = user.userid;
            o.orderstate = 30;
            o.addtime = now();
            o.storeid = part.store.get("storeid");
            o.storename = part.store.get("name");
            o.consignee = address.name;
            o.mobile = address.mobile;
            o.phone = address.phone;
            o.email = address.email;
            o.regionid = address.regionid;
            o.address = show(address, r.get("sid")).address;
            o.besttime = r.get("besttime");
            o.buyerremark = r.get("buyerremark");
            o.paysystemname = plugin.get("systemname").getAsString();
            o.payfriendname = plugin.get("friendlyname").getAsString();
            long couponMoney = 0;
            if (coupon != null && coupon.storeid.equals(o.storeid)) {
                couponMoney = cents(coupon.discountvalue);
                coupon.oid = o.oid;
            }
            int used = (int) Math.min(creditsLeft, part.amount / 10);
            creditsLeft -= used;
            long total = Math.max(0, part.amount + part.ship - couponMoney - used);
            o.productamount = yuan(part.amount);
            o.shipfee = yuan(part.ship);
            o.couponmoney = yuan(couponMoney);
            o.paycreditcount = String.valueOf(used);
            o.paycreditmoney = yuan(used);
            o.orderamount = yuan(total);
            o.surplusmoney = total / 100.0;
            o.totalcount = String.valueOf(part.count);
            o.products = part.lines;
            for (Line line : part.lines) {
                Product p = products.get(line.pid);
                p.stock -= Integer.parseInt(line.buycount);
                p.salecount += Integer.parseInt(line.buycount);
                line.oid = o.oid;
                line.recordid = nextId();
                line.addtime = o.addtime;
                line.isreview = "0";
                line.sendcount = "0";
                line.showimg = "http://img.shop.example/" + line.showimg;
                cart.remove(line.pid);
            }
            orders.put(o.oid, o);
            oids.add(o.oid);
        }
        if (coupon != null) {
            coupon.used = true;
        }
        user.credits -= credits;
        return ok("提交订单成功", map("oids", join(oids), "paypluginlist", seed.payplugins));
    }

    /** The pay plugin of that system name, or the default one when none is given. */
    private JsonObject payPlugin(String systemname) {
        for (JsonElement e : seed.payplugins) {
            JsonObject plugin = e.getAsJsonObject();
            if (blank(systemname) ? plugin.get("isdefault").getAsInt() == 1
                    : systemname.equals(plugin.get("systemname").getAsString())) {
                return plugin;
            }
        }
        throw new Refused("400", "支付方式不存在");
    }

    /** Whether an order is in the list of one of the app's order codes. */
    private static boolean matches(int code, Order o) {
        switch (code) {
            case 0:
                return true;
            case 30: // to pay
                return o.orderstate == 10 || o.orderstate == 30;
            case 1: // to ship: paid, confirmed or being packed
                return o.orderstate >= 50 && o.orderstate <= 90;
            case 2: // to review
                return o.orderstate == 140 && !"1".equals(o.isreview);
            default:
                return o.orderstate == code;
        }
    }

    private Map<String, Object> orderList(Request r) {
        User user = loggedIn(r);
        int code = intOf(r.get("orderstate"), 0);
        List<Order> list = new ArrayList<Order>();
        for (Order o : orders.values()) {
            if (o.uid.equals(user.userid) && matches(code, o)) {
                list.add(0, o);
            }
        }
        return ok("获取订单成功", map("count", list.size(), "orders", page(list, r)));
    }

    private Order ownOrder(User user, String oid) {
        Order o = oid == null ? null : orders.get(oid);
        if (o == null || !o.uid.equals(user.userid)) {
            throw new Refused("404", "订单不存在");
        }
        return o;
    }

    private Map<String, Object> cancelOrder(Request r) {
        Order o = ownOrder(loggedIn(r), r.get("oid"));
        if (o.orderstate != 10 && o.orderstate != 30) {
            throw new Refused("400", "只能取消未付款的订单");
        }
        o.orderstate = 200;
        for (Line line : o.products) {
            products.get(line.pid).stock += Integer.parseInt(line.buycount);
            products.get(line.pid).salecount -= Integer.parseInt(line.buycount);
        }
        users.get(o.uid).credits += Integer.parseInt(o.paycreditcount);
        for (Coupon c : coupons) {
            if (o.oid.equals(c.oid)) {
                c.used = false;
                c.oid = null;
            }
        }
        return ok("订单已取消", null);
    }

    private Map<String, Object> deleteOrder(Request r) {
        Order o = ownOrder(loggedIn(r), r.get("oid"));
        if (o.orderstate != 140 && o.orderstate != 200) {
            throw new Refused("400", "只能删除已完成或已取消的订单");
        }
        orders.remove(o.oid);
        return ok("订单已删除", null);
    }

    private Map<String, Object> reviewProduct(Request r) {
        User user = loggedIn(r);
        int star = intOf(r.get("star"), 0);
        if (star < 1 || star > 5) {
            throw new Refused("400", "请给出1到5星的评分");
        }
        Order o = ownOrder(user, r.get("orderid"));
        Line line = null;
        for (Line l : o.products) {
            if (l.recordid.equals(r.get("recordid"))) {
                line = l;
            }
        }
        if (o.orderstate != 140 || line == null) {
            throw new Refused("400", "只能评价已完成订单中的商品");
        }
        if ("1".equals(line.isreview)) {
            throw new Refused("400", "该商品已评价过了");
        }
        Review review = new Review();
        review.reviewid = nextId();
        review.pid = line.pid;
        review.oid = o.oid;
        review.oprid = line.recordid;
        review.uid = user.userid;
        review.storeid = o.storeid;
        review.nickname = user.nickname;
        review.avatar = user.headPortraitUrl;
        review.star = star;
        review.message = trim(r.get("msg"));
        review.reviewtime = now();
        review.buytime = o.addtime;
        reviews.add(review);
        line.isreview = "1";
        boolean all = true;
        for (Line l : o.products) {
            all &= "1".equals(l.isreview);
        }
        o.isreview = all ? "1" : "0";
        return ok("评价成功", null);
    }

    private Map<String, Object> pay(Request r) {
        User user = loggedIn(r);
        List<String> oids = new ArrayList<String>();
        long money = 0;
        for (String oid : trim(r.get("oids")).split(",")) {
            if (!oid.trim().isEmpty()) {
                Order o = ownOrder(user, oid.trim());
                if (o.orderstate != 10 && o.orderstate != 30) {
                    throw new Refused("400", "订单" + o.oid + "不是待付款订单");
                }
                oids.add(o.oid);
                money += cents(o.orderamount);
            }
        }
        if (oids.isEmpty()) {
            throw new Refused("400", "请选择要支付的订单");
        }
        payPlugin(r.get("payname"));
        // The billing service takes it from here and is not rebuilt: the orders stay unpaid.
        return ok("请在支付服务中完成付款", map("oids", join(oids), "money", yuan(money), "payid", "P" + nextId(),
                "noticeurl", "http://www.shop.example/Api/Order/PayNotify"));
    }

    // ---- Coupons ----

    /** The user's coupons in one state: "1" unused, "2" used, "3" expired; any other state gives all. */
    private List<Coupon> couponsIn(User user, String state) {
        List<Coupon> list = new ArrayList<Coupon>();
        for (Coupon c : coupons) {
            c.state = c.used ? "2" : today().compareTo(c.useendtime) > 0 ? "3" : "1";
            if (c.uid.equals(user.userid) && (c.state.equals(state) || !Arrays.asList("1", "2", "3").contains(state))) {
                list.add(c);
            }
        }
        return list;
    }

    private Map<String, Object> sendingCoupons(Request r) {
        User user = userOf(r);
        String shopid = trim(r.get("shopid"));
        if (shopid.isEmpty() && !blank(r.get("wareid"))) {
            shopid = product(r.get("wareid")).storeid;
        }
        List<Object> types = new ArrayList<Object>();
        for (Map<String, String> type : seed.coupontypes) {
            if ((shopid.isEmpty() || shopid.equals(type.get("storeid"))) && today().compareTo(type.get("useendtime")) <= 0) {
                Map<String, Object> t = new LinkedHashMap<String, Object>(type);
                t.put("isreceived", user != null && taken(user, type.get("coupontypeid")));
                types.add(t);
            }
        }
        return ok("获取优惠券成功", map("coupontypelist", types));
    }

    private boolean taken(User user, String coupontypeid) {
        for (Coupon c : coupons) {
            if (c.uid.equals(user.userid) && c.coupontypeid.equals(coupontypeid)) {
                return true;
            }
        }
        return false;
    }

    private Map<String, Object> takeCoupon(Request r) {
        User user = loggedIn(r);
        Map<String, String> type = find(seed.coupontypes, "coupontypeid", r.get("coupontypeid"));
        if (type == null) {
            throw new Refused("404", "优惠券不存在");
        }
        if (today().compareTo(type.get("useendtime")) > 0) {
            throw new Refused("400", "优惠券已过期");
        }
        if (taken(user, type.get("coupontypeid"))) {
            throw new Refused("400", "您已领取过该优惠券");
        }
        Coupon c = gson.fromJson(gson.toJsonTree(type), Coupon.class); // the type's fields, and:
        c.couponid = nextId();
        c.couponsn = String.format("%04d%08d", Integer.parseInt(type.get("coupontypeid")), Integer.parseInt(c.couponid));
        c.uid = user.userid;
        c.money = Double.parseDouble(c.discountvalue);
        c.shopid = c.storeid;
        c.starttime = c.usestarttime;
        c.endtime = c.useendtime;
        c.state = "1";
        coupons.add(c);
        return ok("领取成功", map("couponlist", Collections.singletonList(c)));
    }

    private Map<String, Object> couponList(Request r) {
        return ok("获取优惠券成功", map("couponlist", couponsIn(loggedIn(r), trim(r.get("state")))));
    }

    // ---- Helpers ----

    private static Map<String, Object> ok(String msg, Object body) {
        return envelope(OK, msg, body);
    }

    private static Map<String, Object> envelope(String status, String msg, Object body) {
        return map("header", map("status", status, "msg", msg), "body", body);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static <T> List<T> page(List<T> list, Request r) {
        int page = Math.max(1, intOf(r.get("page"), 1));
        int size = intOf(r.get("pagesize"), 15);
        size = size > 0 ? size : 15;
        long from = (long) (page - 1) * size;
        return from >= list.size() ? new ArrayList<T>()
                : new ArrayList<T>(list.subList((int) from, (int) Math.min(list.size(), from + size)));
    }

    private static Map<String, String> find(List<Map<String, String>> list, String key, String value) {
        List<Map<String, String>> found = filter(list, key, value);
        return found.isEmpty() ? null : found.get(0);
    }

    private static List<Map<String, String>> filter(List<Map<String, String>> list, String key, String value) {
        List<Map<String, String>> found = new ArrayList<Map<String, String>>();
        for (Map<String, String> item : list) {
            if (item.get(key).equals(value)) {
                found.add(item);
            }
        }
        return found;
    }

    private String nextId() {
        return String.valueOf(++lastId);
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    private static String or(String value, String otherwise) {
        return value != null ? value : otherwise;
    }

    private static int intOf(String s, int otherwise) {
        try {
            return s == null || s.trim().isEmpty() ? otherwise : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            throw new Refused("400", "不是整数：" + s);
        }
    }

    /** Money as cents: "129.00" is 12900. */
    private static long cents(String yuan) {
        return new BigDecimal(yuan).movePointRight(2).longValue();
    }

    private static String yuan(long cents) {
        return BigDecimal.valueOf(cents, 2).toPlainString();
    }

    private static String join(List<String> list) {
        StringBuilder s = new StringBuilder();
        for (String item : list) {
            s.append(s.length() == 0 ? "" : ",").append(item);
        }
        return s.toString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    // ---- Requests: form fields (query and body) or multipart parts ----

    private static class Request {
        final Map<String, String> f = new LinkedHashMap<String, String>();
        byte[] file;
        String fileName;

        String get(String key) {
            return f.get(key);
        }
    }

    private static Request read(HttpExchange exchange) throws IOException {
        Request r = new Request();
        parseForm(exchange.getRequestURI().getRawQuery(), r.f);
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        byte[] body = buffer.toByteArray();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (type != null && type.startsWith("multipart/") && boundary.find()) {
            parseMultipart(body, ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1), r);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), r.f);
        }
        return r;
    }

    private static void parseForm(String text, Map<String, String> form) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** Each part lies between two delimiters, after its headers and a blank line, before a CRLF. */
    private static void parseMultipart(byte[] body, byte[] delimiter, Request r) {
        byte[] blankLine = {'\r', '\n', '\r', '\n'};
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int next = indexOf(body, delimiter, at + delimiter.length);
            int headEnd = indexOf(body, blankLine, at);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                return;
            }
            String head = new String(body, at + delimiter.length, headEnd - at - delimiter.length, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            Matcher name = NAME.matcher(head);
            Matcher fileName = FILENAME.matcher(head);
            if (fileName.find()) {
                r.file = data;
                r.fileName = fileName.group(1);
            } else if (name.find()) {
                String value = new String(data, StandardCharsets.UTF_8);
                if (head.toLowerCase().contains("application/json") && value.startsWith("\"")) {
                    value = new Gson().fromJson(value, String.class);
                }
                r.f.put(name.group(1), value);
            }
            at = next;
        }
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static class Refused extends RuntimeException {
        final String status;

        Refused(String status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    // ---- Data: the seed's shapes, and records whose fields are the JSON keys the app reads ----

    private static class Seed {
        List<Map<String, String>> stores, categories, brands, provinces, cities, areas, coupontypes;
        List<Attr> attributes;
        List<Product> products;
        List<Review> reviews;
        List<Street> themestreets;
        JsonArray advers, homebrands, payplugins;
        JsonObject categorypage;
    }

    private static class Product {
        String pid, name, storeid, cateid, brandid, price, marketprice, skugid;
        int stock, salecount;
        List<String> imgs, sku, attrs;
        Map<String, String> params;

        /** Its attribute value ids: SKU values, then the others. */
        List<String> values() {
            List<String> values = new ArrayList<String>();
            values.addAll(sku == null ? Collections.<String>emptyList() : sku);
            values.addAll(attrs == null ? Collections.<String>emptyList() : attrs);
            return values;
        }
    }

    private static class Attr {
        String attrid, cateid, name, attrgroupid, attrgroupname, showtype, isfilter, displayorder;
        Map<String, String> values;
    }

    private static class Street {
        String position, showname, shownum;
        List<String> wares;
    }

    private static class User {
        String userid, username, password, nickname, sex = "0", phone = "", birthday = "", headPortraitUrl = "";
        int credits = 500;
    }

    private static class CartItem {
        String pid, recordid, addtime;
        int count;
        boolean selected;
    }

    /** The products and amounts of one store in a checkout. */
    private static class Part {
        Map<String, String> store;
        List<Line> lines = new ArrayList<Line>();
        long amount, ship;
        int count;

        Map<String, Object> answer() {
            return map("storeinfo", store, "products", lines, "productamount", yuan(amount), "shipfee", yuan(ship),
                    "totalcount", String.valueOf(count), "fullcut", "0.00");
        }
    }

    private static class Address {
        String id, userid, sid, name, mobile, phone, email, fulladdress, addressdetail, addressdefault, regionid,
                provinceid, cityid, said, consignee, address,
                isdefault, uid, zipcode = "", alias = "";
    }

    /** A product in a cart or an order. */
    private static class Line {
        String pid, name, shopprice, marketprice, buycount, sendcount, showimg, storeid, brandid, cateid, uid, oid, recordid, addtime, selected, isreview, type = "0", discountprice = "0.00";
    }

    private static class Order {
        String oid, osn, uid, storeid, storename, addtime, consignee, mobile, phone, email, regionid, address,
                besttime, buyerremark, paysystemname, payfriendname, productamount, shipfee, couponmoney,
                paycreditcount, paycreditmoney, orderamount, totalcount, paytime = "",
                shiptime = "", shipsn = "", shipconame = "标准快递", zipcode = "", isreview = "0", fullcut = "0.00",
                discount = "0.00", payfee = "0.00";
        int orderstate;
        double surplusmoney;
        List<Line> products;
    }

    private static class Coupon {
        String couponid, couponsn, coupontypeid, couponname, discountvalue, orderamountlower, storeid, shopid,
                usestarttime, useendtime, starttime, endtime, getmode, usemode, islimitproduct, limitstorecid,
                userranklower, state;
        double money;
        transient String uid, oid;
        transient boolean used;
    }

    private static class Review {
        String reviewid, pid, oid, oprid, uid, storeid, nickname, avatar, message, reviewtime, buytime, state = "1";
        float star;
        List<String> pics;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("shop server on http://127.0.0.1:" + port + "/Api");
    }
}
