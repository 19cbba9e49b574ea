package com.bravetec.camv.utils;

/** Network helper of the LAN search screen (declared there, not yet used). */
public class NetworkHelper {
}
