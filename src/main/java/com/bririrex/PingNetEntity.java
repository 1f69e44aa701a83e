package com.bririrex;

// One ping for GameSDKProxy.pingNet: the host, count and timeout (seconds) asked for; PingNet
// fills the command's output, the average round trip (ms) and whether the host answered.
public class PingNetEntity {
    String ip;
    int pingCount;
    int timeOut;
    /**
     * This is the caller's buffer, and PingNet appends every output line to it.
     */
    StringBuffer resultBuffer;
    /**
     * Null until a summary line is parsed. result stays false until the ping exits with 0.
     */
    String pingTime;
    boolean result;

    public PingNetEntity(String ip, int pingCount, int timeOut, StringBuffer resultBuffer) {
        this.ip = ip;
        this.pingCount = pingCount;
        this.timeOut = timeOut;
        this.resultBuffer = resultBuffer;
    }

    public String getIp() {
        return ip;
    }

    public String getPingTime() {
        return pingTime;
    }

    public boolean isResult() {
        return result;
    }
}
