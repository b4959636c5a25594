/*
 * Checks component 7's network service commands against Robolectric's NsdManager shadow. Command 2
 * registers the service in SERVICE, 3 unregisters it, 4 starts discovery of DISCOVER's type and 5
 * stops it. Found or lost peers come back as unsolicited code-4 replies with r 0. peer and resolve
 * replay the system callbacks into the listeners the code under test handed to the shadow.
 * controller pause and resume drive the stop-and-restart behaviour, including restarts after
 * failures.
 */
package com.dorbebex.gamenative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.net.InetAddress;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNsdManager;

/** Robolectric's NsdManager shadow registers and discovers but never finds or resolves: the test plays the peers. */
public class NetworkTest extends AppTestBase
{
	/**
	 * SERVICE and DISCOVER use this same type, which is the key the shadow keeps discovery
	 * listeners under.
	 */
	private static final String TYPE = "_game._tcp";
	private static final String SERVICE = "{\"t\":\"_game._tcp\",\"n\":\"Table 1\",\"p\":5005}";
	private static final String DISCOVER = "{\"t\":\"_game._tcp\"}";
	
	private ShadowNsdManager nsd()
	{
		// The listeners that the code under test gave to the real NsdManager are read back through
		// this shadow.
		return Shadow.extract(act.getSystemService(Context.NSD_SERVICE));
	}
	
	private static NsdServiceInfo info(String name, int port)
	{
		// Port 0 is used both for found-service payloads and as the key for
		// getRegistrationListener, which still finds the service registered at 5005.
		NsdServiceInfo s = new NsdServiceInfo();
		s.setServiceName(name);
		s.setServiceType(TYPE);
		s.setPort(port);
		return s;
	}
	
	private static void assertReply(JSONObject o, int c, int r, int a1, int a2) throws Exception
	{
		// The component is fixed at 7, and all five fields are joined into one string so a failure
		// shows the whole reply.
		assertEquals(o.toString(), "7 " + c + " " + r + " " + a1 + " " + a2,
				o.getInt("co") + " " + o.getInt("c") + " " + o.getInt("r") + " " + o.getInt("a1") + " " + o.getInt("a2"));
	}
	
	/** A peer's service is found (or lost) by the running discovery and resolved at 127.0.0.1. */
	private List<JSONObject> peer(String name, int port, boolean found) throws Exception
	{
		// The found or lost info has no port or host; only the resolve supplies them, which is why
		// lost reports also carry 6006.
		NsdServiceInfo s = info(name, 0);
		// Every listener registered for TYPE gets the event, so a discovery has to be running.
		for (NsdManager.DiscoveryListener l : nsd().getDiscoveryListeners(TYPE))
		{
			if (found) l.onServiceFound(s);
			else l.onServiceLost(s);
		}
		// Lost services are resolved too, so both cases end in a resolve.
		return resolve(s, port);
	}
	
	/** The newest resolve of the service answers at 127.0.0.1. */
	private List<JSONObject> resolve(NsdServiceInfo s, int port) throws Exception
	{
		// The newest listener is taken because one service can be resolved more than once; in the
		// next test, Table 3 is resolved when found and again when lost.
		List<NsdManager.ResolveListener> r = nsd().getResolveListeners(s);
		NsdServiceInfo resolved = info(s.getServiceName(), port);
		resolved.setHost(InetAddress.getByName("127.0.0.1"));
		r.get(r.size() - 1).onServiceResolved(resolved);
		settle();
		return replies();
	}
	
	private boolean discovering()
	{
		List<NsdManager.DiscoveryListener> l = nsd().getDiscoveryListeners(TYPE);
		// Both a null list and an empty list mean no discovery is running.
		return l != null && !l.isEmpty();
	}
	
	@Test
	public void services() throws Exception
	{
		// Reply codes need not match command codes: registration (2) answers with code 2, but
		// starting discovery (4) answers with code 3. Success is a1 1.
		assertReply(one(msg(7, 1, 1, 0, 0, null), 1), 1, 1, 1, 0);
		assertReply(one(msg(7, 2, 2, 0, 0, SERVICE), 2), 2, 2, 1, 0);
		NsdManager.RegistrationListener reg = nsd().getRegistrationListener(info("Table 1", 0));
		assertEquals(5005, nsd().getRegisteredServiceInfo(reg).getPort());
		assertReply(one(msg(7, 4, 3, 0, 0, DISCOVER), 3), 3, 3, 1, 0);
		JSONObject o = one(peer("Table 2", 6006, true), 4);
		// A found peer is reported with a1 1, the resolved port in a2, and its name and address in
		// d.
		assertReply(o, 4, 0, 1, 6006);
		assertEquals("{\"n\":\"Table 2\",\"a\":\"127.0.0.1\"}", o.getJSONObject("d").toString());
		o = one(peer("Table 2", 6006, false), 4);
		// Lost is reported with a1 2 and still carries the port and address, because the lost
		// service was resolved again.
		assertReply(o, 4, 0, 2, 6006);
		assertEquals("{\"n\":\"Table 2\",\"a\":\"127.0.0.1\"}", o.getJSONObject("d").toString());
		// one discovery at a time; stopping allows a new one
		assertReply(one(msg(7, 4, 4, 0, 0, DISCOVER), 3), 3, 4, 2, 1);
		// Stopping sends no reply.
		assertTrue(msg(7, 5, 5, 0, 0, null).isEmpty());
		assertFalse(discovering());
		assertReply(one(msg(7, 4, 6, 0, 0, DISCOVER), 3), 3, 6, 1, 0);
		// Unregistering sends no reply and removes the registration, so the same service can be
		// registered again.
		assertTrue(msg(7, 3, 7, 0, 0, null).isEmpty());
		assertNull(nsd().getRegistrationListener(info("Table 1", 0)));
		assertReply(one(msg(7, 2, 8, 0, 0, SERVICE), 2), 2, 8, 1, 0);
	}
	
