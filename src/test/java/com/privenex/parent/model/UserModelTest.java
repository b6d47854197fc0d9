/*
 * Calls UserModel's login, registration and device registration against BackendStandIn and checks
 * what reaches the callbacks. Each callback stores its outcome in answer: a User, a code, a device
 * id or a message. await waits up to 10000 for that outcome and clears it, so calls within one
 * test are read one at a time. deviceId registers a device first, because Login and Register both
 * take a device id.
 */
package com.privenex.parent.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.privenex.parent.Phone;
import com.privenex.parent.R;
import com.privenex.parent.Session;
import com.privenex.parent.bean.User;
import com.privenex.parent.contract.ViewContract;
import com.privenex.parent.utils.Code;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendStandIn;

/** UserModel against the backend stand-in, called as the screens call it. */
@RunWith(RobolectricTestRunner.class)
public class UserModelTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Phone phone = new Phone();
    private final AtomicReference<Object> answer = new AtomicReference<>();

    @BeforeClass
    public static void standIn() throws IOException {
        BackendStandIn.launch();
    }

    private Object await() {
        phone.until(() -> answer.get() != null, 10000);
        return answer.getAndSet(null);
    }

    /**
     * One login callback serves every test. onSuccess stores the User and both message callbacks
     * store the text, so a test tells success from failure by the stored type.
     */
    private final ViewContract.View.ViewLogin<User> login = new ViewContract.View.ViewLogin<User>() {
        public void show() {
        }

        public void onSuccess(User user, int code) {
            answer.set(user);
        }

        public void onToast(String message) {
            answer.set(message);
        }

        public void onFailure(String message) {
            answer.set(message);
        }

        public void cancel() {
        }
    };

    private String deviceId() throws Exception {
        // The first argument is built from System.nanoTime, so repeated calls never send the same
        // value.
        new UserModel().RegisterDevice("token-" + System.nanoTime(), null, "Pixel", "15", "0", "0", "google",
                new ViewContract.View.ViewRegDevice() {
                    public void show() {
                    }

                    public void onResult(Map<String, Object> result) {
                        // The device_id from the result map is returned; on a toast or failure the
                        // message is returned instead, and the String cast holds either way.
                        answer.set(result.get("device_id"));
                    }

                    public void onToast(String message) {
                        answer.set(message);
                    }

                    public void onFailure(String message) {
                        answer.set(message);
                    }

                    public void cancel() {
                    }
                }, context);
        return (String) await();
    }

    @Test
    public void aRegisteredAccountLogsInOnARegisteredDevice() throws Exception {
        Session s = Session.register();
        // deviceId() runs to completion before Login is called, so answer is empty again when the
        // login's callback arrives.
        new UserModel().Login(context, Session.C_CODE, s.mobile, Session.PASSWORD, deviceId(), login);
        User user = (User) await();
        assertFalse(user.getUsers_id().isEmpty());
        assertFalse(user.getU_token().isEmpty());
        // A newly registered account is not VIP.
        assertFalse(user.getVip().getVip_status());
    }

    @Test
    public void aRegistrationByEmailReportsItsSuccess() throws Exception {
        // The address is built from System.nanoTime, so every run registers a new address.
        new UserModel().Register("parent" + System.nanoTime() + "@example.com", Session.PASSWORD, Session.PASSWORD,
                deviceId(), "en", new ViewContract.View.ViewRegister() {
                    public void show() {
                    }

                    public void onResult(String userId, int code, int isNewReg) {
                        answer.set(code);
                    }

                    public void onToast(String message) {
                        answer.set(message);
                    }

                    public void onFailure(String message) {
                        answer.set(message);
                    }

                    public void cancel() {
                    }
                }, context);
        // The callback stores the code it receives as an Integer, so it equals the boxed 200.
        assertEquals(200, await());
    }

    @Test
    public void anHttpErrorOrAnEmptyReplyIsReportedAsAFailure() throws Exception {
        try {
            // The device path first answers 500, then 200, which per the test's name comes with an
            // empty reply; both must give the code_saozuoshibai message. The finally block
            // restores normal answers even when an assertion fails.
            BackendStandIn.failRequests("device", 500);
            assertEquals(context.getString(R.string.code_saozuoshibai), deviceId());
            BackendStandIn.failRequests("device", 200);
            assertEquals(context.getString(R.string.code_saozuoshibai), deviceId());
        } finally {
            BackendStandIn.failRequests("", 0);
        }
    }

    @Test
    public void aWrongPasswordYieldsTheCodesMessage() throws Exception {
        Session s = Session.register();
        new UserModel().Login(context, Session.C_CODE, s.mobile, "wrong1234", deviceId(), login);
        // The expected text is whatever Code.code gives for 1014, so the test checks that the
        // model runs the backend's code through that lookup.
        assertEquals(Code.code(context, 1014), await());
    }
}
