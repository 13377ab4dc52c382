/*
 * Round-trips rail reference data through the host's SNX import and export: XML strings are
 * imported, the resulting entities are read back with finder methods, and exported elements are
 * checked attribute by attribute. Railcars, railcar types and railroads are covered, including
 * template types, platform update modes, agent representations and the error keys for bad enum
 * values and references. assertOk and uid are package-visible and shared with the train-visit SNX
 * tests, and uid draws on one static counter, so its ids never repeat within a run.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.reference.Agent;
import com.talbero.argo.business.reference.AgentRepresentation;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.host.Host;
import com.talbero.rail.BaseRailHostTest;
import com.talbero.rail.business.atoms.FlatCarTypeEnum;
import com.talbero.rail.business.atoms.RailcarPinModelEnum;
import org.jdom.Element;
import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * SNX import and export of railcars, railcar types and railroads, through the host's SNX import and export.
 */
public class SnxRailReferenceDataTest extends BaseRailHostTest {

    @Test
    public void importRailcarMakesTheCarWithItsPlatformsAndGivesItsDetailsToTheTemplateType() {
        // Each uid call yields a new id, so this test's records never collide with those imported
        // by other tests.
        String rr = uid("RR"), type = uid("RT"), car = uid("RC");
        // The railroad and the type are declared in the same document as the railcar that names
        // them as owner and template type.
        assertOk(Host.importSnx("<snx><railroad id='" + rr + "'/><railcar-type id='" + type + "'><platforms/></railcar-type>"
                + "<railcar id='" + car + "' owner='" + rr + "' template-type='" + type + "' flat-car-type='COFC'"
                + " length-cm='2100' max20s-per-platform='2' description='blue'><platforms>"
                + "<platform sequence='1' label='A' tare-weight-kg='900' pin-geometry='FIXED'><restrictions>"
                + "<lower-tier is-lower-20='Y' is-lower-40='N'/></restrictions></platform>"
                + "<platform sequence='2' label='B'/></platforms></railcar></snx>"));

        Railcar railcar = Railcar.findRailcar(car);
        assertEquals(rr, railcar.getRcarOwner().getBzuId());
        // The description attribute is stored as the car's notes.
        assertEquals("blue", railcar.getRcarNotes());
        assertEquals(FlatCarTypeEnum.COFC, railcar.getRcarRailcarDetails().getRcdFlatCarType());
        assertEquals(2, railcar.getRcarPlatforms().size());
        // Platforms are found by label within their car.
        RailcarPlatformDetails a = RailcarPlatform.findRailcarPlatform("A", railcar).getRcarplfRailcarPlatformDetails();
        assertEquals(900.0, a.getPlfdTareWeightKg(), 0.0);
        assertEquals(RailcarPinModelEnum.FIXED, a.getPlfdPinGeometry());
        // Y and N on restriction attributes become Boolean TRUE and FALSE.
        assertEquals(Boolean.TRUE, a.getPlfdIsLower20());
        assertEquals(Boolean.FALSE, a.getPlfdIsLower40());
        // The template type takes on the car's length and flat-car type, as the next two
        // assertions expect.
        RailcarType template = RailcarType.findRailcarType(type);
        assertEquals(2100.0, template.getRcartypRailcarDetails().getRcdLengthCm(), 0.0);
        assertEquals(FlatCarTypeEnum.COFC, template.getRcartypRailcarDetails().getRcdFlatCarType());
    }

    @Test
    public void importRailcarOfANewTemplateTypeGivesTheTypeTheCarsPlatforms() {
        String type = uid("RT");
        // The railcar element is imported without an snx wrapper, and its template type does not
        // exist beforehand.
        assertOk(Host.importSnx("<railcar id='" + uid("RC") + "' template-type='" + type + "'><platforms>"
                + "<platform sequence='1' label='A'/><platform sequence='2' label='B'/></platforms></railcar>"));

        // The new type receives both of the car's platforms.
        assertEquals(2, RailcarType.findRailcarType(type).getRcartypPlatforms().size());
    }

