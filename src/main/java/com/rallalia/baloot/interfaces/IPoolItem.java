/*
 * Gives pooled objects a reset hook, run when they are handed out or returned.
 */
package com.rallalia.baloot.interfaces;

public interface IPoolItem {
    /**
     * 重置
     */
    void reset();
}
