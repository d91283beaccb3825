/*
 * Builds one project with two business objects, three event bundles, a flow joining two of the
 * bundles, two filters and two action bundles, then checks the scopes EventContext reports for
 * fields, filters and actions. The fixture is built by the field initializers and the constructor,
 * and JUnit Jupiter makes a new instance for each test method, so no test sees another's changes.
 * The tests expect 0 for objects the event does not reach, 1 for those its bundle carries, and 2
 * for those reached only through the flow.
 */
package com.ibm.wbe.bel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.wbe.common.GUID;
import com.ibm.wbe.model.AsActionField;
import com.ibm.wbe.model.AsClassField;
import com.ibm.wbe.model.AsConstant;
import com.ibm.wbe.model.AsDefinition;
import com.ibm.wbe.model.AsExp;
import com.ibm.wbe.model.AsFieldReference;
import com.ibm.wbe.model.AsOperand;
import com.ibm.wbe.model.AsProject;
import com.ibm.wbe.model.AsReference;
import com.ibm.wbe.model.AsTimedReference;
import com.ibm.wbe.model.RepAction;
import com.ibm.wbe.model.RepActionBundle;
import com.ibm.wbe.model.RepClass;
import com.ibm.wbe.model.RepEventBundle;
import com.ibm.wbe.model.RepFilter;
import com.ibm.wbe.model.RepObject;
import com.ibm.wbe.model.RepProcess;

import org.junit.jupiter.api.Test;

/**
 * Job L1: the scopes the rule language asks of the event context a rule or filter is written in.
 */
class EventContextJobsTest {

	private final AsProject project = new AsProject();
	private final RepClass order = businessObject("Order");
	private final RepClass customer = businessObject("Customer");
	private final RepEventBundle placed = new RepEventBundle("Order Placed", null);
	private final RepEventBundle clock = new RepEventBundle("Clock", null);
	private final RepEventBundle called = new RepEventBundle("Customer Called", null);
	private final RepProcess flow = new RepProcess();
	private final RepActionBundle shipOrder = new RepActionBundle("Ship Order", null);
	private final RepActionBundle callCustomer = new RepActionBundle("Call Customer", null);
	/**
	 * These initializers call filter with order and customer, so they must stay declared after
	 * those two fields.
	 */
	private final RepFilter bigOrders = filter("Big Orders", order);
	private final RepFilter goodCustomers = filter("Good Customers", customer);

	EventContextJobsTest() throws Exception {
		project.add(order);
		// customers are kept for the stream
		customer.setScope(RepClass.Scope.STREAM_SINGLE);
		project.add(customer);
		// an event bundle whose members are the business objects it carries
		placed.setEngine(RepObject.ENGINE.ORACLE);
		placed.add(new AsReference(order));
		project.add(placed);
		// Clock gets a connection instead of an engine and carries no business object;
		// clockEventAndMissingEvent expects isClockEvent to be true for it.
		clock.setConnection(14);
		project.add(clock);
		// the flow of the rule also gets customers
		called.setEngine(RepObject.ENGINE.ORACLE);
		called.add(new AsReference(customer));
		project.add(called);
		flow.setName("Order Flow");
		flow.add(placed, false);
		flow.add(called, false);
		project.add(flow);
		project.add(bigOrders);
		project.add(goodCustomers);
		// an action that needs nothing, and one of the same engine that reads a customer
		RepAction ship = new RepAction();
		ship.setName("Ship");
		project.add(ship);
		shipOrder.add(new AsReference(ship));
		project.add(shipOrder);
		RepAction call = new RepAction();
		call.setName("Call");
		AsActionField phone = new AsActionField();
		phone.setName("phone");
		phone.set(new AsDefinition(exp(customer)));
		call.add(phone);
		project.add(call);
		callCustomer.add(new AsReference(call));
		callCustomer.setEngine(RepObject.ENGINE.ORACLE);
		project.add(callCustomer);
	}

