-- The rail tables as they are before the rail upgrade actions (MySQL DDL), with the columns, constraints and
-- indexes those actions work on. Run after the platform's tables (config_settings, spatial_bins, ref_*).
SET FOREIGN_KEY_CHECKS = 0;
DROP TABLE IF EXISTS rail_track_priority, rail_ar_car_visits, rail_ar_cars, rail_ar_train_visit_details,
    rail_car_visits, rail_cars, rail_car_sections, rail_car_types;
SET FOREIGN_KEY_CHECKS = 1;

-- railcar types: the id is unique through a constraint named after its column (dropped by 5043)
CREATE TABLE rail_car_types (
    gkey BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    id VARCHAR(20) NOT NULL,
    name VARCHAR(60),
    pin_model VARCHAR(20),
    CONSTRAINT id UNIQUE (id)
) ENGINE = InnoDB;

CREATE TABLE rail_cars (
    gkey BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    id VARCHAR(20) NOT NULL,
    car_type_gkey BIGINT,
    pin_model VARCHAR(20),
    CONSTRAINT rail_cars_type_fk FOREIGN KEY (car_type_gkey) REFERENCES rail_car_types (gkey)
) ENGINE = InnoDB;

CREATE TABLE rail_car_sections (
    gkey BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    car_gkey BIGINT,
    seq BIGINT
) ENGINE = InnoDB;

CREATE TABLE rail_car_visits (
    gkey BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    id VARCHAR(20) NOT NULL,
    car_gkey BIGINT,
    loc_id VARCHAR(12),
    connector_status VARCHAR(20),
    spotting_status VARCHAR(20),
    plat_transfer_points VARCHAR(255),
    anchor GEOMETRY,
    CONSTRAINT rail_car_visits_car_fk FOREIGN KEY (car_gkey) REFERENCES rail_cars (gkey)
) ENGINE = InnoDB;

-- archives: their references to live rows are dropped by 109001 and 370001
CREATE TABLE rail_ar_train_visit_details (
    gkey BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    id VARCHAR(40),
    onboardUnits_xml VARCHAR(4000)
) ENGINE = InnoDB;

CREATE TABLE rail_ar_cars (
    gkey BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    id VARCHAR(20) NOT NULL,
    rr_gkey BIGINT NOT NULL,
    reference_set BIGINT,
    railcar_section_gkey BIGINT,
    pin_model VARCHAR(20),
    CONSTRAINT rail_ar_cars_rr_fk FOREIGN KEY (rr_gkey) REFERENCES ref_bizunit_scoped (gkey),
    CONSTRAINT rail_ar_cars_set_fk FOREIGN KEY (reference_set) REFERENCES ref_entity_set (gkey),
    CONSTRAINT rail_ar_cars_section_fk FOREIGN KEY (railcar_section_gkey) REFERENCES rail_car_sections (gkey)
) ENGINE = InnoDB;

CREATE TABLE rail_ar_car_visits (
    gkey BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    id VARCHAR(20) NOT NULL,
    pod_gkey BIGINT,
    bin BIGINT,
    loc_id VARCHAR(12),
    anchor GEOMETRY,
    onboardUnits_xml VARCHAR(4000),
    CONSTRAINT rail_ar_car_visits_pod_fk FOREIGN KEY (pod_gkey) REFERENCES ref_routing_point (gkey),
    CONSTRAINT rail_ar_car_visits_bin_fk FOREIGN KEY (bin) REFERENCES spatial_bins (gkey)
) ENGINE = InnoDB;

-- track priorities: one a track plan (unique, not null), track and plan required (made nullable by 350003)
CREATE TABLE rail_track_priority (
    gkey BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    track_plan_gkey BIGINT NOT NULL,
    track_gkey BIGINT NOT NULL,
    priority BIGINT,
    CONSTRAINT rail_trpr_plan_uk UNIQUE (track_plan_gkey),
    CONSTRAINT rail_trpr_plan_fk FOREIGN KEY (track_plan_gkey) REFERENCES spatial_bins (gkey),
    CONSTRAINT rail_trpr_track_fk FOREIGN KEY (track_gkey) REFERENCES spatial_bins (gkey)
) ENGINE = InnoDB;
