package com.bradalin.stub;

import com.bradalin.common.ACConfiguration;
import com.bradalin.common.ACHelper;
import com.bradalin.service.ACException;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.Set;

/**
 * Stand-in for the cloud's bind service, a server we can't have: in memory, at 127.0.0.1 and the
 * app gateway's port, on the wire of ACGroupManager's header, checking ACHelper's signature. Its
 * users (id, account, token) are given at start; sign-in is not rebuilt. roomId 0 is no room.
 */
public class CloudStandIn implements HttpHandler {
    public static final int BAD_REQUEST = 3000, BAD_SIGNATURE = 3001, NOT_FOUND = 3002, NOT_IN_HOME = 3003,
            WRONG_SHARE_CODE = 3004, SHARE_CODE_EXPIRED = 3005;

    /* users: {account, token}; homes, rooms and devices as answered */
    private final Map<Long, String[]> users = new LinkedHashMap<>();
    private final Map<Long, JSONObject> homes = new LinkedHashMap<>(), rooms = new LinkedHashMap<>(),
            devices = new LinkedHashMap<>();
    /* members: "homeId:userId"; share codes: {homeId, expiry in ms} */
    private final Set<String> members = new HashSet<>();
    private final Map<String, long[]> shareCodes = new HashMap<>();
    private long nextId = 1;
    private HttpServer server;

