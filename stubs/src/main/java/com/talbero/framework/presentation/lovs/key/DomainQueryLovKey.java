// Stand-in for the platform's query list-of-values key: a list of values whose entries a domain query finds.
package com.talbero.framework.presentation.lovs.key;

import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.presentation.lovs.Style;

/**
 * A list-of-values key made from a domain query.
 */
class DomainQueryLovKey extends LovKey implements IDomainQueryLovKey {

    DomainQueryLovKey(DomainQuery inDomainQuery) {
        super("dq:" + inDomainQuery.getEntityName());
        _domainQuery = inDomainQuery;
    }

    @Override
    public void setStyle(Style inStyle) {
        _style = inStyle;
    }

    @Override
    public Style getStyle() {
        return _style;
    }

    @Override
    public DomainQuery getDomainQuery() {
        return _domainQuery;
    }

    @Override
    public com.talbero.framework.presentation.lovs.Lov createLov() {
        return new com.talbero.framework.presentation.lovs.list.DomainQueryLov(_domainQuery, _style);
    }

    @Override
    public LovKey asLovKey() {
        return this;
    }

    private final DomainQuery _domainQuery;
    private Style _style = Style.STYLE_DEFAULT;
}
