/*
 * Orders objects by the value that a named no-argument public method returns on each, looked up by
 * reflection. compare resolves that method for each object's runtime class through _getMethod,
 * which caches it, then calls it through _getData. Null results sort first; non-null results are
 * compared with compareTo. Lookup and call failures are rethrown as FlexInternalException.
 */
package jaltenix.ff.common.core.utils;

import jaltenix.ff.common.core.exceptions.FlexInternalException;

import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class ReflectionComparator implements Comparator {

    /**
     * Keyed by runtime class, so objects of different classes that share the method name each get
     * their own Method entry.
     */
    private Map<Class,Method> mGetMethodMap = new HashMap<>();
    private String mGetMethodName;

    public ReflectionComparator(String pGetMethodName) {
        mGetMethodName = pGetMethodName;
    }

    private Method _getMethod(Object pObject) {

        // getter lookups are cached per class
        Method getMethod = mGetMethodMap.get(pObject.getClass());
        if (getMethod == null) {

            try {
                // Class.getMethod finds only public methods, inherited ones included, and here
                // only one taking no parameters.
                getMethod = pObject.getClass().getMethod(mGetMethodName);
                getMethod.setAccessible(true);
                mGetMethodMap.put(pObject.getClass(), getMethod);
            }
            catch(Exception e) {
                String msg = "Unable to find " + mGetMethodName + " on " + pObject.getClass();
                throw new FlexInternalException(msg,e);
            }
        }

        return getMethod;
    }

    private Object _getData(Method pGetMethod, Object pObject) {
        Object data = null;
        try {
            data = pGetMethod.invoke(pObject);
        }
        catch(Exception e) {
            String msg = "Exception invokding method - " + pGetMethod + " on " + pObject;
            throw new FlexInternalException(msg,e);
        }
        return(data);
    }

    @Override public int compare(Object pO1, Object pO2) {

        Method getMethod1 = _getMethod(pO1);
        Object object1 = _getData(getMethod1, pO1);

        Method getMethod2 = _getMethod(pO2);
        Object object2 = _getData(getMethod2, pO2);

        // null values sort before non-null values
        if (object1 == null && object2 != null) {
            return(-1);
        }
        if (object1 == null && object2 == null) {
            return 0;
        }
        if (object1 != null && object2 == null) {
            return 1;
        }
        // For example, results 3 and 5 as Integers give a negative value, so the first object
        // sorts first.
        if (object1 instanceof Comparable) {
            Comparable<Object> pC1 = (Comparable)object1;
            Comparable<Object> pC2 = (Comparable)object2;
            return pC1.compareTo(pC2);
        }
        // Reached only when both results are non-null and the first is not Comparable.
        String msg = object1.getClass() + " object must implement Comparable for ReflectionComparator.";
        throw new FlexInternalException(msg);
    }

    @Override public boolean equals(Object pObj) {
        // Falls back to Object's identity equality.
        return super.equals(pObj);
    }
}
