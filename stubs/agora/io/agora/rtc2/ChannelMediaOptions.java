// Stand-in: replaces io.agora.rtc2.ChannelMediaOptions of the Agora RTC SDK (the fields Chamada sets).
package io.agora.rtc2;

public class ChannelMediaOptions {
    public Integer clientRoleType;
    public Integer channelProfile;
    public Boolean publishMicrophoneTrack;
    public Boolean autoSubscribeAudio;
}