	@Test
	public void servicesFoundTogetherAndLostAreAllReported() throws Exception
	{
		msg(7, 4, 1, 0, 0, DISCOVER);
		NsdManager.DiscoveryListener l = nsd().getDiscoveryListeners(TYPE).get(0);
		NsdServiceInfo a = info("Table 2", 0), b = info("Table 3", 0);
		l.onServiceFound(a);
		l.onServiceFound(b);
		// NsdManager resolves one at a time: the second waits for the first
		assertNull(nsd().getResolveListeners(b));
		// Completing a's resolve lets b's resolve start, so b has a listener for the next call.
		assertReply(one(resolve(a, 6006), 4), 4, 0, 1, 6006);
		assertReply(one(resolve(b, 7007), 4), 4, 0, 1, 7007);
		// a lost service that no longer resolves is reported by name
		l.onServiceLost(b);
		List<NsdManager.ResolveListener> r = nsd().getResolveListeners(b);
		// A failed resolve after the loss stands for a service that is gone: the reply has no port
		// and only the name in d.
		r.get(r.size() - 1).onResolveFailed(b, NsdManager.FAILURE_INTERNAL_ERROR);
		JSONObject o = one(replies(), 4);
		assertReply(o, 4, 0, 2, 0);
		assertEquals("{\"n\":\"Table 3\"}", o.getJSONObject("d").toString());
	}
	
	@Test
	public void failedStartsLeaveNothingToStopOrRestart() throws Exception
	{
		// The real NsdManager, not its shadow, removes the listeners before each failure is
		// reported.
		NsdManager m = (NsdManager) act.getSystemService(Context.NSD_SERVICE);
		msg(7, 2, 1, 0, 0, SERVICE);
		msg(7, 4, 2, 0, 0, DISCOVER);
		// the system drops each listener as it reports the failure
		NsdManager.RegistrationListener reg = nsd().getRegistrationListener(info("Table 1", 0));
		m.unregisterService(reg);
		reg.onRegistrationFailed(info("Table 1", 0), NsdManager.FAILURE_INTERNAL_ERROR);
		NsdManager.DiscoveryListener dl = nsd().getDiscoveryListeners(TYPE).get(0);
		m.stopServiceDiscovery(dl);
		dl.onStartDiscoveryFailed(TYPE, NsdManager.FAILURE_INTERNAL_ERROR);
		List<JSONObject> l = replies();
		// Both failures answer with a1 2 and their original request ids. Registration reports a2 2
		// and discovery a2 1.
		assertReply(one(l, 2), 2, 1, 2, 2);
		assertReply(one(l, 3), 3, 2, 2, 1);
		// Nothing survived the failures, so pause and resume restart nothing and send no reply.
		controller.pause().resume();
		settle();
		assertTrue(replies().isEmpty());
		assertNull(nsd().getRegistrationListener(info("Table 1", 0)));
		assertReply(one(msg(7, 2, 3, 0, 0, SERVICE), 2), 2, 3, 1, 0);
		assertReply(one(msg(7, 4, 4, 0, 0, DISCOVER), 3), 3, 4, 1, 0);
		// a restart on resume that fails is tried again on the next resume
		controller.pause().resume();
		settle();
		// The replies from this resume are discarded.
		replies();
		reg = nsd().getRegistrationListener(info("Table 1", 0));
		m.unregisterService(reg);
		// The registration remade on resume fails the same way as before.
		reg.onRegistrationFailed(info("Table 1", 0), NsdManager.FAILURE_INTERNAL_ERROR);
		controller.pause().resume();
		// The next resume registers again, so a failed restart is not treated as a stop.
		assertNotNull(nsd().getRegistrationListener(info("Table 1", 0)));
	}
	
	@Test
	public void pauseResume() throws Exception
	{
		msg(7, 2, 1, 0, 0, SERVICE);
		msg(7, 4, 2, 0, 0, DISCOVER);
		// Pause unregisters the service and stops discovery.
		controller.pause();
		assertNull(nsd().getRegistrationListener(info("Table 1", 0)));
		assertFalse(discovering());
		controller.resume();
		settle();
		List<JSONObject> l = replies();
		assertEquals(1, l.size());
		// The resume sends exactly one reply, a code-4 reply with r 0 and a1 10.
		assertReply(l.get(0), 4, 0, 10, 0);
		assertNotNull(nsd().getRegistrationListener(info("Table 1", 0)));
		// The restarted discovery reports new peers as before.
		assertReply(one(peer("Table 2", 6006, true), 4), 4, 0, 1, 6006);
		// once stopped, nothing restarts
		msg(7, 5, 3, 0, 0, null);
		msg(7, 3, 4, 0, 0, null);
		controller.pause().resume();
		settle();
		// After explicit stop (5) and unregister (3), resume has nothing to restore.
		assertTrue(replies().isEmpty());
		assertNull(nsd().getRegistrationListener(info("Table 1", 0)));
		assertFalse(discovering());
	}
}
