/*
 * Dispatches a button press to one of two paths. Types registered in the delegator (directory,
 * email, app launch and URL variants) run through a ButtonHandler on an AsyncTask. Any other type
 * falls back to ButtonDelegator's fragment map, and the resulting fragment is tracked as an
 * analytics event and shown in the drawer activity. handle first gates buttons that require
 * registration. It shows the login screen for an invalid user, or re-authenticates an expired one
 * with stored credentials and then re-dispatches the button. handleChild skips that gate and
 * places the fragment at a given position in the back stack.
 */
package com.fenrero.pfclient.module.politician2.data;

import android.os.AsyncTask;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.fenrero.pfclient.activities.DrawerBaseActivity;
import com.fenrero.pfclient.core.authentication.AuthenticationAsyncTask;
import com.fenrero.pfclient.core.authentication.AuthenticationPreferences;
import com.fenrero.pfclient.core.data.Delegator;
import com.fenrero.pfclient.core.data.Handler;
import com.fenrero.pfclient.module.directory2.Directory2ButtonHandler;
import com.fenrero.pfclient.module.politician2.ApplaunchButtonHandler;
import com.fenrero.pfclient.module.politician2.EmailButtonHandler;
import com.fenrero.pfclient.module.politician2.URLButtonHandler;
import com.fenrero.pfclient.module.politician2.URLExternalButtonHandler;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;

public class CBDelegator extends Delegator<CBDelegator.ButtonHandler> {

    /**
     * Before execution, dispatch sets the handler's activity, button and, through handle only, the
     * clear-to-parent flag. Subclasses read these in the three phase methods.
     */
    public static abstract class ButtonHandler extends Handler {
        protected DrawerBaseActivity activity;
        protected CMSButton button;
        /**
         * Defaults to false. handleChild never sets it, so a handler reached from there sees false
         * unless it was set earlier.
         */
        protected boolean clearToParent = false;

        public void setActivity(DrawerBaseActivity activity) {
            this.activity = activity;
        }

        public DrawerBaseActivity getActivity() {
            return activity;
        }

        public void setButton(CMSButton button) {
            this.button = button;
        }

        public CMSButton getButton() {
            return button;
        }

        public void setClearToParent(boolean clearToParent) {
            this.clearToParent = clearToParent;
        }

        public boolean getClearToParent() {
            return clearToParent;
        }

        /**
         * Runs on the AsyncTask worker thread, between doPreExecute and doPostExecute, which both
         * run on the main thread.
         */
        public abstract void doBackground();

        public abstract void doPostExecute();

        public abstract void doPreExecute();
    }

    /**
     * Each instance registers its own handler types, so every new CBDelegator, including those
     * ButtonManager creates per button, can answer hasHandler and resolve.
     */
    public CBDelegator() {
        setup();
    }

    public void setup() {
        // "directory" and "directory2" map to the same handler class.
        super.addHandler("directory", Directory2ButtonHandler.class);
        super.addHandler("directory2", Directory2ButtonHandler.class);
        super.addHandler("email", EmailButtonHandler.class);
        super.addHandler("applaunch", ApplaunchButtonHandler.class);
        super.addHandler("url", URLButtonHandler.class);
        super.addHandler("url_external", URLExternalButtonHandler.class);
    }

