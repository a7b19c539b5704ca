/*
 * Hosts the login flow by installing a new LoginFragment as the main fragment after the base
 * activity setup.
 */
package com.pritatra.qtaiwan.logincontrollers;

import android.os.Bundle;

import com.pritatra.qtaiwan.parentcontrollers.GSActivity;

public class LoginActivity extends GSActivity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        LoginFragment loginFragment = LoginFragment.newInstance();
        this.addMainFragment(loginFragment);
    }

}
