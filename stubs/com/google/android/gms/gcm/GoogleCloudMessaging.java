// Stand-in for Google Cloud Messaging: registration ids made on the device, with no push service behind them.
package com.google.android.gms.gcm;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleCloudMessaging {
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    /**
     * Returns an id that stays the same for these senders, this app and this device. An empty
     * sender id is refused as the service refuses it.
     */
    public String register(String... senderIds) throws IOException {
        String senders = TextUtils.join(",", senderIds);
        if (senders.isEmpty()) throw new IOException("INVALID_SENDER");
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String install = senders + "/" + context.getPackageName() + "/" + androidId;
        return UUID.nameUUIDFromBytes(install.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
