/*
 * Robolectric tests for the passive native ad mediator, a few Util helpers and the error enum.
 * Each test describes the delivered networks with deliver, which fills an AdInfo and the static
 * NativeAdWorker.results map that sets how each network answers. setUp clears that map and the
 * delays map because static state would otherwise carry from one test to the next. Nothing runs
 * until the main looper is idled, and the outcome is read from the Recorder listener and from
 * movieMediator.getEvents.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.PatternSyntaxException;

@RunWith(RobolectricTestRunner.class)
public class NativeAdMovieMediatorPassiveTest {

    /** Records every callback the mediator gives a caller. */
    static class Recorder implements AdfurikunMovieNativeAdLoadListener {
        /**
         * Network keys of the ads handed to the listener, one per onNativeAdLoadFinish call, in
         * call order.
         */
        final List<String> finished = new ArrayList<>();
        final List<AdfurikunMovieError> errors = new ArrayList<>();

        @Override
        public void onNativeAdLoadFinish(AdfurikunMovieNativeAdInfo adInfo, String appId) {
            finished.add(adInfo.getAdNetworkKey());
        }

        @Override
        public void onNativeAdLoadError(AdfurikunMovieError error, String appId) {
            errors.add(error);
        }
    }

    private final Recorder recorder = new Recorder();
    private MovieMediatorCommon movieMediator;
    private NativeAdMovieMediatorPassive mediator;
    /**
     * Captured when the test object is built and restored after each test, because the weight sort
     * test changes the default locale.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() {
        NativeAdWorker.results.clear();
        NativeAdWorker.delays.clear();
        movieMediator = new MovieMediatorCommon("app1");
        mediator = new NativeAdMovieMediatorPassive();
        mediator.init(movieMediator);
        mediator.setAdfurikunNativeAdLoadListener(recorder);
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    /** Delivers networks in this order, each answering as given, with the timeout in seconds. */
    private AdInfo deliver(int timeout, Object... keysAndResults) {
        AdInfo info = new AdInfo();
        info.setAdnwTimeout(timeout);
        // Arguments come in key, result pairs, and the network order is the order given; an odd
        // count reads past the end and throws.
        for (int i = 0; i < keysAndResults.length; i += 2) {
            String key = (String) keysAndResults[i];
            info.getAdInfoDetailArray().add(new AdInfoDetail(key));
            NativeAdWorker.results.put(key, (NativeAdWorker.Result) keysAndResults[i + 1]);
        }
        movieMediator.setDeliveredAdInfo(info);
        return info;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(int seconds) {
        // idle runs only tasks due at the current clock time, while this moves the paused clock
        // forward and runs whatever falls due, which is how timeouts fire here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void loadHandsTheFirstNetworkThatFillsToTheListener() {
        // "a" gives no fill, so the mediator moves on to "b", which fills and ends the load; "c"
        // is never reported although it would fill.
        deliver(10, "a", NativeAdWorker.Result.NO_FILL, "b", NativeAdWorker.Result.FILL,
                "c", NativeAdWorker.Result.FILL);
        mediator.load();
        idle();
        assertEquals(Arrays.asList("b"), recorder.finished);
        assertTrue(recorder.errors.isEmpty());
        assertEquals(Arrays.asList("ready:b", "fill"), movieMediator.getEvents());

        // The load is over, so a new one runs again from the first network.
        mediator.load();
        idle();
        assertEquals(Arrays.asList("b", "b"), recorder.finished);
        assertTrue(recorder.errors.isEmpty());
    }

    @Test
    public void everyNetworkFailingGivesOneNoAd() {
        deliver(10, "a", NativeAdWorker.Result.NO_FILL, "b", NativeAdWorker.Result.NO_FILL);
        mediator.load();
        idle();
        assertTrue(recorder.finished.isEmpty());
        assertEquals(1, recorder.errors.size());
        AdfurikunMovieError error = recorder.errors.get(0);
        assertEquals(AdfurikunMovieError.MovieErrorType.NO_AD, error.getErrorType());
        assertEquals(0, error.getErrorCode());
        assertEquals("no ad", error.getErrorMessage());
        // Two failed networks still give one listener error and one "noFill" event, not one per
        // network.
        assertEquals(Arrays.asList("noFill"), movieMediator.getEvents());
    }

    @Test
    public void deliveryWithNoNetworksGivesNoAd() {
        deliver(10);
        mediator.load();
        idle();
        assertEquals(1, recorder.errors.size());
        assertEquals(0, recorder.errors.get(0).getErrorCode());

        // That load is over, so the next one answers no ad again, not loading.
        mediator.load();
        idle();
        assertEquals(2, recorder.errors.size());
        assertEquals(0, recorder.errors.get(1).getErrorCode());
    }

    @Test
    public void secondLoadDuringARunningOneAnswersLoadingAndTheFirstGoesOn() {
        deliver(10, "a", NativeAdWorker.Result.FILL);
        mediator.load();
        // Called before idle, so the first load is still running; the refusal arrives as an error
        // with code 2, and the first load still delivers "a".
        mediator.load();
        idle();
        assertEquals(1, recorder.errors.size());
        assertEquals(2, recorder.errors.get(0).getErrorCode());
        assertEquals("loading", recorder.errors.get(0).getErrorMessage());
        assertEquals(Arrays.asList("a"), recorder.finished);

        // The workers made before the load for its networks stay with it.
        deliver(10, "b", NativeAdWorker.Result.NO_ANSWER, "c", NativeAdWorker.Result.FILL).setPreInitNum(2);
        mediator.load();
        idle();
        // "b" never answers and idle does not move the clock, so its 10-second timeout has not run
        // out and this load is refused with code 2.
        mediator.load();
        idle();
        assertEquals(new java.util.HashSet<>(Arrays.asList("b", "c")), mediator.getMWorkerMap().keySet());
        assertEquals(2, recorder.errors.get(1).getErrorCode());
    }

    @Test
    public void networkThatNeverGetsReadyIsLeftAfterTheTimeout() {
        // "a" fails at once, which must stop its poll, and each network left behind gets the
        // full 2 seconds.
        deliver(2, "a", NativeAdWorker.Result.NO_FILL, "b", NativeAdWorker.Result.NO_ANSWER,
                "c", NativeAdWorker.Result.NO_ANSWER, "d", NativeAdWorker.Result.FILL);
        // With a 2-second timeout: "a" fails at t=0, "b" runs from 0 to 2 and times out, "c" runs
        // from 2 to 4 and times out, and "d" fills at 4.
        mediator.load();
        idle();
        idleFor(1);
        // At t=1 "b" is still inside its 2 seconds, so nothing has been reported yet.
        assertTrue(movieMediator.getEvents().isEmpty());
        idleFor(1);
        assertEquals(Arrays.asList("loadError:b:2sec timeout"), movieMediator.getEvents());
        idleFor(1);
        assertTrue(recorder.finished.isEmpty());
        idleFor(1);
        assertEquals(Arrays.asList("d"), recorder.finished);
        assertTrue(recorder.errors.isEmpty());
        assertEquals(Arrays.asList("loadError:b:2sec timeout", "loadError:c:2sec timeout", "ready:d", "fill"),
                movieMediator.getEvents());
    }

    @Test
    public void networkThatFailsLateLeavesTheNextOneTheFullTimeout() {
        deliver(3, "a", NativeAdWorker.Result.NO_FILL, "b", NativeAdWorker.Result.NO_ANSWER,
                "c", NativeAdWorker.Result.FILL);
        NativeAdWorker.delays.put("a", 1500L);
        mediator.load();
        idle();
        // "a" fails after 1.5 s, so "b" starts then and times out at 4.5 s; if its 3 seconds
        // counted from the start of the load it would fail at 3 s, and the event list would not be
        // empty at t=4.
        idleFor(4);
        assertTrue(movieMediator.getEvents().isEmpty());
        idleFor(1);
        assertEquals(Arrays.asList("c"), recorder.finished);
        assertEquals(Arrays.asList("loadError:b:3sec timeout", "ready:c", "fill"), movieMediator.getEvents());
    }

    @Test
    public void destroyBeforeAPostedErrorSuppressesIt() {
        deliver(10, "a", NativeAdWorker.Result.FILL);
        mediator.load();
        // The second load's "loading" error is posted to the main looper, not delivered at once;
        // destroy before idle drops it, and the first load's fill never arrives either.
        mediator.load();
        mediator.destroy();
        idle();
        assertTrue(recorder.errors.isEmpty());
        assertTrue(recorder.finished.isEmpty());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void pxToDpRoundsToTheNearestDp() {
        Context context = RuntimeEnvironment.getApplication();
        // At xhdpi the density is 2, so 301 px is 150.5 dp and rounds up to 151, while 300 px is
        // exactly 150.
        assertEquals(151, Util.convertPxToDp(context, 301));
        assertEquals(150, Util.convertPxToDp(context, 300));
    }

    @Test
    @Config(qualifiers = "420dpi")
    public void dpToPxTruncatesAndANullContextGivesZero() {
        Context context = RuntimeEnvironment.getApplication();
        // 420dpi is a density of 2.625, so 10 dp is 26.25 px, which is cut to 26 rather than
        // rounded.
        assertEquals(26, Util.convertDpToPx(context, 10));
        assertEquals(0, Util.convertDpToPx(null, 10));
    }

    @Test
    public void nativeAdSizesAndRatio() {
        // A 1080 by 1080 square keeps its height and cuts the width to 9/16 of it, 607.5 rounded
        // down to 607; 540 by 1920 keeps its width and gets a height of 960.
        assertArrayEquals(new int[] {607, 1080}, Util.convertNativeAdSize9_16(1080, 1080));
        assertArrayEquals(new int[] {540, 960}, Util.convertNativeAdSize9_16(540, 1920));
        // The 16:9 cases mirror that: 1920 by 800 becomes 1422 by 800, since 800 × 16 / 9 is
        // 1422.2, and a 1280 square becomes 1280 by 720.
        assertArrayEquals(new int[] {1422, 800}, Util.convertNativeAdSize16_9(1920, 800));
        assertArrayEquals(new int[] {1280, 720}, Util.convertNativeAdSize16_9(1280, 1280));
        // A 16:9 box gives a ratio of 1.0 and a square gives 0.5625, which is 9/16; a zero or
        // negative side gives exactly 1.0.
        assertEquals(1.0f, Util.getNativeAdRatioFromRelative(320, 180), 1e-6f);
        assertEquals(0.5625f, Util.getNativeAdRatioFromRelative(320, 320), 1e-6f);
        assertEquals(1.0f, Util.getNativeAdRatioFromRelative(0, 320), 0f);
        assertEquals(1.0f, Util.getNativeAdRatioFromRelative(320, -1), 0f);
    }

    private static void assertArrayEquals(int[] expected, int[] actual) {
        assertEquals(Arrays.toString(expected), Arrays.toString(actual));
    }

    private static AdInfoDetail detail(String key, String lang, Integer weight, long start) {
        AdInfoDetail d = new AdInfoDetail(key);
        if (weight != null) {
            d.getWeight().put(lang, weight);
        }
        d.setStartImpressionTime(start);
        return d;
    }

    private static List<String> keys(List<AdInfoDetail> details) {
        List<String> keys = new ArrayList<>();
        for (AdInfoDetail d : details) {
            keys.add(d.getAdNetworkKey());
        }
        return keys;
    }

    @Test
    public void sameNetworkWeightSortsByThisLanguagesWeightThenEarlierImpression() {
        Locale.setDefault(Locale.US);
        ArrayList<AdInfoDetail> list = new ArrayList<>(Arrays.asList(
                detail("a", "en", 10, 5), detail("b", "en", 30, 0),
                detail("c", "en", 10, 1), detail("d", "en", null, 0)));
        ArrayList<AdInfoDetail> sorted = Util.convertSameAdNetworkWeight(list);
        // Under the US locale the "en" weights count: "b" with 30 comes first, "a" and "c" tie on
        // 10 and "c" goes ahead for its earlier start time (1 against 5), and "d" has no weight
        // and sorts last; the input list keeps its order.
        assertEquals(Arrays.asList("b", "c", "a", "d"), keys(sorted));
        assertEquals(Arrays.asList("a", "b", "c", "d"), keys(list));

        // Keyed on the language: under Japanese only the "ja" weights count, the rest tie on 0.
        Locale.setDefault(Locale.JAPAN);
        list.get(3).getWeight().put("ja", 50);
        // Under Japan "d" with 50 leads, and the others all tie at 0 and fall back to start time:
        // "b" 0, "c" 1, "a" 5.
        assertEquals(Arrays.asList("d", "b", "c", "a"), keys(Util.convertSameAdNetworkWeight(list)));

        assertTrue(Util.convertSameAdNetworkWeight(new ArrayList<>()).isEmpty());
    }

    @Test
    public void isValidTextNeedsTheWholeTextToMatch() {
        assertTrue(Util.isValidText("abc123", "[a-z0-9]+"));
        // "abc" alone would match part of the text, so this failing shows that the whole text must
        // match.
        assertFalse(Util.isValidText("abc-123", "[a-z0-9]+"));
        try {
            Util.isValidText("abc", "[a-z");
            throw new AssertionError("an invalid pattern must throw");
        } catch (PatternSyntaxException expected) {
        }
    }

    @Test
    public void errorCodesAndMessagesFollowTheEnum() {
        String[] messages = {"no ad", "no network", "loading", "invalid app id", "api request failure",
                "not supported api version", "player item load failure", "player item play failure",
                "other error"};
        AdfurikunMovieError.MovieErrorType[] types = AdfurikunMovieError.MovieErrorType.values();
        assertEquals(messages.length, types.length);
        for (int i = 0; i < types.length; i++) {
            AdfurikunMovieError error = new AdfurikunMovieError(types[i]);
            // The error code is the enum position, from 0 for NO_AD up to 8 for the last type.
            assertEquals(i, error.getErrorCode());
            assertEquals(messages[i], error.getErrorMessage());
        }
        AdfurikunMovieError plain = new AdfurikunMovieError();
        // The no-argument constructor takes the last type, code 8, and carries no network error
        // list.
        assertEquals(8, plain.getErrorCode());
        assertEquals("other error", plain.getErrorMessage());
        assertNull(plain.getAdNetworkErrorList());
    }
}
