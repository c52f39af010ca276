package com.bradalin.service;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;

import java.util.List;

/**
 * Operations on homes, the users in a home, rooms and the devices in them. Every method reports
 * its result or failure through a callback rather than a return value. getHomeShareCode exists
 * with and without an explicit validity period. addDeviceToHome has two forms: one places the
 * device by an existing room id, the other identifies it by product id and names the initial room.
 * Homes, rooms and devices are addressed by long ids. Physical devices and share codes are
 * strings.
 */
public interface ACGroupMgr {
    /**
     * 创建家庭
     *
     * @param homeName 家庭名
     * @param callback 回调
     */
    void createHome(String homeName, PayloadCallback<ACHome> callback);

    /**
     * 删除家庭
     *
     * @param homeId   家庭id
     * @param callback 回调
     */
    void deleteHome(long homeId, VoidCallback callback);

    /**
     * 修改家庭名称
     *
     * @param homeId   家庭id
     * @param homeName 新家庭名
     * @param callback 回调
     */
    void changeHomeName(long homeId, String homeName, VoidCallback callback);

    /**
     * 获取用户的家庭列表
     *
     * @param callback 回调
     */
    void listHomes(PayloadCallback<List<ACHome>> callback);

    /**
     * 获取用户的家庭成员列表
     *
     * @param homeId   家庭id
     * @param callback 回调
     */
    void listHomeUsers(long homeId, PayloadCallback<List<ACHomeUser>> callback);

    /**
     * 获取家的邀请码
     *
     * @param homeId   家庭id
     * @param callback 回调
     */
    void getHomeShareCode(long homeId, PayloadCallback<String> callback);

    /**
     * 获取家的邀请码
     *
     * @param homeId   家庭id
     * @param expired  邀请码有效期
     * @param callback 回调
     */
    void getHomeShareCode(long homeId, int expired, PayloadCallback<String> callback);

    /**
     * 通过邀请码加入家庭
     *
     * @param code     家庭邀请码
     * @param callback 回调
     */
    void joinHomeWithShareCode(String code, PayloadCallback<ACHome> callback);

    /**
     * 将用户添加到家庭
     *
     * @param homeId      家庭id
     * @param userAccount 用户标识
     * @param callback    回调
     */
    void addUserToHome(long homeId, String userAccount, VoidCallback callback);

    /**
     * 将成员从家庭中移除
     *
     * @param homeId   家庭id
     * @param userId   用户id
     * @param callback 回调
     */
    void removeUserFromHome(long homeId, long userId, VoidCallback callback);

    /**
     * 在家庭中创建房间
     *
     * @param homeId   家庭id
     * @param roomName 房间名称
     * @param callback 回调
     */
    void createRoom(long homeId, String roomName, PayloadCallback<ACRoom> callback);

    /**
     * 删除房间
     *
     * @param homeId   家庭id
     * @param roomId   房间id
     * @param callback 回调
     */
    void deleteRoom(long homeId, long roomId, VoidCallback callback);

    /**
     * 修改房间名称
     *
     * @param homeId   家庭id
     * @param roomId   房间id
     * @param roomName 房间名称
     * @param callback 回调
     */
    void changeRoomName(long homeId, long roomId, String roomName, VoidCallback callback);

    /**
     * 获取房间列表
     *
     * @param homeId   家庭id
     * @param callback 回调
     */
    void listRooms(long homeId, PayloadCallback<List<ACRoom>> callback);

    /**
     * 获取房间内设备列表
     *
     * @param homeId   家庭id
     * @param roomId   房间id
     * @param callback 回调
     */
    void listRoomDevices(long homeId, long roomId, PayloadCallback<List<ACUserDevice>> callback);

    /**
     * 设备从房间移动到房间
     *
     * @param homeId     家庭id
     * @param fromRoomId 开始房间id
     * @param toRoomId   移动到房间id
     * @param deviceId   设备id
     * @param callback   回调
     */
    void moveDeviceToRoom(long homeId, long fromRoomId, long toRoomId, long deviceId, VoidCallback callback);

    /**
     * 设备从房间移除
     *
     * @param homeId   家庭id
     * @param roomId   房间id
     * @param deviceId 设备id
     * @param callback 回调
     */
    void removeDeviceFromRoom(long homeId, long roomId, long deviceId, VoidCallback callback);

    /**
     * 获取家庭内设备列表
     *
     * @param homeId   家庭id
     * @param callback 回调
     */
    void listHomeDevices(long homeId, PayloadCallback<List<ACUserDevice>> callback);

    /**
     * 添加设备到家庭
     *
     * @param homeId           家庭id
     * @param initialRoomId    初始房间id
     * @param physicalDeviceId 物理设备id
     * @param callback         回调
     */
    void addDeviceToHome(long homeId, long initialRoomId, String physicalDeviceId, PayloadCallback<ACUserDevice> callback);

    /**
     * 添加设备到家庭
     *
     * @param productId        产品id
     * @param physicalDeviceId 物理设备id
     * @param homeId           家庭id
     * @param initialRoomName  初始房间名称
     * @param callback         回调
     */
    void addDeviceToHome(String productId, String physicalDeviceId, long homeId, String initialRoomName, PayloadCallback<ACUserDevice> callback);

    /**
     * 从家庭中删除设备
     *
     * @param homeId   家庭id
     * @param deviceId 设备id
     * @param callback 回调
     */
    void deleteDeviceFromHome(long homeId, long deviceId, VoidCallback callback);
}
