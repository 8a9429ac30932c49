package com.bellarex.droidjoy_demo;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class SmokeTest extends AppTest {
    @Test
    public void reachesHome() {
        HomeActivity home = startAtHome();
        assertNotNull(home.findViewById(R.id.connectButton));
    }
}
