// Stand-in for Google Play services' com.google.android.gms.wearable.Wearable: its APIs share one
// in-process data layer (one local node, one item store) and call back on the main thread.
package com.google.android.gms.wearable;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Serves the data, message and node APIs from one object shared by the process, with a single
 * local node whose id is the first eight characters of a random UUID; unlike Play services,
 * nothing reaches other devices. Items are stored by path alone, so getDataItem finds one only
 * when the uri's authority is that id, and putDataItem stores even for a disconnected client.
 * Messages to any other node id fail with status 4000 and reach nobody. Each client and listener
 * pair is registered once, compared by identity. Each data change or message is posted to the main
 * looper and goes to listeners of connected clients. Listeners of clients neither connected nor
 * connecting are dropped at that point, and those of clients still connecting are kept but
 * skipped. Every result reaches its ResultCallback through a later main-looper post.
 */
public class Wearable {

    public static final class WearableOptions implements Api.ApiOptions.NotRequiredOptions {
        private WearableOptions() {
        }
    }

    public static final Api<WearableOptions> API = new Api<>();

    private static final LocalDataLayer LAYER = new LocalDataLayer();

    public static final DataApi DataApi = LAYER;
    public static final MessageApi MessageApi = LAYER;
    public static final NodeApi NodeApi = LAYER;

    private Wearable() {
    }

    /**
     * The process's data layer: items by path under the local node, and the listeners of every
     * client. Listeners of a client that has disconnected get nothing and are dropped.
     */
    private static final class LocalDataLayer implements
            com.google.android.gms.wearable.DataApi,
            com.google.android.gms.wearable.MessageApi,
            com.google.android.gms.wearable.NodeApi {

        private static final Status SUCCESS = new Status(0);
        private static final Status TARGET_NODE_NOT_CONNECTED = new Status(4000);

        private final String mNodeId = UUID.randomUUID().toString().substring(0, 8);
        private final Map<String, DataItem> mItems = new HashMap<>();
        private final List<Registration> mDataListeners = new ArrayList<>();
        private final List<Registration> mMessageListeners = new ArrayList<>();

        @Override
        public PendingResult<Status> addListener(GoogleApiClient client, DataListener listener) {
            return done(add(mDataListeners, client, listener));
        }

        @Override
        public PendingResult<Status> removeListener(GoogleApiClient client, DataListener listener) {
            return done(remove(mDataListeners, client, listener));
        }

        @Override
        public PendingResult<Status> addListener(GoogleApiClient client, MessageListener listener) {
            return done(add(mMessageListeners, client, listener));
        }

        @Override
        public PendingResult<Status> removeListener(GoogleApiClient client, MessageListener listener) {
            return done(remove(mMessageListeners, client, listener));
        }

        @Override
        public PendingResult<DataItemResult> getDataItem(GoogleApiClient client, Uri uri) {
            DataItem item = null;
            if (mNodeId.equals(uri.getAuthority())) {
                synchronized (this) {
                    item = mItems.get(uri.getPath());
                }
            }
            return done(itemResult(item));
        }

        /** Writes even when the client is not connected; listeners hear of it on the main thread. */
        @Override
        public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
            String path = request.getUri().getPath();
            byte[] data = request.getData() == null ? null : request.getData().clone();
            final DataItem item = new Item(
                    new Uri.Builder().scheme("wear").authority(mNodeId).path(path).build(), data);
            synchronized (this) {
                mItems.put(path, item);
            }
            post(new Runnable() {
                @Override
                public void run() {
                    DataEvent event = new DataEvent() {
                        @Override
                        public DataItem getDataItem() {
                            return item;
                        }
                    };
                    DataEventBuffer buffer = new DataEventBuffer(Collections.singletonList(event));
                    for (Object listener : connectedListeners(mDataListeners)) {
                        ((DataListener) listener).onDataChanged(buffer);
                    }
                }
            });
            return done(itemResult(item));
        }

        @Override
        public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId,
                final String path, byte[] data) {
            final Status status;
            if (mNodeId.equals(nodeId)) {
                status = SUCCESS;
                final byte[] bytes = data == null ? null : data.clone();
                post(new Runnable() {
                    @Override
                    public void run() {
                        MessageEvent event = new MessageEvent() {
                            @Override
                            public String getPath() {
                                return path;
                            }

                            @Override
                            public byte[] getData() {
                                return bytes;
                            }
                        };
                        for (Object listener : connectedListeners(mMessageListeners)) {
                            ((MessageListener) listener).onMessageReceived(event);
                        }
                    }
                });
            } else {
                status = TARGET_NODE_NOT_CONNECTED;
            }
            return done((SendMessageResult) new SendMessageResult() {
                @Override
                public Status getStatus() {
                    return status;
                }
            });
        }

        @Override
        public PendingResult<GetLocalNodeResult> getLocalNode(GoogleApiClient client) {
            final Node node = new Node() {
                @Override
                public String getId() {
                    return mNodeId;
                }
            };
            return done((GetLocalNodeResult) new GetLocalNodeResult() {
                @Override
                public Node getNode() {
                    return node;
                }

                @Override
                public Status getStatus() {
                    return SUCCESS;
                }
            });
        }

        private synchronized Status add(List<Registration> registrations, GoogleApiClient client,
                Object listener) {
            for (Registration registration : registrations) {
                if (registration.mClient == client && registration.mListener == listener) {
                    return SUCCESS;
                }
            }
            registrations.add(new Registration(client, listener));
            return SUCCESS;
        }

        private synchronized Status remove(List<Registration> registrations, GoogleApiClient client,
                Object listener) {
            Iterator<Registration> iterator = registrations.iterator();
            while (iterator.hasNext()) {
                Registration registration = iterator.next();
                if (registration.mClient == client && registration.mListener == listener) {
                    iterator.remove();
                }
            }
            return SUCCESS;
        }

        /** Drops the listeners of disconnected clients and returns those of connected ones. */
        private synchronized List<Object> connectedListeners(List<Registration> registrations) {
            List<Object> listeners = new ArrayList<>();
            Iterator<Registration> iterator = registrations.iterator();
            while (iterator.hasNext()) {
                Registration registration = iterator.next();
                if (registration.mClient.isConnected()) {
                    listeners.add(registration.mListener);
                } else if (!registration.mClient.isConnecting()) {
                    iterator.remove();
                }
            }
            return listeners;
        }

        private static DataItemResult itemResult(final DataItem item) {
            return new DataItemResult() {
                @Override
                public DataItem getDataItem() {
                    return item;
                }

                @Override
                public Status getStatus() {
                    return SUCCESS;
                }
            };
        }

        private static <R extends Result> PendingResult<R> done(final R result) {
            return new PendingResult<R>() {
                @Override
                public void setResultCallback(final ResultCallback<? super R> callback) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(result);
                        }
                    });
                }
            };
        }

        private static void post(Runnable runnable) {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    private static final class Registration {
        final GoogleApiClient mClient;
        final Object mListener;

        Registration(GoogleApiClient client, Object listener) {
            mClient = client;
            mListener = listener;
        }
    }

    private static final class Item implements DataItem {
        private final Uri mUri;
        private final byte[] mData;

        Item(Uri uri, byte[] data) {
            mUri = uri;
            mData = data;
        }

        @Override
        public Uri getUri() {
            return mUri;
        }

        @Override
        public byte[] getData() {
            return mData;
        }
    }
}
