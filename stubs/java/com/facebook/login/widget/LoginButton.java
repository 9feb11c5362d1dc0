package com.facebook.login.widget;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Base64;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for com.facebook.login.widget.LoginButton (Facebook Android SDK, not served here; there
 * is no Facebook app or server). A click opens the system account chooser from the host activity
 * (request code 64206); the account chosen is the Facebook user. Its result, passed by the host to
 * the CallbackManager given to registerCallback, ends the login: onSuccess with an AccessToken
 * whose text is an unsigned token "header.payload." (URL-safe Base64 JSON: sub, plus email when
 * the "email" permission was asked for and the account name is an address), onCancel when no
 * account was chosen.
 */
public class LoginButton extends Button {

    public static final int LOGIN_REQUEST_CODE = 64206;

    private final List<String> permissions = new ArrayList<>();

    public LoginButton(Context context) {
        super(context);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        super.setOnClickListener(v -> startLogin());
    }

    public void setReadPermissions(List<String> permissions) {
        this.permissions.clear();
        this.permissions.addAll(permissions);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, (resultCode, data) -> {
            String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            if (resultCode != Activity.RESULT_OK || name == null || name.isEmpty()) {
                callback.onCancel();
                return;
            }
            try {
                callback.onSuccess(new LoginResult(new AccessToken(token(name))));
            } catch (JSONException e) {
                callback.onError(new FacebookException(e.getMessage()));
            }
        });
    }

    private void startLogin() {
        Activity activity = hostActivity();
        if (activity == null) {
            throw new FacebookException("LoginButton is not in an Activity");
        }
        Intent chooser = AccountManager.newChooseAccountIntent(null, null, null, null, null, null, null);
        activity.startActivityForResult(chooser, LOGIN_REQUEST_CODE);
    }

    private Activity hostActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private String token(String accountName) throws JSONException {
        JSONObject header = new JSONObject().put("alg", "none").put("typ", "JWT");
        JSONObject claims = new JSONObject()
                .put("iss", "facebook.com")
                .put("sub", UUID.nameUUIDFromBytes(accountName.getBytes(StandardCharsets.UTF_8)).toString());
        if (permissions.contains("email") && accountName.contains("@")) {
            claims.put("email", accountName);
        }
        return part(header) + "." + part(claims) + ".";
    }

    private static String part(JSONObject json) {
        return Base64.encodeToString(json.toString().getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
