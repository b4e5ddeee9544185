/*
 * Stand-in for the game's Qt/C++ side (not in this repository): it receives the bindings' native
 * calls, as Qt's JNI registrations would, records them and prints each as "Qt <- name args".
 */
package qthost;

import java.util.ArrayList;
import java.util.List;

import org.qtproject.qt.android.bindings.MyGoogleInApp;
import org.qtproject.qt.android.bindings.MyQtActivity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

// Extends ShadowActivity so that MyQtActivity keeps Robolectric's activity shadow
@Implements(MyQtActivity.class)
public class QtNatives extends ShadowActivity {
    public static final List<String> calls = new ArrayList<>();

    /**
     * Each shadowed native call ends here: it is only recorded and printed, and no native code
     * runs.
     */
    static void record(String name, Object... args) {
        StringBuilder line = new StringBuilder(name);
        for (Object arg : args) {
            line.append(' ').append(arg instanceof String ? QtHost.quote((String) arg) : arg);
        }
        calls.add(line.toString());
        System.out.println("Qt <- " + line);
    }

    @Implementation
    protected static void setAppProperty_Bool(String prop, boolean value) {
        record("setAppProperty_Bool", prop, value);
    }

    @Implementation
    protected static void setAppProperty_Int(String prop, int value) {
        record("setAppProperty_Int", prop, value);
    }

    @Implementation
    protected static void setAppProperty_Float(String prop, float value) {
        record("setAppProperty_Float", prop, value);
    }

    @Implementation
    protected static void setAdBannerClicked() {
        record("setAdBannerClicked");
    }

    @Implementation
    protected static void setAdBannerReceived(String value) {
        record("setAdBannerReceived", value);
    }

    @Implementation
    protected static void setAdInterstitialReceived(String value) {
        record("setAdInterstitialReceived", value);
    }

    @Implementation
    protected static void setAdRewardedCompleted() {
        record("setAdRewardedCompleted");
    }

    @Implementation
    protected static void setAdRewardedReceived(String value) {
        record("setAdRewardedReceived", value);
    }

    @Implements(MyGoogleInApp.class)
    public static class InApp {
        @Implementation
        protected static void setSendPrices(String value) {
            record("setSendPrices", value);
        }

        @Implementation
        protected static void setSendPurchaseResult(String value) {
            record("setSendPurchaseResult", value);
        }

        @Implementation
        protected static void setSendRestoreInfo(String value) {
            record("setSendRestoreInfo", value);
        }
    }
}
