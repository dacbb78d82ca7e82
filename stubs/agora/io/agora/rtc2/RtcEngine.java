// Stand-in: replaces io.agora.rtc2.RtcEngine of the Agora RTC SDK (native voice engine, not
// available here). No audio: engines of this process that join the same channel name meet there.
// Joining fires onJoinChannelSuccess for the engine and onUserJoined on both sides; leaving fires
// onUserOffline on the others. Callbacks run on the caller's thread (the SDK uses its own thread).
package io.agora.rtc2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RtcEngine {
    private static final Map<String, List<RtcEngine>> canais = new HashMap<>();
    private static final List<RtcEngine> vivas = new ArrayList<>();
    private static int proximoUid = 1000;

    private final IRtcEngineEventHandler eventos;
    private String canal;
    private int uid;

    private RtcEngine(RtcEngineConfig cfg) {
        eventos = cfg.mEventHandler;
    }

    public static synchronized RtcEngine create(RtcEngineConfig cfg) throws Exception {
        if (cfg.mContext == null || cfg.mAppId == null || cfg.mAppId.trim().isEmpty())
            throw new Exception("Failed to initialize Agora Rtc Engine");
        RtcEngine e = new RtcEngine(cfg);
        vivas.add(e);
        return e;
    }

    /** Frees the engines that are no longer in a channel. */
    public static synchronized void destroy() {
        vivas.removeIf(e -> e.canal == null);
    }

    // No audio device here: the audio settings are accepted and have nothing to act on.
    public int enableAudio() { return 0; }

    public int setDefaultAudioRoutetoSpeakerphone(boolean v) { return 0; }

    public int setEnableSpeakerphone(boolean v) { return 0; }

    public int muteLocalAudioStream(boolean v) { return 0; }

    /** Returns 0, or a negative error: -2 bad argument, -7 engine destroyed, -17 already in a channel. */
    public int joinChannel(String token, String channelId, int uid, ChannelMediaOptions options) {
        List<RtcEngine> outros;
        synchronized (RtcEngine.class) {
            if (!vivas.contains(this)) return -7;
            if (channelId == null || channelId.isEmpty() || options == null) return -2;
            if (canal != null) return -17;
            canal = channelId;
            this.uid = uid != 0 ? uid : proximoUid++;
            List<RtcEngine> l = canais.get(channelId);
            if (l == null) canais.put(channelId, l = new ArrayList<>());
            outros = new ArrayList<>(l);
            l.add(this);
        }
        if (eventos != null) {
            eventos.onConnectionStateChanged(Constants.CONNECTION_STATE_CONNECTING, 0);
            eventos.onConnectionStateChanged(Constants.CONNECTION_STATE_CONNECTED, 1);
            eventos.onJoinChannelSuccess(channelId, this.uid, 0);
        }
        for (RtcEngine o : outros) {
            if (eventos != null) eventos.onUserJoined(o.uid, 0);
            if (o.eventos != null) o.eventos.onUserJoined(this.uid, 0);
        }
        return 0;
    }

    public int leaveChannel() {
        List<RtcEngine> outros;
        synchronized (RtcEngine.class) {
            if (canal == null) return 0;
            List<RtcEngine> l = canais.get(canal);
            l.remove(this);
            if (l.isEmpty()) canais.remove(canal);
            outros = new ArrayList<>(l);
            canal = null;
        }
        for (RtcEngine o : outros) if (o.eventos != null) o.eventos.onUserOffline(uid, Constants.USER_OFFLINE_QUIT);
        if (eventos != null) eventos.onConnectionStateChanged(Constants.CONNECTION_STATE_DISCONNECTED, 5);
        return 0;
    }
}
