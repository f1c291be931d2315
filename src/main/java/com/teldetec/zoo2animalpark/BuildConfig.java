package com.teldetec.zoo2animalpark;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.teldetec.zoo2animalpark";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "11.0.2";
    public static final int VERSION_CODE = 408956;
}
