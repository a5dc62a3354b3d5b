/*
 * Holds the startup flag and state that sendStatus later reports.
 */
package com.rallalia.baloot.report;

/**
 * 启动状态(入口数据)
 */
public interface IStartup {
    void setHadGetEntryPointData(boolean hadGet);

    void setCurrentState(int state);

    // 把状态发给Unity
    void sendStatus();
}
