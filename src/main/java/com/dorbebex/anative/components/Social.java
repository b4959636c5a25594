/*
 * Answers its single command by opening the system share picker with a plain-text send intent. The
 * text is the store web URL taken from MarketData built on the command data, and the subject is
 * the title under ti. No reply is sent.
 */
package com.dorbebex.anative.components;

import android.content.Intent;

import com.dorbebex.anative.ANative;
import com.dorbebex.anative.MarketData;
import com.dorbebex.anative.NativeConfig;

import org.json.JSONObject;

public class Social extends BaseComp {
    private static final int SOCIAL_SHARE = 1;

    @Override
    public void handleCommand(int what, int reqCode, int arg1, int arg2, JSONObject data) {
        switch(what) {
            case SOCIAL_SHARE:
                share(data);
                break;
        }
    }

    private void share(JSONObject data) {
        String text = data.optString("ti");
        MarketData md = new MarketData(data);
        String url = md.getMarket().getWebUrl();
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, url);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, text);
        sendIntent.setType("text/plain");
        // createChooser always shows the picker, even when the user has chosen a default app for
        // sending.
        getActivity().startActivity(Intent.createChooser(sendIntent, "Share..."));
    }

    public Social(int id, ANative aNative, NativeConfig conf) {
        super(id, aNative, conf);
    }
}
