/*
 * Stand-in for the live-show SDK (com.tortatix.show.sdk), which can't be had: only the members
 * that the game calls.
 */
package com.tortatix.show.sdk;

import android.content.Context;

import com.tortatix.show.sdk.http.HttpCallBackListener;
import com.tortatix.show.sdk.http.HttpRequest;
import com.tortatix.show.sdk.model.Artist;
import com.tortatix.show.sdk.model.Result;
import com.tortatix.show.sdk.model.Rooms;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Talks to the live-show server whose address is the system property "liveshow.server"
 * (for example http://127.0.0.1:8173) and tells its listener each step by code. The video player
 * is a plain stand-in: it keeps the stream address and decodes nothing.
 */
public class ShowHelper {
    private static ShowHelper instance;
    private InfoListener infoListener;
    private String roomId = "";
    private String streamUrl;

    public static synchronized ShowHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ShowHelper();
        }
        return instance;
    }

    public void setInfoListener(InfoListener listener) {
        infoListener = listener;
    }

    private void info(int what, Object... messages) {
        if (infoListener != null) {
            infoListener.onInfo(what, messages);
        }
    }

    private static Map<String, String> params(String... keyAndValue) {
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i + 1 < keyAndValue.length; i += 2) {
            map.put(keyAndValue[i], keyAndValue[i + 1]);
        }
        return map;
    }

    private static <T> void get(String path, Map<String, String> params, Class<T> tClass,
            HttpCallBackListener<T> listener) {
        String server = System.getProperty("liveshow.server");
        if (server == null) {
            listener.fail(0, new IOException("no live-show server set"));
            return;
        }
        HttpRequest.get(server + path, params, tClass, listener);
    }

    public void getRoomList(String gameId, String roleId, String roleName, final HttpCallBackListener<Rooms> listener) {
        info(1020);
        get("/rooms", params("gameid", gameId, "roleid", roleId, "rolename", roleName), Rooms.class,
                new HttpCallBackListener<Rooms>() {
                    @Override
                    public void success(Rooms result) {
                        info(1021, result);
                        listener.success(result);
                    }

                    @Override
                    public void fail(int code, Throwable error) {
                        info(1022);
                        listener.fail(code, error);
                    }
                });
    }

    public void doStart(String gameId, String roleId, String roleName, HttpCallBackListener<String> listener) {
        start(params("gameid", gameId, "roleid", roleId, "rolename", roleName), listener);
    }

    public void doStartByRoomId(String roomId, HttpCallBackListener<String> listener) {
        start(params("roomid", roomId), listener);
    }

    private void start(Map<String, String> params, final HttpCallBackListener<String> listener) {
        info(1004);
        get("/artist", params, Artist.class, new HttpCallBackListener<Artist>() {
            @Override
            public void success(Artist artist) {
                if (artist == null || artist.getData() == null) {
                    info(1007);
                    listener.fail(404, new IOException("no artist in this room"));
                    return;
                }
                info(1005, artist);
                roomId = artist.getData().getRoomid();
                get("/play", params("roomid", roomId), String.class, new HttpCallBackListener<String>() {
                    @Override
                    public void success(String url) {
                        info(1008, url);
                        streamUrl = url;
                        info(1009);
                        listener.success(url);
                    }

                    @Override
                    public void fail(int code, Throwable error) {
                        info(1011);
                        listener.fail(code, error);
                    }
                });
            }

            @Override
            public void fail(int code, Throwable error) {
                info(1006);
                listener.fail(code, error);
            }
        });
    }

    public void doStop() {
        streamUrl = null;
        info(1010);
    }

    public void sendChat(String content, HttpCallBackListener<Result> listener) {
        info(1012);
        get("/chat", params("roomid", roomId, "content", content), Result.class, result(1013, 1014, listener));
    }

    public void sendGift(String playerName, String giftName, String giftCount, String plat, String serverName,
            String playerMessage, String giftId, HttpCallBackListener<Result> listener) {
        info(1015);
        get("/gift", params("roomid", roomId, "playername", playerName, "giftname", giftName, "giftcount", giftCount,
                "plat", plat, "servername", serverName, "message", playerMessage, "giftid", giftId), Result.class,
                result(1016, 1017, listener));
    }

    private HttpCallBackListener<Result> result(final int ok, final int failed,
            final HttpCallBackListener<Result> listener) {
        return new HttpCallBackListener<Result>() {
            @Override
            public void success(Result result) {
                if (result != null && result.getCode() == 0) {
                    info(ok);
                    listener.success(result);
                } else {
                    info(failed);
                    listener.fail(result == null ? 0 : result.getCode(), new IOException("refused"));
                }
            }

            @Override
            public void fail(int code, Throwable error) {
                info(failed);
                listener.fail(code, error);
            }
        };
    }
}
