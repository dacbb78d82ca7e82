// Stand-in: replaces io.agora.rtc2.RtcEngineConfig of the Agora RTC SDK (the fields Chamada sets).
package io.agora.rtc2;

import android.content.Context;

public class RtcEngineConfig {
    public Context mContext;
    public String mAppId;
    public IRtcEngineEventHandler mEventHandler;
}
