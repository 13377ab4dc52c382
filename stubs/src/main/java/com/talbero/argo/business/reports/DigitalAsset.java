// Stand-in for the platform's digital asset entity: a named file the site keeps, such as a groovy class.
package com.talbero.argo.business.reports;

import com.talbero.argo.business.atoms.DigitalAssetTypeEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * A digital asset: its id, kind, description and contents.
 */
public class DigitalAsset extends HibernatingEntity {

    /**
     * @return a new, unsaved asset
     */
    public static DigitalAsset createDigitalAsset(DigitalAssetTypeEnum inType, String inId, String inDescription,
                                                  byte[] inContents) {
        DigitalAsset asset = new DigitalAsset();
        asset.setDaType(inType);
        asset.setDaId(inId);
        asset.setDaDescription(inDescription);
        asset.setDaContents(inContents);
        return asset;
    }

    /**
     * @return the groovy class asset of the id, or null
     */
    public static DigitalAsset findGroovyClass(String inId) {
        return (DigitalAsset) HibernateApi.getInstance().getUniqueEntityByDomainQuery(QueryUtils.createDomainQuery("DigitalAsset")
                .addDqPredicate(PredicateFactory.eq(DA_ID, inId))
                .addDqPredicate(PredicateFactory.eq(DA_TYPE, DigitalAssetTypeEnum.GROOVY)));
    }

    @Override
    public Serializable getPrimaryKey() {
        return daGkey;
    }

    /**
     * @return the contents as text
     */
    public String getDaGroovyCode() {
        return daContents == null ? null : new String(daContents, StandardCharsets.UTF_8);
    }

    public void setDaGroovyCode(String inCode) {
        daContents = inCode == null ? null : inCode.getBytes(StandardCharsets.UTF_8);
    }

    public String getDaId() {
        return daId;
    }

    public void setDaId(String inDaId) {
        daId = inDaId;
    }

    public String getDaDescription() {
        return daDescription;
    }

    public void setDaDescription(String inDaDescription) {
        daDescription = inDaDescription;
    }

    public DigitalAssetTypeEnum getDaType() {
        return daType;
    }

    public void setDaType(DigitalAssetTypeEnum inDaType) {
        daType = inDaType;
    }

    public byte[] getDaContents() {
        return daContents;
    }

    public void setDaContents(byte[] inDaContents) {
        daContents = inDaContents;
    }

    private Long daGkey;
    private String daId;
    private String daDescription;
    private DigitalAssetTypeEnum daType;
    private byte[] daContents;

    private static final MetafieldId DA_ID = MetafieldIdFactory.valueOf("daId");
    private static final MetafieldId DA_TYPE = MetafieldIdFactory.valueOf("daType");
}
