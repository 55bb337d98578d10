/*
 * Checks the member sync and the free media and pack "buys", on the device database and on the
 * RemoteServer that ServerTestCase starts. Before each test, syncAccount runs the start-up sync
 * and counts the member-updated notifications from DataController. The tests wait on that count
 * instead of a fixed delay: two saves come from the sync and two more from each buy.
 */
package com.peldatia.android.dodolpop.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peldatia.android.dodolpop.logger.CountingLogHelper;
import com.peldatia.android.dodolpop.model.Member;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The member sync and the free "buys", recorded on the device and on the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountControllerTest extends ServerTestCase {
    /**
     * This counter is written by the observer; each test waits for the total it expects rather
     * than sleeping for a time.
     */
    private final AtomicInteger memberSaves = new AtomicInteger();
    private DataController data;
    private String account;

    /** Runs the start-up account sync and waits for both of its member saves. */
    @Before
    public void syncAccount() throws Exception {
        // The UUID from loadUUID is expected to become both the member's store account and its
        // device id on the server.
        account = CountingLogHelper.getInstance(context).loadUUID();
        data = DataController.getInstance(context);
        data.addObserver((observable, what) -> {
            // what arrives as a plain Object; calling equals on the boxed constant avoids a null
            // dereference when another notification passes null.
            if (Integer.valueOf(DataController.NOTIFY_MEMBER_INFO_UPDATED).equals(what)) {
                memberSaves.incrementAndGet();
            }
        });
        AccountController.getInstance(context).syncAccount("US");
        // The start-up sync is only finished after two member saves, so every test starts with a
        // registered and saved member.
        await(() -> memberSaves.get() == 2);
    }

    @Test
    public void unknownDeviceIsRegisteredThenRefreshedAndSaved() throws Exception {
        // The device is unknown to the server, so the sync looks the member up, registers it, then
        // refreshes it, in that order.
        assertEquals(Arrays.asList("findMember.nhn", "registerMember.nhn", "refreshMember.nhn"), server.requests);
        Member saved = data.findMember();
        assertEquals(account, saved.getStoreAccount());
        assertEquals(account, server.member(account).getDeviceId());
    }

    @Test
    public void boughtMediaIsOwnedOnBothSides() throws Exception {
        UpdateController.getInstance(context).refreshMediaList("US");
        await(() -> data.findMediaById(105, "US") != null);

        PurchaseController.getInstance(context).requestBuyMedia(data.findMediaById(105, "US"), null);
        // The media counts as owned on the device right after the call, before the server round
        // trip ends.
        assertTrue(data.isOwnedMedia(105));
        // Two more saves on top of the sync's two mean the server side of the buy has completed.
        await(() -> memberSaves.get() == 4);
        assertEquals("105", server.member(account).getOwnedMedia());
        assertTrue(data.isOwnedMedia(105));
    }

    @Test
    public void boughtPackBringsItsMediaOnBothSides() throws Exception {
        UpdateController update = UpdateController.getInstance(context);
        update.refreshMediaList("US");
        update.refreshPackageList("US");
        await(() -> data.findPackById(2, "US") != null && data.findMediaById(108, "US") != null);

        PurchaseController.getInstance(context).requestBuyPackage(data.findPackById(2, "US"));
        await(() -> memberSaves.get() == 4);

        assertEquals("2", server.member(account).getOwnedPack());
        // Buying pack 2 records both of its media on the server, as a comma-separated list of ids.
        assertEquals("106,108", server.member(account).getOwnedMedia());
        assertTrue(data.isOwnedPack(2));
        assertTrue(data.isOwnedMedia(106));
        assertTrue(data.isOwnedMedia(108));
    }
}
