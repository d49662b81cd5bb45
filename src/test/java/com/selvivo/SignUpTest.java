package com.selvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.widget.EditText;

import com.selvivo.activities.OldOrdersActivity;
import com.selvivo.activities.SignUpActivity;
import com.selvivo.activities.VerifyCustomerBySMSActivity;
import com.selvivo.controls.FleetApplication;
import com.selvivo.controls.Keys;
import com.selvivo.mfleet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** J4, J5 and J6: signing up, verifying by SMS and asking for a new code. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /** Points the app at the fleet server stand-in before it reads the address. */
    private final String server = Phone.server.url();

    private SignUpActivity signUp(String name, String email, String phone, String password, String confirm) {
        // Fills the five fields and taps Create, then returns without waiting. Local checks have
        // shown their toast by then, while a server request still needs a waitFor.
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_fullname)).setText(name);
        ((EditText) activity.findViewById(R.id.et_email)).setText(email);
        ((EditText) activity.findViewById(R.id.et_mobile)).setText(phone);
        ((EditText) activity.findViewById(R.id.et_passwrod)).setText(password);
        ((EditText) activity.findViewById(R.id.et_password_confirm)).setText(confirm);
        activity.findViewById(R.id.tvCreate).performClick();
        return activity;
    }

    @Test
    public void inputChecksGiveTheirToasts() {
        // An empty mobile number is caught before any request is sent.
        signUp("Ann Lee", "ann@mail.example", "", "secret123", "secret123");
        assertEquals("Please fill all the required fields", ShadowToast.getTextOfLatestToast());
        // A domain without a dot fails the e-mail rule.
        signUp("Ann Lee", "ann@mail", "5550001", "secret123", "secret123");
        assertEquals("Incorrect e-mail address", ShadowToast.getTextOfLatestToast());
        // A confirmation that differs from the password is refused.
        signUp("Ann Lee", "ann@mail.example", "5550001", "secret123", "secret124");
        assertEquals("Passwords do not match", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signUpThenVerifyWithAWrongAResentAndTheRightCode() throws Exception {
        SignUpActivity signUp = signUp("Bea Kim", "bea@mail.example", "5550002", "secret123", "secret123");
        // After a successful sign-up the next started activity is the verification screen, and the
        // server's code id is kept in preferences.
        Phone.waitFor(() -> shadowOf(signUp).peekNextStartedActivity() != null);
        assertEquals(VerifyCustomerBySMSActivity.class.getName(), shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
        // This first code id is kept to check later that a resend replaces it.
        String firstCodeId = PreferenceManager.getDefaultSharedPreferences(signUp).getString(Keys.codeIdKey, "");

        // Built with no intent, so the phone number it shows can only come from state stored
        // during sign-up.
        VerifyCustomerBySMSActivity verify = Robolectric.buildActivity(VerifyCustomerBySMSActivity.class).setup().get();
        assertEquals("5550002", Phone.text(verify, R.id.et_phone));
        // An empty code field is refused locally with its own toast.
        verify.findViewById(R.id.tv_verify).performClick();
        assertEquals("Please fill all the fields", ShadowToast.getTextOfLatestToast());

        ((EditText) verify.findViewById(R.id.et_code)).setText("wrong");
        // A code the server does not accept gives the wrong-code toast.
        verify.findViewById(R.id.tv_verify).performClick();
        Phone.waitFor(() -> "The verification code is wrong".equals(ShadowToast.getTextOfLatestToast()));

        // Asking for a new code stores the new code id both in preferences and in
        // FleetApplication.codeId.
        verify.findViewById(R.id.tv_resend_code).performClick();
        Phone.waitFor(() -> "A new code was sent".equals(ShadowToast.getTextOfLatestToast()));
        String codeId = PreferenceManager.getDefaultSharedPreferences(verify).getString(Keys.codeIdKey, "");
        assertNotEquals(firstCodeId, codeId);
        assertEquals(codeId, FleetApplication.codeId);

        ((EditText) verify.findViewById(R.id.et_code)).setText(Phone.server.smsCode(firstCodeId));
        // The first code is no longer accepted once a new one has been sent.
        verify.findViewById(R.id.tv_verify).performClick();
        Phone.waitFor(() -> "The verification code is wrong".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) verify.findViewById(R.id.et_code)).setText(Phone.server.smsCode(codeId));
        // The current code verifies the phone and opens the order list.
        verify.findViewById(R.id.tv_verify).performClick();
        Phone.waitFor(() -> shadowOf(verify).peekNextStartedActivity() != null);
        assertEquals("Your phone number is verified", ShadowToast.getTextOfLatestToast());
        assertEquals(OldOrdersActivity.class.getName(), shadowOf(verify).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void takenEmailAndPhoneAreShownOnePerLine() throws Exception {
        // A customer already registered on the server provides an e-mail and phone that are both
        // taken.
        Map<String, Object> customer = Phone.newCustomer("secret123");
        SignUpActivity signUp = signUp("Cal Roe", "" + customer.get("email"), "" + customer.get("mobile_phone"), "secret123", "secret123");
        Phone.waitFor(() -> ShadowToast.getLatestToast() != null);
        // Both server reasons come in one toast, each ending with \r\n.
        assertEquals("customer with this email already exists.\r\ncustomer with this mobile phone already exists.\r\n",
                ShadowToast.getTextOfLatestToast());
    }
}
