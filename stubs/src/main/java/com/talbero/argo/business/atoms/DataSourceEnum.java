// Stand-in for the platform's data sources.
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.List;

/**
 * Where the running change comes from: a user, a message, the planner. EDI sources have keys starting with "EDI", user sources keys starting with "USER".
 */
public class DataSourceEnum extends AtomizedEnum {

    public static final DataSourceEnum USER_DBA = new DataSourceEnum("USER_DBA");
    public static final DataSourceEnum USER_LCL = new DataSourceEnum("USER_LCL");
    public static final DataSourceEnum SNX = new DataSourceEnum("SNX");
    public static final DataSourceEnum XPS = new DataSourceEnum("XPS");
    public static final DataSourceEnum EDI_CNST = new DataSourceEnum("EDI_CNST");
    public static final DataSourceEnum EDI_RLWAYBILL = new DataSourceEnum("EDI_RLWAYBILL");
    public static final DataSourceEnum TESTING = new DataSourceEnum("TESTING");
    public static final DataSourceEnum UNKNOWN = new DataSourceEnum("UNKNOWN");

    public static DataSourceEnum getEnum(String inKey) {
        return (DataSourceEnum) getEnum(DataSourceEnum.class, inKey);
    }

    public static List getEnumList() {
        return getEnumList(DataSourceEnum.class);
    }

    @Override
    public String getMappingClassName() {
        return "com.talbero.argo.persistence.atoms.UserTypeDataSourceEnum";
    }

    private DataSourceEnum(String inKey) {
        super(inKey, "atom.DataSourceEnum." + inKey + ".description", "atom.DataSourceEnum." + inKey + ".code", "", "", "");
    }
}
