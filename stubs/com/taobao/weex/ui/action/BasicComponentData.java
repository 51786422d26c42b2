// Stand-in for the page runtime (Weex): what the page says of a component; here its ref.
package com.taobao.weex.ui.action;

public class BasicComponentData {
    private final String ref;

    public BasicComponentData(String ref) {
        this.ref = ref;
    }

    public String getRef() {
        return ref;
    }
}
