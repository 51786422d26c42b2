// Stand-in for the page runtime (Weex): marks the setter of a component property that the page sets.
package com.taobao.weex.ui.component;

public @interface WXComponentProp {
    String name();
}
