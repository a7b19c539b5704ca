/*
 * Entry screen of the login flow, with three buttons that push the register, verification and user
 * login screens. It is the register screen's delegate, so a finished registration continues
 * straight to the user login screen. Leaving by back or by the left navigation item clears the app
 * delegate's activity reference, starts SplashActivity and finishes the current activity.
 */
package com.pritatra.qtaiwan.logincontrollers;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pritatra.qtaiwan.GSAppDelegate;
import com.pritatra.qtaiwan.R;
import com.pritatra.qtaiwan.SplashActivity;
import com.pritatra.qtaiwan.parentcontrollers.GSActivity;
import com.pritatra.qtaiwan.parentcontrollers.GSFragment;

public class LoginFragment extends GSFragment implements GSActivity.NavigationBarButtonItemDelegate, GSActivity.BackPressedListener, RegisterFragment.RegisterFragmentDelegate {
	
	private Button registButton;
	private Button vertificateButton;
	private Button loginButton;
	
    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();
        
        return fragment;
    }
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_login, container, false);
		
		this.registButton = (Button) rootView.findViewById(R.id.button_regist);
		this.vertificateButton = (Button) rootView.findViewById(R.id.button_vertificate);
		this.loginButton = (Button) rootView.findViewById(R.id.button_login);
		
		this.registButton.setOnClickListener(this.onClickListener);
		this.vertificateButton.setOnClickListener(this.onClickListener);
		this.loginButton.setOnClickListener(this.onClickListener);
		
		return rootView;
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// The three checks are independent, but a click comes from one view, so at most one
			// screen is pushed.
			if (v == registButton) {
				// Passing this fragment as delegate is what makes didRegisterAccount run after
				// registration succeeds.
				RegisterFragment registerFragment = RegisterFragment.newInstance(LoginFragment.this);
				pushFragment(registerFragment);
			}
			
			if (v == vertificateButton) {
				VertificationFragment vertificationFragment = VertificationFragment.newInstance();
				pushFragment(vertificationFragment);
			}
			
			if (v == loginButton) {
				UserLoginFragment userLoginFragment = UserLoginFragment.newInstance();
				pushFragment(userLoginFragment);
			}
		}
	};

	@Override
	public void OnNavigationBarLeftItemClick() {
		GSAppDelegate.sharedApplication().mActivity = null;
		Intent intent = new Intent(getActivity(), SplashActivity.class);
		startActivity(intent);
		// Finishing removes this activity, so back from the splash screen does not return to the
		// login flow.
		getActivity().finish();
	}


	@Override
	public void onBackPressed() {
		// Back behaves exactly like the left navigation item.
		this.OnNavigationBarLeftItemClick();
	}


	@Override
	public void didRegisterAccount() {
		UserLoginFragment userLoginFragment = UserLoginFragment.newInstance();
		pushFragment(userLoginFragment);
	}

}
