/*
 * Adds link generation, its callback and direct app jumps to sharing.
 */
package com.rallalia.baloot.share;

public interface IShareManager extends IShare {
    public void onGeneratorLinkCallBack(String link);

    public void jumpOtherApp(String json);

    public void createGeneratorLink(String json);
}
