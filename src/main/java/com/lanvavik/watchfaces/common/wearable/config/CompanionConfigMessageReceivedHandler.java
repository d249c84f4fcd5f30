package com.lanvavik.watchfaces.common.wearable.config;

import android.content.Context;

import com.google.android.gms.wearable.DataMap;
import com.lanvavik.clockwise.common.MessageReceivedHandler;
import com.lanvavik.clockwise.common.WearableAPIHelper;
import com.lanvavik.watchfaces.common.wearable.R;

import java.util.Arrays;
import java.util.List;

/**
 * A {@link MessageReceivedHandler} that takes config messages and merges them into the config {@link DataMap}
 * stored at the message path, overwriting existing keys with the received values.
 */
public class CompanionConfigMessageReceivedHandler implements MessageReceivedHandler {

    private Context mContext;

    public CompanionConfigMessageReceivedHandler(Context context) {
        this.mContext = context;
    }

    @Override
    public void onMessageReceived(final String path, final DataMap map, final WearableAPIHelper apiHelper) {
        apiHelper.getLocalDataItem(path, new WearableAPIHelper.FetchDataMapCallback() {
            @Override
            public void onDataMapFetched(DataMap currentConfig) {
                // Copy the stored config first and then the received map, so received values win
                // on shared keys and keys absent from the message keep their stored values.
                DataMap overwrittenConfig = new DataMap();
                overwrittenConfig.putAll(currentConfig);
                overwrittenConfig.putAll(map);
                // The whole merged map replaces the data item at the message path.
                apiHelper.putDataMap(path, overwrittenConfig, null);
            }
        });

    }

    @Override
    public List<String> getSupportedPaths() {
        return Arrays.asList(mContext.getString(R.string.data_path_config));
    }

}
