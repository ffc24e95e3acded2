package com.weltemex.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Map;

import jkb.JkbServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.weltemex.health.common.SecurityUtils;
import com.weltemex.health.ctl.net.service.InitPublicKeyService;
import com.weltemex.health.ctl.net.service.UpdateService;

@RunWith(HealthTestRunner.class)
public class CoreServiceTest {

	private JkbServer server;

	@Before
	public void setUp() throws Exception {
		server = JkbServer.get();
	}

	@Test
	public void updateCheckBringsTheNewestVersion() throws Exception {
		server.seed.getJSONArray("versions").put(new JSONObject().put("appid", "com.weltemex.health")
				.put("versionCode", 7).put("versionName", "2.1").put("info", "新功能").put("url", "/jkb/download/health-2.1.apk")
				.put("flags", "0"));
		try {
			Map<String, Object> map = TestSupport.call(new UpdateService(), 1, 1, "com.weltemex.health", "official");
			assertEquals("ok", map.get("status"));
			assertEquals("7", map.get("versionCode"));
			assertEquals("2.1", map.get("versionName"));
			assertEquals(server.baseUrl() + "/jkb/download/health-2.1.apk", map.get("url"));
		} finally {
			server.seed.getJSONArray("versions").remove(1);
		}
	}

	@Test
	public void keyExchangeGivesAKeyTheServerDecrypts() throws Exception {
		Map<String, Object> map = TestSupport.call(new InitPublicKeyService(), 1);
		assertNotNull(map.get("keyId"));
		String body = "{\"account\":\"13800138000\",\"password\":\"" + "x".repeat(150) + "\"}";
		String encrypted = new SecurityUtils().encrypt(body, (String) map.get("msg"));
		assertEquals(344, encrypted.length());
		assertEquals(body, server.decrypt(encrypted));
	}
}
