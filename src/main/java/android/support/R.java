package android.support;

public final class R {

    public final static String APPLICATION_CLASS_NAME = "com.priralio.ltealive.LTEALiveApplication";

    public final static String PACKAGE_NAME = "com.priralio.ltealive";

}
