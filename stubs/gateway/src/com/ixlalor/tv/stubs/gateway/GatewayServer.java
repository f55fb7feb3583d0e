// Stand-in for the maker's gateway and account service (a sign-in service): OAuth tokens, api/router methods and the account REST paths on 127.0.0.1, users in memory.
package com.ixlalor.tv.stubs.gateway;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Paths (a leading "v2/" is dropped): POST oauth/token (client_credentials: any client_id with a
 * secret; authorization_code: a code from oauth/authorize/sdk; refresh_token), POST
 * oauth/authorize/sdk (user_token field or header "token"), POST oauth/check_token (token),
 * POST uc/oauth2/v1.0/getUserInfo (JSON body, access_token), POST or GET api/router, GET img/*.png,
 * POST qrcode/confirm (the phone's side of a QR sign-in: form qrcode, account -> {ret:"1"} or {ret:"0", errCode, errMsg}).
 * OAuth answers: {access_token, token_type, expires_in, scope[, refresh_token]} | {code} |
 * {active, client_id, exp, scope[, user_name]} | {userId, email, userName}, or {error, error_description}.
 * <p>
 * api/router: form client_id, method, version, timestamp, access_token (issued by oauth/token, else
 * errCode "auth.access-token-illegal"), biz_content (JSON; field names = the biz model constructors'
 * parameter names). Answer {ret:"1", data} or {ret:"0", errCode, errMsg}. Method names and data fields:
 * <pre>
 * account.tv.register.code.get        (GatewayMethod.REGISTER_CODE) {account}          -> {ticket}  (code mailed = printed)
 * account.tv.register                 (GatewayMethod.REGISTER) {code, password, ticket} -> ACCOUNT
 * account.tv.login                    (GatewayMethod.LOGIN) {account, password}        -> ACCOUNT; after 3 wrong passwords
 *                                     errCode IMAGE_CODE_REQUIRED with data {ticket} until that ticket's image code is verified
 * account.tv.login.imagecode.get      {width, height, ticket (may be empty)}           -> {ticket, imageCodesByteStr (Base64 PNG)} (code printed)
 * account.tv.login.imagecode.verify   {imageCode, ticket}                              -> {ticket}
 * account.tv.logout                   {token}                                          -> no data
 * account.tv.passwordreset.verifycode.get {account}                                    -> {ticket}  (code mailed = printed)
 * account.tv.passwordreset            {code, password, ticket}                         -> {email}; the password stays (no private key)
 * account.tvh5.login.qrcode           {type: 0 get, qrCode}                            -> {qrcode}
 *                                     {type: 1 sync, qrCode}                           -> ACCOUNT + qrcode, or errCode QRCODE_HAS_NOT_LOGIN
 * account.tv.authtoken                {token}                                          -> ACCOUNT (same token, new expireTime)
 * account.tv.token.authlogin          {token, packageName, isLogin, countryCode}       -> data is a String: an access token for the user
 * user.get.internal                   {token}                                          -> USER
 * user.info.get                       (UserInfoRequest) {packageName, token, client}   -> USER
 * member.tv.h5.card.fetch             {token, imei}                                    -> MemberTvInfoModel JSON
 * member.tv.h5.device.bind            {token, imei, model}                             -> no data
 * smarthome.mqtt.signup               {event: JSON text, endpoint{endpointId, scope{type, token}}} -> {username, password, key, iv, mqttAcls[{deviceId, allow, access, topic}]}
 * USER    = {userId (String), email, userName}
 * ACCOUNT = USER + {token, expireTime (ms epoch)}
 * </pre>
 * Sign-up username and password: AES/CBC/PKCS5Padding under a random 16-byte key and iv, each of
 * the four Base64 (java.util.Base64 basic), as AesTool decrypts. A user token unknown or expired
 * gives errCode SERVICE_AUTH_TOKEN_INVALID / OPT_APP_REFRESH_TOKEN_OVERDUE.
 */
public class GatewayServer {
    private static final long DAY = 24 * 3600 * 1000L;
    private static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111", "111001111001111",
            "101101111001001", "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};

