/*
 * Runs a watch screen that records speech, shows it, and asks the paired phone to translate it.
 * onCreate sets up shared helpers and builds a client for the Wearable API, onResume connects it,
 * and once connected the first connected node is stored and asked for the language pair; when the
 * phone cannot be reached the pair falls back to English to Spanish. A speech result is sent to
 * that node as a "from|to|text" message. The static updateButtonLabels and updateTranslation
 * methods let other code set the labels and the translated text from any thread, reaching the UI
 * through the static THIS instance and the static views and language fields.
 */
package com.fenbevan.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.utils.AnalyticsManager;
import com.fenbevan.android.workers.utils.Utilities;

import java.util.List;

/**
 *
 * Wear Translator
 *
 */
public class WearTranslator extends AppCompatActivity {
    /**
     * Static handle on the most recently created instance, set in onCreate; the static update
     * methods need it to post work onto the UI thread.
     */
    public static WearTranslator THIS;

    /**
     * Passed to startActivityForResult so onActivityResult can tell the recognizer's reply apart
     * from other results.
     */
    private static final int SPEECH_REQUEST_CODE = 8754;

    /**
     * The views are static so the static update methods can reach them; buildUI assigns them, so
     * those methods must not run before onCreate has finished.
     */
    static TextView textViewTextToTranslate;
    static TextView textViewTranslatedText;
    static Button buttonLangFrom;
    static Button buttonLangTo;
    /**
     * Built in onCreate, connected in onResume and disconnected in onDestroy.
     */
    GoogleApiClient apiClient;
    /**
     * The node found after connecting; it stays null until then, and sendRequestToMobile refuses
     * to send while it is null.
     */
    Node mNode;

    /**
     * Short codes such as "en" go into the recognizer locale and the request message, while the
     * long names such as "English" appear on the buttons and in analytics. Both pairs must always
     * be swapped or replaced together.
     */
    static String langFrom;
    static String langTo;
    static String langFromLongName;
    static String langToLongName;

    @Override
    protected void onCreate(Bundle savedInstance) {
        // Flavor and debug mode are handed to the context manager before the superclass setup
        // runs.
        GfContextManager.setFlavor(BuildConfig.FLAVOR);
        GfContextManager.setDebugMode(BuildConfig.DEBUG);

        super.onCreate(savedInstance);
        // The context manager gets the activity and application context before analytics is
        // initialised.
        GfContextManager.setActivity(this);
        GfContextManager.setAppContext(getApplicationContext());
        AnalyticsManager.init();
        setContentView(R.layout.wear_translator);
        THIS = this;

        // The client is only built here; connecting waits for onResume.
        apiClient = createApiClientFactory();
        if (Utilities.debug) Utilities.log("### WearTranslator: onCreate: apiClient = " + apiClient);
        buildUI();
        AnalyticsManager.logEvent("wear");
    }

    private void buildUI() {
        boolean isRound = false;
        // isScreenRound exists only from API 23, so older devices keep false and get the square
        // layout.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            isRound = getResources().getConfiguration().isScreenRound();
        }
        if (Utilities.debug) Utilities.log("### WearTranslator: buildUI: isRound = " + isRound);
        textViewTextToTranslate = (TextView) findViewById(R.id.textToTranslate);
        textViewTranslatedText = (TextView) findViewById(R.id.translatedText);
        // Scrolling movement lets long recognized or translated text scroll inside views of fixed
        // size.
        textViewTextToTranslate.setMovementMethod(new ScrollingMovementMethod());
        textViewTranslatedText.setMovementMethod(new ScrollingMovementMethod());

