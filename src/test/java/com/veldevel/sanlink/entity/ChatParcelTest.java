package com.veldevel.sanlink.entity;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldevel.sanlink.entity.chat.BaseChat;
import com.veldevel.sanlink.entity.chat.ReceptionChat;
import com.veldevel.sanlink.entity.chat.VideoChat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Chats cross screens as Parcelable extras ("base_chat" to forward one, "video_chat" to play
 * one): what the receiving screen reads back must be what was sent, for the base fields and for
 * the fields that ReceptionChat writes after them.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatParcelTest {

    private static <T> T roundTrip(Parcelable sent, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T read = creator.createFromParcel(parcel);
        parcel.recycle();
        return read;
    }

    @Test
    public void chatExtrasKeepTheirFields() {
        UserInfo sender = new UserInfo();
        sender.setUid(7);
        sender.setNickname("Ann");
        BaseChat chat = new BaseChat();
        chat.setId(42L);
        chat.setFromId(7);
        chat.setRoomId(9);
        chat.setType(6);
        chat.setData("{\"thumbPath\":\"/t.jpg\"}");
        chat.setRead(true);
        chat.setUserInfo(sender);

        // A typed chat sent as a BaseChat extra comes back as a BaseChat with the same data.
        BaseChat read = roundTrip(new VideoChat(chat), BaseChat.CREATOR);
        assertEquals(42L, read.getId());
        assertEquals(7, read.getFromId());
        assertEquals(9, read.getRoomId());
        assertEquals(6, read.getType());
        assertEquals(chat.getData(), read.getData());
        assertEquals(true, read.isRead());
        assertEquals("Ann", read.getUserInfo().getNickname());

        ReceptionChat reception = new ReceptionChat(chat);
        reception.setText("hello");
        reception.setFileId(5L);
        reception.setReceptionType(2);
        ReceptionChat back = roundTrip(reception, ReceptionChat.CREATOR);
        assertEquals(9, back.getRoomId());
        assertEquals("hello", back.getText());
        assertEquals(5L, back.getFileId());
        assertEquals(2, back.getReceptionType());
    }
}
