/*
 * Builds a data layer path by prefixing a node ID with a slash.
 */
package com.lanvavik.watchfaces.common.wearable.facemaker.util;

public class DataApiUtil {

    public static String addNodeIdToPath(String nodeId, String path) {
        return "/" + nodeId + path;
    }

}
