// Stand-in: replaces io.agora.rtc2.IRtcEngineEventHandler of the Agora RTC SDK (the callbacks the
// stand-in RtcEngine fires).
package io.agora.rtc2;

public abstract class IRtcEngineEventHandler {
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {}
    public void onUserJoined(int uid, int elapsed) {}
    public void onUserOffline(int uid, int reason) {}
    public void onConnectionStateChanged(int state, int reason) {}
}