    @Test
    public void createOfAnImportedRailcarsIdIsRefusedAndTheImportedCarStaysFoundByItsId() {
        String car = uid("RC");
        assertOk(Host.importSnx("<railcar id='" + car + "'/>"));
        Railcar imported = Railcar.findRailcar(car);

        // A generic CRUD create with the imported id is refused as a duplicate natural key, and
        // the finder still returns the imported car.
        assertTrue(Host.create("Railcar", "rcarId", car).containsMessage(FrameworkPropertyKeys.CRUD__DUPLICATE_NATURAL_KEY));
        assertEquals(imported, Railcar.findRailcar(car));
    }

    @Test
    public void importRailcarInReplaceModeReactivatesTheCarAndDropsUnlistedPlatforms() {
        String car = uid("RC");
        assertOk(Host.importSnx("<railcar id='" + car + "'><platforms><platform sequence='1' label='A'/>"
                + "<platform sequence='2' label='B'/></platforms></railcar>"));
        Railcar railcar = Railcar.findRailcar(car);
        // The car is marked obsolete in memory before the second import.
        railcar.setLifeCycleState(LifeCycleStateEnum.OBSOLETE);

        // update-mode='replace' makes the listed platforms the whole set, so only B is listed
        // here.
        assertOk(Host.importSnx("<railcar id='" + car + "'><platforms update-mode='replace'>"
                + "<platform sequence='2' label='B'/></platforms></railcar>"));

        // The reimport sets the car back to active and removes platform A, which was not listed.
        assertEquals(LifeCycleStateEnum.ACTIVE, railcar.getLifeCycleState());
        assertEquals(1, railcar.getRcarPlatforms().size());
        assertNull(RailcarPlatform.findRailcarPlatform("A", railcar));
    }

    @Test
    public void exportRailcarWritesItsFieldsAndPlatformsAsTheImportReadsThem() {
        String car = uid("RC");
        // Only length, the high-side flag and one platform's tare weight are given, so the export
        // shows what is written for the rest.
        assertOk(Host.importSnx("<railcar id='" + car + "' length-cm='1800' is-high-side='Y'><platforms>"
                + "<platform sequence='1' label='A' tare-weight-kg='700'/></platforms></railcar>"));

        // exportSnx returns a wrapper element whose railcar child holds the record.
        Element snx = Host.exportSnx("Railcar", Railcar.findRailcar(car).getRcarGkey());

        Element railcar = snx.getChild("railcar");
        assertEquals(car, railcar.getAttributeValue("id"));
        // No owner was imported, and the export names the generic railroad GEN_RR.
        assertEquals("GEN_RR", railcar.getAttributeValue("owner"));
        // Numeric fields are written as doubles, so 1800 comes back as 1800.0.
        assertEquals("1800.0", railcar.getAttributeValue("length-cm"));
        assertEquals("Y", railcar.getAttributeValue("is-high-side"));
        // The life-cycle state is written as its short key ACT.
        assertEquals("ACT", railcar.getAttributeValue("life-cycle-state"));
        // Keeps the platform labelled A; if several matched, the last one would win.
        Element platform = null;
        for (Object child : railcar.getChild("platforms").getChildren("platform")) {
            platform = "A".equals(((Element) child).getAttributeValue("label")) ? (Element) child : platform;
        }
        assertEquals("700.0", platform.getAttributeValue("tare-weight-kg"));
        // The lower-tier restriction is written with six attributes even though the import gave
        // none.
        assertEquals(6, platform.getChild("restrictions").getChild("lower-tier").getAttributes().size());
    }