    private final SecureRandom mRandom = new SecureRandom();
    /**
     * Accounts exist only in this map, keyed by email. It starts empty apart from users added
     * through addUser or the gateway.users property, and it is lost when the process ends, unlike
     * the account service, which keeps registered users.
     */
    private final Map<String, User> mUsers = new HashMap<>();
    private final Map<String, Session> mSessions = new HashMap<>();
    private final Map<String, AppToken> mAppTokens = new HashMap<>();
    private final Map<String, AppToken> mRefreshTokens = new HashMap<>();
    private final Map<String, User> mAuthCodes = new HashMap<>();
    private final Map<String, Ticket> mTickets = new HashMap<>();
    private final Map<String, String> mImageCodes = new HashMap<>();
    private final Map<String, Integer> mFailedLogins = new HashMap<>();
    private final Map<String, String> mImageCodeAccounts = new HashMap<>();
    private final Map<String, String> mQrCodes = new HashMap<>();
    private final Map<String, String> mLastCodes = new HashMap<>();
    private HttpServer mServer;
    private int mNextUserId = 10001;

    private static class User {
        String email;
        String password;
        String userId;
        String boundModel;
        long boundAt;
    }

    private static class Session {
        User user;
        long expireTime;
    }

    private static class AppToken {
        String clientId;
        User user;
        long expires;
    }

    private record Ticket(String email, String purpose, String code, long expires) {
    }

    private static class Failure extends RuntimeException {
        final String code;
        final JsonElement data;

        Failure(String code, String message) {
            this(code, message, null);
        }

