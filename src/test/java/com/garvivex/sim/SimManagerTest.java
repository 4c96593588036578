/*
 * Tests the SIM screens for a signed-in Ken or Ada: the connection status of the SIM in the
 * device, sending the eSIM profile by e-mail, and linking the SIM found when home starts.
 * insertSim fakes the device SIM before home is reached, so the app finds it when it starts.
 */
package com.garvivex.sim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.garvivex.PopupInfoActivity;
import com.garvivex.XManagerActivity;
import com.garvivex.XManagerDetailsActivity;
import com.garvivex.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import server.State;

/** The SIM in the device, its connection status and the user's packs (SIM manager). */
@RunWith(RobolectricTestRunner.class)
public class SimManagerTest extends SimScreens {

    private static final String KEN = "{\"user_id\":\"1007\",\"fname\":\"Ken\",\"lname\":\"Mori\",\"country_id\":\"2\"}";

    @Test
    public void statusShowsTheServersConnectionOfTheSimInTheDevice() {
        // Inserted before home starts, so the status tab sees this ICCID.
        insertSim("8944500203040506071");
        HomeActivity home = (HomeActivity) home(KEN);
        home.setCurrentTab(2);
        assertTrue(idleUntil(() -> shownTexts(home).containsAll(List.of("Connected", "Partner Two", "Japan"))));
    }

    @Test
    public void esimProfileIsSentToTheUsersEmail() {
        Activity home = home(KEN);
        click(home, "SIM manager");
        Activity manager = opened(XManagerActivity.class);
        click(manager, "Not installed");
        Activity details = opened(XManagerDetailsActivity.class);
        click(details, "Send");
        click(details, "Yes");
        assertTrue(idleUntil(() -> dialogTexts().contains("We sent your eSIM profile to ken@example.com.")));
        // The first message in the server's outbox must be addressed to Ken and must end with the
        // profile's activation string.
        State.Message mail = server.outbox().get(0);
        assertEquals("ken@example.com", mail.to);
        assertTrue(mail.text.endsWith("LPA:1$smdp.example.net$GV-E0001-7Q2K"));
    }

    @Test
    public void autoScanLinksTheSimInTheDevice() {
        insertSim("8944500102030405061");
        Activity home = home("{\"user_id\":\"1001\",\"fname\":\"Ada\",\"lname\":\"Lim\",\"country_id\":\"1\"}");
        // This is the ICCID that LinkPackTest types, so answering Yes to the prompt links the same
        // pack, GVS0001.
        click(home, "Yes");
        Activity popup = opened(PopupInfoActivity.class);
        assertTrue(shownTexts(popup).contains("Your pack GVS0001 is linked to your account."));
    }
}
