/*
 * Checks the live-show bridge end to end. C2Java requests for the room list, for starting and
 * stopping a show, and for chat and gifts go to a local show server. Their results come back to
 * the engine as setGirlInfo and sendShowRoomsData calls whose first number is a status code. The
 * last helper picks the newest logged call with a given prefix so that the JSON after it can be
 * parsed.
 */
package com.lanrivex.anhhungxadieu;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.tortatix.show.sdk.server.ShowServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import launcher.GameDevice;
import shell.game3d.lib.Game3dMusic;
import shell.jni.C2Java;
import shell.thirdpart.LiveShow173;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LiveShowTest {
    /**
     * Returns the newest logged call with the prefix, or null when no call has it.
     */
    private static String last(String prefix) {
        String found = null;
        for (String call : GameDevice.engineCalls()) {
            if (call.startsWith(prefix)) {
                found = call;
            }
        }
        return found;
    }

    @Test
    public void roomListSendsTheRoomsThatHaveAStream() throws Exception {
        GameDevice device = Ui.play();
        C2Java.requestBeautifulGirlsRoom("Hero", "9001");
        assertTrue(device.engineGets("sendShowRoomsData 1021 ", 10000));
        // 23 is the length of the prefix sendShowRoomsData 1021 with its trailing space, so what
        // follows is the JSON array of rooms.
        JSONArray rooms = JSON.parseArray(last("sendShowRoomsData 1021 ").substring(23));
        // Only one room, uuid-101, is sent to the engine.
        assertEquals(1, rooms.size());
        assertEquals("uuid-101", rooms.getJSONObject(0).getString("Uuid"));
        assertEquals("Music room", rooms.getJSONObject(0).getString("Roomname"));
        assertTrue(GameDevice.engineCalls().contains("setGirlInfo 1020 开始获取房间列表"));

        // A server is started and stopped at once so that its address refuses connections; the
        // property is pointed there and restored in finally.
        ShowServer down = new ShowServer();
        String address = System.getProperty("liveshow.server");
        System.setProperty("liveshow.server", down.address());
        down.stop();
        try {
            C2Java.requestBeautifulGirlsRoom("Hero", "9001");
            // A failed list request is reported with status 1022 and a failure text.
            assertTrue(device.engineGets("sendShowRoomsData 1022 ", 10000));
            assertTrue(GameDevice.engineCalls().contains("setGirlInfo 1022 获取房间列表失败"));
        } finally {
            System.setProperty("liveshow.server", address);
        }
    }

    @Test
    public void startByRoleOrRoomThenStop() throws Exception {
        GameDevice device = Ui.play();
        // An empty room id still starts a show, and status 1009 arrives once it runs.
        C2Java.startBeautifulGirls("Hero", "9001", "");
        assertTrue(device.engineGets("setGirlInfo 1009", 10000));
        // 17 is the length of setGirlInfo 1005 with its space; the JSON after it names the room,
        // and the 1008 call carries a stream address ending in the room's uuid.
        assertEquals("uuid-101", JSON.parseObject(last("setGirlInfo 1005 ").substring(17)).getString("Uuid"));
        assertTrue(last("setGirlInfo 1008 ").endsWith("/live/uuid-101"));
        assertTrue(LiveShow173.ON_PLAYING);
        Game3dMusic.playBackgroundMusic("Sound/sdcg.mp4", true);
        assertNull("no music during the show", Game3dMusic.mCurrentPath);

        // Stopping sends 1010 and clears ON_PLAYING.
        C2Java.stopBeautifulGirls();
        assertTrue(device.engineGets("setGirlInfo 1010", 10000));
        assertFalse(LiveShow173.ON_PLAYING);

        C2Java.startBeautifulGirls("Hero", "9001", "999");
        // Unknown room 999 gives status 1007; room 102 then starts a second show, whose host nick
        // is Mai.
        assertTrue(device.engineGets("setGirlInfo 1007", 10000));
        C2Java.startBeautifulGirls("Hero", "9001", "102");
        assertTrue(device.runUntil(() -> GameDevice.engineCalls().stream().filter(c -> c.startsWith("setGirlInfo 1009")).count() == 2, 10000));
        assertEquals("Mai", JSON.parseObject(last("setGirlInfo 1005 ").substring(17)).getString("Nick"));
    }

    @Test
    public void chatAndGiftReachTheServer() throws Exception {
        GameDevice device = Ui.play();
        // The fixture server records every chat and gift it receives, so the last entries are the
        // ones just sent.
        ShowServer server = GameDevice.showServer();
        C2Java.sendBeautifulGirlsMsg("xin chao");
        assertTrue(device.engineGets("setGirlInfo 1013", 10000));
        assertEquals("xin chao", server.chats.get(server.chats.size() - 1).get("content"));

        C2Java.sendBeautifulGirlsGift("Hero", "Rose", 3, "appota", "S1", "for you", "g7");
        assertTrue(device.engineGets("setGirlInfo 1016", 10000));
        java.util.Map<String, String> gift = server.gifts.get(server.gifts.size() - 1);
        // The count arrives as the string 3, along with the gift's name, message and id.
        assertEquals("3", gift.get("giftcount"));
        assertEquals("Rose", gift.get("giftname"));
        assertEquals("for you", gift.get("message"));
        assertEquals("g7", gift.get("giftid"));
        // Besides the results 1013 and 1016, each send also logs its own 1012 or 1015 notice.
        assertTrue(GameDevice.engineCalls().containsAll(java.util.Arrays.asList("setGirlInfo 1012 发送消息", "setGirlInfo 1015 发送礼物")));
    }
}
