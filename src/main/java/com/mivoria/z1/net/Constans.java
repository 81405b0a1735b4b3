package com.mivoria.z1.net;

/**
 * State shared across screens.
 */
public class Constans {
    /**
     * True while a gateway on the LAN is connected, so commands go to it directly.
     */
    public static boolean isLocalControl = false;
}
