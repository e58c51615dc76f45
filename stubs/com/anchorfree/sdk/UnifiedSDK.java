// Stand-in for the commercial VPN SDK (com.anchorfree, not served by any registry): an in-memory client
// with no backend and no tunnel. The VPN state starts IDLE; login makes the backend logged in,
// start makes the state CONNECTED and stop makes it IDLE. Callbacks come on the main thread after
// the call has returned.
package com.anchorfree.sdk;

import android.os.Handler;
import android.os.Looper;

import com.anchorfree.partner.api.ClientInfo;
import com.anchorfree.partner.api.auth.AuthMethod;
import com.anchorfree.partner.api.response.User;
import com.anchorfree.vpnsdk.callbacks.Callback;
import com.anchorfree.vpnsdk.callbacks.CompletableCallback;
import com.anchorfree.vpnsdk.vpnservice.VPNState;

public class UnifiedSDK {
    private static UnifiedSDK instance;
    private static VPNState state = VPNState.IDLE;

    private final Backend backend = new Backend();
    private final VPN vpn = new VPN();

    private UnifiedSDK() {
    }

    public static synchronized UnifiedSDK getInstance(ClientInfo clientInfo) {
        if (instance == null) {
            instance = new UnifiedSDK();
        }
        return instance;
    }

    /** The instance made by getInstance(ClientInfo); there is none before that. */
    public static synchronized UnifiedSDK getInstance() {
        if (instance == null) {
            throw new IllegalStateException("UnifiedSDK is not initialized: call getInstance(ClientInfo) first");
        }
        return instance;
    }

    /** Drops the instance; the next getInstance(ClientInfo) makes a new, logged-out one. */
    public static synchronized void clearInstances() {
        instance = null;
    }

    public static void getVpnState(Callback<VPNState> callback) {
        post(() -> callback.success(state));
    }

    public Backend getBackend() {
        return backend;
    }

    public VPN getVPN() {
        return vpn;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static class Backend {
        private boolean loggedIn;

        public boolean isLoggedIn() {
            return loggedIn;
        }

        /**
         * Always succeeds after one main-thread post, with no network call; the SDK logs in
         * against its partner backend and can fail.
         */
        public void login(AuthMethod authMethod, Callback<User> callback) {
            post(() -> {
                loggedIn = true;
                callback.success(new User());
            });
        }
    }

    public static class VPN {

        /**
         * Reaches CONNECTED after one post, with no tunnel and no call to error; the SDK builds a
         * real tunnel and can fail.
         */
        public void start(SessionConfig config, CompletableCallback callback) {
            state = VPNState.CONNECTING_CREDENTIALS;
            post(() -> {
                state = VPNState.CONNECTED;
                callback.complete();
            });
        }

        public void stop(String reason, CompletableCallback callback) {
            post(() -> {
                state = VPNState.IDLE;
                callback.complete();
            });
        }
    }
}
