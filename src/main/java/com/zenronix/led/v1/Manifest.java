package com.zenronix.led.v1;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * Holds the platform's DEVICE_POWER permission name as a string constant.
         */
        public static final String DEVICE_POWER="android.permission.DEVICE_POWER";
    }
}
