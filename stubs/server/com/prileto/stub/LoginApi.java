package com.prileto.stub;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

/**
 * Part of the server stand-in (StubServer), not of the app.
 * Log in: Students/loginWithPhoneOTP/{phone} makes a 4-digit OTP and texts it to the phone (the SMS
 * outbox); Students/verifyLogin/{phone}/PHONE/{otp} and .../{accountId}/GOOGLE/{idToken} check it,
 * find or create the student and open a session; Profiles/updateToken/ keeps the session's
 * student's push token.
 */
class LoginApi {

    /** The app's Google web client id (its string default_web_client_id): the ID tokens' audience. */
    static final String WEB_CLIENT_ID = "000000000000-stand-in.apps.example";
    static final long OTP_SECONDS = 600;
    static final String[] USER_FIELDS = {"ID", "NAME", "EMAIL", "PHONE", "PHOTO", "ADDRESS1_NAME", "ADDRESS1_PHONE",
            "ADDRESS1_STATE", "ADDRESS1_CITY", "ADDRESS1_PIN", "ADDRESS1_ADDRESS", "ADDRESS1_LANDMARK"};

    private static final SecureRandom random = new SecureRandom();

    static void register(StubServer server) {
        server.route("Students/loginWithPhoneOTP", LoginApi::sendOtp);
        server.route("Students/verifyLogin", LoginApi::verify);
        server.route("Profiles/updateToken", LoginApi::updateToken);
    }

    private static JSONObject sendOtp(StubServer.Request r) throws Exception {
        String phone = r.arg(0);
        if (phone == null || !phone.matches("[6-9]\\d{9}")) {
            return Store.status("INVALID_PHONE").put("MESSAGE", "Enter a valid 10-digit mobile number");
        }
        String otp = String.valueOf(1000 + random.nextInt(9000));
        JSONObject row = r.store.find("otps", "PHONE", phone);
        if (row == null) row = r.store.insert("otps", new JSONObject().put("PHONE", phone));
        row.put("OTP", otp).put("CREATED", Store.now());
        r.store.sendSms(phone, "Your Study Portal login OTP is " + otp + ". It is valid for 10 minutes.");
        return Store.status("SUCCESS").put("MESSAGE", "An OTP has been sent to " + phone);
    }

    private static JSONObject verify(StubServer.Request r) throws Exception {
        String id = r.arg(0), type = r.arg(1), secret = r.arg(2);
        JSONObject student;
        if ("PHONE".equals(type)) {
            JSONObject row = r.store.find("otps", "PHONE", id);
            if (row == null || !row.getString("OTP").equals(secret) || Store.now() - row.getLong("CREATED") > OTP_SECONDS) {
                return Store.status("Invalid OTP, please try again");
            }
            row.put("OTP", "USED");
            student = r.store.find("students", "PHONE", id);
            if (student == null) student = r.store.insert("students", newStudent("", "", id, null));
        } else if ("GOOGLE".equals(type)) {
            JSONObject claims = googleClaims(secret);
            if (claims == null || !WEB_CLIENT_ID.equals(claims.optString("aud")) || !claims.optString("sub").equals(id)) {
                return Store.status("Google sign-in could not be verified");
            }
            String email = claims.optString("email", "");
            student = r.store.find("students", "GOOGLE_ID", id);
            if (student == null && !email.isEmpty()) {
                student = r.store.find("students", "EMAIL", email);
                if (student != null) student.put("GOOGLE_ID", id);
            }
            if (student == null) student = r.store.insert("students", newStudent(claims.optString("name", ""), email, "", id));
        } else {
            return Store.status("Unknown login type");
        }
        JSONObject user = new JSONObject();
        for (String field : USER_FIELDS) user.put(field, student.isNull(field) ? "null" : student.get(field).toString());
        return Store.status("SUCCESS")
                .put("USER_INFO", user)
                .put("SESSION_INFO", new JSONObject().put("ID", r.store.newSession(student.getString("ID"))));
    }

    private static JSONObject newStudent(String name, String email, String phone, String googleId) throws Exception {
        JSONObject row = new JSONObject().put("NAME", name).put("EMAIL", email).put("PHONE", phone).put("PHOTO", "")
                .put("GOOGLE_ID", googleId == null ? JSONObject.NULL : googleId);
        for (String field : USER_FIELDS) if (field.startsWith("ADDRESS1_")) row.put(field, "null");
        return row;
    }

    /** The claims of an ID token (header.claims.signature, base64url), or null if it is not one. */
    private static JSONObject googleClaims(String idToken) {
        try {
            String[] parts = idToken.split("\\.");
            return new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    private static JSONObject updateToken(StubServer.Request r) throws Exception {
        JSONObject student = r.student();
        if (student == null) return Store.status("SESSION_EXPIRED");
        JSONObject body = r.jsonBody();
        student.put("TOKEN", body.getString("TOKEN")).put("TOKEN_SOURCE", body.optString("SOURCE"));
        return Store.status("SUCCESS");
    }
}
