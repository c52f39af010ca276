/*
 * Carries out home, room, member and device management for the signed-in user as asynchronous
 * calls to the cloud. Each public method names a bind-service method, a parser and name/value
 * parameters, and passes them to call. call checks the stored sign-in, builds an ACContext on the
 * caller's thread and queues request on one worker thread. request does the blocking HTTP exchange
 * and turns error answers into ACException, and the parser then builds the result on that same
 * worker. deliver posts success or error to the main thread and picks the callback type by whether
 * a parser was given.
 */
package com.bradalin.cloudservice;

import android.os.Handler;
import android.os.Looper;

import com.bradalin.common.ACConfiguration;
import com.bradalin.service.ACContext;
import com.bradalin.service.ACException;
import com.bradalin.service.ACGroupMgr;
import com.bradalin.service.ACHome;
import com.bradalin.service.ACHomeUser;
import com.bradalin.service.ACRoom;
import com.bradalin.service.ACUserDevice;
import com.bradalin.utils.LogUtil;
import com.bradalin.utils.PreferencesUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * ACGroupMgr over the cloud's bind service. Each call is a POST to {app gateway}/{BIND_SERVICE_NAME}
 * /v{BIND_SERVICE_VERSION}/{method} with form-encoded parameters and a fresh signed ACContext's
 * fields as headers. It answers a JSON object: the result, or {"errorCode": n, "error": message}.
 */
class ACGroupManager implements ACGroupMgr {
    /* 邀请码默认有效期(秒) */
    private static final int SHARE_CODE_EXPIRED = 600;

    /**
     * Every callback runs through this handler, so it runs on the main thread whatever thread made
     * the call or ran the request.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * With one worker thread, requests run one after another in the order the calls were queued.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Turns a successful answer into the callback's result; a JSONException thrown here is
     * reported by call as UNMARSHAL_ERROR.
     */
    private interface Parser<T> {
        T parse(JSONObject o) throws JSONException;
    }

