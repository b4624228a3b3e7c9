/*
 * Runs the login screen, which has two paths: a name-and-password form and a Facebook session. The
 * Facebook session is driven by the SDK's UiLifecycleHelper, which receives the lifecycle calls
 * forwarded below. Each path first sets the matching session manager on the application, then
 * shows the progress bar and asks the application to log in or sign up. The result arrives later
 * through loginListener. Success opens the menu and closes this screen; an error hides the
 * progress bar and shows a toast.
 */
package com.dravelio.meit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dravelio.meit.objectmodel.MeitSessionManager;
import com.dravelio.meit.objectmodel.UserInfo;
import com.dravelio.meit.util.Constants;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;

public class LoginActivity extends MeitActivity{
	
    /**
     * Created in onCreate with the session callback. onResume, onPause, onDestroy,
     * onSaveInstanceState and onActivityResult all use it, so it must exist before any of them
     * runs.
     */
    private UiLifecycleHelper uiHelper;
	 TextView editTextLoginNameOrEmail;
	 TextView editTextLoginPassword;
     TextView forgotPassText;
     TextView signUpText;
     TextView textViewLoginNeed;
     Button btnLogin;
    
    @Override
    public void onResume() {
        super.onResume();
        uiHelper.onResume();
    }
    
    protected void onSessionStateChange(Session session, SessionState state,
            Exception exception) {    	
        Log.d("LoginActivity", String.format("New session state: %s", state.toString()));
        // Only an opened session acts. Any other state is just logged. A Facebook login goes
        // through doSignupFB, and its result arrives through the same signup callbacks as the form
        // path.
        if(state.isOpened()) {
        	setSessionManager(true);
        	MeitApplication app = getMeitApplication();
        	showProgressBar();
        	app.doSignupFB();
        }
    }
    
    /**
     * Replaces the session manager held by the application with either the Facebook one or the
     * app's own one. The choice follows the path the user took for this attempt.
     */
    private void setSessionManager(boolean facebook) {
    	Context ctx = getMeitApplication();
    	if (facebook) {
    		getMeitApplication().setSessionManager(
    				MeitSessionManager.SessionManagerFactory.getFacebookSessionManager(ctx));
    	} else {
    		getMeitApplication().setSessionManager(
    				MeitSessionManager.SessionManagerFactory.getMeitSessionManager(ctx));
    	}
    }

    
    
    


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook login flow returns its result through this activity, so the helper must see
        // every activity result.
        uiHelper.onActivityResult(requestCode, resultCode, data);
    }
    
    
    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
        // Unregisters the listener so the application no longer calls back into this screen once
        // it is destroyed, even if a login is still running.
        uninstallLoginEvents();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
        uiHelper = new UiLifecycleHelper(this, callback);
        uiHelper.onCreate(savedInstanceState);
        
        editTextLoginNameOrEmail=(TextView) findViewById(R.id.editTextLoginNameOrEmail);		
		editTextLoginPassword= (TextView) findViewById(R.id.editTextLoginPassword);
        
		forgotPassText=(TextView) findViewById(R.id.loginTextViewForgotPass);
		forgotPassText.setOnClickListener(listener);
        
        signUpText=(TextView) findViewById(R.id.logintextViewSignup);
		signUpText.setOnClickListener(listener);
		
		textViewLoginNeed=(TextView) findViewById(R.id.textViewLoginNeed);
		textViewLoginNeed.setOnClickListener(listener);
        
		btnLogin=(Button) findViewById(R.id.loginBtnLogin);
		btnLogin.setOnClickListener(listener);
		
		// The listener stays registered with the application until gotoMenuActivity or onDestroy
		// removes it. Errors leave it registered, so the user can retry.
		installLoginEvents();
		
		setupFonts();
	}

	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
		
		
		

	};
	
	/**
	 * One listener serves all four views and tells them apart by identity. The signup text and
	 * textViewLoginNeed both lead to the signup screen.
	 */
	View.OnClickListener listener= new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v.equals(forgotPassText)){
				doForgotPassword();
			} else if (v.equals(signUpText) || v.equals(textViewLoginNeed)){
				doSignup();
			} else if (v.equals(btnLogin)){
				 doLogin();
			}
		}
		
		
	};

	protected void doForgotPassword() {
		navigateToDraveLio();
	}

	protected void doSignup() {
		
		startActivity(SignupActivity.class, null);
		
	}

	
	/**
	 * The listener is removed before the menu starts, so a late event cannot run this method
	 * again. finish() then drops the login screen from the back stack.
	 */
	private void gotoMenuActivity(){
		uninstallLoginEvents();
		hideProgressBar();
		gotoMenuActivityInternal();
		finish();
	}

	
	private enum LoginEventType { LE_LOGIN, LE_SIGN_UP};
	
	/**
	 * For an Exception, only server errors that Constants recognises produce a message. Any other
	 * exception leaves the text empty, so the toast reads just "Error occurred: ". Errors that are
	 * not exceptions are shown through their toString.
	 */
	private void handleError(Object error, LoginEventType type){
		hideProgressBar();
		String errorMsg= "";
		if (error instanceof Exception){
			Exception errorEx=(Exception) error;
			if (Constants.ServerErrors.isServerException(errorEx)) {
				errorMsg=Constants.ServerErrors.getErrorMessageString(errorEx, this);
			};
		}
		else {
			errorMsg=error.toString();
		}
		Toast.makeText(this, "Error occurred: " + errorMsg, Toast.LENGTH_LONG).show();
	}
	
	
	/**
	 * Both success callbacks lead to the menu. Both error callbacks only report the error.
	 */
	MeitApplication.OnLoginEvents loginListener=  new MeitApplication.OnLoginEvents(){

		@Override
		public void onSignup(UserInfo userInfo) {
			gotoMenuActivity();			
		}

		@Override
		public void onSignupError(Object error) {
			handleError(error, LoginEventType.LE_SIGN_UP);
		}

		@Override
		public void onLogin(UserInfo userInfo) {
			gotoMenuActivity();
		}

		@Override
		public void onLoginError(Object error) {
			handleError(error, LoginEventType.LE_LOGIN);
		}
	};
	
	private void installLoginEvents() {
    	MeitApplication app=getMeitApplication();
    	app.addOnLoginEvents(loginListener);
    }
    
    private void uninstallLoginEvents() {
    	MeitApplication app=getMeitApplication();
    	app.removeOnLoginEvents(loginListener);
    }



	protected void doLogin() {

		String login= editTextLoginNameOrEmail.getText().toString();
		String pass= editTextLoginPassword.getText().toString();

		// The app's own session manager is set before the fields are checked, so even an attempt
		// with empty fields switches the manager away from Facebook.
		setSessionManager(false);
		
		// The request is sent only when both fields are non-empty. A name of "a" with an empty
		// password stops here with a toast, and the progress bar stays hidden.
		if (login.isEmpty() || pass.isEmpty()){
			 Toast.makeText(this, R.string.login_must_specify_login_and_pass, Toast.LENGTH_LONG).show();
			 return;
		}
		
		showProgressBar();
		
    	MeitApplication app=getMeitApplication();
		app.doLogin(login,pass);
		
		
	}
	
	private void showProgressBar(boolean visible) {
		// The bar is looked up on every call. If the layout has no bar, the call does nothing.
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
		if (progressBar!=null){
    		progressBar.setVisibility(visible ? View.VISIBLE: View.GONE);
    	}		
	}
	
	private void showProgressBar() { showProgressBar(true);}
	private void hideProgressBar() { showProgressBar(false);}


	
}
