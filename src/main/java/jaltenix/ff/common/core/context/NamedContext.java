package jaltenix.ff.common.core.context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This is a named context. It is an independent element of computation. These context's have a parent context and of
 * course can be named So it makes sense to name them appropriately. For example, a context "UserSession" is good so
 * that a user context can be a sub context of this.
 * 
 * The reason for this is that users are part of a session. any log context should be under a session because in this
 * context the session is active or not. As the session expires, this context also must be removed
 */
public class NamedContext
{
    /**
     * Type tags that each stored value carries; reads must ask for the same tag.
     */
    enum ContextValueTypes
    {
        Integer,
        Long,
        String,
        Object,
        Context
    }

    /**
     * Never set to false, so checkActive never throws.
     */
    private boolean mActive = true;

    // The contexts parent
    private NamedContext mParent;

    // The table that holds all the values. Note it is synchronized.
    private Map<String, ContextValue> mContextValues = new Hashtable<String, ContextValue>();

    // The name of this context
    private String mName;

    // Default
    NamedContext(String pName)
    {
        mName = pName;
    }

    /**
     * Gets the parent.
     * 
     * @return the parent
     */
    NamedContext getParent()
    {
        return mParent;
    }

    // Have I hit the top?
    boolean isRoot()
    {
        // A sub context created with the name "" is also treated as root, and getFullName stops at
        // it.
        if ("".equals(mName))
        {
            return true;
        }
        return false;
    }

    /**
     * Gets the name of this named context.
     * 
     * @return the name
     */
    public final String getName()
    {
        return mName;
    }

    /**
     * Returns a fully qualified name for this Named Context
     * 
     * @return the dot separated name
     */
    public String getFullName()
    {
        // Collect all of the names, going up
        List<String> names = new ArrayList<String>();

        //Create the names collection - in reverse
        for (NamedContext c = this; (c != null) && !c.isRoot(); c = c.getParent())
        {
            names.add(c.getName());
        }

        // Reverse the results
        Collections.reverse(names);

        StringBuilder sb = new StringBuilder("");
        boolean first = true;

        // append - with dots
        for (String name : names)
        {
            // skip blanks
            if (name.trim().length() > 0)
            {
                // append
                if (!first)
                {
                    sb.append('.');
                }

                first = false;
                sb.append(name);
            }
        }

        return sb.toString();
    }

    // Checked if it is active.
    private void checkActive()
    {
        if (!mActive)
        {
            throw new ContextException("Context is not active - " + mName);
        }
    }

    // Remove ... myself
    void removeMe()
    {
        // you actually removed from your parent
        if (mParent != null)
        {
            // Removing from the parent drops the whole subtree, including values and sub contexts.
            mParent.remove(mName);
        }
        else
        {
            // the root cannot be removed, so empty it instead
            mContextValues.clear();
        }
    }

    /**
     * Removes the specified value or sub context and all of the information within it.
     * 
     * @param pName
     */
    public void remove(String pName)
    {
        // remove the value pointed to by pName
        mContextValues.remove(pName);
    }

    // typed lookup shared by the getters
    private Object get(String pName, ContextValueTypes pRequestedType)
    {
        Object value = null;
        ContextValue val = mContextValues.get(pName);

        // sanity
        if (val != null)
        {
            // A name holds one typed value, and reading it as another type throws instead of
            // casting.
            if (val.mValueType != pRequestedType)
            {
                throw new ContextException("Invalid request. Found " + val.mValueType + " instead of " + pRequestedType);
            }

            value = val.mValue;
        }

        return value;
    }

    /**
     * This method should be used with great care. If the underlying object is mutable, we shall be in trouble because
     * multiple threads could be accessing it. This is flagrant violation of the stateless nature of the program.
     * 
     * So use this carefully for objects that are in a random places in this project.
     * 
     * @param pName
     * @return the stored object, or null
     */
    public Object getObject(String pName)
    {
        // make sure this is active
        checkActive();

        // get the context object
        return get(pName, ContextValueTypes.Object);
    }

    /**
     * Saves an object into the context.
     * 
     * @param pName
     *            The KEY.
     * @param pObject
     *            The OBJECT.
     */
    public void putObject(String pName, Object pObject)
    {
        // Create a new value and set the specified object
        ContextValue val = new ContextValue();

        // set type and data
        val.mValueType = ContextValueTypes.Object;
        val.mValue = pObject;

        // putting a new value replaces any existing one
        mContextValues.put(pName, val);
    }

    /**
     * Gets a sub context.
     * 
     * @param pName
     *            The name of the requested context to obtain.
     * @return The sub ctx if it exists, otherwise null.
     */
    public NamedContext getSubContext(String pName)
    {
        // needs to be active
        checkActive();

        return (NamedContext) get(pName, ContextValueTypes.Context);
    }

