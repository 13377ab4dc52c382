// Stand-in for the platform's securable entity contract.
package com.talbero.argo.business.security;

/**
 * An entity whose business-unit fields decide who may see it.
 */
public interface ISecurable {

    BizFieldList getBizFieldList();
}
