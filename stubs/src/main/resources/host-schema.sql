-- Stand-in for the platform's own tables that the rail module's upgrade actions touch (MySQL DDL, run by the
-- host's upgrade run, UpgradeManager, before the module's schema): settings, yard bins, equipment, and the
-- business units, routing points and entity sets that the rail archive tables referred to.
SET FOREIGN_KEY_CHECKS = 0;
DROP TABLE IF EXISTS config_settings, spatial_bins, ref_equipment, ref_bizunit_scoped, ref_routing_point, ref_entity_set;
SET FOREIGN_KEY_CHECKS = 1;

CREATE TABLE config_settings (
    cnfig_gkey BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    cfg_id VARCHAR(40) NOT NULL,
    cnfig_value VARCHAR(255)
) ENGINE = InnoDB;

CREATE TABLE spatial_bins (
    gkey BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(40)
) ENGINE = InnoDB;

CREATE TABLE ref_equipment (
    gkey BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    id_full VARCHAR(20) NOT NULL,
    license_state VARCHAR(2)
) ENGINE = InnoDB;

CREATE TABLE ref_bizunit_scoped (
    gkey BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    id VARCHAR(20) NOT NULL,
    role VARCHAR(20)
) ENGINE = InnoDB;

CREATE TABLE ref_routing_point (
    gkey BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    id VARCHAR(20) NOT NULL
) ENGINE = InnoDB;

CREATE TABLE ref_entity_set (
    gkey BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    id VARCHAR(20) NOT NULL
) ENGINE = InnoDB;