    /* Starts the cloud with its users, each "id:account:token". */
    public static CloudStandIn start(String... users) throws IOException {
        CloudStandIn cloud = new CloudStandIn();
        for (String user : users) {
            String[] f = user.split(":");
            cloud.users.put(Long.parseLong(f[0]), new String[]{f[1], f[2]});
        }
        int port = new URL(ACConfiguration.getAppGatewayAddr()).getPort();
        cloud.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        cloud.server.createContext("/" + ACConfiguration.BIND_SERVICE_NAME + "/v" + ACConfiguration.BIND_SERVICE_VERSION + "/", cloud);
        cloud.server.start();
        return cloud;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String answer;
        try {
            Map<String, String> p = new HashMap<>();
            Scanner in = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
            for (String pair : (in.hasNext() ? in.next() : "").split("&")) {
                String[] f = pair.split("=", 2);
                p.put(f[0], URLDecoder.decode(f.length > 1 ? f[1] : "", "UTF-8"));
            }
            String path = exchange.getRequestURI().getPath();
            answer = call(path.substring(path.lastIndexOf('/') + 1), user(exchange.getRequestHeaders()), p).toString();
        } catch (Exception e) {
            int code = e instanceof ACException ? ((ACException) e).getErrorCode() : BAD_REQUEST;
            answer = "{\"errorCode\":" + code + ",\"error\":" + JSONObject.quote(e.getMessage()) + "}";
        }
        byte[] out = answer.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    /* The user whose signature checks out and is in time */
    private long user(Headers h) throws ACException {
        long id = Long.parseLong(h.getFirst("userId"));
        String[] user = users.get(id);
        long expires = Long.parseLong(h.getFirst("timestamp")) + Long.parseLong(h.getFirst("timeout"));
        if (user == null || System.currentTimeMillis() / 1000 > expires || !h.getFirst("signature")
                .equals(ACHelper.sign(user[1], h.getFirst("timeout"), h.getFirst("timestamp"), h.getFirst("nonce")))) {
            throw new ACException(BAD_SIGNATURE, "invalid signature");
        }
        return id;
    }

    private JSONObject call(String method, long user, Map<String, String> p) throws Exception {
        JSONObject ok = new JSONObject();
        switch (method) {
            case "createHome": {
                long id = nextId++;
                members.add(id + ":" + user);
                return put(homes, id, new JSONObject().put("homeId", id).put("name", p.get("name")).put("owner", user));
            }
            case "deleteHome": {
                long home = home(p, user);
                homes.remove(home);
                rooms.values().removeIf(r -> r.optLong("homeId") == home);
                devices.values().removeIf(d -> d.optLong("homeId") == home);
                return ok;
            }
            case "changeHomeName":
                return homes.get(home(p, user)).put("name", p.get("name"));
            case "listHomes":
                return ok.put("homes", select(homes, "homeId", -1, user));
            case "listHomeUsers": {
                long home = home(p, user);
                JSONArray list = new JSONArray();
                for (Map.Entry<Long, String[]> u : users.entrySet()) {
                    if (members.contains(home + ":" + u.getKey())) {
                        list.put(new JSONObject().put("userId", u.getKey()).put("account", u.getValue()[0]));
                    }
                }
                return ok.put("users", list);
            }
            case "getHomeShareCode": {
                String code = String.format("%06d", new Random().nextInt(1000000));
                shareCodes.put(code, new long[]{home(p, user), System.currentTimeMillis() + 1000L * Long.parseLong(p.get("expired"))});
                return ok.put("shareCode", code);
            }
            case "joinHomeWithShareCode": {
                long[] code = shareCodes.get(p.get("shareCode"));
                if (code == null || !homes.containsKey(code[0])) {
                    throw new ACException(WRONG_SHARE_CODE, "wrong share code");
                }
                if (System.currentTimeMillis() >= code[1]) {
                    throw new ACException(SHARE_CODE_EXPIRED, "share code expired");
                }
                members.add(code[0] + ":" + user);
                return homes.get(code[0]);
            }
            case "addUserToHome":
                for (Map.Entry<Long, String[]> u : users.entrySet()) {
                    if (u.getValue()[0].equals(p.get("account"))) {
                        members.add(home(p, user) + ":" + u.getKey());
                        return ok;
                    }
                }
                throw new ACException(NOT_FOUND, "unknown account");
            case "removeUserFromHome":
                if (!members.remove(home(p, user) + ":" + p.get("userId"))) {
                    throw new ACException(NOT_FOUND, "unknown userId");
                }
                return ok;
            case "createRoom":
                return newRoom(home(p, user), p.get("name"));
            case "deleteRoom": {
                long room = find(rooms, "roomId", p, user);
                for (JSONObject device : devices.values()) {
                    if (device.optLong("roomId") == room) {
                        device.put("roomId", 0);
                    }
                }
                rooms.remove(room);
                return ok;
            }
            case "changeRoomName":
                return rooms.get(find(rooms, "roomId", p, user)).put("name", p.get("name"));
            case "listRooms":
                return ok.put("rooms", select(rooms, "homeId", home(p, user), 0));
            case "listRoomDevices":
                return ok.put("devices", select(devices, "roomId", find(rooms, "roomId", p, user), 0));
            case "listHomeDevices":
                return ok.put("devices", select(devices, "homeId", home(p, user), 0));
            case "moveDeviceToRoom":
            case "removeDeviceFromRoom": {
                JSONObject device = devices.get(find(devices, "deviceId", p, user));
                boolean moving = p.containsKey("toRoomId");
                if (device.optLong("roomId") != find(rooms, moving ? "fromRoomId" : "roomId", p, user)) {
                    throw new ACException(NOT_FOUND, "device is not in the room");
                }
                return device.put("roomId", moving ? find(rooms, "toRoomId", p, user) : 0);
            }
            case "addDeviceToHome": {
                long home = home(p, user);
                long room = p.containsKey("roomName") ? room(home, p.get("roomName")).optLong("roomId") : find(rooms, "roomId", p, user);
                long id = nextId++;
                return put(devices, id, new JSONObject().put("deviceId", id).put("physicalDeviceId", p.get("physicalDeviceId"))
                        .put("homeId", home).put("roomId", room));
            }
            case "deleteDeviceFromHome":
                devices.remove(find(devices, "deviceId", p, user));
                return ok;
            default:
                throw new ACException(BAD_REQUEST, "no such method");
        }
    }

    /* The home that homeId names, of which the user must be a member. */
    private long home(Map<String, String> p, long user) throws ACException {
        long id = Long.parseLong(p.get("homeId"));
        if (!homes.containsKey(id)) {
            throw new ACException(NOT_FOUND, "unknown homeId");
        }
        if (!members.contains(id + ":" + user)) {
            throw new ACException(NOT_IN_HOME, "user is not in the home");
        }
        return id;
    }

    /* The id of the room or device that the parameter key names, in the home. */
    private long find(Map<Long, JSONObject> items, String key, Map<String, String> p, long user) throws ACException {
        long id = Long.parseLong(p.get(key));
        if (!items.containsKey(id) || items.get(id).optLong("homeId") != home(p, user)) {
            throw new ACException(NOT_FOUND, "unknown " + key);
        }
        return id;
    }

    private static JSONObject put(Map<Long, JSONObject> items, long id, JSONObject item) {
        items.put(id, item);
        return item;
    }

    /* The items whose key holds the value; value -1: the homes the user is in */
    private JSONArray select(Map<Long, JSONObject> items, String key, long value, long user) {
        JSONArray list = new JSONArray();
        for (JSONObject item : items.values()) {
            if (value < 0 ? members.contains(item.optLong(key) + ":" + user) : item.optLong(key) == value) {
                list.put(item);
            }
        }
        return list;
    }

    /* The home's room of that name, made when there is none. */
    private JSONObject room(long home, String name) throws Exception {
        for (JSONObject room : rooms.values()) {
            if (room.optLong("homeId") == home && room.optString("name").equals(name)) {
                return room;
            }
        }
        return newRoom(home, name);
    }

    private JSONObject newRoom(long home, String name) throws Exception {
        long id = nextId++;
        return put(rooms, id, new JSONObject().put("homeId", home).put("roomId", id).put("name", name));
    }
}
