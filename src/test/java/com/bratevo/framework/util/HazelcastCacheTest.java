/*
 * Checks under the "hazelcast" profile that LocalCacheUtils reads and writes the same Hazelcast
 * maps seen by a second member started from hazelcast.xml. Values go both ways, and a removal is
 * checked from the other member.
 */
package com.bratevo.framework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.hazelcast.config.ClasspathXmlConfig;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
@ActiveProfiles("hazelcast")
public class HazelcastCacheTest {

	@Autowired
	private HazelcastInstance client;

	@Test
	public void cacheWorksOnHazelcastMapsSharedBetweenMembers() {
		assertEquals("Value", client.getMap("propMap").get("Test"));
		HazelcastInstance other = Hazelcast.newHazelcastInstance(new ClasspathXmlConfig("hazelcast.xml"));
		try {
			// A count of two shows the new instance joined the context's cluster, so "orders" is
			// shared rather than local.
			assertEquals(2, other.getCluster().getMembers().size());
			LocalCacheUtils.putInCache("orders", "k", "v");
			assertEquals("v", other.getMap("orders").get("k"));
			other.getMap("orders").put("k2", "v2");
			assertEquals("v2", LocalCacheUtils.getFromCache("orders", "k2"));
			LocalCacheUtils.removeFromCache("orders", "k");
			assertNull(other.getMap("orders").get("k"));
		} finally {
			// Shut down in finally so the extra member leaves even when an assertion fails.
			other.shutdown();
		}
	}
}
