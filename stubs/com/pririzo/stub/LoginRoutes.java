package com.pririzo.stub;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Part of the GameServer stand-in (not the real login service): accounts, tokens, SMS codes,
 * phone binding, real-name checks and the real-name config, all in memory.
 * A guest account is found again by its device uuid (or third-party id); a phone account by its
 * phone. A fresh login makes the requesting device the account's online device; a token check
 * answers with whichever device that is now.
 */
public class LoginRoutes {
    private static final String BASE = "/api/game/v1/";
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    public static class Account {
        public String userId;
        public String phone;
        public boolean bind;
        public boolean verified;
        public boolean adult;
        public Map<String, String> onlineData;
    }

    /** Real-name config served by config/realName; a test may change it. */
    public static class RealConfig {
        public boolean open = true;
        public boolean force = false;
        public int heart = 60;
        /** 7 days (Sunday first) of 48 half-hours, "1" allows play: here Fri, Sat, Sun 20:00-21:00. */
        public String notAdult = week("000000000000000000000000000000000000000011000000");
        public String notVerified = notAdult;
    }

    public final Map<String, Account> accounts = new HashMap<>();
    public final Map<String, Account> tokens = new HashMap<>();
    /** The last code sent to each phone, for a test to read. */
    public final Map<String, String> smsCodes = new HashMap<>();
    public RealConfig realConfig = new RealConfig();
    private final Map<String, Account> guests = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    LoginRoutes(GameServer server) {
        server.route(BASE + "account/create", c -> {
            String key = c.str("third_open_id") != null ? c.str("third_part") + ":" + c.str("third_open_id") : c.str("uuid");
            Account account = guests.get(key);
            boolean created = account == null;
            if (created) {
                account = newAccount();
                guests.put(key, account);
            }
            return login(account, c, created);
        });
        server.route(BASE + "token/validate", c -> reply(account(c.str("token")), c.str("token"), false));
        server.route(BASE + "smscode/send", c -> {
            String phone = c.str("phoneNumber");
            if (phone == null || !PHONE.matcher(phone).matches()) {
                throw new GameServer.Fail(10003, "手机号码有误");
            }
            smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
            Map<String, Object> data = new HashMap<>();
            data.put("phoneNumber", phone);
            return data;
        });
        server.route(BASE + "account/smsLogin", c -> {
            String phone = checkCode(c);
            Account account = null;
            for (Account a : accounts.values()) {
                if (phone.equals(a.phone)) {
                    account = a;
                }
            }
            boolean created = account == null;
            if (created) {
                account = newAccount();
                account.phone = phone;
                account.bind = true;
            }
            return login(account, c, created);
        });
        server.route(BASE + "account/bindPhone", c -> {
            Account account = account(c.token);
            if (account.bind) {
                throw new GameServer.Fail(11001, "账号已绑定");
            }
            account.phone = checkCode(c);
            account.bind = true;
            return account.phone;
        });
        server.route(BASE + "account/realNameVerify", c -> {
            Account account = account(c.token);
            String id = c.str("idNumber");
            LocalDate birth;
            try {
                birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            } catch (RuntimeException e) {
                throw new GameServer.Fail(12001, "身份证号码有误");
            }
            if (id.length() != 18 || birth.isAfter(LocalDate.now())) {
                throw new GameServer.Fail(12001, "身份证号码有误");
            }
            account.verified = true;
            account.adult = Period.between(birth, LocalDate.now()).getYears() >= 18;
            return reply(account, null, false);
        });
        server.route(BASE + "config/realName", c -> realConfig);
    }

    /** A week of the same day: 7 copies of 48 half-hours. */
    public static String week(String day) {
        return day.repeat(7);
    }

    private Account newAccount() {
        Account account = new Account();
        account.userId = String.valueOf(100000 + accounts.size());
        accounts.put(account.userId, account);
        return account;
    }

    private Account account(String token) {
        Account account = token == null ? null : tokens.get(token);
        if (account == null) {
            throw new GameServer.Fail(10001, "token 无效");
        }
        return account;
    }

    private String checkCode(GameServer.Call c) {
        String phone = c.str("phoneNumber");
        String code = smsCodes.get(phone);
        if (code == null || !code.equals(c.str("smsCode"))) {
            throw new GameServer.Fail(10002, "验证码错误");
        }
        smsCodes.remove(phone);
        return phone;
    }

    /** A fresh session: a new token, and the requesting device becomes the online one. */
    private Map<String, Object> login(Account account, GameServer.Call c, boolean created) {
        Map<String, String> online = new HashMap<>();
        online.put("uuid", c.str("uuid"));
        online.put("deviceName", c.str("deviceName"));
        online.put("hardWareName", c.str("hardWareName"));
        online.put("deviceType", c.str("os"));
        account.onlineData = online;
        String token = UUID.randomUUID().toString();
        tokens.put(token, account);
        return reply(account, token, created);
    }

    private Map<String, Object> reply(Account account, String token, boolean created) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userId", account.userId);
        data.put("token", token);
        data.put("expire", token == null ? 0 : System.currentTimeMillis() / 1000 + 30 * 86400);
        data.put("phone", account.phone);
        data.put("bind", account.bind);
        data.put("verified", account.verified);
        data.put("adult", account.adult);
        data.put("newAccount", created);
        data.put("onlineData", account.onlineData);
        return data;
    }
}
