/*
 * Stand-in for the phone-watch link (Google Play services' Wearable API). It reports one connected
 * peer node and records every message either side sends, in order (sentMessages). Delivering a
 * message to a listener service is the host's part (a test or the start launcher):
 * service.onMessageReceived(message). setPeerConnected(false) is the host's switch for a lost link.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Wearable {
    public static final Api API = new Api("Wearable.API");
    public static final String PEER_ID = "standin-peer";

    private static boolean peerConnected = true;
    private static final List<MessageEvent> sent = Collections.synchronizedList(new ArrayList<MessageEvent>());

    private static final Node PEER = new Node() {
        @Override
        public String getId() {
            return PEER_ID;
        }

        @Override
        public String getDisplayName() {
            return "Stand-in peer";
        }

        @Override
        public String toString() {
            return "Node[" + PEER_ID + "]";
        }
    };

    public static void setPeerConnected(boolean connected) {
        peerConnected = connected;
    }

    /** What was sent so far, oldest first. */
    public static List<MessageEvent> sentMessages() {
        return new ArrayList<>(sent);
    }

    public static MessageEvent message(final String path, final byte[] data) {
        return new MessageEvent() {
            @Override
            public String getPath() {
                return path;
            }

            @Override
            public byte[] getData() {
                return data;
            }

            @Override
            public String getSourceNodeId() {
                return PEER_ID;
            }

            @Override
            public String toString() {
                return path + ": " + new String(data);
            }
        };
    }

    public static final MessageApi MessageApi = new MessageApi() {
        @Override
        public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
            final Status status;
            // Only PEER_ID succeeds, and only while connected; the message is recorded in sent
            // rather than delivered, so no peer's listener receives it.
            if (peerConnected && PEER_ID.equals(nodeId)) {
                sent.add(message(path, data));
                status = new Status(Status.SUCCESS);
            } else {
                status = new Status(Status.TARGET_NODE_NOT_CONNECTED);
            }
            return new PendingResult<SendMessageResult>(new SendMessageResult() {
                @Override
                public Status getStatus() {
                    return status;
                }
            });
        }

        @Override
        public PendingResult<Status> addListener(GoogleApiClient client, MessageListener listener) {
            // The listener is ignored and never called, unlike the library, which registers it for
            // incoming messages.
            return new PendingResult<>(new Status(Status.SUCCESS));
        }
    };

    public static final NodeApi NodeApi = new NodeApi() {
        @Override
        public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
            final List<Node> nodes = peerConnected ? Collections.singletonList(PEER) : Collections.<Node>emptyList();
            return new PendingResult<GetConnectedNodesResult>(new GetConnectedNodesResult() {
                @Override
                public List<Node> getNodes() {
                    return nodes;
                }

                @Override
                public Status getStatus() {
                    return new Status(Status.SUCCESS);
                }
            });
        }

        @Override
        public PendingResult<Status> addListener(GoogleApiClient client, NodeListener listener) {
            // Also ignored; the library reports peer connects and disconnects to it.
            return new PendingResult<>(new Status(Status.SUCCESS));
        }
    };
}
