/*
 * Bridges the game's native layer to a live-streaming SDK. Native code calls execute with a
 * Behavior and positional string arguments, and each request is posted to GameContext.HANDLER
 * before the matching ShowHelper call runs. Room-list results come back to native code as a JSON
 * array through Java2C.sendShowRoomsData. Once setInfoListener has registered the listener, each
 * SDK status event is turned into text and forwarded with its code through Java2C.setGirlInfo.
 * ON_PLAYING is the shared state, flipped by the playback start, stop and fail events, and IS_OPEN
 * gates both public entry points.
 */
package shell.thirdpart;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.tortatix.show.sdk.InfoListener;
import com.tortatix.show.sdk.ShowHelper;
import com.tortatix.show.sdk.http.HttpCallBackListener;
import com.tortatix.show.sdk.model.Artist;
import com.tortatix.show.sdk.model.ArtistData;
import com.tortatix.show.sdk.model.LoginInfo;
import com.tortatix.show.sdk.model.Result;
import com.tortatix.show.sdk.model.RoomData;
import com.tortatix.show.sdk.model.Rooms;

import java.util.List;

import shell.gamelib.GameContext;
import shell.gamelib.GameManager;
import shell.jni.Java2C;

public class LiveShow173 {
    
    /**
     * When false, execute and setInfoListener return without touching the SDK.
     */
    private static boolean IS_OPEN = true; // 是否开启173直播
    /**
     * Passed as the game ID to the room-list request and to the start request made without a room
     * ID.
     */
    public static String GAMEID = "187"; // 游戏ID
    
    /**
     * DO_LOGIN has no case in execute, so it falls through to default and does nothing.
     */
    public enum Behavior {
        DO_LOGIN, DO_START, DO_STOP, SEND_MSG, SEND_GIFT, GET_ROOM_LIST
    };
    
