/*
 * Callback that receives log text; CheckEvent and ChipDirect pass their progress lines to it.
 */
package br.com.talrezo.ppcompandroid.listener;

public interface ILogPPComp {
    void AddLog(String log);
}
