package com.lorlenix.wygamesdk.utils;

import android.net.Uri;

import com.lorlenix.wygamesdk.common.WyGame;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * Sharing and opening links asked for by the SDK's web pages and messages.
 */
public class ShareUtil {

    /**
     * Shares a web page to WeChat. The page command carries the link as query parameters:
     * url, title, description and scene ("timeline" for Moments, a chat otherwise).
     */
    public static void shareWx(String command) {
        IWXAPI api = WyGame.getWyApi();
        // Without WeChat installed nothing is sent; the user only sees the toast.
        if (api == null || !api.isWXAppInstalled()) {
            ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_no_install_wx", "string")));
            return;
        }
        Uri uri = Uri.parse(command);
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = UriUtil.getParam(uri, "url");
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = UriUtil.getParam(uri, "title");
        message.description = UriUtil.getParam(uri, "description");
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp makes each transaction distinct, so a later response can be matched to
        // this request.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        // Any value but exactly "timeline", including a missing one, shares to a chat.
        req.scene = "timeline".equals(UriUtil.getParam(uri, "scene"))
                ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
}
