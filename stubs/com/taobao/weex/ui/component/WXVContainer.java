// Stand-in for the page runtime (Weex): the type of a component that holds others.
package com.taobao.weex.ui.component;

public class WXVContainer {
}
