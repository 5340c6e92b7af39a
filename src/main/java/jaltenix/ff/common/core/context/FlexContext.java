package jaltenix.ff.common.core.context;

import jaltenix.ff.common.core.userprofile.FlexUserProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class FlexContext.
 */
public class FlexContext
{
    // Singleton pattern
    private static final FlexContext sSingleton = new FlexContext();

    private static final String USER_PROFILE_KEY = "userProfile";
    /**
     * Root name of the foundation sub-context; it contains a dot, so it resolves to the nested
     * contexts "jaltenix" then "ff".
     */
    public static final String FF_ROOT_CONTEXT_NAME = "jaltenix.ff";

    // Each thread has its own root context
    private ThreadLocal<NamedContext> mContextData = new ThreadLocal<NamedContext>() {

        @Override
        protected NamedContext initialValue()
        {
            // The empty name marks the root; NamedContext.isRoot relies on it.
            return new NamedContext("");
        }
    };

    private FlexContext()
    {
        // do nothing
    }

    /**
     * Singleton.
     * 
     * @return the flex context
     */
    public static FlexContext singleton()
    {
        return sSingleton;
    }

    /**
     * Gets the specified context. If it is not found, it shall be created.
     * 
     * @param pName
     *            the name
     * @return the context
     */
    public NamedContext getContext(String pName)
    {
        return lookup(pName, true);
    }

    /**
     * Names may be separated by '.' or '/', so "a.b/c" walks a, b, c. With pCreate false, the
     * first missing level yields null. A null name throws.
     */
    private NamedContext lookup(String pName, boolean pCreate)
    {
        //Trim
        pName = pName.trim();

        // start at the root
        NamedContext nc = getRoot();

        // is this root?
        if (pName.equals(""))
        {
            return nc;
        }

        // use the pname and split it up
        List<String> contextNames = new ArrayList<String>();
        String[] splitWithDot = pName.split("\\.");

        for (String s : splitWithDot)
        {
            // Empty segments such as those from "a..b" are kept and looked up as contexts named
            // "".
            String[] splitWithSlash = s.split("/");

            for (String s2 : splitWithSlash)
            {
                contextNames.add(s2);
            }
        }

        // cascade through a lookup for the names
        for (String contextName : contextNames)
        {
            // Throws ContextException if the name is held by a value of another type, such as a
            // String.
            NamedContext subC = nc.getSubContext(contextName);

            // if the context does not exist
            if (subC == null)
            {
                // check and see if the caller intends to create
                if (pCreate)
                {
                    // create and make it the current
                    subC = nc.createSubContext(contextName);
                    nc = subC;
                }
                // fail
                else
                {
                    return null;
                }
            }
            else
            {
                // if so, make it current
                nc = subC;
            }
        }

        return nc;
    }

    /**
     * Removes the root context.
     */
    public void removeRootContext()
    {
        // use remove named context without a qualified name
        removeContext("");
    }

    /**
     * Removes the specified context.
     * 
     * @param pName
     *            the name
     */
    public void removeContext(String pName)
    {
        // is this root - or ""
        if (pName.trim().equals(""))
        {
            // The root has no parent, so removing it only clears its values; the thread-local
            // entry is kept.
            getRoot().removeMe();
        }
        else
        {
            // for a qualified name
            NamedContext nc = lookup(pName, false);

            //if found
            if (nc != null)
            {
                //remove it
                nc.removeMe();
            }
        }
    }

    private NamedContext getRoot()
    {
        return mContextData.get();
    }

    /**
     * Gets the context for the foundation code.
     * 
     * @return the foundation context
     */
    public NamedContext getFlexFoundationContext()
    {
        return getContext(FF_ROOT_CONTEXT_NAME);
    }

    // Specialized methods
    /**
     * Gets the user profile for the current threads specialized FF context. If not yet present it will be initialized
     * and returned.
     * 
     * @return the user profile
     */
    public FlexUserProfile getUserProfile()
    {
        NamedContext ffContext = getFlexFoundationContext();
        FlexUserProfile userProfile = ((FlexUserProfile) ffContext.getObject(USER_PROFILE_KEY));

        if (userProfile == null)
        {
            userProfile = new FlexUserProfile();
            ffContext.putObject(USER_PROFILE_KEY, userProfile);
        }

        return userProfile;
    }

    /**
     * Sets the user profile for the current threads specialized FF context.
     * 
     * @param pUserProfile
     *            the user profile
     */
    public void setUserProfile(FlexUserProfile pUserProfile)
    {
        NamedContext ffContext = getFlexFoundationContext();
        ffContext.putObject(USER_PROFILE_KEY, pUserProfile);
    }

    /**
     * Context exists.
     * 
     * @param pName
     *            the name
     * @return true, if successful
     */
    public boolean contextExists(String pName)
    {
        // A blank name is always true because the root exists.
        NamedContext context = lookup(pName, false);

        return context != null;
    }

    /**
     * Applies the given context to the current thread's context of the same full name. The values are copied rather
     * than shared, so the context should be small and simple.
     * 
     * @param pOtherContext
     *            Context that needs to be applied to the current threads context.
     */
    public void applyContext(NamedContext pOtherContext)
    {
        // if a valid context present
        if (pOtherContext != null)
        {
            // get the context in so being applied
            String fullName = pOtherContext.getFullName();

            // find in this thread the context so it is now current
            NamedContext ctxForCurrThread = lookup(fullName, true);

            // apply
            ctxForCurrThread.applyContext(pOtherContext);
        }
    }
}
