/*
 * Stand-in for the SelriFen channel SDK (com.selrifen.v5: sign-in, billing, share), which can't be
 * had: only the members that the game and its LoginFragment call.
 */
package com.selrifen.v5.network;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The SDK's sign-in server, held in the process: accounts with passwords (one, demo / demo123,
 * to begin with), guest accounts made by quick login, and Facebook and Google accounts keyed by
 * their token. It answers in the JSON that the login screen reads.
 */
public class SignInServer {
    private static final SignInServer INSTANCE = new SignInServer();
    private final Map<String, String[]> accounts = new HashMap<String, String[]>();
    private final Map<String, String> tokenAccounts = new HashMap<String, String>();
    private int nextId = 1000;

    private SignInServer() {
        addAccount("demo", "demo123");
    }

    public static SignInServer get() {
        return INSTANCE;
    }

    /** Adds an account; answers its user id. */
    public synchronized String addAccount(String userName, String password) {
        String id = String.valueOf(nextId++);
        accounts.put(userName, new String[] {password, id, userName + "@mail.example"});
        return id;
    }

    private JSONObject user(String userName) throws JSONException {
        String[] account = accounts.get(userName);
        return new JSONObject().put("user_id", account[1]).put("username", userName).put("email", account[2])
                .put("access_token", "at-" + account[1] + "-" + UUID.randomUUID());
    }

    private static String ok(Object data) throws JSONException {
        return new JSONObject().put("status", true).put("error_code", 0).put("data", data).toString();
    }

    private static String refused(String message) {
        try {
            return new JSONObject().put("status", false).put("error_code", 1).put("message", message).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized String login(String userName, String password) {
        try {
            String[] account = accounts.get(userName);
            if (account == null || !account[0].equals(password)) {
                return refused("Wrong user name or password");
            }
            return ok(user(userName));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Makes a guest account; its password is in the answer for the SDK to keep. */
    public synchronized String quickLogin() {
        try {
            String name = "guest" + nextId;
            String password = UUID.randomUUID().toString();
            addAccount(name, password);
            JSONObject user = user(name);
            JSONObject guest = new JSONObject().put("user_id", user.get("user_id")).put("username", name)
                    .put("email", user.get("email")).put("require_update_password", true).put("password", password)
                    .put("token", new JSONObject().put("access_token", user.get("access_token")));
            return new JSONObject().put("status", true).put("error_code", 0).put("first_login", 1)
                    .put("data", new JSONArray().put(guest)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Facebook or Google: the account of this token, made on its first use. */
    public synchronized String loginWithToken(String provider, String token) {
        try {
            if (token == null || token.isEmpty()) {
                return refused("No " + provider + " token");
            }
            String name = tokenAccounts.get(provider + ":" + token);
            if (name == null) {
                name = provider + nextId;
                addAccount(name, UUID.randomUUID().toString());
                tokenAccounts.put(provider + ":" + token, name);
            }
            return ok(user(name));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
