// Stand-in for the page runtime (Weex): a component, its view, its events and the activity's calls to it.
package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.View;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;

import java.util.Map;

public abstract class WXComponent<T extends View> {
    private final WXSDKInstance instance;
    private T hostView;

    /**
     * The parent and the component data are ignored here and only the instance is kept, unlike the
     * Weex component, which also keeps its parent.
     */
    public WXComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        this.instance = instance;
    }

    protected abstract T initComponentHostView(Context context);

    public void createView() {
        hostView = initComponentHostView(getContext());
    }

    public T getHostView() {
        return hostView;
    }

    public Context getContext() {
        return instance.getContext();
    }

    public void fireEvent(String type, Map<String, Object> params) {
        instance.fireEvent(type, params);
    }

    public void onActivityStart() {
    }

    public void onActivityStop() {
    }

    public void onActivityResume() {
    }

    public void onActivityDestroy() {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
