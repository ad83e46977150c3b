package com.veldevel.sanlink.app.main.life.devicefriends.frienddetail;

public class FriendUser {
}
