/*
 * Declares a conversion from a response value for a reflected field.
 */
package com.fenrero.pfclient.module.test.data.imp.properties.clientinfo;

import java.lang.reflect.Field;

public interface Parseable<S, T> {
    public <T> T instanceOf(Field f, S responseField);

}
