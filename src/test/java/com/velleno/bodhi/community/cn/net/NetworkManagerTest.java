/*
 * Checks that NetworkManager answers every request through its callback: a refused upload reaches
 * onFailure, a GET the backend serves reaches onSuccess with the body, and the same GET made
 * inside Wait.offline reaches onFailure. Each callback writes into a one-element array, which the
 * waiting lambdas can read.
 */
package com.velleno.bodhi.community.cn.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velleno.bodhi.community.cn.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {

    /** Keeps what reached the callback: "ok " and the body, or "failed". */
    static DataBackInterFace into(String[] seen) {
        return new DataBackInterFace() {
            // onSuccess returns null; what it returns plays no part in these checks.
            public String onSuccess(String json) { seen[0] = "ok " + json; return null; }
            public void onFailure(String json) { seen[0] = "failed"; }
        };
    }

    @Test
    public void aRefusedUploadAndAGetThatFailsOrSucceedsEachAnswerTheirCallback() throws Exception {
        Backend.start();
        Backend.reset();
        String[] upload = new String[1], get = new String[1], offline = new String[1];
        File picture = File.createTempFile("refused", ".jpg");
        NetworkManager.getinstance().okHttpUploadImage("https://community.example/uploads/none", picture, "", into(upload)); // 404
        NetworkManager.getinstance().getDataFromServe("https://api.example/conf", into(get));
        // The upload and the GET run at the same time, so the test waits until both have answered.
        Wait.until(() -> upload[0] != null && get[0] != null);
        assertEquals("failed", upload[0]);
        // The body is given as the assertion message, so a failure shows what came back.
        assertTrue(get[0], get[0].startsWith("ok {\"code\""));
        Wait.offline(() -> {
            NetworkManager.getinstance().getDataFromServe("https://api.example/conf", into(offline));
            Wait.until(() -> offline[0] != null);
        });
        assertEquals("failed", offline[0]);
    }
}
