/*
 * Tests the rail query spotRailcar REST service end to end by posting yard ids and checking that
 * the XML reply unmarshals to a ServiceMessage. setUp starts a REST tester over the rail resource
 * package, opens a Hibernate session at yard 1111, copies the operator, complex, facility and yard
 * ids into fields, and ends the session. The test method then sends those four ids as POST form
 * parameters and times the call.
 */
package com.talbero.rail.rest.resource;

import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.rest.beans.ServiceMessage;
import com.talbero.framework.test.RestTester;
import com.talbero.framework.util.rest.RESTUtils;
import com.talbero.framework.util.time.CodeTimer;
import com.talbero.rail.business.entity.RailcarVisitBaseTestCase;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.representation.Form;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.MediaType;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.testng.annotations.BeforeTest;

public class RailQueryResourceSaTestSuite extends RailcarVisitBaseTestCase {

	public RailQueryResourceSaTestSuite(String inS) {
		super(inS);
	}

	@Override
	@BeforeTest
	public void setUp() throws Exception {
		super.setUp();
		LOGGER.info("Starting " + getName());
		CodeTimer ct = new CodeTimer(LOGGER, Level.DEBUG);

		// The tester must be set up here before invokeSpotRailcarService calls its resource().
		_tester = new RestTester(new String[] {RAIL_REST_PACKAGE});
		_tester.setUp();

		ct.reportInterval("Starting yard data setup");

		startHibernateAtYard1111();
		Yard yard = getYrd1111();
		Facility fcy = yard.getYrdFacility();
		Complex cpx = fcy.getFcyComplex();

		// The ids are read while the session is open, and only these strings are kept for the
		// request after endHibernate.
		_yardId = yard.getYrdId();
		_facilityId = fcy.getFcyId();
		_complexId = cpx.getCpxId();
		_operatorId = cpx.getCpxOperator().getOprId();

		endHibernate();
		ct.reportInterval("Finished yard data setup");
	}

	public void testSpotRailcar() {

		CodeTimer ct = new CodeTimer(LOGGER, Level.DEBUG);
		ct.reportInterval("Starting test");

		invokeSpotRailcarService();

		ct.reportInterval("Ended test");
	}

	private void invokeSpotRailcarService() {
		// define nvrest path to service we want to test
		String theMethodPath = "railQuery/spotRailcar";
		Map<String, Object> queryParams = new HashMap<String, Object>();
		queryParams.put("operatorId", _operatorId);
		queryParams.put("complexId", _complexId);
		queryParams.put("facilityId", _facilityId);
		queryParams.put("yardId", _yardId);

		// use jersey to pass POST params to servlet
		WebResource webr = _tester.resource().path(theMethodPath);
		// The four ids become form fields of the POST body under the parameter names the service
		// reads.
		Form form = RESTUtils.preparePostData(queryParams);

		ServiceMessage respMsg;

		assertNotNull(webr);
		try {
			// The request asks for XML, sends the admin user in the x-user-id header, and returns
			// the response body as a String.
			String xmlResponse = webr.accept(MediaType.APPLICATION_XML_TYPE).header("x-user-id", "admin").post(String.class, form);

			// The context is built from the bean package, so the root element must map to a class
			// there for the cast to ServiceMessage to work.
			JAXBContext jaxbContext = JAXBContext.newInstance(REST_BEAN_PACKAGE);
			Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
			respMsg = (ServiceMessage) unmarshaller.unmarshal(new StringReader(xmlResponse));

			//check if we got a valid com.talbero.argo.rest.beans.ServiceMessage xml
			assertNotNull(respMsg);
		} catch (Exception e) {
			// An exception from the request, the unmarshalling or the cast becomes a test failure
			// carrying its message.
			fail(e.getMessage());
		}
	}

	private static final Logger LOGGER = Logger.getLogger(RailQueryResourceSaTestSuite.class);
	private static final String REST_BEAN_PACKAGE = "com.talbero.argo.rest.beans";
	private static final String RAIL_REST_PACKAGE = "com.talbero.rail.rest.resources";
	private String _operatorId;
	private String _complexId;
	private String _facilityId;
	private String _yardId;
	private RestTester _tester;

	static {
		// Sets this logger to DEBUG, the level the CodeTimer instances in this test are created
		// with.
		LOGGER.setLevel(Level.DEBUG);
	}

}
