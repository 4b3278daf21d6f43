package local.sanguo.client;

public final class BuildConfig {
    public static final String ORIGIN = "${origin}";
}
