/*
 * Drives MyFyber through the static entry points of MyQtActivity as the game would, answering the
 * consent dialog with QtHost.press. It reads the outcome from the FairBid SDK classes, the
 * recorded native calls and the MyApp and FairBid log tags. It covers consent, the banner's place
 * in the window, interstitial and rewarded ads with their focus and availability reports, and the
 * retries of an unfilled interstitial. It also covers muting, revoking consent, teardown on quit
 * and the ad_impression event sent to analytics.
 */
package org.qtproject.qt.android.bindings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;

import com.fyber.FairBid;
import com.fyber.fairbid.ads.Interstitial;
import com.fyber.fairbid.ads.Rewarded;
import com.fyber.fairbid.user.UserInfo;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import qthost.QtHost;

public class MyFyberTest extends AppTestBase {
    /**
     * initAds shows the consent dialog first, and pressing its positive button is what starts the
     * SDK in these tests.
     */
    private static void startAds() {
        MyFyber.initAds();
        QtHost.press("positive");
    }

    private static long interstitialRequests() {
        // Each interstitial request writes one such log line, so the count is the number of
        // requests made so far.
        return logged("MyApp", "onRequestStart (YOUR_INTERSTITIAL_PLACEMENT_ID");
    }

    @Test
    public void acceptingConsentStartsTheSdkAndAnInterstitialArrives() {
        MyFyber.initAds();
        assertEquals(activity.getString(R.string.consent_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertNull(FairBid.startedAppId());

        QtHost.press("positive");
        assertEquals("YOUR_APP_ID", FairBid.startedAppId());
        assertTrue(UserInfo.getGdprConsent());
        assertTrue(UserInfo.getLgpdConsent());
        assertCalled("setAppProperty_Bool adInterstitialAvailable true");
        assertCalled("setAdInterstitialReceived true");
    }

    @Test
    public void decliningConsentKeepsAdsOffAndAsksAgainNextTime() {
        MyFyber.initAds();
        QtHost.press("negative");
        assertNull(FairBid.startedAppId());
        // Declining leaves no MyFyber instance, and the next initAds shows the consent dialog a
        // second time.
        assertNull(MyFyber.m_instance);

        MyFyber.initAds();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aKeptAcceptStartsAdsWithoutAsking() {
        startAds();
        // Clears the instance and MyCMP's flag but keeps the earlier accept, so the next initAds
        // must start the SDK without showing a second dialog.
        MyFyber.m_instance = null;
        MyCMP.doInitAds_ConsentGiven = false;

        MyFyber.initAds();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertNotNull(MyFyber.m_instance);
    }

    @Test
    public void aRequestedBannerIsAddedToTheWindowAndPlaced() {
        startAds();
        MyQtActivity.requestBanner();
        idle();
        // The expected onlineBanner_HtoW_Ratio 0.15625 is 50 / 320, the height over the width
        // passed here, and translationY must equal the 400 given.
        MyQtActivity.showBannerAd(true, 0, 400, 320, 50);
        idle();
        assertSame(activity.getWindow().getDecorView(), MyFyber.bannerView.getParent());
        assertEquals(View.VISIBLE, MyFyber.bannerView.getVisibility());
        assertEquals(400f, MyFyber.bannerView.getTranslationY(), 0.01f);
        assertCalled("setAppProperty_Float onlineBanner_HtoW_Ratio 0.15625");
        assertCalled("setAppProperty_Bool adBannerAvailable true");
        assertTrue(calls().stream().anyMatch(call -> call.startsWith("setAppProperty_Float onlineBanner_W_Scale ")));
        assertTrue(calls().stream().anyMatch(call -> call.startsWith("setAppProperty_Float onlineBanner_H_Scale ")));

        // Hiding keeps the view in the window and only makes it INVISIBLE.
        MyQtActivity.showBannerAd(false, 0, 400, 320, 50);
        idle();
        assertEquals(View.INVISIBLE, MyFyber.bannerView.getVisibility());
    }

    @Test
    public void aShownInterstitialTakesTheFocusAndAnotherIsRequested() {
        startAds();
        // Cleared so that the focus calls checked below belong to this show alone, not to the
        // launch.
        calls().clear();
        MyQtActivity.showInterstitial();
        idle();
        int lost = calls().indexOf("setAppProperty_Bool appHasFocus false");
        assertTrue(lost >= 0 && calls().indexOf("setAppProperty_Bool appHasFocus true") > lost);
        // Two requests: the one made at start and a new one after the show.
        assertEquals(2, interstitialRequests());
        assertTrue(Interstitial.isAvailable("YOUR_INTERSTITIAL_PLACEMENT_ID"));
    }

    @Test
    public void anUnfilledInterstitialIsRetriedThreeTimesOneMoreMinuteApart() {
        Interstitial.setFill(false);
        startAds();
        assertEquals(1, interstitialRequests());
        // The waits grow by one minute each: 60 s, 120 s, then 180 s. Each round checks there is
        // no new request 100 ms before the wait ends and exactly one request when it ends.
        long[] waits = {60_000, 120_000, 180_000};
        for (int retry = 0; retry < waits.length; retry++) {
            advance(waits[retry] - 100);
            assertEquals(retry + 1, interstitialRequests());
            advance(100);
            assertEquals(retry + 2, interstitialRequests());
        }
        // After the third retry nothing more is requested, even ten minutes on, so the total stays
        // at 4: the first request plus three retries.
        advance(600_000);
        assertEquals(4, interstitialRequests());
    }

    @Test
    public void aShownRewardedAdRewardsThePlayer() {
        startAds();
        MyQtActivity.requestRewarded();
        idle();
        assertCalled("setAppProperty_Bool adRewardedAvailable true");
        MyQtActivity.showRewarded();
        idle();
        int completed = calls().indexOf("setAdRewardedCompleted");
        assertTrue(completed >= 0);
        // The rewarded ad must become unavailable after the reward is reported, not before it.
        assertTrue(calls().subList(completed, calls().size()).contains("setAppProperty_Bool adRewardedAvailable false"));
    }

    @Test
    public void aFailedRewardedShowGivesTheFocusBack() {
        startAds();
        MyQtActivity.requestRewarded();
        idle();
        Rewarded.failNextShow();
        calls().clear();
        MyQtActivity.showRewarded();
        idle();
        int lost = calls().indexOf("setAppProperty_Bool appHasFocus false");
        assertTrue(lost >= 0 && calls().indexOf("setAppProperty_Bool appHasFocus true") > lost);
        // A failed show still hands the focus back, but no reward is granted.
        assertFalse(calls().contains("setAdRewardedCompleted"));
    }

    @Test
    public void setAdVolumeMutesTheAdsAtZero() {
        MyQtActivity.setAdVolume(0f);
        assertTrue(FairBid.Settings.isMuted());
        MyQtActivity.setAdVolume(0.8f);
        assertFalse(FairBid.Settings.isMuted());
    }

    @Test
    public void revokingConsentIsPassedOnAndTheQuestionComesBack() {
        startAds();
        MyQtActivity.revokePersonalizedAdsPermission();
        assertFalse(UserInfo.getGdprConsent());
        assertFalse(UserInfo.getLgpdConsent());

        // Asking again sets both consents back to true and shows a second dialog, with no press in
        // between.
        MyQtActivity.requestPersonalizedAdsPermission();
        assertTrue(UserInfo.getGdprConsent());
        assertTrue(UserInfo.getLgpdConsent());
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aboutToQuitRemovesAndDestroysTheBanner() {
        startAds();
        MyQtActivity.showBannerAd(true, 0, 400, 320, 50);
        idle();
        View banner = MyFyber.bannerView;
        MyQtActivity.aboutToQuit();
        idle();
        assertNull(MyFyber.bannerView);
        assertNull(banner.getParent());
        // The banner is detached from the window, destroyed once on the FairBid side, and
        // bannerView goes back to null.
        assertEquals(1, logged("FairBid", "banner YOUR_BANNER_PLACEMENT_ID destroyed"));
    }

    @Test
    public void aShownInterstitialReachesAnalyticsAsOneImpression() {
        MyAnalytics.initAnalytics();
        startAds();
        MyQtActivity.showInterstitial();
        idle();
        List<Bundle> impressions = FirebaseAnalytics.getInstance(activity).getEvents().stream()
                .filter(event -> event.first.equals("ad_impression") && "INTERSTITIAL".equals(event.second.getString("ad_format")))
                .map(event -> event.second).collect(Collectors.toList());
        // There must be exactly one ad_impression with the INTERSTITIAL format, although another
        // interstitial is requested after the show.
        assertEquals(1, impressions.size());
        Bundle impression = impressions.get(0);
        assertEquals("Fyber_FairBid", impression.getString("ad_platform"));
        assertEquals("StandInNetwork", impression.getString("ad_source"));
        assertEquals("StandInNetwork-interstitial-YOUR_INTERSTITIAL_PLACEMENT_ID", impression.getString("ad_unit_name"));
        // The impression's value 0.004 is compared within 1e-9, in USD.
        assertEquals(0.004, impression.getDouble("value"), 1e-9);
        assertEquals("USD", impression.getString("currency"));
    }
}
