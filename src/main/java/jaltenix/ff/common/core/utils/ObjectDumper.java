/*
 * Builds a one-line text of an object by reflection. It writes the simple class name, then
 * name=value for each non-static field returned by FlexCommonUtils.getAllClassFields,
 * comma-separated inside brackets.
 */
package jaltenix.ff.common.core.utils;

import jaltenix.ff.common.core.exceptions.FlexInternalException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Dumps an object as its simple class name followed by every non-static field and its value,
 * e.g. JavaBeanAttribute[mAttributeName=Id, mAttributeType=class java.lang.Integer].
 */
public class ObjectDumper {

    private Object mObject;

    public ObjectDumper(Object pObject) {
        mObject = pObject;
    }

    public String dump() {
        StringBuilder sb = new StringBuilder(mObject.getClass().getSimpleName());
        sb.append('[');
        boolean first = true;
        for (Field field : FlexCommonUtils.getAllClassFields(mObject.getClass())) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            if (!first) {
                sb.append(", ");
            }
            first = false;
            sb.append(field.getName());
            sb.append('=');
            try {
                // Private fields need setAccessible before get can read them; any reflective
                // failure is rethrown as FlexInternalException naming the field and the class.
                field.setAccessible(true);
                // The value goes through String.valueOf, so a nested POJO is dumped through its
                // own toString and a null field prints as null.
                sb.append(field.get(mObject));
            }
            catch (Exception e) {
                throw new FlexInternalException("Unable to read field " + field.getName() + " of " + mObject.getClass(), e);
            }
        }
        sb.append(']');
        return sb.toString();
    }
}