    /**
     * The varargs are positional, and each handler reads fixed indexes without a length check. A
     * short array therefore throws inside the posted Runnable, not here. Because the work is
     * posted, the SDK call runs later on the handler's thread rather than on the caller's thread.
     */
    public static void execute(final Behavior behavior, final String... param) {
        if (IS_OPEN) {
            GameContext.HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    switch (behavior) {
                        case DO_START:
                            doStart(param);
                            break;
                        case DO_STOP:
                            ShowHelper.getInstance(GameContext.CONTEXT).doStop();
                            break;
                        case SEND_MSG:
                            sendChat(param);
                            break;
                        case SEND_GIFT:
                            sendGift(param);
                            break;
                        case GET_ROOM_LIST:
                            getRoomList(param);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }
    
    /**
     * Expects param[0] to be the role name and param[1] the role ID. The SDK call takes them in
     * the opposite order, ID then name.
     */
    private static void getRoomList(String[] param) {
        String roleName = param[0];
        String roleId = param[1];
        ShowHelper.getInstance(GameContext.CONTEXT).getRoomList(GAMEID,roleId, roleName, new HttpCallBackListener<Rooms>() {

            @Override
            public void fail(int code, Throwable error) {
                // The failure code and message go to the same native entry point that receives the
                // success data, so native code tells them apart by the code.
                Java2C.sendShowRoomsData(1022, "获取房间列表失败");
            }

            @Override
            public void success(Rooms result) {
                List<RoomData> downRooms = result.getRooms();
                final JSONArray ja = new JSONArray();
                // Rooms with a null or empty UUID are dropped, so the array can be shorter than
                // the list. For example, three rooms where one lacks a UUID yield a two-element
                // array.
                for (RoomData r : downRooms) {
                    if (!TextUtils.isEmpty(r.getUuid())) {
                        JSONObject roomJson = new JSONObject();
                        // The keys match the ones used for the artist object in event 1005, so
                        // native code can parse both the same way.
                        roomJson.put("Roomid", r.getRoomid());
                        roomJson.put("Roomname", r.getRoomname());
                        roomJson.put("Nick", r.getNick());
                        roomJson.put("Uuid", r.getUuid());
                        ja.add(roomJson);
                    }
                }
                final String roomDataJsons = ja.toJSONString();
                // This checks the raw list, not the filtered array. An empty list sends nothing at
                // all, while a non-empty list whose rooms all lack UUIDs still sends "[]".
                if (!downRooms.isEmpty()) {
                    // The JSON string is built here and captured as final, so only the native call
                    // itself runs on the GL thread.
                    GameManager.getInstance().runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Java2C.sendShowRoomsData(1021, roomDataJsons);
                        }
                    });
                }
            }
        });
    }
    
    /**
     * param[2] chooses the start path. A null or empty room ID starts by game and role, and any
     * other value joins that room directly. All three slots must exist even when the room ID is
     * empty.
     */
    private static void doStart(String[] param) {
        String roleName = param[0];
        String roleId = param[1];
        String roomId = param[2];
        if (TextUtils.isEmpty(roomId)) {
            // Both callbacks are empty, so this method reports nothing back to native code by
            // itself.
            ShowHelper.getInstance(GameContext.CONTEXT).doStart(GAMEID, roleId, roleName, new HttpCallBackListener<String>() {
                
                @Override
                public void success(String result) {
                    
                }
                
                @Override
                public void fail(int code, Throwable error) {
                    
                }
            });
        } else {
            ShowHelper.getInstance(GameContext.CONTEXT).doStartByRoomId(roomId, new HttpCallBackListener<String>() {
                
                @Override
                public void fail(int code, Throwable error) {

                }

                @Override
                public void success(String result) {
                    
                }
            });
        }
        
    }

    /**
     * Only param[0], the message text, is read. The empty callbacks mean no result is forwarded
     * from here.
     */
    private static void sendChat(String[] param) {
        String content = param[0];
        ShowHelper.getInstance(GameContext.CONTEXT).sendChat(content, new HttpCallBackListener<Result>() {
            
            @Override
            public void fail(int code, Throwable error) {
                
            }
            
            @Override
            public void success(Result result) {
                
            }
        });
    }
    
    /**
     * Needs at least seven slots in exactly this order. Every value, count and ID included, is
     * passed to the SDK as the string it arrived as.
     */
    private static void sendGift(String[] param) {
        String playerName = param[0];
        String giftName = param[1];
        String giftCount = param[2];
        String plat = param[3];
        String serviceName = param[4];
        String playerMessage = param[5];
        String giftId = param[6];
        
        ShowHelper.getInstance(GameContext.CONTEXT).sendGift(playerName, giftName, giftCount, plat, serviceName, playerMessage, giftId, new HttpCallBackListener<Result>() {

            @Override
            public void fail(int code, Throwable error) {

            }

            @Override
            public void success(Result result) {

            }
        });
    }
    
    /**
     * Set true by event 1009 and false by 1010 and 1011. Nothing else in this class resets it, and
     * it is written from the thread that delivers SDK events.
     */
    public static boolean ON_PLAYING = false;
    
    /**
     * The listener is registered only while IS_OPEN is true. Events are seen only after this has
     * been called, so it must run before the play or room calls whose events are wanted.
     */
    public static void setInfoListener() {
        if (IS_OPEN) {
            ShowHelper.getInstance(GameContext.CONTEXT).setInfoListener(new InfoListener() {
                
                @Override
                public void onInfo(final int what, final Object... messages) {
                    // Codes without a case leave this empty, and the empty text is still forwarded
                    // with the code.
                    String log = "";
                    switch (what) {
                        case 1000:
                            log = "开始登录";
                            break;
                        case 1001:
                            log = "参数错误";
                            break;
                        case 1002:
                            // The payload of 1002 must be a LoginInfo or the cast throws.
                            // Concatenation then embeds its toString output.
                            log = "登录成功" + "\n" + (LoginInfo) messages[0];
                            break;
                        case 1003:
                            log = "登录失败";
                            break;
                        case 1004:
                            log = "开始获取艺人信息";
                            break;
                        case 1005:
                            // For 1005 the payload must be an Artist. Its data becomes a JSON
                            // object whose text replaces a plain log message.
                            Artist aotist = (Artist) messages[0];
                            ArtistData aotistData = aotist.getData();
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("Nick", aotistData.getNick());
                                obj.put("Roomid", aotistData.getRoomid());
                                obj.put("Roomname", aotistData.getRoomname());
                                obj.put("Uuid", aotistData.getUuid());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            log = obj.toString();
                            break;
                        case 1006:
                            log = "获取艺人失败";
                            break;
                        case 1007:
                            log = "此房间没有艺人";
                            break;
                        case 1008:
                            // Events 1008 and 1018 expect a String as their first payload. A
                            // different type throws here before anything is forwarded.
                            log = "请求播放" + "\n" + (String) messages[0];
                            break;
                        case 1009:
                            log = "播放开始";
                            // Only the three playback outcome events change ON_PLAYING. Buffering,
                            // end-of-stream and host-change events leave it as it is.
                            ON_PLAYING = true;
                            break;
                        case 1010:
                            log = "播放停止";
                            ON_PLAYING = false;
                            break;
                        case 1011:
                            log = "播放失败";
                            ON_PLAYING = false;
                            break;
                        case 1012:
                            log = "发送消息";
                            break;
                        case 1013:
                            log = "发送消息成功";
                            break;
                        case 1014:
                            log = "发送消息失败";
                            break;
                        case 1015:
                            log = "发送礼物";
                            break;
                        case 1016:
                            log = "发送礼物成功";
                            break;
                        case 1017:
                            log = "发送礼物失败";
                            break;
                        case 1018:
                            log = "获取消息成功" + "\n" + (String) messages[0];
                            break;
                        case 1019:
                            log = "获取消息失败";
                            break;
                        case 1020:
                            log = "开始获取房间列表";
                            break;
                        case 1021:
                            // The Rooms payload is appended through its toString. This differs
                            // from getRoomList, which sends the filtered rooms as JSON under the
                            // same code.
                            log = "获取房间列表成功" + "\n" + (Rooms) messages[0];
                            break;
                        case 1022:
                            log = "获取房间列表失败";
                            break;
                        case 2000:
                            log = "请求一次心跳";
                            break;
                        case 2001:
                            log = "请求一次心跳成功";
                            break;
                        case 2002:
                            log = "请求一次心跳失败";
                            break;
                        case 2003:
                            log = "请求自动心跳";
                            break;
                        case 2004:
                            log = "心跳失败超过最大次数";
                            break;
                        case 3000:
                            log = "视频源重新加载";
                            break;
                        case 3001:
                            log = "视频源重新加载失败次数太多";
                            break;
                        case 4001:
                            log = "流文件已播放结束eof";
                            break;
                        case 4002:
                            log = "播放器缓冲开始";
                            break;
                        case 4003:
                            log = "播放器缓冲结束";
                            break;
                        case 4004:
                            log = "播放器音频渲染开始";
                            break;
                        case 5000:
                            log = "加载so包出错";
                            break;
                        case 4005:
                            log = "房间主播改变";
                            break;
                        case 4006:
                            log = "房间主播下麦";
                            break;
                        case 4007:
                            log = "房间主播检测停止";
                            break;
                        default:
                            break;
                    }
                    // Copied into a final local so the Runnable below can capture it.
                    final String info = log;
                    GameManager.getInstance().runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            // Every event, including unknown codes with empty text, reaches native
                            // code on the GL thread with its original code.
                            Java2C.setGirlInfo(what, info);
                        }
                    });
                }
            });
        }
    }
}