	private static RepClass businessObject(String name) {
		RepClass clazz = new RepClass();
		clazz.setName(name);
		AsClassField field = new AsClassField("amount");
		field.setDataType(3);
		clazz.add(field);
		return clazz;
	}

	/**
	 * Builds the comparison amount gt 0 over the class's amount field. The container reference is
	 * what ties a filter or action field to that class, so the scope of a filter or action follows
	 * the class its expression reads.
	 */
	private static AsExp exp(RepClass clazz) {
		AsFieldReference amount = new AsFieldReference("amount");
		amount.setContainerReference(clazz);
		AsConstant zero = new AsConstant("0");
		zero.setDataType(2);
		AsExp exp = new AsExp();
		exp.setExpClass("Operator");
		exp.setMethod("gt");
		exp.setDataType(5);
		exp.add(new AsOperand(amount));
		exp.add(new AsOperand(zero));
		return exp;
	}

	private static RepFilter filter(String name, RepClass clazz) {
		RepFilter filter = new RepFilter();
		filter.setName(name);
		filter.setExp(exp(clazz));
		return filter;
	}

	/**
	 * The reference names the bundle by its GUID and name only. With flowRef null the context is
	 * the bundle alone; with a flow, the flow's other bundles are reachable too. The asset ID set
	 * here is the one getAssetID returns in scopesOfAnEvent.
	 */
	private EventContext contextOf(RepEventBundle bundle, AsReference flowRef) {
		AsTimedReference ref = new AsTimedReference();
		ref.setGUID(bundle.getGUID());
		ref.setName(bundle.getName());
		ref.setType(10);
		EventContext context = new EventContext(project);
		context.setEventContextReferences(ref, null, flowRef);
		context.setAssetId("rule-1");
		return context;
	}

	@Test
	void scopesOfAnEvent() {
		EventContext context = contextOf(placed, null);
		assertFalse(context.isClockEvent());
		assertEquals("rule-1", context.getAssetID());
		// Placed carries order but not customer, so amount is 1 on Order and 0 on Customer; the
		// filter and action scopes follow the same split, and shipOrder, which reads nothing, gets
		// 1.
		assertEquals(1, context.getFieldScope(order.getGUID().toString(), "amount"));
		assertEquals(0, context.getFieldScope(customer.getGUID().toString(), "amount"));
		assertEquals(1, context.getFilterScope(bigOrders.getGUID().toString()));
		assertEquals(0, context.getFilterScope(goodCustomers.getGUID().toString()));
		assertEquals(1, context.getActionScope(shipOrder.getGUID().toString()));
		assertEquals(0, context.getActionScope(callCustomer.getGUID().toString()));
	}

	@Test
	void scopesOfTheStreamOfAFlow() {
		EventContext context = contextOf(placed, new AsReference(flow));
		assertEquals(1, context.getFieldScope(order.getGUID().toString(), "amount"));
		// Order keeps 1 because placed carries it directly; customer becomes 2 because called, the
		// other bundle of the flow, carries it.
		assertEquals(2, context.getFieldScope(customer.getGUID().toString(), "amount"));
		assertEquals(2, context.getFilterScope(goodCustomers.getGUID().toString()));
		assertEquals(2, context.getActionScope(callCustomer.getGUID().toString()));
	}

	@Test
	void clockEventAndMissingEvent() {
		assertTrue(contextOf(clock, null).isClockEvent());
		// All-null references give a context that is not a clock event and puts every action at 0.
		// The last assertion shows that setEventContextReferences must be called before any scope
		// is asked for.
		EventContext none = new EventContext(project);
		none.setEventContextReferences(null, null, null);
		assertFalse(none.isClockEvent());
		assertEquals(0, none.getActionScope(new GUID().toString()));
		assertThrows(NullPointerException.class, () -> new EventContext(project).getActionScope(new GUID().toString()));
	}
}