        buttonLangFrom = (Button) findViewById(R.id.langFrom);
        buttonLangFrom.setText(langFromLongName);
        buttonLangFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        buttonLangTo = (Button) findViewById(R.id.langTo);
        buttonLangTo.setText(langToLongName);
        buttonLangTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        ImageButton buttonLangSwitch = (ImageButton) findViewById(R.id.langSwitch);
        buttonLangSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchLanguages();
            }
        });

        Button buttonMic = (Button) findViewById(R.id.mic);
        buttonMic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displaySpeechRecognizer();
            }
        });

        // Round screens keep the layout's own margins; only square screens get the tighter
        // margins.
        if (!isRound) {
            handleSquare();
        }
    }

    private void handleSquare() {
        if (Utilities.debug) Utilities.log("### WearTranslator: handleSquare");
        RelativeLayout buttonPanel = (RelativeLayout) findViewById(R.id.buttonPanel);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) buttonPanel.getLayoutParams();
        // setMargins takes pixels, so each side gets 2 px, and requestLayout makes the new params
        // apply on the next layout pass.
        params.setMargins(2, 2, 2, 2);
        buttonPanel.setLayoutParams(params);
        buttonPanel.requestLayout();

        // The text view sits in a LinearLayout, so its params are cast to that type; moving it to
        // another parent would make this cast throw.
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) textViewTextToTranslate.getLayoutParams();
        params2.setMargins(2, 2, 2, 2);
        textViewTextToTranslate.setLayoutParams(params2);
        textViewTextToTranslate.requestLayout();
    }

    private void switchLanguages() {
        // Codes and names are swapped through one temporary so each pair stays matched, e.g.
        // en/English to es/Spanish becomes es/Spanish to en/English.
        String tmpLang = langFrom;
        langFrom = langTo;
        langTo = tmpLang;
        tmpLang = langFromLongName;
        langFromLongName = langToLongName;
        langToLongName = tmpLang;
        buttonLangFrom.setText(langFromLongName);
        buttonLangTo.setText(langToLongName);
        // The shared analytics map is cleared before each event so keys left over from an earlier
        // event are not sent again.
        AnalyticsManager.flurryMap.clear();
        AnalyticsManager.flurryMap.put("lang", langFromLongName + "-" + langToLongName);
        AnalyticsManager.logEvent("wear-switch-lang", AnalyticsManager.flurryMap);
    }

    // Create an intent that can start the Speech Recognizer activity
    private void displaySpeechRecognizer() {
        AnalyticsManager.logEvent("wear-speak");
        // Free-form model with EXTRA_LANGUAGE set to the source code, so the recognizer listens in
        // the source language; the prompt uses the long name, e.g. "Speak in English to
        // translate".
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, langFrom);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak in " + langFromLongName + " to translate");
        // Start the activity, the intent will be populated with the speech text
        startActivityForResult(intent, SPEECH_REQUEST_CODE);
    }

    // This callback is invoked when the Speech Recognizer returns.
    // This is where you process the intent and extract the speech text from the intent.


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Utilities.debug) Utilities.log("### WearTranslator: onActivityResult: requestCode = " + requestCode +
                ", resultCode = " + resultCode + ", data = " + data + ", Utilities.debug = " + Utilities.debug);

        // Only the first candidate in EXTRA_RESULTS is used; the recognizer lists its best match
        // first.
        if (requestCode == SPEECH_REQUEST_CODE && resultCode == RESULT_OK) {
            List<String> results = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS);
            String spokenText = results.get(0);
            textViewTextToTranslate.setText(spokenText);
            textViewTextToTranslate.setVisibility(View.VISIBLE);

            // The payload joins the codes and the text with '|', e.g. en, es and "good morning"
            // give "en|es|good morning".
            sendRequestToMobile("translation_request", langFrom + "|" + langTo + "|" + spokenText);
            
            AnalyticsManager.flurryMap.clear();
            AnalyticsManager.flurryMap.put("lang", langFromLongName + "-" + langToLongName);
            AnalyticsManager.flurryMap.put("text", spokenText);
            // Logged as a timed event carrying the language pair and the recognized text.
            AnalyticsManager.logTimedEvent("wear-translate", AnalyticsManager.flurryMap);
        }
        // testing
        else if (Utilities.debug) {
            // With debug on, any other result still sends a fixed sentence repeated four times, so
            // the send path can run without speech input.
            String spokenText = "Good morning everyone how are you today";
            spokenText = spokenText + " " + spokenText + " " + spokenText + " " + spokenText;
            textViewTextToTranslate.setText(spokenText);
            textViewTextToTranslate.setVisibility(View.VISIBLE);
            sendRequestToMobile("translation_request", langFrom + "|" + langTo + "|" + spokenText);
        }
        // end for testing
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Send message to mobile handheld
     */
    private boolean sendRequestToMobile(final String path, final String dataString) {
        // True only means the message was handed to the API; whether it was delivered is reported
        // later in the result callback.
        boolean success = false;
        if (Utilities.debug) {
            Utilities.log("### WearTranslator: sendRequestToMobile: path = " + path +
                    ", dataString = " + dataString + ", mNode = " + mNode + ", mGoogleApiClient = " + apiClient);
        }
        // Sending needs the node found in onConnected and a live connection; otherwise nothing is
        // sent and a toast is shown.
        if (mNode != null && apiClient != null && apiClient.isConnected()) {
            // The text is encoded with the platform's default charset by getBytes().
            Wearable.MessageApi.sendMessage(
                    apiClient, mNode.getId(), path, dataString.getBytes()).setResultCallback(
                    new ResultCallback<MessageApi.SendMessageResult>() {
                        @Override
                        public void onResult(MessageApi.SendMessageResult sendMessageResult) {
                            if (Utilities.debug) {
                                Utilities.log("### WearTranslator: sendRequestToMobile: onResult: sendMessageResult = " +
                                        sendMessageResult.getStatus());
                            }
                            // On success only a log line is written; on failure the error is
                            // logged with the path and payload, a toast is shown and the default
                            // pair is restored.
                            if (sendMessageResult.getStatus().isSuccess()) {
                                if (Utilities.debug) {
                                    Utilities.log("### WearTranslator: sendRequestToMobile: success: status code: " +
                                            sendMessageResult.getStatus().getStatusCode());
                                }
                            } else {
                                AnalyticsManager.flurryMap.clear();
                                AnalyticsManager.flurryMap.put("lang", langFromLongName + "-" + langToLongName);
                                AnalyticsManager.flurryMap.put("path", path);
                                AnalyticsManager.flurryMap.put("dataString", dataString);
                                AnalyticsManager.flurryMap.put("error", sendMessageResult.getStatus().toString());
                                AnalyticsManager.logEvent("wear-error", AnalyticsManager.flurryMap);
                                if (Utilities.debug) {
                                    Utilities.log("### WearTranslator: sendRequestToMobile: Failed to send message with status = " +
                                            sendMessageResult.getStatus());
                                }
                                Toast.makeText(getApplicationContext(), "Error: not connected to phone.",
                                        Toast.LENGTH_SHORT).show();
                                // Runs inside the API callback, which is why the label update goes
                                // through updateButtonLabels rather than touching the buttons
                                // directly.
                                useDefaultLanguages();
                            }
                        }
                    }
            );
            success = true;
        }
        else {
            if (Utilities.debug) Utilities.log("### WearTranslator: sendTextToTranslate: ERROR: not connected.");
            Toast.makeText(getApplicationContext(), "Error, not connected to phone.", Toast.LENGTH_SHORT).show();
        }
        return success;
    }

    /**
     * Fallback pair used whenever the phone cannot be reached; updateButtonLabels posts to the UI
     * thread, so this may be called from API callbacks.
     */
    private void useDefaultLanguages() {
        langFrom = "en";
        langTo = "es";
        langFromLongName = "English";
        langToLongName = "Spanish";
        updateButtonLabels();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Play services are checked on every resume; when they are not usable the error dialog is
        // shown and cancelling it closes the activity, otherwise the client connects.
        int connectionResult = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        if (Utilities.debug) {
            Utilities.log("### WearTranslator: onResume: connectionResult = " + connectionResult);
        }
        if (connectionResult != ConnectionResult.SUCCESS) {
            GooglePlayServicesUtil.showErrorDialogFragment(connectionResult, this, 0,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    });
        }
        else {
            apiClient.connect();
        }
    }

    @Override
    protected void onDestroy() {
        // Stays connected while paused, as the speech result arrives before onResume.
        apiClient.disconnect();
        super.onDestroy();
    }

    /*
     * Create GoogleAPIClient Factory
     */
    private GoogleApiClient createApiClientFactory() {
        // A connection failure is only logged, reported to analytics and shown as a toast; nothing
        // here retries the connection.
        return new GoogleApiClient.Builder(getApplicationContext())
                .addApi(Wearable.API)
                .addConnectionCallbacks(getConnectionCallback())
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        if (Utilities.debug) {
                            Utilities.log("ConnectionCallback onConnectionFailed: connectionResult = " +
                                    connectionResult);
                        }
                        AnalyticsManager.flurryMap.clear();
                        AnalyticsManager.flurryMap.put("lang", langFromLongName + "-" + langToLongName);
                        AnalyticsManager.flurryMap.put("error", "onConnectionFailed:status=" +
                                connectionResult.toString());
                        AnalyticsManager.logEvent("wear-error", AnalyticsManager.flurryMap);
                        Toast.makeText(getApplicationContext(), "Error: not connected to phone!", Toast.LENGTH_SHORT).show();
                    }
                })
                .build();
    }

    private GoogleApiClient.ConnectionCallbacks getConnectionCallback() {
        return new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {
                if (Utilities.debug) {
                    Utilities.log("### WearTranslator: onConnected: bundle = " + bundle + ", apiClient = " + apiClient);
                }
                // After connecting, the connected nodes are fetched asynchronously and handled in
                // the callback below.
                Wearable.NodeApi.getConnectedNodes(apiClient)
                        .setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                            @Override
                            public void onResult(NodeApi.GetConnectedNodesResult connectedNodesResult) {
                                if (Utilities.debug) {
                                    Utilities.log("### WearTranslator: onConnected: onResult: status = " +
                                            connectedNodesResult.getStatus() + ", nodes = " +
                                            connectedNodesResult.getNodes());
                                }
                                if (connectedNodesResult.getStatus().isSuccess() &&
                                        connectedNodesResult.getNodes().size() > 0) {
                                    // Only the first node is kept, even when several are
                                    // connected.
                                    mNode = connectedNodesResult.getNodes().get(0);
                                    if (Utilities.debug) Utilities.log("### WearTranslator: onConnected: onResult: mNode = " + mNode);

                                    // Asks the phone for the language pair with an empty payload;
                                    // if the send cannot even start, the default pair is applied
                                    // at once.
                                    if (!sendRequestToMobile("langs_request", "")) {
                                        useDefaultLanguages();
                                    }
                                    AnalyticsManager.flurryMap.clear();
                                    AnalyticsManager.logEvent("wear-lang-request");
                                }
                                else {
                                    // A failed status or an empty node list leaves mNode unset,
                                    // logs the error, shows a toast and applies the default pair.
                                    AnalyticsManager.flurryMap.clear();
                                    AnalyticsManager.flurryMap.put("lang", langFromLongName + "-" + langToLongName);
                                    AnalyticsManager.flurryMap.put("error", "onConnected: 0 nodes, status=" +
                                            connectedNodesResult.getStatus().toString());
                                    AnalyticsManager.logEvent("wear-error", AnalyticsManager.flurryMap);
                                    Toast.makeText(getApplicationContext(), "Error, not connected to phone.",
                                            Toast.LENGTH_SHORT).show();
                                    useDefaultLanguages();
                                }
                            }
                        }
                );
                // The listener only logs; mNode is not changed when peers connect or disconnect.
                Wearable.NodeApi.addListener(apiClient, new NodeApi.NodeListener() {
                    @Override
                    public void onPeerConnected(Node node) {
                        if (Utilities.debug) Utilities.log("### WearTranslator: onPeerConnected: node = " + node);
                    }

                    @Override
                    public void onPeerDisconnected(Node node) {
                        if (Utilities.debug) Utilities.log("### WearTranslator: onPeerDisconnected: node = " + node);
                    }
                });
            }

            @Override
            public void onConnectionSuspended(int i) {
                // A suspension is only logged; mNode and the language pair are kept as they are.
                if (Utilities.debug) Utilities.log("### WearTranslator: onConnectionSuspended: i = " + i);
            }
        };
    }

    /**
     * Posts to the UI thread so it may be called from any thread; the names are read when the
     * Runnable runs, not when this method is called.
     */
    public static void updateButtonLabels() {
        THIS.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Utilities.debug) {
                    Utilities.log(" ### WearTranslator: updateButtonLabels: langFromLongName = " +
                            langFromLongName + ", langToLongName = " + langToLongName);
                }
                WearTranslator.buttonLangFrom.setText(WearTranslator.langFromLongName);
                WearTranslator.buttonLangTo.setText(WearTranslator.langToLongName);
            }
        });
    }

    /**
     * A null string is ignored. Only the text before the first newline is shown, so "Hola\nmundo"
     * shows "Hola"; with no newline, pos becomes the length and the whole string is kept.
     */
    public static void updateTranslation(String translatedString) {
        if (translatedString != null) {
            int pos = translatedString.indexOf('\n');
            if (pos == -1) {
                pos = translatedString.length();
            }
            // Held in a final local so the Runnable can capture it.
            final String finalTranslatedString = translatedString.substring(0, pos);
            THIS.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WearTranslator.textViewTranslatedText.setText(finalTranslatedString);
                    WearTranslator.textViewTranslatedText.setVisibility(View.VISIBLE);
                }
            });
        }
    }
}
