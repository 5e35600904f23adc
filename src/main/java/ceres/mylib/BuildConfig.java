package ceres.mylib;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
