/*
 * Builds a JavaScript snippet that creates a bubbling, cancelable keydown Event with the given
 * keyCode, which and key, dispatches it on document.body, and runs it in the XWalkView without
 * reading a result.
 */
package com.example.crosswalk.util;

import org.xwalk.core.XWalkView;

public class WebViewKeyUtil {
    /**
     * @param webview   要发送KeyDown事件的webview
     * @param keyCode   要发送的keyCode
     * @param destKey   要发送的destKey
     */
    public static void sendKeyDown(XWalkView webview, int keyCode, String destKey) {
        // 转义反斜杠和引号，避免破坏脚本
        String safeKey = destKey == null ? null : destKey.replace("\\", "\\\\").replace("\"", "\\\"");
        // A null destKey is concatenated as the text null, so the page receives the key string
        // "null".
        String command = "javascript:(function(){" +
                "var e=document.createEvent('Event');" +
                "e.initEvent('keydown',true, true);" +
                "e.keyCode="+keyCode+";" +
                "e.which=" + keyCode+";" +
                "e.key=\"" + safeKey+"\";" +
                "document.body.dispatchEvent(e);" +

                "})()";
        webview.evaluateJavascript(command,null);
    }



}
