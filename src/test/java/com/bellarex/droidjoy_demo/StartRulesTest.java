/*
 * Checks that DisplayUtil lists the ad-free SKU before the layouts SKU and that each purchase
 * check reads only its own stored flag, by writing three flag pairs to ServerRepository and
 * comparing isAdFree and areProfilesUnlocked with them.
 */
package com.bellarex.droidjoy_demo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import app.storage.ServerRepository;
import util.DisplayUtil;

/** DisplayUtil's purchase checks: which stored SKU flag unlocks which check. */
public class StartRulesTest extends AppTest {

    @Test
    public void adFreeUnlocksOnlyTheAdChecksAndLayoutsOnlyTheProfiles() {
        assertEquals(Arrays.asList(DisplayUtil.SKU_AD_FREE, DisplayUtil.SKU_LAYOUTS), DisplayUtil.getSkus());
        ServerRepository repository = ServerRepository.getInstance(RuntimeEnvironment.getApplication());
        // Each row is ad-free then layouts: neither bought, only ad-free, only layouts.
        boolean[][] adFreeLayoutsExpected = {{false, false}, {true, false}, {false, true}};
        for (boolean[] flags : adFreeLayoutsExpected) {
            repository.saveAppInfo(DisplayUtil.SKU_AD_FREE, flags[0]);
            repository.saveAppInfo(DisplayUtil.SKU_LAYOUTS, flags[1]);
            // The pair's text, such as [true, false], labels a failing assertion.
            String bought = Arrays.toString(flags);
            assertEquals(bought, flags[0], DisplayUtil.isAdFree(repository));
            assertEquals(bought, flags[1], DisplayUtil.areProfilesUnlocked(repository));
        }
    }
}
