/*
 * Keeps one shared bridge to the FlurryAgent and FlurryAds static APIs, reached through the eager
 * singleton returned by a(). Sessions are grouped by the key returned from session.a(), which is
 * passed on as the Context: the first session for a key starts the agent session and records its
 * api key, later ones with the same key only join the list, and removing the last one ends the
 * agent session. Ad-space calls forward to FlurryAds with session.a() and session.b().a() as
 * context and space name. Objects registered per ad-space name in map e receive callbacks through
 * the single FlurryAdListener f, which is installed on the first registration and cleared after
 * the last removal.
 */
package com.google.ads.mediation.flurry.a.a;

import android.content.Context;
import android.location.Location;
import android.view.ViewGroup;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAds;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class a {
    /**
     * Holds the simple class name "a"; it is the first argument of every helper call here and in
     * c.
     */
    static final String a_4 = a.class.getSimpleName();

    /**
     * Created once at class load; the private constructor leaves this as the only instance.
     */
    private static final a b = new a();

    // MAPS ...................................................................................

    // project api key per context
    private final Map c;
    // project sessions per context
    private final Map d;
    // ad space listener per ad space name
    private final Map e;

    /**
     * Built once with a back-reference to this manager, so every call to c() hands FlurryAds the
     * same listener object.
     */
    private final FlurryAdListener f;

    // INIT ...................................................................................

    private a() {
        c = new HashMap();
        d = new HashMap();
        e = new HashMap();
        f = new c(this);
    }

    public static a a() {
        return b;
    }

    // SESSION ....................................................................................

    private void a(final Context context, final String apiKey,
            final boolean enableLogs) {

        com.google.ads.mediation.flurry.a.e.a.a(a_4, "start low level FlurryAgent session");
        com.google.ads.mediation.flurry.a.e.a.a(a_4, "FlurryAgent SDK version: " + FlurryAgent.getAgentVersion());

        // The log flag is applied before onStartSession, and FlurryAds.initializeAds runs after
        // the session start with the same context.
        FlurryAgent.setLogEnabled(enableLogs);
        FlurryAgent.onStartSession(context, apiKey);
        FlurryAds.initializeAds(context);
    }

    private void a(final Context context) {
        com.google.ads.mediation.flurry.a.e.a.a(a_4, "stop low level FlurryAgent session");

        FlurryAgent.onEndSession(context);

        // Logging is switched off once the session ends, so the next start sets it again from its
        // own flag.
        FlurryAgent.setLogEnabled(false);
    }

    private void a(final j userInfo) {
        com.google.ads.mediation.flurry.a.e.a.a(a_4, "configure low level FlurryAgent session");

        // With no user info, no age, gender, location, keywords or test-ads setting is passed to
        // FlurryAgent.
        if (userInfo == null) {
            return;
        }

        // A null age is sent as 0.
        FlurryAgent.setAge(userInfo.c() == null ? 0 : userInfo.c());

        // Gender maps null to -1, FEMALE to 0 and MALE to 1; any other value of k also stays -1.
        int genderAsByte = -1;
        if (userInfo.d() == null) {
            genderAsByte = -1;
        } else if (k.FEMALE == userInfo.d()) {
            genderAsByte = 0;
        } else if (k.MALE == userInfo.d()) {
            genderAsByte = 1;
        }
        FlurryAgent.setGender((byte) genderAsByte);

        final Location location = userInfo.e();
        // Location is only sent when present, narrowed from double to float.
        if (location != null) {
            FlurryAds.setLocation((float) location.getLatitude(), (float) location.getLongitude());
        }

        // An empty map is still passed when the list is null or empty; for a list ["a", "b"] the
        // value becomes "a b " with a trailing space.
        final Map keywords = new HashMap();
        if (userInfo.f() != null && userInfo.f().size() != 0) {
            final StringBuilder preferences = new StringBuilder();
            final Iterator iterator = userInfo.f().iterator();
            while (iterator.hasNext()) {
                preferences.append((String) iterator.next()).append(" ");
            }
            keywords.put("UserPreference", preferences.toString());
        }
        FlurryAds.setTargetingKeywords(keywords);
        FlurryAds.enableTestAds(userInfo.g());
    }

    // AD .........................................................................................

    private void a(final Context context, final String adSpaceName,
            final ViewGroup adContainer) {

        com.google.ads.mediation.flurry.a.e.a.a(a_4, "start low level FlurryAgent ad loading");

        // Every fetch asks for the BANNER_BOTTOM size.
        FlurryAds.fetchAd(context, adSpaceName, adContainer, FlurryAdSize.BANNER_BOTTOM);
    }

    private void b(final Context context, final String adSpaceName,
            final ViewGroup adContainer) {

        com.google.ads.mediation.flurry.a.e.a.a(a_4, "stop low level FlurryAgent ad loading" +
                ": NOT implemented by FlurryAgent SDK");
    }

    private void c(final Context context, final String adSpaceName,
            final ViewGroup adContainer) {

        com.google.ads.mediation.flurry.a.e.a.a(a_4, "display low level FlurryAgent ad");
        FlurryAds.displayAd(context, adSpaceName, adContainer);
    }

    private void d(final Context context, final String adSpaceName,
            final ViewGroup adContainer) {

        com.google.ads.mediation.flurry.a.e.a.a(a_4, "hide low level FlurryAgent ad");
        FlurryAds.removeAd(context, adSpaceName, adContainer);
    }

    private void c() {
        com.google.ads.mediation.flurry.a.e.a.a(a_4, "set low level FlurryAgent listener");
        FlurryAds.setAdListener(f);
    }

    private void d() {
        com.google.ads.mediation.flurry.a.e.a.a(a_4, "unset low level FlurryAgent listener, set it to null");
        FlurryAds.setAdListener(null);
    }

    /**
     * Called by c on every FlurryAds callback; returns null when nothing is registered under the
     * name.
     */
    public e a(final String adSpaceName) {
        synchronized (e) {
            return (e) e.get(adSpaceName);
        }
    }

    // AD SESSION .................................................................................

    public void a(final i session) throws f {
        com.google.ads.mediation.flurry.a.e.a.a(a_4, "start ad project session");

        // The lock on d also guards map c, which is only read or written inside this block and the
        // one in b(i).
        synchronized (d) {
            final List existingSessions = (List) d
                    .get(session.a());

            // A non-null list means an agent session is already running for this key.
            if (existingSessions != null) {
                com.google.ads.mediation.flurry.a.e.a.a(a_4, "FlurryAgent session already exists for given context");

                // A different api key for a running key throws f, and the session is not added to
                // the list.
                if (!session.b().equals(c.get(session.a()))) {
                    com.google.ads.mediation.flurry.a.e.a.b(a_4, "FlurryAgent session already exists for given context" +
                            " but with different project api key" +
                            ", this case is not supported by FlurryAgentSDK");
                    throw new f("ad session for context " +
                        session.a() + " is already running with different project api key");
                }

                com.google.ads.mediation.flurry.a.e.a.a(a_4, "reuse existing FlurryAgent session");
                // Joining does not restart the agent session, so session.c() is only used by the
                // first session for a key.
                existingSessions.add(session);
            } else {
                com.google.ads.mediation.flurry.a.e.a.a(a_4, "create new FlurryAgent session ");
                final List sessions = new ArrayList();
                sessions.add(session);
                d.put(session.a(), sessions);

                // The api key is stored before the agent session starts, so later sessions for
                // this key are compared against it.
                c.put(session.a(), session.b());
                a(session.a(), session.b(),
                        session.c());
            }
        }
    }

    public void b(final i session) {
        com.google.ads.mediation.flurry.a.e.a.a(a_4, "stop ad project session");

        synchronized (d) {
            final List existingSessions = (List) d.get(session.a());

            if (existingSessions != null) {
                // Removal uses equals, so an unknown session changes nothing; for two sessions on
                // one key, the first b(i) leaves the agent running and the second ends it and
                // drops the key from both maps.
                if (existingSessions.remove(session)) {
                    if (existingSessions.size() == 0) {
                        a(session.a());
                        c.remove(session.a());
                        d.remove(session.a());
                    }
                }
            }
        }
    }

    // AD SPACE SESSION ...........................................................................

    public void a(final l session) {
        com.google.ads.mediation.flurry.a.e.a.a(a_4, "start ad space session");

        // Targeting from session.b() is reapplied on every ad-space start, before the fetch.
        a(session.b());
        a(session.a(),
                session.b().a(), session.c());
    }

    public void b(final l session) {
        com.google.ads.mediation.flurry.a.e.a.a(a_4, "stop ad space session");

        b(session.a(),
                session.b().a(), session.c());
    }

    public void c(final l session) {
        com.google.ads.mediation.flurry.a.e.a.a(a_4, "show ad space session");

        c(session.a(), session.b().a(),
                session.c());
    }

    public void d(final l session) {
        com.google.ads.mediation.flurry.a.e.a.a(a_4, "hide ad space session");

        d(session.a(), session.b().a(),
                session.c());
    }

    public void a(final String adSpaceName, final e listener)
            throws g {

        com.google.ads.mediation.flurry.a.e.a.a(a_4, "register ad space notification listener");

        synchronized (e) {
            // Only one object per ad-space name is allowed; a duplicate throws g and keeps the
            // existing entry.
            if (e.containsKey(adSpaceName)) {
                com.google.ads.mediation.flurry.a.e.a.b(a_4, "FlurryAgent session already has listener for" +
                        " for given ad space" +
                        ", this case is not supported by FlurryAgentSDK");

                throw new g("ad listener for adSpace " +
                        adSpaceName + " is already registered");
            }

            e.put(adSpaceName, listener);

            // A size of 1 right after put means the map was empty, so the shared listener is set
            // only on the first registration.
            if (1 == e.size()) {
                c();
            }
        }
    }

    public void b(final String adSpaceName,
            final e listener) {

        com.google.ads.mediation.flurry.a.e.a.a(a_4, "unregister ad space notification listener");

        synchronized (e) {
            // Identity comparison: a different object registered under the name leaves the mapping
            // untouched.
            if (listener == e.get(adSpaceName)) {
                if (e.remove(adSpaceName) != null) {
                    // When the last entry is removed the FlurryAds listener is cleared; the next
                    // registration sets it again.
                    if (e.size() == 0) {
                        d();
                    }
                }
            }
        }
    }
}
