// Stand-in for the page runtime (Weex): a page instance that hands its components' events to the page.
package com.taobao.weex;

import android.content.Context;

import java.util.Map;

public class WXSDKInstance {

    public interface EventListener {
        void onEvent(String type, Map<String, Object> params);
    }

    private final Context context;
    private EventListener eventListener;

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void fireEvent(String type, Map<String, Object> params) {
        if (eventListener != null) {
            eventListener.onEvent(type, params);
        }
    }
}
