/*
 * Maps integer notification type keys to the handler classes that act on them, registered through
 * the Delegator base class.
 */
package com.fenrero.pfclient.core.data.handlers;

import com.fenrero.pfclient.activities.DrawerBaseActivity;
import com.fenrero.pfclient.core.data.Delegator;
import com.fenrero.pfclient.module.pushnotification.ExtrasObject;

public class PushNotificationDelegator extends Delegator<PushNotificationDelegator.PushNotificationHandler> {

    /**
     * Each handler receives the hosting activity and the notification extras, whose m field the
     * handlers here display and whose t field holds their target.
     */
    public abstract static class PushNotificationHandler {
        public abstract void handle(DrawerBaseActivity activity, ExtrasObject object);
    }

    /**
     * Five keys are registered: 1, 4, 10, 11 and 12; lookup by key happens in Delegator.
     */
    public PushNotificationDelegator() {
        super();
        super.addHandler(4, MessageHandler.class);
        super.addHandler(1, ExternalURLHandler.class);
        super.addHandler(10, WebappURLHandler.class);
        super.addHandler(12, DirectoryEntryHandler.class);
        super.addHandler(11, DirectoryCategoryHandler.class);
    }
}