        Failure(String code, String message, JsonElement data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    public static GatewayServer start(int port) {
        GatewayServer gateway = new GatewayServer();
        try {
            gateway.mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        gateway.mServer.createContext("/", gateway::handle);
        gateway.mServer.start();
        return gateway;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("gateway.port", 8980);
        GatewayServer gateway = start(port);
        for (String user : System.getProperty("gateway.users", "").split(",")) {
            int colon = user.indexOf(':');
            if (colon > 0) {
                gateway.addUser(user.substring(0, colon), user.substring(colon + 1));
            }
        }
        System.out.println("gateway: listening on " + gateway.url());
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    public synchronized void addUser(String email, String password) {
        User user = mUsers.get(email);
        if (user == null) {
            user = new User();
            user.email = email;
            user.userId = String.valueOf(mNextUserId++);
            mUsers.put(email, user);
        }
        user.password = password;
    }

    /** The last register or reset code "mailed" to email, or null. */
    public synchronized String lastCode(String email) {
        return mLastCodes.get(email);
    }

    /** The characters of the picture last drawn for ticket, or null. */
    public synchronized String imageCodeOf(String ticket) {
        return mImageCodes.get(ticket);
    }

    /** The phone side of a QR sign-in: email's owner confirms qrcode. False if either is unknown. */
    public synchronized boolean confirmQrCode(String qrcode, String email) {
        if (!mQrCodes.containsKey(qrcode) || !mUsers.containsKey(email)) {
            return false;
        }
        mQrCodes.put(qrcode, email);
        return true;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "").replaceFirst("^v2/", "");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        if (body.trim().startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
        } else {
            parseForm(body, params);
        }
        if (path.startsWith("img/")) {
            int[] pixels = new int[16 * 16];
            // Every img/ path gets the same 16x16 block of one colour, whatever the file name. The
            // card, avatar and benefit icons that card() links to therefore all look alike here
            // rather than being distinct pictures.
            Arrays.fill(pixels, 0x3366aa);
            send(exchange, 200, "image/png", png(16, 16, pixels));
            return;
        }
        JsonObject answer;
        synchronized (this) {
            switch (path) {
                case "oauth/token":
                    answer = token(params);
                    break;
                case "oauth/authorize/sdk":
                    answer = authorize(params, exchange.getRequestHeaders().getFirst("token"));
                    break;
                case "oauth/check_token":
                    answer = checkToken(params.get("token"));
                    break;
                case "uc/oauth2/v1.0/getUserInfo":
                    answer = oauthUserInfo(params.containsKey("access_token") ? params.get("access_token") : params.get("accessToken"));
                    break;
                case "api/router":
                    answer = router(params);
                    break;
                case "qrcode/confirm":
                    answer = confirmQrCode(params.get("qrcode"), params.get("account")) ? ok(null)
                            : fail("QRCODE_INVALID", "Unknown QR code or account");
                    break;
                default:
                    System.out.println("gateway: " + exchange.getRequestMethod() + " " + path + " -> 404");
                    send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                    return;
            }
        }
        System.out.println("gateway: " + path + " " + params.getOrDefault("method", params.getOrDefault("grant_type", ""))
                + " -> " + (answer.has("ret") ? answer.get("ret").getAsString() : answer.has("error") ? "" : "ok")
                + (answer.has("errCode") ? " " + answer.get("errCode").getAsString() + " " + answer.get("errMsg").getAsString() : "")
                + (answer.has("error") ? answer.get("error").getAsString() + " " + answer.get("error_description").getAsString() : ""));
        send(exchange, 200, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- OAuth ----

    private JsonObject token(Map<String, String> form) {
        String grant = form.get("grant_type");
        String clientId = form.get("client_id");
        if ("client_credentials".equals(grant)) {
            // Any non-empty client_id and client_secret pass, because the secret is never compared
            // with a registered one. An OAuth server's client authentication instead answers a
            // wrong secret with invalid_client.
            if (isEmpty(clientId) || isEmpty(form.get("client_secret"))) {
                return oauthError("invalid_client", "Bad client credentials");
            }
            return issue(clientId, null, form.get("scope"));
        } else if ("authorization_code".equals(grant)) {
            User user = mAuthCodes.remove(form.get("code"));
            return user == null ? oauthError("invalid_grant", "Invalid authorization code") : issue(clientId, user, form.get("scope"));
        } else if ("refresh_token".equals(grant)) {
            AppToken old = mRefreshTokens.remove(form.get("refresh_token"));
            return old == null ? oauthError("invalid_grant", "Invalid refresh token") : issue(old.clientId, old.user, form.get("scope"));
        }
        return oauthError("unsupported_grant_type", "Unsupported grant type: " + grant);
    }

    private JsonObject issue(String clientId, User user, String scope) {
        AppToken token = new AppToken();
        token.clientId = clientId;
        token.user = user;
        token.expires = System.currentTimeMillis() + 7200 * 1000L;
        String accessToken = newToken();
        mAppTokens.put(accessToken, token);
        JsonObject answer = obj("access_token", accessToken, "token_type", "bearer", "expires_in", 7200,
                "scope", isEmpty(scope) ? "default" : scope);
        if (user != null) {
            String refreshToken = newToken();
            mRefreshTokens.put(refreshToken, token);
            answer.addProperty("refresh_token", refreshToken);
        }
        return answer;
    }

    private JsonObject authorize(Map<String, String> form, String headerToken) {
        if (isEmpty(form.get("client_id"))) {
            return oauthError("invalid_client", "client_id is empty");
        }
        try {
            User user = session(form.containsKey("user_token") ? form.get("user_token") : headerToken).user;
            String code = newToken();
            mAuthCodes.put(code, user);
            return obj("code", code);
        } catch (Failure e) {
            return oauthError("invalid_token", e.getMessage());
        }
    }

    private JsonObject checkToken(String accessToken) {
        AppToken token = appToken(accessToken);
        if (token == null) {
            return oauthError("invalid_token", "Token was not recognised");
        }
        JsonObject answer = obj("active", true, "client_id", token.clientId, "exp", token.expires / 1000, "scope", "default");
        if (token.user != null) {
            answer.addProperty("user_name", token.user.email);
        }
        return answer;
    }

    private JsonObject oauthUserInfo(String accessToken) {
        AppToken token = appToken(accessToken);
        if (token == null || token.user == null) {
            return oauthError("invalid_token", token == null ? "Token was not recognised" : "The token carries no user");
        }
        return user(token.user);
    }

    private AppToken appToken(String accessToken) {
        AppToken token = accessToken == null ? null : mAppTokens.get(accessToken);
        return token == null || token.expires < System.currentTimeMillis() ? null : token;
    }

    // ---- api/router ----

    private JsonObject router(Map<String, String> form) {
        if (appToken(form.get("access_token")) == null) {
            return fail("auth.access-token-illegal", "Access token is illegal");
        }
        String method = String.valueOf(form.get("method"));
        try {
            JsonObject biz = JsonParser.parseString(form.getOrDefault("biz_content", "{}")).getAsJsonObject();
            return ok(call(method, biz));
        } catch (Failure e) {
            JsonObject answer = fail(e.code, e.getMessage());
            if (e.data != null) {
                answer.add("data", e.data);
            }
            return answer;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return fail("100101", "The system is busy now");
        }
    }

    private JsonElement call(String method, JsonObject biz) {
        switch (method) {
            case "account.tv.register.code.get": {
                String email = str(biz, "account");
                if (!email.matches("[^@\\s]+@[^@\\s]+")) {
                    throw new Failure("100302", "The format of account is wrong");
                }
                if (mUsers.containsKey(email)) {
                    throw new Failure("100104", "The email has registered");
                }
                return obj("ticket", mail(email, "register"));
            }
            case "account.tv.register": {
                Ticket ticket = ticket(biz, "register");
                if (mUsers.containsKey(ticket.email())) {
                    throw new Failure("100104", "The email has registered");
                }
                addUser(ticket.email(), password(biz));
                return login(mUsers.get(ticket.email()));
            }
            case "account.tv.login": {
                String account = str(biz, "account");
                if (mFailedLogins.getOrDefault(account, 0) >= 3) {
                    String ticket = newToken();
                    mImageCodeAccounts.put(ticket, account);
                    throw new Failure("IMAGE_CODE_REQUIRED", "Please enter the characters in the picture",
                            obj("ticket", ticket));
                }
                User user = mUsers.get(account);
                if (user == null || !user.password.equals(str(biz, "password"))) {
                    mFailedLogins.merge(account, 1, Integer::sum);
                    throw new Failure("100402", "Account or password is wrong");
                }
                mFailedLogins.remove(account);
                return login(user);
            }
            case "account.tv.login.imagecode.get": {
                String ticket = isEmpty(str(biz, "ticket")) ? newToken() : str(biz, "ticket");
                String code = String.format("%04d", mRandom.nextInt(10000));
                mImageCodes.put(ticket, code);
                System.out.println("gateway: picture for ticket " + ticket + ": image code is " + code);
                return obj("ticket", ticket, "imageCodesByteStr", Base64.getEncoder().encodeToString(
                        imageCode(code, num(biz, "width", 120), num(biz, "height", 40))));
            }
            case "account.tv.login.imagecode.verify": {
                String code = mImageCodes.remove(str(biz, "ticket"));
                if (code == null || !code.equals(str(biz, "imageCode"))) {
                    throw new Failure("102001", "Invalid image code, please input again");
                }
                String account = mImageCodeAccounts.remove(str(biz, "ticket"));
                if (account != null) {
                    mFailedLogins.remove(account);
                }
                return obj("ticket", str(biz, "ticket"));
            }
            case "account.tv.logout":
                session(str(biz, "token"));
                mSessions.remove(str(biz, "token"));
                return null;
            case "account.tv.passwordreset.verifycode.get": {
                String email = str(biz, "account");
                if (!mUsers.containsKey(email)) {
                    throw new Failure("100403", "The account does not exist");
                }
                return obj("ticket", mail(email, "reset"));
            }
            case "account.tv.passwordreset": {
                Ticket ticket = ticket(biz, "reset");
                // The new password is only checked to be non-empty and is then dropped, so the
                // account still signs in with its old password after a successful reset, whereas a
                // real reset replaces it. The ticket is still used up by ticket().
                password(biz);
                System.out.println("gateway: reset for " + ticket.email() + " accepted; the old password stays"
                        + " (no private key for the app's RSA key)");
                return obj("email", ticket.email());
            }
            case "account.tvh5.login.qrcode":
                return qrCode(num(biz, "type", -1), biz.has("qrCode") ? str(biz, "qrCode") : str(biz, "qrcode"));
            case "account.tv.authtoken": {
                Session session = session(str(biz, "token"));
                session.expireTime = System.currentTimeMillis() + 30 * DAY;
                return account(session.user, str(biz, "token"), session.expireTime);
            }
            case "account.tv.token.authlogin":
                return new JsonPrimitive(issue(str(biz, "packageName"), session(str(biz, "token")).user, null)
                        .get("access_token").getAsString());
            case "user.get.internal":
            case "user.info.get":
                return user(session(str(biz, "token")).user);
            case "member.tv.h5.card.fetch":
                return card(session(str(biz, "token")).user, str(biz, "imei"));
            case "member.tv.h5.device.bind": {
                User user = session(str(biz, "token")).user;
                user.boundModel = str(biz, "model");
                user.boundAt = System.currentTimeMillis();
                return null;
            }
            case "smarthome.mqtt.signup":
                return signUp(JsonParser.parseString(str(biz, "event")).getAsJsonObject().getAsJsonObject("endpoint"));
            default:
                throw new Failure("METHOD_NOT_FOUND", "Unknown method " + method);
        }
    }

    /** Mails a 6-digit code to email (prints it) and returns the ticket it goes with. */
    private String mail(String email, String purpose) {
        // The code goes to standard output and to mLastCodes, which lastCode reads back, instead
        // of being mailed. The returned ticket is good for 600 s and is removed by the first call
        // whose code matches.
        String code = String.format("%06d", mRandom.nextInt(1000000));
        String ticket = newToken();
        mTickets.put(ticket, new Ticket(email, purpose, code, System.currentTimeMillis() + 600 * 1000L));
        mLastCodes.put(email, code);
        System.out.println("gateway: mail to " + email + ": your " + purpose + " code is " + code);
        return ticket;
    }

    private Ticket ticket(JsonObject biz, String purpose) {
        Ticket ticket = mTickets.get(str(biz, "ticket"));
        if (ticket == null || !ticket.purpose().equals(purpose) || !ticket.code().equals(str(biz, "code"))) {
            throw new Failure("102001", "Invalid verifyCode, please input again");
        }
        if (ticket.expires() < System.currentTimeMillis()) {
            throw new Failure("102001", "Overdue VerifyCode");
        }
        mTickets.remove(str(biz, "ticket"));
        return ticket;
    }

    private static String password(JsonObject biz) {
        if (isEmpty(str(biz, "password"))) {
            throw new Failure("100302", "The password can not be empty");
        }
        return str(biz, "password");
    }

    private Session session(String token) {
        Session session = token == null ? null : mSessions.get(token);
        if (session == null) {
            throw new Failure("SERVICE_AUTH_TOKEN_INVALID", "The token is invalid");
        }
        if (session.expireTime < System.currentTimeMillis()) {
            throw new Failure("OPT_APP_REFRESH_TOKEN_OVERDUE", "The token has expired");
        }
        return session;
    }

    private JsonObject login(User user) {
        Session session = new Session();
        session.user = user;
        session.expireTime = System.currentTimeMillis() + 30 * DAY;
        String token = newToken();
        mSessions.put(token, session);
        return account(user, token, session.expireTime);
    }

    private JsonObject qrCode(int type, String qrcode) {
        if (type == 0) {
            String code = newToken();
            mQrCodes.put(code, "");
            System.out.println("gateway: QR code " + code + " waits for POST qrcode/confirm");
            return obj("qrcode", code);
        } else if (type != 1) {
            throw new Failure("QRCODE_TYPE_WRONG", "Unknown QR code type " + type);
        }
        String email = mQrCodes.get(qrcode);
        if (email == null) {
            throw new Failure("QRCODE_INVALID", "The QR code is invalid");
        } else if (email.isEmpty()) {
            throw new Failure("QRCODE_HAS_NOT_LOGIN", "The QR code has not been confirmed");
        }
        mQrCodes.remove(qrcode);
        JsonObject account = login(mUsers.get(email));
        account.addProperty("qrcode", qrcode);
        return account;
    }

    private static JsonObject user(User user) {
        return obj("userId", user.userId, "email", user.email, "userName", user.email.substring(0, Math.max(0, user.email.indexOf('@'))));
    }

    private static JsonObject account(User user, String token, long expireTime) {
        JsonObject account = user(user);
        account.addProperty("token", token);
        account.addProperty("expireTime", expireTime);
        return account;
    }

    /** MemberTvInfoModel: linking a TV (device.bind) makes the user a member for a year. */
    private JsonObject card(User user, String imei) {
        int bound = user.boundModel == null ? 0 : 1;
        JsonObject answer = new JsonObject();
        answer.add("currentDevice", obj("activable", true, "channel", 0, "imei", imei, "curr", true,
                "userId", Integer.parseInt(user.userId), "bindStatus", bound, "userBindStatus", bound));
        answer.add("memberTvCard", obj("title", "TV membership", "bgImage", url() + "img/card.png",
                "avatarIcon", url() + "img/avatar.png", "memberStatus", bound == 1 ? 2 : 1, "level", bound,
                "expire", bound == 1 ? user.boundAt + 365 * DAY : 0, "expireStatus", 1, "expireChar", "Valid until ",
                "numberText", "No. " + user.userId, "summary", bound == 1 ? "Linked TV: " + user.boundModel
                        : "Link this TV to your account to become a member", "salePriceText", "0",
                "oriPriceText", "0", "priceUnitText", "/year"));
        JsonArray benefits = new JsonArray();
        benefits.add(obj("benefitName", "Member channels", "icon", url() + "img/channels.png",
                "benefitCode", "channels", "shortTitle", "Channels", "shortName", "Channels"));
        benefits.add(obj("benefitName", "Member support", "icon", url() + "img/support.png",
                "benefitCode", "support", "shortTitle", "Support", "shortName", "Support"));
        answer.add("benefits", benefits);
        return answer;
    }

    /** MQTT credentials for the endpoint, if its scope carries an access token issued here. */
    private JsonObject signUp(JsonObject endpoint) {
        String sn = str(endpoint, "endpointId");
        JsonObject scope = endpoint.getAsJsonObject("scope");
        if (isEmpty(sn)) {
            throw new Failure("103201", "Empty param");
        }
        if (scope == null || appToken(str(scope, "token")) == null) {
            throw new Failure("auth.access-token-illegal", "Access token is illegal");
        }
        String username = "tv-" + sn;
        String password = newToken();
        System.out.println("gateway: MQTT account " + username + " / " + password);
        byte[] key = new byte[16];
        byte[] iv = new byte[16];
        mRandom.nextBytes(key);
        mRandom.nextBytes(iv);
        JsonArray acls = new JsonArray();
        acls.add(obj("deviceId", sn, "allow", 1, "access", 1, "topic", "oneplus/smarthome/TV/directives/" + sn + "/#"));
        acls.add(obj("deviceId", sn, "allow", 1, "access", 2, "topic", "oneplus/smarthome/TV/events/+/" + sn));
        Base64.Encoder base64 = Base64.getEncoder();
        JsonObject data = obj("username", base64.encodeToString(aes(key, iv, username)),
                "password", base64.encodeToString(aes(key, iv, password)),
                "key", base64.encodeToString(key), "iv", base64.encodeToString(iv));
        data.add("mqttAcls", acls);
        return data;
    }

    private static byte[] aes(byte[] key, byte[] iv, String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- image code: digits drawn from a 3x5 pixel font into a PNG ----

    private static byte[] imageCode(String code, int width, int height) {
        int w = Math.max(width, 4 * code.length() + 1);
        int h = Math.max(height, 7);
        int scale = Math.max(1, Math.min(w / (4 * code.length() + 1), h / 7));
        int left = (w - (4 * code.length() - 1) * scale) / 2;
        int top = (h - 5 * scale) / 2;
        int[] pixels = new int[w * h];
        Arrays.fill(pixels, 0xffffff);
        for (int i = 0; i < code.length(); i++) {
            String glyph = DIGITS[code.charAt(i) - '0'];
            for (int y = 0; y < 5 * scale; y++) {
                for (int x = 0; x < 3 * scale; x++) {
                    if (glyph.charAt(y / scale * 3 + x / scale) == '1') {
                        pixels[(top + y) * w + left + i * 4 * scale + x] = 0x203060;
                    }
                }
            }
        }
        return png(w, h, pixels);
    }

    private static byte[] png(int w, int h, int[] rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream deflate = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < h; y++) {
                    deflate.write(0);
                    for (int x = 0; x < w; x++) {
                        int p = rgb[y * w + x];
                        deflate.write(new byte[]{(byte) (p >> 16), (byte) (p >> 8), (byte) p});
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(name);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---- JSON helpers ----

    private static JsonObject ok(JsonElement data) {
        JsonObject answer = obj("ret", "1");
        if (data != null) {
            answer.add("data", data);
        }
        return answer;
    }

    private static JsonObject fail(String code, String message) {
        return obj("ret", "0", "errCode", code, "errMsg", message);
    }

    private static JsonObject oauthError(String error, String description) {
        return obj("error", error, "error_description", description);
    }

    /** A JSON object from name/value pairs (String, Number or Boolean values). */
    private static JsonObject obj(Object... pairs) {
        JsonObject object = new JsonObject();
        Gson gson = new Gson();
        for (int i = 0; i < pairs.length; i += 2) {
            object.add((String) pairs[i], gson.toJsonTree(pairs[i + 1]));
        }
        return object;
    }

    private static String str(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static int num(JsonObject object, String name, int fallback) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() || value.getAsInt() <= 0 && fallback > 0 ? fallback : value.getAsInt();
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    private String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