    @Test
    public void importRailcarTypeSetsItsDetailsAndPlatformsBySequence() {
        String type = uid("RT");
        // Platform limits such as the 40 weight and cones flag sit on the platform element, while
        // tier flags go under restrictions.
        assertOk(Host.importSnx("<railcar-type id='" + type + "' name='Well car' flat-car-type='TOFC' length-cm='2500'"
                + " max-tiers-per-platform='2'><platforms><platform sequence='1' label='P1' weight-max-40-kg='30000'"
                + " is-cones-required='Y'><restrictions><upper-tier is-upper-40='Y'/></restrictions></platform>"
                + "</platforms></railcar-type>"));

        RailcarType railcarType = RailcarType.findRailcarType(type);
        assertEquals("Well car", railcarType.getRcartypName());
        assertEquals(FlatCarTypeEnum.TOFC, railcarType.getRcartypRailcarDetails().getRcdFlatCarType());
        // max-tiers-per-platform is stored as a Long.
        assertEquals(Long.valueOf(2), railcarType.getRcartypRailcarDetails().getRcdMaxTiersPerPlatform());
        // Type platforms are found by sequence number, here 1L.
        RailcarPlatformDetails p1 = RailcarTypePlatform.findRailcarTypePlatform(1L, railcarType)
                .getRcartyplfRailcarPlatformDetails();
        assertEquals("P1", p1.getPlfdLabel());
        assertEquals(30000.0, p1.getPlfdWeightMax40InKg(), 0.0);
        assertEquals(Boolean.TRUE, p1.getPlfdConesReq());
        assertEquals(Boolean.TRUE, p1.getPlfdIsUpper40());
    }

    @Test
    public void importRailcarTypeWithoutPlatformsKeepsTheTypesPlatforms() {
        String type = uid("RT");
        assertOk(Host.importSnx("<railcar-type id='" + type + "'><platforms><platform sequence='1' label='P1'/>"
                + "</platforms></railcar-type>"));

        // The second import has no platforms element at all.
        assertOk(Host.importSnx("<railcar-type id='" + type + "' name='renamed'/>"));

        RailcarType railcarType = RailcarType.findRailcarType(type);
        assertEquals("renamed", railcarType.getRcartypName());
        // Without a platforms element the existing platform is kept while the name is updated.
        assertEquals(1, railcarType.getRcartypPlatforms().size());
    }

    @Test
    public void exportRailcarTypeWritesItsDetailsAndPlatforms() {
        String type = uid("RT");
        assertOk(Host.importSnx("<railcar-type id='" + type + "' name='Spine' flat-car-type='COFC' height-cm='350'>"
                + "<platforms><platform sequence='1' label='P1' floor-height-cm='110'/></platforms></railcar-type>"));

        Element element = Host.exportSnx("RailcarType", RailcarType.findRailcarType(type).getRcartypGkey()).getChild("railcar-type");

        assertEquals(type, element.getAttributeValue("id"));
        assertEquals("Spine", element.getAttributeValue("name"));
        assertEquals("COFC", element.getAttributeValue("flat-car-type"));
        // height-cm 350 is written back as 350.0.
        assertEquals("350.0", element.getAttributeValue("height-cm"));
        Element platform = element.getChild("platforms").getChild("platform");
        assertEquals("1", platform.getAttributeValue("sequence"));
        assertEquals("110.0", platform.getAttributeValue("floor-height-cm"));
    }

    @Test
    public void importRailroadSetsItsFieldsAndAgentRepresentations() {
        String rr = uid("RR");
        Agent agent = agent();
        // The agent must exist before the import, since the representation names it by agent-id.
        assertOk(Host.importSnx("<railroad id='" + rr + "' name='Prairie' scac='PRRX' notes='n'><agent-representations>"
                + "<agent-representation agent-id='" + agent.getBzuId() + "' start-date='2024-05-01'/>"
                + "</agent-representations></railroad>"));

        Railroad railroad = Railroad.findRailroadById(rr);
        assertEquals("Prairie", railroad.getBzuName());
        assertEquals("PRRX", railroad.getBzuScac());
        assertEquals("n", railroad.getBzuNotes());
        // The representation is looked up by agent and railroad together.
        AgentRepresentation rep = AgentRepresentation.find(agent, railroad);
        // The start date is compared by formatting it with a day-only pattern, which ignores any
        // time part.
        assertEquals("2024-05-01", new java.text.SimpleDateFormat("yyyy-MM-dd").format(rep.getAgentrepStartDate()));
        // The railroad's own set of representations also holds the imported one.
        assertTrue(railroad.getBzuRepresentions().contains(rep));
    }

