package com.netease.lava.webrtc.device;

/**
 * arch info
 */
public interface CpuFamily {
    /**
     * Substring match on the ABI name. Only x86_64 and arm64-v8a count as 64-bit, and a null arch
     * throws NullPointerException.
     */
    static boolean is64BitArch(String arch) {
        // Real 64 bit
        if (arch.contains("x86_64") || arch.contains("arm64-v8a")) {
            return true;
        }

        if (arch.contains("armeabi-v7a") || arch.contains("armeabi")) {
            return false;
        }

        // other archs are treated as not 64 bit
        return false;
    }
}
