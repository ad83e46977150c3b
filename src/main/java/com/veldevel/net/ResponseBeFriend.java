package com.veldevel.net;

public class ResponseBeFriend {
}