    /**
     * Does nothing for a null or empty target type. Registration-gated buttons never reach a
     * handler or fragment here until the user is valid and not expired.
     */
    public void handle(DrawerBaseActivity activity, CMSButton button, boolean clearToParent) {
        String curBtnType = button.getTargetType();
        if(curBtnType != null && !curBtnType.isEmpty()) {

            // kick user to registration
            if(button.isRegistration() && (!AuthenticationPreferences.isValidUser(activity) || AuthenticationPreferences.isExpired(activity))) {
                // isValidUser is checked before isExpired, so an invalid user always gets the
                // login screen even if the session is also expired.
                if(!AuthenticationPreferences.isValidUser(activity)) {
                    activity.showAuthLogin(button);
                }else if(AuthenticationPreferences.isExpired(activity)) {
                    // oddly call auth login with cached credentials
                    // then repush the button here!
                    String username = AuthenticationPreferences.getUsername(activity);
                    String password = AuthenticationPreferences.getPassword(activity);
                    String button_id = button.getID();

                    // Re-authenticates in the background with the stored username and password.
                    // The button ID travels with the task so the press can be replayed once login
                    // succeeds.
                    new AuthenticationAsyncTask(activity, username, password, button_id) {
                        @Override
                        public void onMemberAuthenticationSuccess() {
                            // let auth task handle success
                            super.onMemberAuthenticationSuccess();

                            // refire the base button here
                            if(getActivity() != null && getActivity() instanceof DrawerBaseActivity && getButtonID() != null && !getButtonID().isEmpty()) {
                                // The button is reloaded by ID from the current JSON and
                                // dispatched again with clearToParent true. If authentication left
                                // it still gated, this repeats the registration branch.
                                DrawerBaseActivity drawerActivity = (DrawerBaseActivity)getActivity();
                                CMSButton cBtn = ButtonManager.getButtonFromId(getButtonID(), getActivity());
                                new CBDelegator().handle(drawerActivity, cBtn, true);
                            }
                        }
                    }.execute();
                }
            }else{
                // find appropriate button handler
                ButtonHandler curHandler =  super.resolve(curBtnType);
                // When resolve finds a registered handler, the fragment fallback is skipped
                // entirely.
                if(curHandler != null) {
                    curHandler.setActivity(activity);
                    curHandler.setButton(button);
                    curHandler.setClearToParent(clearToParent);
                    DelegatorAsyncTask task = new DelegatorAsyncTask(curHandler);
                    task.execute();
                } else {
                    // we possibly need a fragment
                    BaseFragment tFragment = ButtonDelegator.fragmentForButton(button, activity);
                    // A null fragment means the type is unknown to both registries or its handler
                    // failed, and the press has no effect.
                    if(tFragment != null) {
                        // track it here
                        String title = button.getLabel();
                        EasyTracker.getInstance(activity.getApplicationContext())
                                .send(MapBuilder.createEvent("act_button", "sub_button_pushed", title, null).build());

                        // show the fragment
                        tFragment.setActionBarTitle(title);
                        // Shows the fragment as the stack origin. handleChild instead inserts it
                        // relative to the supplied stack IDs.
                        activity.showFragmentAsOrigin(tFragment);
                    }
                }
            }
        }
    }

    /**
     * Same dispatch as handle without the registration check or the clear-to-parent flag. stack_id
     * and cur_id are used only on the fragment path.
     */
    public void handleChild(DrawerBaseActivity activity, CMSButton button, String stack_id, String cur_id) {
        String curBtnType = button.getTargetType();
        if (curBtnType != null && !curBtnType.isEmpty()) {
            // find appropriate button handler
            ButtonHandler curHandler = super.resolve(curBtnType);
            if (curHandler != null) {
                curHandler.setActivity(activity);
                curHandler.setButton(button);
                DelegatorAsyncTask task = new DelegatorAsyncTask(curHandler);
                task.execute();
            } else {
                // we possibly need a fragment
                BaseFragment tFragment = ButtonDelegator.fragmentForButton(button, activity);
                if (tFragment != null) {
                    // track it here
                    String title = button.getLabel();
                    EasyTracker.getInstance(activity.getApplicationContext())
                            .send(MapBuilder.createEvent("act_button", "sub_button_pushed", title, null).build());

                    // show the fragment
                    tFragment.setActionBarTitle(title);
                    activity.showFragmentAtIDAndClearToID(tFragment, stack_id, cur_id);
                }
            }
        }
    }

    /**
     * Maps the handler's three phases onto AsyncTask's lifecycle: pre and post on the main thread,
     * background on a worker thread. Each press gets its own task, since an AsyncTask can execute
     * only once.
     */
    public static class DelegatorAsyncTask extends AsyncTask<String, Integer, Long> {
        private ButtonHandler handler;
        public DelegatorAsyncTask(ButtonHandler handler) {

            this.handler = handler;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // perform pre execution if available
            if(handler != null) {
                handler.doPreExecute();
            }
        }

        @Override
        protected Long doInBackground(String... params) {
            // perform background work if available
            if(handler != null) {
                handler.doBackground();
            }
            // The Long result carries no data; onPostExecute ignores it.
            return null;
        }

        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);

            // perform post execution if available
            if(handler != null) {
                handler.doPostExecute();
            }
        }
    }
}
