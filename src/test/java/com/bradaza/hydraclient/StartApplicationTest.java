/*
 * Checks that StartApplication.initHydra builds the SDK client only when a carrier id is present,
 * makes it the SDK's default instance, and keeps that same object on later calls. The module is
 * reset before and after the test.
 */
package com.bradaza.hydraclient;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.anchorfree.sdk.UnifiedSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApplicationTest {

    @Before
    @After
    public void reset() {
        HydraTestSupport.resetModule();
    }

    @Test
    public void initHydraBuildsTheClientOnceAndOnlyWithACarrierId() {
        // With tempv2 emptied and tempv left empty by resetModule, no client is built.
        StartApplication.tempv2 = "";
        StartApplication.initHydra();
        assertNull(StartApplication.unifiedSDK);

        // Setting only tempv is enough to build the client.
        StartApplication.tempv = "carrier";
        StartApplication.initHydra();
        UnifiedSDK first = StartApplication.unifiedSDK;
        assertNotNull(first);
        assertSame(first, UnifiedSDK.getInstance());

        // A repeat call keeps the first object and does not rebuild it.
        StartApplication.initHydra();
        assertSame(first, StartApplication.unifiedSDK);
    }
}
