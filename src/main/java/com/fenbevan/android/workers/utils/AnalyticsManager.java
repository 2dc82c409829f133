/*
 * Routes analytics events to Flurry or, in debug builds, to the local log, choosing by a flag
 * copied from Utilities in init. Callers share the public static flurryMap: they clear it, fill it
 * and pass it in, and logException rebuilds it from message text and a stack trace.
 */
package com.fenbevan.android.workers.utils;

import com.flurry.android.FlurryAgent;
import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.Secrets;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

public class AnalyticsManager {

  private static boolean debug = false;
  public final static Map<String, String> flurryMap = new HashMap<String, String>();
  private static int MAX = 250;

  public static void init() {

    // Until init runs, debug keeps its default false, so any event logged earlier goes to
    // FlurryAgent.
    debug = Utilities.debug;
    if (!debug)
      new FlurryAgent.Builder().withLogEnabled(debug).build(GfContextManager.getAppContext(), Secrets.FLURRY_ID);
  }

  public static void logEvent(String event) {

    if (debug)
      log(event);
    else
      FlurryAgent.logEvent(event);
  }

  public static void logEvent(String event, Map<String, String> flurryMap) {

    if (debug)
      log(event+flurryMap);
    else
      FlurryAgent.logEvent(event, flurryMap);
  }

  public static void logTimedEvent(String event, Map<String, String> flurryMap) {

    if (debug)
      log(event+"-timerStart-"+flurryMap);
    else
      FlurryAgent.logEvent(event, flurryMap, true);
  }

  public static void endTimedEvent(String event, Map<String, String> flurryMap) {

    if (debug)
      log(event+"-timerEnd-"+flurryMap);
    else
      if (flurryMap == null)
        FlurryAgent.endTimedEvent(event);
      else
        FlurryAgent.endTimedEvent(event, flurryMap);
  }

  @Deprecated
  public static void logException(String tag, String text, Throwable t) {

    // Clearing first drops whatever an earlier caller left in the shared map, so only the trace
    // entries are sent.
    flurryMap.clear();

    if (!Utilities.isEmpty(text))
      textToMap(text);
    addStackTraceToMap(t);

    if (debug)
      log(tag+flurryMap);
    else
      FlurryAgent.logEvent(tag, flurryMap);
  }

  public static void addStackTraceToMap(Throwable t) {

    if (t != null) {
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      t.printStackTrace(pw);
      // The whole trace goes under the plain key "trace", apart from the numbered keys that
      // textToMap writes.
      flurryMap.put("trace", sw.toString());
    }
  }

  /** Splits the text into numbered "trace" entries short enough for Flurry. */
  private static void textToMap(String text) {

    int i = 1;
    if (text == null) {
      flurryMap.put("trace"+i++, "Null");
      return;
    }

    // Pieces are MAX-2 (248) characters long. A 600-character text gives trace1 and trace2 of 248
    // each and trace3 of 104, while text of 250 or fewer characters stays whole in trace1.
    while (text.length() > MAX) {

      String chunk = text.substring(0, MAX-2);
      flurryMap.put("trace"+i++, chunk);
      text = text.substring(MAX-2);
    }

    flurryMap.put("trace"+i++, text);
  }

  private static void log(String s) {

    Utilities.log("### AnalyticsManager: log: "+s);
  }
}
