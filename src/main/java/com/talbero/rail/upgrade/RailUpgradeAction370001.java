/*
 * Upgrade step for build 370001 that drops foreign-key constraints on three columns: bin in
 * rail_ar_car_visits, and reference_set and railcar_section_gkey in rail_ar_cars. Each drop goes
 * through the inherited assertDropFkConstraint with one shared collector, which upgradeTask then
 * returns.
 */
package com.talbero.rail.upgrade;

import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.jetbrains.annotations.Nullable;

public class RailUpgradeAction370001
        extends AbstractUpgradeAction {

    @Override
    public Integer getBuildNumber() {
        return BUILD_NUMBER;
    }

    @Nullable
    @Override
    public MessageCollector upgradeTask() {
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        //drop the old BIN constraint.
        assertDropFkConstraint(mc, "rail_ar_car_visits", new String[]{"bin"});
        //drop FK constraints on reference_set and railcar_section_gkey columns
        assertDropFkConstraint(mc, "rail_ar_cars", new String[]{"reference_set"});
        assertDropFkConstraint(mc, "rail_ar_cars", new String[]{"railcar_section_gkey"});
        return mc;
    }

    private static final Integer BUILD_NUMBER = 370001;
}