    @Test
    public void importRailroadOfAnUnknownAgentIsABadReference() {
        String rr = uid("RR");

        // NOBODY names no saved agent.
        MessageCollector messages = Host.importSnx("<railroad id='" + rr + "'><agent-representations>"
                + "<agent-representation agent-id='NOBODY'/></agent-representations></railroad>");

        assertTrue(messages.hasError());
        // Only the first message is checked, and it carries the bad-reference key.
        assertEquals("SNX__BAD_REFERENCE", messages.getMessages().get(0).getMessageKey().getKey());
    }

    @Test
    public void exportRailroadWritesItsAgentRepresentations() {
        String rr = uid("RR");
        Agent agent = agent();
        // This representation is given without a start date.
        assertOk(Host.importSnx("<railroad id='" + rr + "' name='Coastal'><agent-representations>"
                + "<agent-representation agent-id='" + agent.getBzuId() + "'/></agent-representations></railroad>"));

        // The railroad is exported by gkey, not by id.
        Element railroad = Host.exportSnx("Railroad", Railroad.findRailroadById(rr).getBzuGkey()).getChild("railroad");

        assertEquals(rr, railroad.getAttributeValue("id"));
        assertEquals("Coastal", railroad.getAttributeValue("name"));
        assertEquals(agent.getBzuId(), railroad.getChild("agent-representations").getChild("agent-representation")
                .getAttributeValue("agent-id"));
    }

    @Test
    public void railValueResolversRejectUnknownEnumKeysAndMissingReferences() {
        // BOXCAR is not a flat-car type key, so it counts as an invalid value.
        MessageCollector badEnum = Host.importSnx("<railcar id='" + uid("RC") + "' flat-car-type='BOXCAR'/>");
        // An owner id with no matching railroad is a bad reference rather than an invalid value.
        MessageCollector badRailroad = Host.importSnx("<railcar id='" + uid("RC") + "' owner='NO_SUCH_RR'/>");
        // SIDEWAYS is not a train direction key, so this import also reports an invalid value.
        MessageCollector badType = Host.importSnx("<train-visit id='" + uid("TV") + "' service-id='X'"
                + " direction='SIDEWAYS'/>");

        assertEquals("SNX__INVALID_VALUE", badEnum.getMessages().get(0).getMessageKey().getKey());
        assertEquals("SNX__BAD_REFERENCE", badRailroad.getMessages().get(0).getMessageKey().getKey());
        assertEquals("SNX__INVALID_VALUE", badType.getMessages().get(0).getMessageKey().getKey());
    }

    /**
     * Saves a new agent with a fresh id; the assertion shows that a saved Agent carries the agent
     * role.
     */
    private static Agent agent() {
        Agent agent = new Agent();
        agent.setBzuId(uid("AG"));
        HibernateApi.getInstance().save(agent);
        assertEquals(BizRoleEnum.AGENT, agent.getBzuRole());
        return agent;
    }

    /**
     * Fails when containsMessage reports anything and puts the collector's text into the failure
     * message.
     */
    static void assertOk(MessageCollector inMessages) {
        assertFalse(inMessages.toString(), inMessages.containsMessage());
    }

    /**
     * Builds an id from the prefix, SNX and the next counter value, so a first call of uid("RR")
     * gives RRSNX1.
     */
    static String uid(String inPrefix) {
        return inPrefix + "SNX" + COUNTER.incrementAndGet();
    }

    /**
     * Static and shared by every test in both SNX test classes; incrementAndGet keeps the values
     * distinct even across threads.
     */
    private static final AtomicInteger COUNTER = new AtomicInteger();
}
