package com.privilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.privilin.loginplugin.LoginManager;

import org.junit.Test;

public class LoginJobsTest extends SdkTestBase {

	@Test
	public void initChecksForUpdateAndSavesTheRecord() throws Exception {
		init();
		assertEquals(5 - 3, LoginManager.getStatus());
		assertEquals("10001", LoginManager.getUserRecord().getAppKey());
		assertTrue(server.actions().contains("checkupdate"));
	}

	@Test
	public void loginGivesTheUserAndRecordsIt() throws Exception {
		initAndLogin();
		assertTrue(LoginManager.isLogined());
		assertEquals("alice", LoginManager.getUserRecord().getUser("alice").uid);
	}
}
