package com.calrevio.fintv;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest { 
    public static final class permission {
        /**
         * This is the package-scoped permission GCM expects, so only this app receives its
         * messages.
         */
        public static final String C2D_MESSAGE="com.calrevio.fintv.permission.C2D_MESSAGE";
    }
}
