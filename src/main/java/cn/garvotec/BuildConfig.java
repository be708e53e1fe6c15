package cn.garvotec;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
