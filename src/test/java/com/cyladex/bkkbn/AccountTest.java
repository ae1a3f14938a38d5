package com.cyladex.bkkbn;

import android.content.Intent;
import android.widget.Spinner;

import com.cyladex.bkkbn.activity.DashboardActivity2;
import com.cyladex.bkkbn.activity.ForgotPassActivity;
import com.cyladex.bkkbn.activity.LoginActivity;
import com.cyladex.bkkbn.activity.RegisterActivity;
import com.cyladex.bkkbn.utils.ConstantValue;
import com.cyladex.bkkbn.utils.SharedPreferenceManager;
import com.cyladex.bkkbn.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTestBase {

    @Test
    public void logInStoresTheUserAndOpensTheDashboard() {
        login("petugas@example.com", "rahasia");

        assertEquals("Petugas Lapangan", SharedPreferenceManager.getString(app, ConstantValue.NAME_ID));
        assertEquals("3201010101010001", SharedPreferenceManager.getString(app, ConstantValue.NIK_ID));
        String token = SharedPreferenceManager.getString(app, ConstantValue.TOKEN_ID);
        assertTrue(backend("GET", "task/listtask", token, null).has("data"));
    }

    @Test
    public void wrongOrEmptyPasswordStaysOnLoginWithItsMessage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edUsernameInput, "petugas");
        type(login, R.id.edPasswordInput, "salah");
        login.findViewById(R.id.btnLogin).performClick();
        String toast = waitForToast("Login gagal, ");
        assertTrue(toast, toast.contains("salah"));

        type(login, R.id.edPasswordInput, "");
        login.findViewById(R.id.btnLogin).performClick();
        waitForToast("Password tidak boleh kosong");
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void savedLoginGoesStraightToTheDashboard() {
        login("petugas", "rahasia");

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(DashboardActivity2.class.getName(), next.getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void registerFromTheLoginScreenThenLogIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tvRegister).performClick();
        RegisterActivity register = next(login, RegisterActivity.class);

        Spinner province = register.findViewById(R.id.registerSpinnerProvinsi);
        Spinner kabupaten = register.findViewById(R.id.registerSpinnerKabupaten);
        waitUntil("provinces", () -> province.getAdapter() != null && province.getAdapter().getCount() == 4);
        province.setSelection(2);
        waitUntil("kabupaten of Jawa Tengah", () -> kabupaten.getAdapter() != null
                && kabupaten.getAdapter().getItem(0).toString().contains("Cilacap"));
        fillRegisterForm(register, "rahasia123");
        register.findViewById(R.id.btnRegister).performClick();
        waitForToast("Terima kasih");
        next(register, LoginActivity.class);

        login("wati", "rahasia123");
        assertEquals("Wati Lestari", SharedPreferenceManager.getString(app, ConstantValue.NAME_ID));
        assertEquals("33", SharedPreferenceManager.getString(app, ConstantValue.PROVINCE_ID));
    }

    @Test
    public void registerWithPasswordsThatDifferSendsNothing() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        Spinner kabupaten = register.findViewById(R.id.registerSpinnerKabupaten);
        waitUntil("kabupaten", () -> kabupaten.getAdapter() != null && kabupaten.getAdapter().getCount() > 0);
        fillRegisterForm(register, "lain");
        register.findViewById(R.id.btnRegister).performClick();

        waitForToast("doesnt match");
        assertNull(shadowOf(register).getNextStartedActivity());
        assertFalse(backend("POST", "user/login", null, "email=wati&password=" + Utils.md5("rahasia123")).has("data"));
    }

    @Test
    public void forgotPasswordShowsTheServerAnswer() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tvForgotPassword).performClick();
        ForgotPassActivity forgot = next(login, ForgotPassActivity.class);

        type(forgot, R.id.etForgotEmail, "petugas@example.com");
        forgot.findViewById(R.id.btnForgotSend).performClick();
        waitUntil("an answer", () -> !text(forgot.getWindow().getDecorView(), R.id.tvForgotMessage).isEmpty());
        String registered = text(forgot.getWindow().getDecorView(), R.id.tvForgotMessage);

        type(forgot, R.id.etForgotEmail, "siapa@example.com");
        forgot.findViewById(R.id.btnForgotSend).performClick();
        waitUntil("another answer", () -> !text(forgot.getWindow().getDecorView(), R.id.tvForgotMessage).equals(registered));
        assertNotEquals(registered, text(forgot.getWindow().getDecorView(), R.id.tvForgotMessage));
    }

    private static void fillRegisterForm(RegisterActivity register, String rePassword) {
        type(register, R.id.username_input, "wati");
        type(register, R.id.email_input, "wati@example.com");
        type(register, R.id.name_input, "Wati Lestari");
        type(register, R.id.phone_input, "081298765432");
        type(register, R.id.nik_input, "3374010101010002");
        type(register, R.id.pass_input, "rahasia123");
        type(register, R.id.repass_input, rePassword);
    }
}
