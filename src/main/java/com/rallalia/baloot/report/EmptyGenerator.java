/*
 * Link generator that builds nothing. Each request hands the given shareUrl straight back to the
 * activity's share manager, and the other arguments are not used.
 */
package com.rallalia.baloot.report;

import com.rallalia.baloot.MainActivity;

/**
 * 不生成链接,直接把 shareUrl 交回分享管理
 */
public class EmptyGenerator implements ILinkGenerator {
    private static EmptyGenerator ins = null;

    public static EmptyGenerator getInstance() {
        if (ins == null) {
            ins = new EmptyGenerator();
        }
        return ins;
    }

    @Override
    public void generatorLink(String shareUserId, int shareType, String paramJsonStr, String contentUrl, String shareUrl) {
        MainActivity.getInstance().getShareManager().onGeneratorLinkCallBack(shareUrl);
    }
}
