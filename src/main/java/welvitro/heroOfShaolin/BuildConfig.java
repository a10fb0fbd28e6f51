package welvitro.heroOfShaolin;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
