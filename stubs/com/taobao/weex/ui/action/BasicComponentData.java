// Stand-in for the page runtime (Weex): what the page says of a component.
package com.taobao.weex.ui.action;

public class BasicComponentData {
}
