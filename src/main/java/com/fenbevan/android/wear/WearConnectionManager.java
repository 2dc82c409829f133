/*
 * Sends text to the first connected wearable node through the Wearable MessageApi, using one
 * lazily created shared instance. sendDataToWear creates the instance if needed, calls
 * performConnection, which checks Play services and connects the client, and then calls
 * sendTextToWear. While connectionStatus is -1, the text and path are parked. When the client
 * connects, onConnected registers the listener, queries the nodes, keeps the first one, sets the
 * status to 0 and replays the parked send. A reply with status code 4000 makes the same instance
 * retry up to three times, after the shared instance has been cleared so that the next caller
 * builds a fresh client.
 */
package com.fenbevan.android.wear;

import android.content.DialogInterface;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.utils.Utilities;

public class WearConnectionManager {
    private MessageApi.MessageListener messageListener;
    private GoogleApiClient apiClient;
    /**
     * Parked path and text for a send made before the node query finished; replayed by the
     * node-query callback in apiClientFactory.
     */
    private String request_path;
    private String dataToSend;
    // -1: not yet connected, 0: connected, 1: failed
    private int connectionStatus = -1;
    /**
     * Shared instance used by the static entry points; set to null during a retry so the next
     * sendDataToWear builds a new one.
     */
    private static WearConnectionManager wearConnectionManager;
    /**
     * Only the first node from the query is kept. It is replaced only when a later successful
     * query returns at least one node.
     */
    private Node mNode;
    /**
     * Counts 4000 replies for this instance and is reset to 0 when a node query completes. Sends
     * stop retrying once it passes 3.
     */
    private int retryCount = 0;


    /**
     * Every call runs performConnection again, not only the first one, and then tries to send or
     * park the text.
     */
    public static void sendDataToWear(String path, String data) {
        initWearConnectionManager();
        wearConnectionManager.sendTextToWear(path, data);
    }

    public static void initWearConnectionManager() {
        if (wearConnectionManager == null) {
            wearConnectionManager = new WearConnectionManager();
        }
        wearConnectionManager.performConnection();
    }

    /**
     * Both the client and the listener are built from GfContextManager.getActivity(), so an
     * activity must be set before the first send.
     */
    public WearConnectionManager() {
        messageListener = messageListenerFactory();
        apiClient = apiClientFactory();
    }

