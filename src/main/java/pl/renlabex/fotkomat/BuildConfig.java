package pl.renlabex.fotkomat;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