    /**
     * Parses answers that hold an array under key, applying item to each element in order; e.g.
     * list("rooms", ACRoom::new) on an answer whose rooms array has two objects gives two ACRooms,
     * an empty array gives an empty list, and a missing key or a non-object element throws
     * JSONException.
     */
    private static <T> Parser<List<T>> list(String key, Parser<T> item) {
        return o -> {
            JSONArray array = o.getJSONArray(key);
            List<T> result = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                result.add(item.parse(array.getJSONObject(i)));
            }
            return result;
        };
    }

    /* params are name, value pairs; without a parser the callback is a VoidCallback */
    private void call(String method, Parser<?> parser, Object callback, Object... params) {
        // Sign-in is read from preferences on every call, so storing another user id and token
        // switches user from the next call on, as SdkTest does.
        String userId = PreferencesUtils.getString(AC.context, ACConfiguration.KEY_USERID, null);
        if (userId == null || PreferencesUtils.getString(AC.context, ACConfiguration.KEY_TOKEN, null) == null) {
            // No request is made here, yet the NO_LOGIN error still reaches the callback later
            // through the main handler, never before call returns.
            deliver(parser == null, callback, null, new ACException(ACException.NO_LOGIN, "no signed-in user"));
            return;
        }
        // Built on the calling thread before the task is queued; a stored user id that is not a
        // decimal number makes Long.parseLong throw NumberFormatException here, to the caller.
        ACContext context = new ACContext(AC.majorDomain, AC.subDomain, Long.parseLong(userId));
        executor.execute(() -> {
            try {
                JSONObject answer = request(method, context, params);
                // Parsing happens on the worker too, so a JSONException from the parser is caught
                // below just like one from the answer text; a void call skips parsing and passes a
                // null result.
                deliver(parser == null, callback, parser == null ? null : parser.parse(answer), null);
            } catch (JSONException e) {
                // Covers both unparseable text (an empty body, for example, since new
                // JSONObject("") throws) and an answer missing a field the parser needs.
                deliver(parser == null, callback, null, new ACException(ACException.UNMARSHAL_ERROR, e));
            } catch (ACException e) {
                // Network failures and the cloud's errorCode answers reach the callback unchanged.
                deliver(parser == null, callback, null, e);
            }
        });
    }

    /**
     * The casts hold because every public method passes a VoidCallback exactly when it passes a
     * null parser, and isVoid records that choice.
     */
    @SuppressWarnings("unchecked")
    private void deliver(boolean isVoid, Object callback, Object result, ACException e) {
        // All four outcomes are posted, including errors found before any request, so callbacks
        // never run on the worker or inside call.
        mainHandler.post(() -> {
            if (isVoid && e == null) {
                ((VoidCallback) callback).success();
            } else if (isVoid) {
                ((VoidCallback) callback).error(e);
            } else if (e == null) {
                ((PayloadCallback<Object>) callback).success(result);
            } else {
                ((PayloadCallback<Object>) callback).error(e);
            }
        });
    }

    /**
     * Blocking; runs only on the worker. Returns the parsed answer object, or throws
     * INTERNET_ERROR for any I/O failure and the cloud's own code for an errorCode answer.
     */
    private JSONObject request(String method, ACContext context, Object[] params) throws ACException, JSONException {
        String url = ACConfiguration.getAppGatewayAddr() + "/" + ACConfiguration.BIND_SERVICE_NAME
                + "/v" + ACConfiguration.BIND_SERVICE_VERSION + "/" + method;
        // Alternating header names and values; a header whose value is null is left out below
        // rather than sent.
        String[] headers = {"majorDomain", context.getMajorDomain(), "subDomain", context.getSubDomain(),
                "userId", context.getUserId(), "timestamp", context.getTimestamp(), "timeout", context.getTimeout(),
                "nonce", context.getNonce(), "signature", context.getSignature(), "os", context.getOs(),
                "version", context.getVersion(), "deviceId", context.getDeviceID()};
        String text;
        try {
            StringBuilder body = new StringBuilder();
            // params must hold an even number of items, read as name at i and value at i + 1; e.g.
            // ("homeId", 5L, "name", "A B") gives homeId=5&name=A+B, and no params give an empty
            // body.
            for (int i = 0; i < params.length; i += 2) {
                // Only values are URL-encoded; names go out as they are, and String.valueOf turns
                // a null value into the text "null".
                body.append(i == 0 ? "" : "&").append(params[i]).append('=')
                        .append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
            }
            // Written only while LogUtil debugging is on.
            LogUtil.d("ACGroupMgr", url + " " + body);
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // The configured timeouts are in seconds; the factor 1000 converts them to the
            // milliseconds these setters take.
            conn.setConnectTimeout(ACConfiguration.CONNECT_TIMEOUT * 1000);
            conn.setReadTimeout(ACConfiguration.SOCKET_TIMEOUT * 1000);
            // Asking for output makes HttpURLConnection send a POST instead of its default GET.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            for (int i = 0; i < headers.length; i += 2) {
                if (headers[i + 1] != null) {
                    conn.setRequestProperty(headers[i], headers[i + 1]);
                }
            }
            // getOutputStream opens the connection, so the headers must all be set before this
            // line.
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // With the start-of-input delimiter, next() returns the whole body as one token; an
            // HTTP error status makes getInputStream throw IOException, so such an answer becomes
            // INTERNET_ERROR unread.
            Scanner in = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
            text = in.hasNext() ? in.next() : "";
            in.close();
        } catch (IOException e) {
            // Covers a malformed URL, a refused connection, timeouts and failed reads or writes
            // alike; SdkTest gets this after stopping CloudStandIn.
            throw new ACException(ACException.INTERNET_ERROR, e);
        }
        LogUtil.d("ACGroupMgr", text);
        JSONObject answer = new JSONObject(text);
        // Any answer carrying errorCode counts as a failure: {"errorCode": n, "error": text}
        // becomes ACException(n, text), a missing error gives an empty message, and a non-numeric
        // code throws JSONException, reported as UNMARSHAL_ERROR.
        if (answer.has("errorCode")) {
            throw new ACException(answer.getInt("errorCode"), answer.optString("error"));
        }
        return answer;
    }

    @Override
    public void createHome(String homeName, PayloadCallback<ACHome> callback) {
        // The answer is the new home object itself, read by ACHome's constructor.
        call("createHome", ACHome::new, callback, "name", homeName);
    }

    @Override
    public void deleteHome(long homeId, VoidCallback callback) {
        // A null parser marks this as a VoidCallback call.
        call("deleteHome", null, callback, "homeId", homeId);
    }

    @Override
    public void changeHomeName(long homeId, String homeName, VoidCallback callback) {
        call("changeHomeName", null, callback, "homeId", homeId, "name", homeName);
    }

    @Override
    public void listHomes(PayloadCallback<List<ACHome>> callback) {
        // The homes arrive as an array under "homes", not as the answer itself.
        call("listHomes", list("homes", ACHome::new), callback);
    }

    @Override
    public void listHomeUsers(long homeId, PayloadCallback<List<ACHomeUser>> callback) {
        call("listHomeUsers", list("users", ACHomeUser::new), callback, "homeId", homeId);
    }

    @Override
    public void getHomeShareCode(long homeId, PayloadCallback<String> callback) {
        // Uses SHARE_CODE_EXPIRED as the validity; SdkTest passes 0 to the other overload to get a
        // code that has already expired.
        getHomeShareCode(homeId, SHARE_CODE_EXPIRED, callback);
    }

    @Override
    public void getHomeShareCode(long homeId, int expired, PayloadCallback<String> callback) {
        // Only the shareCode string is handed on; an answer without it becomes UNMARSHAL_ERROR.
        call("getHomeShareCode", o -> o.getString("shareCode"), callback, "homeId", homeId, "expired", expired);
    }

    @Override
    public void joinHomeWithShareCode(String code, PayloadCallback<ACHome> callback) {
        // The answer is the joined home, parsed like createHome's.
        call("joinHomeWithShareCode", ACHome::new, callback, "shareCode", code);
    }

    @Override
    public void addUserToHome(long homeId, String userAccount, VoidCallback callback) {
        call("addUserToHome", null, callback, "homeId", homeId, "account", userAccount);
    }

    @Override
    public void removeUserFromHome(long homeId, long userId, VoidCallback callback) {
        call("removeUserFromHome", null, callback, "homeId", homeId, "userId", userId);
    }

    @Override
    public void createRoom(long homeId, String roomName, PayloadCallback<ACRoom> callback) {
        call("createRoom", ACRoom::new, callback, "homeId", homeId, "name", roomName);
    }

    @Override
    public void deleteRoom(long homeId, long roomId, VoidCallback callback) {
        call("deleteRoom", null, callback, "homeId", homeId, "roomId", roomId);
    }

    @Override
    public void changeRoomName(long homeId, long roomId, String roomName, VoidCallback callback) {
        call("changeRoomName", null, callback, "homeId", homeId, "roomId", roomId, "name", roomName);
    }

    @Override
    public void listRooms(long homeId, PayloadCallback<List<ACRoom>> callback) {
        call("listRooms", list("rooms", ACRoom::new), callback, "homeId", homeId);
    }

    @Override
    public void listRoomDevices(long homeId, long roomId, PayloadCallback<List<ACUserDevice>> callback) {
        call("listRoomDevices", list("devices", ACUserDevice::new), callback, "homeId", homeId, "roomId", roomId);
    }

    @Override
    public void moveDeviceToRoom(long homeId, long fromRoomId, long toRoomId, long deviceId, VoidCallback callback) {
        call("moveDeviceToRoom", null, callback, "homeId", homeId, "fromRoomId", fromRoomId,
                "toRoomId", toRoomId, "deviceId", deviceId);
    }

    @Override
    public void removeDeviceFromRoom(long homeId, long roomId, long deviceId, VoidCallback callback) {
        call("removeDeviceFromRoom", null, callback, "homeId", homeId, "roomId", roomId,
                "deviceId", deviceId);
    }

    @Override
    public void listHomeDevices(long homeId, PayloadCallback<List<ACUserDevice>> callback) {
        call("listHomeDevices", list("devices", ACUserDevice::new), callback, "homeId", homeId);
    }

    @Override
    public void addDeviceToHome(long homeId, long initialRoomId, String physicalDeviceId,
                                PayloadCallback<ACUserDevice> callback) {
        // Both overloads call the same cloud method; this one places the device by room id, the
        // next by product id and room name.
        call("addDeviceToHome", ACUserDevice::new, callback, "homeId", homeId, "roomId", initialRoomId,
                "physicalDeviceId", physicalDeviceId);
    }

    @Override
    public void addDeviceToHome(String productId, String physicalDeviceId, long homeId, String initialRoomName,
                                PayloadCallback<ACUserDevice> callback) {
        // SdkTest expects a room name already used in the home to put the device into that room.
        call("addDeviceToHome", ACUserDevice::new, callback, "productId", productId, "physicalDeviceId", physicalDeviceId,
                "homeId", homeId, "roomName", initialRoomName);
    }

    @Override
    public void deleteDeviceFromHome(long homeId, long deviceId, VoidCallback callback) {
        call("deleteDeviceFromHome", null, callback, "homeId", homeId, "deviceId", deviceId);
    }
}
