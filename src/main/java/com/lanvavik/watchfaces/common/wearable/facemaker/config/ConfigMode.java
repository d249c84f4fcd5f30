/*
 * Config screen modes; their ordinals travel as the EXTRA_CONFIG_MODE intent extra.
 */
package com.lanvavik.watchfaces.common.wearable.facemaker.config;

public enum ConfigMode {
    NONE,
    STYLES,
    COMPLICATIONS
}