    /**
     * Create a new sub context. Any existing value with the same name is replaced.
     * 
     * @param pName
     * @return the new sub context
     */
    public NamedContext createSubContext(String pName)
    {
        // Replacing a name here drops any earlier value or subtree stored under it.
        ContextValue val = new ContextValue();
        val.mValueType = ContextValueTypes.Context;

        // create the name context
        NamedContext subNC = new NamedContext(pName);

        // set the parent pointer to "this" as the parent
        subNC.mParent = this;

        // make this the data
        val.mValue = subNC;

        // put this context in to the table.
        mContextValues.put(pName, val);

        return subNC;
    }

    /**
     * Gets the Integer.
     * 
     * @param pName
     *            The name of the entity.
     * @return The information. If non existent, null.
     */
    public Integer getInteger(String pName)
    {
        // needs to be active
        checkActive();

        return (Integer) get(pName, ContextValueTypes.Integer);
    }

    /**
     * Put Integer
     * 
     * @param pName
     * @param pInteger
     */
    public void putInteger(String pName, Integer pInteger)
    {
        // make a value and set type
        ContextValue val = new ContextValue();
        val.mValueType = ContextValueTypes.Integer;

        // set value
        val.mValue = pInteger;

        // now store it
        mContextValues.put(pName, val);
    }

    /**
     * Gets the Long.
     * 
     * @param pName
     *            the name
     * @return the long
     */
    public Long getLong(String pName)
    {
        // needs to be active
        checkActive();

        return (Long) get(pName, ContextValueTypes.Long);
    }

    /**
     * Put Long
     * 
     * @param pName
     * @param pLong
     */
    public void putLong(String pName, Long pLong)
    {
        // make a value and set type
        ContextValue val = new ContextValue();
        val.mValueType = ContextValueTypes.Long;

        // set value
        val.mValue = pLong;

        // now store it
        mContextValues.put(pName, val);
    }

    /**
     * Gets the String.
     * 
     * @param pName
     *            the name
     * @return the string
     */
    public String getString(String pName)
    {
        // needs to be active
        checkActive();

        // get the context object
        return (String) get(pName, ContextValueTypes.String);
    }

    /**
     * Stores a string in the context.
     * 
     * @param pName
     *            The name.
     * @param pString
     *            The value.
     */
    public void putString(String pName, String pString)
    {
        // make a value and set type
        ContextValue val = new ContextValue();
        val.mValueType = ContextValueTypes.String;

        // set value
        val.mValue = pString;

        // now set this
        mContextValues.put(pName, val);
    }

    /**
     * A value paired with its type tag. Not static, so each value refers to its context.
     */
    private class ContextValue
    {
        ContextValueTypes mValueType;

        Object mValue;
    }

    /**
     * Using the provided '{@link NamedContext}' completely configure itself to the current context (members, sub
     * contexts). You would think this is very resource intensive. It is not, if you are saving string data. However,
     * the consumer MUST ensure that he is not saving non "Immutable" objects. If he (the consumer) violates it, then he
     * has problems on his hand.
     * 
     * @param pOtherContext
     *            ContextData
     */
    void applyContext(NamedContext pOtherContext)
    {
        // first clear this context
        mContextValues.clear();

        // Get the other context values
        Map<String, ContextValue> otherContextValues = pOtherContext.mContextValues;

        // Get the key and loop
        Iterator<String> otherCtxValueNameIterator = otherContextValues.keySet().iterator();

        while (otherCtxValueNameIterator.hasNext())
        {
            // get the value name and then value
            String otherCtxValueName = otherCtxValueNameIterator.next();
            ContextValue otherCtxValue = otherContextValues.get(otherCtxValueName);

            // Now use the type of values to put
            // Integer.
            if (otherCtxValue.mValueType.equals(ContextValueTypes.Integer))
            {
                // get the integer
                Integer otherInteger = (Integer) otherCtxValue.mValue;

                // put this integer to a local names
                putInteger(otherCtxValueName, otherInteger);
            }
            // string
            else if (otherCtxValue.mValueType.equals(ContextValueTypes.String))
            {
                // get the string
                String otherString = (String) otherCtxValue.mValue;

                // put string with the same name
                putString(otherCtxValueName, otherString);
            }
            // Long
            else if (otherCtxValue.mValueType.equals(ContextValueTypes.Long))
            {
                // get long
                Long otherLong = (Long) otherCtxValue.mValue;

                // put a long in the same way
                putLong(otherCtxValueName, otherLong);
            }
            // Objects are shared by reference, so they should be immutable
            else if (otherCtxValue.mValueType.equals(ContextValueTypes.Object))
            {
                // get the object
                Object otherObject = otherCtxValue.mValue;

                putObject(otherCtxValueName, otherObject);
            }
            // Sub contexts are "copied..."
            else if (otherCtxValue.mValueType.equals(ContextValueTypes.Context))
            {
                // get the named context
                NamedContext otherContext = (NamedContext) otherCtxValue.mValue;

                // Create the corresponding sub-context
                NamedContext subContext = createSubContext(otherCtxValueName);

                // Now apply
                subContext.applyContext(otherContext);
            }
        }
    }
}