    /**
     * If Play services are unavailable, it shows the error dialog with request code 0, skips
     * connect and sets the status to 1. Status 1 is only replaced by 0 when a node query
     * completes, so sends made before then are not parked; they reach the error branch of
     * sendTextToWear.
     */
    private void performConnection() {
        final int connectionResult = GooglePlayServicesUtil.isGooglePlayServicesAvailable(GfContextManager.getActivity());
        if (Utilities.debug)
            Utilities.log("### WearConnectionManager: connectionResult = "
                    + connectionResult);

        if (connectionResult == ConnectionResult.SUCCESS) {
            apiClient.connect();
        } else {
            GooglePlayServicesUtil.showErrorDialogFragment(connectionResult, GfContextManager.getActivity(), 0, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            connectionStatus = 1;
        }
    }


    /**
     * Sends immediately only when the status is not -1, a node is known and the client is
     * connected. Otherwise the text is either parked (status -1) or logged and dropped.
     */
    void sendTextToWear(final String path, final String textToSend) {
        if (Utilities.debug)
            Utilities.log("### WearConnectionManager: sendTextToWear: textToSend = "
                    + textToSend + ", connectionStatus = " + connectionStatus + ", mNode = " + mNode);


        // Clearing first means only the latest parked send survives; an earlier parked text is
        // dropped when a newer one arrives.
        dataToSend = null;
        request_path = null;

        if (!Utilities.isEmpty(textToSend)) {
            if (connectionStatus == -1) {
                // not connected yet: keep the data until the nodes are known
                dataToSend = textToSend;
                request_path = path;
            } else if (mNode != null && apiClient != null && apiClient.isConnected()) {

                // The text is sent as bytes in the default charset to the kept node's id on the
                // given path.
                PendingResult<MessageApi.SendMessageResult> pendingResult =
                        Wearable.MessageApi.sendMessage(apiClient, mNode.getId(), path, textToSend.getBytes());

                pendingResult.setResultCallback(new ResultCallback<MessageApi.SendMessageResult>() {
                    @Override
                    public void onResult(MessageApi.SendMessageResult sendMessageResult) {
                        // 4000: target node not connected
                        if (sendMessageResult.getStatus().getStatusCode() == 4000) {
                            // Example: starting from 0, four 4000 replies in a row give counts 1,
                            // 2, 3 and 4. The first three each trigger a resend, and the fourth
                            // ends the retries.
                            retryCount++;
                            if (Utilities.debug)
                                Utilities.log("### WearConnectionManager: sendTextToWear: onResult: not connected. Retrying..");
                            if (retryCount <= 3) {
                                // The retry below still runs on this instance. Clearing the static
                                // field makes the next sendDataToWear build a new manager with its
                                // own client; this one's client is released below when it is done.
                                wearConnectionManager = null;
                                // By now the status is 0, so this resend goes straight to the send
                                // branch if the node and the client are still available.
                                sendTextToWear(path, textToSend);
                            }
                        } else if (!sendMessageResult.getStatus().isSuccess()) {
                            if (Utilities.debug)
                                Utilities.log("### WearConnectionManager: sendTextToWear: onResult: Failed to send message with status = "
                                        + sendMessageResult.getStatus() + ", code: " + sendMessageResult.getStatus().getStatusCode());
                        }
                        // A manager that is no longer shared is released once it sends no more retries.
                        if (wearConnectionManager != WearConnectionManager.this
                                && (sendMessageResult.getStatus().getStatusCode() != 4000 || retryCount > 3))
                            apiClient.disconnect();
                    }
                });
            } else {
                if (Utilities.debug)
                    Utilities.log("### WearConnectionManager: sendTextToWear: error: mNode = " + mNode + ", apiClient = " + apiClient);
            }
        }
    }


    /**
     * The listener only logs incoming message data; it is registered on the client in onConnected.
     */
    private MessageApi.MessageListener messageListenerFactory() {
        return new MessageApi.MessageListener() {
            @Override
            public void onMessageReceived(MessageEvent messageEvent) {
                String data = new String(messageEvent.getData());
                if (Utilities.debug)
                    Utilities.log("### WearConnectionManager: onMessageReceived: data = "
                            + data);

            }
        };
    }

    /**
     * The callbacks below drive connectionStatus: suspension returns it to -1, a failure sets 1,
     * and a completed node query sets 0.
     */
    private GoogleApiClient apiClientFactory() {
        return new GoogleApiClient.Builder(GfContextManager.getActivity())
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        if (Utilities.debug)
                            Utilities.log("### WearConnectionManager: onConnected: bundle = "
                                    + bundle);

                        // The message listener is added on every connect.
                        Wearable.MessageApi.addListener(apiClient, messageListener);

                        PendingResult<NodeApi.GetConnectedNodesResult> pendingResult = Wearable.NodeApi.getConnectedNodes(apiClient);

                        pendingResult.setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                            @Override
                            public void onResult(NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
                                if (Utilities.debug)
                                    Utilities.log("### WearConnectionManager: onResult: getConnectedNodesResult = "
                                            + getConnectedNodesResult);
                                // A failed query or an empty node list leaves mNode as it was,
                                // which may still be null.
                                if (getConnectedNodesResult.getStatus().isSuccess()) {
                                    if (getConnectedNodesResult.getNodes().size() > 0)
                                        mNode = getConnectedNodesResult.getNodes().get(0);
                                }
                                // The status becomes 0 even when no node was found, so later sends
                                // reach the send branch check and, with mNode null, are logged and
                                // dropped.
                                connectionStatus = 0;
                                retryCount = 0;
                                // Replays the parked send; with nothing parked, this passes a null
                                // path and null text.
                                sendTextToWear(request_path, dataToSend);
                            }
                        });
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        // Returning to -1 makes new sends park again until the next onConnected
                        // replays them.
                        connectionStatus = -1;
                        if (Utilities.debug)
                            Utilities.log("### WearConnectionManager: onConnectionSuspended: i = "
                                    + i);

                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        // Status 1 makes later sends skip parking; API_UNAVAILABLE only adds an
                        // extra log line.
                        connectionStatus = 1;
                        if (Utilities.debug)
                            Utilities.log("### WearConnectionManager: onConnectionFailed: connectionResult = "
                                    + connectionResult);
                        if (connectionResult.getErrorCode() == ConnectionResult.API_UNAVAILABLE) {
                            if (Utilities.debug)
                                Utilities.log("### WearConnectionManager: onConnectionFailed: connectionResult.getErrorCode() = "
                                        + connectionResult.getErrorCode());
                        }
                    }
                })
                .addApi(Wearable.API)
                .build();
    }
}
