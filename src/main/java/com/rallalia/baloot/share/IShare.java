/*
 * One-method contract for starting a share from a single string.
 */
package com.rallalia.baloot.share;

public interface IShare {
    /**
     * 分享FB链接
     */
    public void share(String link);
}
