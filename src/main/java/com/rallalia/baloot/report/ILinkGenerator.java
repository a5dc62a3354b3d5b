/*
 * Contract for building a share link from the sharer, share type, parameters and URLs.
 */
package com.rallalia.baloot.report;

/**
 * 分享链接生成器,结果通过 IShareManager.onGeneratorLinkCallBack 返回
 */
public interface ILinkGenerator {
    void generatorLink(String shareUserId, int shareType, String paramJsonStr, String contentUrl, String shareUrl);
}
