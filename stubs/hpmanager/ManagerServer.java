/*
 * Each request body is split into form fields on & and =, and its hpinit and hpdata are decrypted
 * into JSON. The request is then logged to calls and answered under a lock on the server, so the
 * device and session maps change one request at a time. Any exception becomes a code 9 answer, and
 * every reply is sent with HTTP 200. xtsz_mach_reg numbers a company's devices from 1,
 * xtsz_get_url issues the token that login and app_login look up, and app_logout drops every token
 * of the caller's uuid.
 */
package hpmanager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the manager server and the business server it hands out (neither is to be had
 * here). It serves the manager path /hpmanager/business and the business path /hpwork/business
 * on a loopback port, decrypts each request as the app sends it (hpinit with the private half
 * of coder's RSA key, then hpdata with the AES key inside) and answers from its data file
 * (customers, account sets, users, parameters, newest version). Registered devices and login
 * tokens are kept in memory. Start: main [port [data file]].
 */
public class ManagerServer {
    private static final String PRIVATE_KEY = "MIIEvgIBADANBgkqhkiG9w0BAQEFAASCBKgwggSkAgEAAoIBAQC8odyMWnH7Sa2atG0yQiueZ6Nkpiv+OEcJSLC8Ls6+JTUVxvAa0BIa6hFOIzpl+diRU5+d2JJyeeq3lpkpT5R05qUWCUKSLtemWH595FNpVvfrig8lPwN9nTEGLUtwR6LL9fG6z4OCeqU71LYO0Mo1qU7tAVp4FyFd1qw2lGdemQKN1lkijStp5wcqkOTNKZmZhaUosR0wAMChcSBTGVeJCJLB7iHqplb8w4Dn7KSeWoTo7WzgsBrTCE/YYb4+oGPwZg5R5xq9/SGAWCA6vcSkkweODhoChtyxSgkO4LOl6Q6rShwxVaqH5r3eQ4qUAfzyrAxSOVlu0Kdk+HunvEqVDpXUBIXNljVOCAbr/MQRCl5gw70dcjvin4mHwf9pXnxNsnzIh0lymjqEG13+3k4tuobMjC32J+Vn8D22VOVZN2A+mIUcqrS7p6odyTcFbOz8coJ3RDjluuPi9s/m0bQCfoPE6i9nlKln1FsvPut0BtJHJcx1Yp57Fic0txsD1jPFCUxmUmCA3HHXUvKs5V3UfOyLcruOemqwfIYN1M43vR/Gfb/SdIwUlBGdqyjg9Ss/gtTvkzpKU8uLWT9FLL7evDwFb2NAcdjPW58BJ+KDAsQi7OVbRHmQ7gBmttNn1lSXwt4Z4OC2J3/xeVe98gf6TCQu6KY9PHQ17zPw9849gqfHn99h3UxbkyRMtKQm5SbijQRDAu0p/Cdmh6dbw57BudAHBE+qFNUnFrANrknjiQ6ZK0oZv//9tXSA9cN5j60PevaKX6gwh065j/ZccOHMb/3K7iWYBipRzso0nGbOaGqorgy+rQg8dsX3cIJycx8MoqXLjdTW3F3++bHg7l8PtD4SZfSVy5yMJvkAtjETuPZWyGbhh9v2pJM9j+W5O+IhNDf4h33u3Y7kdnDpyj/tbMpl5gCuCqgQWyVEhG+rVv05bN//YYpX87oqk4awfB0E6FnIVkqzg+BbgWiJRMq3Tfza4yJaqii3OLr9/ix6Jte3md740c+ApnXkKaeaaJo5v+2GvDQy7sTRrqSaggP0MfROdM0yISU3DMx/MSEoMlQdDL1689PrP5eIOwy1ChUUEsnKDCag92p2rPw0S7++0SJeN0vdflL0Qj4CBBcYvuKw7rNaWGpmQlT29jsXhss1dz9nVeaYxnQR60iKmPmTpxvp5hvg7a9uzOcMl+9Pfe0YhxBBgqnr4AkHBOxbW1AC3H0wYbWQETFU2eNS05yvewfK2j1o9Q4j+S9LCeVk0+P5OGdl/9fMNoaAWKiTPDaZr5kK/CaijhRizl9BBNGXw35AVmnFbO4Z9M7sHhy32LJ3u39SeyDjYnv0st7b3zT4+NoD3t5g9pCfD+QkVu3aJuIbQ+mxNqstNorYGo2pIi8aZpZXcv1/VoLYUQUNlLmnrsHfzQMqpj2ATKdSh0UuctuVtb8SzqexkBL0D8BFm72IAs7KnDREQ1aKn7wORETkJX6+bXmHzNgS8AKXxw8b+xNWHUfc0gWMlBLSooCBZotY4S8W2NKyOivVqOofv3Fp4l76tHjsy4SgwJ4OvTH16gLljCqi0dwW9b+f";

    /** The data file's contents; a test may change them while the server runs. */
    public final JSONObject data;
    /** Every request served, as "business request-json", in order. */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, JSONObject> devices = new HashMap<String, JSONObject>();
    private final Map<String, JSONObject> sessions = new HashMap<String, JSONObject>();
    private final PrivateKey privateKey;
    private final HttpServer server;
    private final String base;

    public ManagerServer(int port, File dataFile) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), "UTF-8"));
        privateKey = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        };
        server.createContext("/hpmanager/business", handler);
        server.createContext("/hpwork/business", handler);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9080;
        ManagerServer manager = new ManagerServer(port, new File(args.length > 1 ? args[1] : "stubs/manager-data.json"));
        System.out.println("manager stand-in at " + manager.managerUrl());
    }

    public String managerUrl() {
        return base + "/hpmanager/business";
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            Map<String, String> form = new HashMap<String, String>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
                int eq = pair.indexOf('=');
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            JSONObject request = decrypt(form.get("hpinit"), form.get("hpdata"));
            calls.add(form.get("hpbusiness") + " " + request);
            synchronized (this) {
                answer = answer(form.get("hpbusiness"), request);
            }
        } catch (Exception e) {
            answer = result("9", "请求有误: " + e);
        }
        byte[] out = answer.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, out.length);
        OutputStream body = exchange.getResponseBody();
        body.write(out);
        body.close();
    }

    private JSONObject decrypt(String hpinit, String hpdata) throws Exception {
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, privateKey);
        byte[] key = rsa.doFinal(Base64.getDecoder().decode(hpinit));
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        return new JSONObject(new String(aes.doFinal(Base64.getDecoder().decode(hpdata)), "UTF-8"));
    }

    private static JSONObject result(String code, String msg) {
        JSONObject answer = new JSONObject();
        try {
            answer.put("result", new JSONObject().put("code", code).put("msg", msg));
            answer.put("records", new JSONArray());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return answer;
    }

    private JSONObject answer(String business, JSONObject request) throws JSONException {
        JSONObject quest = request.getJSONArray("quest").length() > 0
                ? request.getJSONArray("quest").getJSONObject(0) : new JSONObject();
        JSONObject user = request.getJSONObject("user");
        JSONObject customers = data.getJSONObject("customers");
        if (business.equals("xtsz_mach_reg")) {
            String custcode = quest.getString("custcode");
            if (!customers.has(custcode)) {
                return result("1", "公司号码" + custcode + "不存在");
            }
            int machineno = 1;
            for (JSONObject device : devices.values()) {
                machineno += device.getString("custcode").equals(custcode) ? 1 : 0;
            }
            devices.put(quest.getString("uuid"), new JSONObject().put("custcode", custcode)
                    .put("nickname", quest.getString("nickname")).put("machineno", String.valueOf(machineno)));
            return result("0", "绑定成功");
        }
        if (business.equals("sendMsg")) {
            boolean known = customers.has(quest.getString("custcode"));
            return new JSONObject().put("code", known ? "0" : "1")
                    .put("msg", known ? "已收到绑定请求" : "公司号码不存在");
        }
        if (business.equals("xtsz_get_url")) {
            String custcode = user.getString("custcode");
            JSONObject device = devices.get(quest.getString("uuid"));
            if (device == null || !device.getString("custcode").equals(custcode)) {
                return result("1", "本设备未绑定公司" + custcode + "，请先绑定");
            }
            JSONObject customer = customers.getJSONObject(custcode);
            String token = UUID.randomUUID().toString().replace("-", "");
            sessions.put(token, new JSONObject().put("custcode", custcode).put("uuid", quest.getString("uuid")));
            JSONObject found = findUser(customer, quest.getString("custcode"), quest.getString("usercode"));
            JSONObject record = new JSONObject()
                    .put("code", "0").put("msg", "")
                    .put("furl1", base + customer.getString("furl1"))
                    .put("furl2", base + customer.getString("furl2"))
                    .put("token", token)
                    .put("admin", found == null ? "N" : found.getString("fadmin"))
                    .put("nickname", device.getString("nickname"))
                    .put("machineno", device.getString("machineno"))
                    .put("fislog", "Y")
                    .put("package", data.getString("package"))
                    .put("andver", data.getString("andver"))
                    .put("andvernew", data.getString("andvernew"));
            return result("0", "").put("records", new JSONArray().put(record));
        }
        if (business.equals("exec_function")) {
            JSONObject customer = customers.optJSONObject(quest.getString("custcode"));
            if (customer == null) {
                return result("1", "公司号码不存在");
            }
            JSONArray records = new JSONArray();
            if (quest.getString("function").equals("f_get_acclist")) {
                JSONArray accounts = customer.getJSONArray("accounts");
                for (int i = 0; i < accounts.length(); i++) {
                    records.put(new JSONObject().put("acc_gid", accounts.getJSONObject(i).getString("acc_gid"))
                            .put("acc_name", accounts.getJSONObject(i).getString("acc_name")));
                }
            } else if (quest.getString("function").equals("f_get_param_json")) {
                records.put(customer.getJSONObject("params"));
            } else {
                return result("1", "未知函数" + quest.getString("function"));
            }
            return result("0", "").put("records", records);
        }
        if (business.equals("login") || business.equals("app_login")) {
            boolean login = business.equals("login");
            JSONObject session = sessions.get(login ? quest.getString("token") : user.getString("token"));
            if (session == null) {
                return result("1", "登录已失效，请重新登录");
            }
            JSONObject customer = customers.getJSONObject(session.getString("custcode"));
            JSONObject found = login ? findUser(customer, quest.getString("custcode"), quest.getString("fcode"))
                    : findUser(customer, user.getString("custcode"), user.getString("usercode"));
            if (found == null) {
                return result("1", "用户不存在");
            }
            if (!login) {
                String furl = base + customer.getString("furl1") + "/index.html?token=" + user.getString("token");
                return result("0", "").put("records", new JSONArray().put(new JSONObject().put("furl", furl)));
            }
            if (!found.getString("password").equals(quest.getString("fpassword"))) {
                return result("1", "密码错误");
            }
            JSONObject record = new JSONObject(found.toString());
            record.remove("password");
            return result("0", "").put("records", new JSONArray().put(record));
        }
        if (business.equals("app_logout")) {
            Iterator<JSONObject> it = sessions.values().iterator();
            while (it.hasNext()) {
                if (it.next().getString("uuid").equals(user.getString("uuid"))) {
                    it.remove();
                }
            }
            return result("0", "已退出");
        }
        return result("1", "未知业务" + business);
    }

    private static JSONObject findUser(JSONObject customer, String accGid, String fcode) throws JSONException {
        JSONArray accounts = customer.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).getString("acc_gid").equals(accGid)) {
                JSONArray users = accounts.getJSONObject(i).getJSONArray("users");
                for (int j = 0; j < users.length(); j++) {
                    if (users.getJSONObject(j).getString("fcode").equals(fcode)) {
                        return users.getJSONObject(j);
                    }
                }
            }
        }
        return null;
    }
}
