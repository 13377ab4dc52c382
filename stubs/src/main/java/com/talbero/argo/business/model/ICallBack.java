// Stand-in for the platform's callback: work an EDI posting context runs where its update rules allow.
package com.talbero.argo.business.model;

/**
 * A piece of update work.
 */
public interface ICallBack {

    void execute();
}
