/*
 * Checks how CompanyManagerActivity loads when opened as the person centre opens it. It shows a
 * header, asks the cloud for the user's joins and the company list, then for each listed company
 * asks its info, its joins and its areas. The asked helper gathers one parameter from a list of
 * requests into a set, so the per-company requests can be matched without depending on order. The
 * controller is kept in a field so tearDown can pause, stop and destroy the activity.
 */
package com.mivoria.z1.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudHouses;
import com.mivoria.z1.cloud.CloudStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CompanyManagerActivityTest {
    private CloudStandIn cloud;
    private ActivityController<CompanyManagerActivity> controller;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Duplicate values collapse in the set. Only together with the counts of exactly 2 does this
     * prove each company was asked once.
     */
    private static Set<String> asked(List<CloudStandIn.Request> requests, String param) {
        Set<String> out = new HashSet<>();
        for (CloudStandIn.Request r : requests) {
            out.add(r.param(param));
        }
        return out;
    }

    @Test
    public void theCompaniesAndTheUserJoinsAreAskedForAndEachCompanyInTurn() throws InterruptedException {
        CloudHouses houses = CloudHouses.of(cloud);
        CloudHouses.Company first = houses.addCompany("总部");
        CloudHouses.Company second = houses.addCompany("分公司");
        // Only the second company gets a join for the user, yet both companies are expected to be
        // asked about.
        houses.addMyJoin(second, 0);

        // as the person centre opens it
        controller = Robolectric.buildActivity(CompanyManagerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CompanyManagerActivity.class)).setup();
        CompanyManagerActivity activity = controller.get();
        // Right after setup, the header reads "示例公司".
        assertEquals("示例公司", ((TextView) activity.findViewById(R.id.tv_home_name)).getText().toString());

        assertNotNull(cloud.awaitRequest("office/join/my", 5000));
        assertNotNull(cloud.awaitRequest("office/company/list", 5000));
        // Waits until each per-company endpoint has been called exactly twice, one call for each
        // of the two companies.
        assertTrue(TestCloud.waitOnMain(() -> cloud.requests("office/area/list").size() == 2
                && cloud.requests("office/company/info").size() == 2 && cloud.requests("office/join/list").size() == 2));
        Set<String> ids = Set.of(first.id, second.id);
        assertEquals(ids, asked(cloud.requests("office/company/info"), "id"));
        assertEquals(ids, asked(cloud.requests("office/join/list"), "companyId"));
        assertEquals(ids, asked(cloud.requests("office/area/list"), "companyId"));
        // Area lists are asked for with POST.
        assertEquals("POST", cloud.lastRequest("office/area/list").method);
    }
}
