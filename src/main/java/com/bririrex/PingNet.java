/*
 * Runs one ping process with the entity's count and deadline and copies each output line into the
 * entity's buffer. It takes the average round trip from the summary line and sets result from the
 * exit status, then fills in and returns the same entity.
 */
package com.bririrex;

// Runs the system's ping for GameSDKProxy.pingNet and reads its summary into a PingNetEntity.

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class PingNet {
    private static final String TAG = "PingNet";

    public static PingNetEntity ping(PingNetEntity entity) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"ping", "-c", "" + entity.pingCount,
                    "-w", "" + entity.timeOut, entity.ip});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                entity.resultBuffer.append(line).append("\n");
                // e.g. "rtt min/avg/max/mdev = 0.034/0.038/0.041/0.003 ms": the second value is the average
                if (line.contains("min/avg/max")) {
                    entity.pingTime = line.substring(line.indexOf('=') + 1).trim().split("/")[1];
                }
            }
            // Exit status 0 means replies came back; after an exception, result and pingTime keep
            // whatever they held before.
            entity.result = process.waitFor() == 0;
        } catch (IOException | InterruptedException e) {
            Log.e(TAG, "ping error", e);
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return entity;
    }
}
