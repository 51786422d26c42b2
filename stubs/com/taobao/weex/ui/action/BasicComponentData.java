// Stand-in for the page runtime (Weex): what the page says of a component; no job reads it.
package com.taobao.weex.ui.action;

public class BasicComponentData {
}
