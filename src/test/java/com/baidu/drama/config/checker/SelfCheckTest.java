/*
 * Runs SelfCheckerService under Robolectric and reads the outcome that ReportStore keeps in the
 * app's report file. The first test waits until the status leaves REPORT_STATUS_EMPTY, meaning the
 * check has finished. The test's package is not signed with the app's key, so any result except
 * passed is accepted. The second test writes a passed report first and gives the service half a
 * second; the status must still read passed afterwards.
 */
package com.baidu.drama.config.checker;

import android.content.Context;

import com.baidu.drama.Application;
import com.baidu.drama.testing.FakeApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.FileWriter;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/**
 * The package self-check: a package not signed with the app's key never passes, and the one stored
 * outcome is not checked again.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfCheckTest {

    private final Context app = Application.get();

    @Test
    public void aPackageNotSignedWithTheAppsKeyIsReportedAsFailed() {
        ServiceController<SelfCheckerService> service = Robolectric.buildService(SelfCheckerService.class).create();
        FakeApiServer.await(() -> ReportStore.readReportStatus(app) != ReportStore.REPORT_STATUS_EMPTY);

        assertNotEquals(ReportStore.REPORT_STATUS_PASSED, ReportStore.readReportStatus(app));
        service.destroy();
    }

    @Test
    public void aStoredOutcomeIsNotCheckedAgain() throws Exception {
        try (FileWriter writer = new FileWriter(ReportStore.getReportFile(app))) {
            writer.write(CheckerResult.passedReport());
        }
        ServiceController<SelfCheckerService> service = Robolectric.buildService(SelfCheckerService.class).create();
        // await only polls a condition, so here it serves as a 500 ms wait that also runs the main
        // looper, giving the service time to rewrite the report.
        long later = System.currentTimeMillis() + 500;
        FakeApiServer.await(() -> System.currentTimeMillis() > later);

        assertEquals(ReportStore.REPORT_STATUS_PASSED, ReportStore.readReportStatus(app));
        service.destroy();
    }
}
