/*
 * Parses a command-line argument array into a map from name to string value, then serves typed
 * lookups from that map. The constructor stores the optional list of required names and parses
 * once. The first argument alone picks one style for all arguments: key=value, -name value, or
 * positional. Every getter goes through getInput, which prints help when a value is empty and
 * throws if that name is required. The getter then falls back to the caller's default, and the
 * index getters turn the index into the decimal-string key that positional parsing uses.
 */
package jaltenix.ff.common.core.cli;

import jaltenix.ff.common.core.exceptions.FlexInvalidArgumentException;
import jaltenix.ff.common.core.exceptions.FlexMissingArgumentException;
import jaltenix.ff.common.core.pojos.BasePOJO;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlexCLIOptions extends BasePOJO
{
    private static final long serialVersionUID = 78915814606900235L;

    /**
     * A later entry with the same name overwrites an earlier one, because put replaces the old
     * value.
     */
    private Map<String, String> mNamedInputs = new HashMap<String, String>();

    /**
     * Names whose absence makes getInput throw; this stays empty unless the constructor is given a
     * list.
     */
    private List<String> mRequiredInputs = new ArrayList<String>();

    public FlexCLIOptions(String[] args)
    {
        this(args, null);
    }

    public FlexCLIOptions(String[] args, List<String> pRequiredInputs)
    {
        if (pRequiredInputs != null)
        {
            // The caller's list is kept by reference, so later changes to it affect which names
            // are required.
            mRequiredInputs = pRequiredInputs;
        }

        parseCommandLineArguments(args);
    }

    private void parseCommandLineArguments(String[] args)
    {
        // A null or empty args array leaves the map empty, so every getter returns its default or
        // throws for a required name.
        if (args != null && args.length > 0)
        {
            // Only this element selects the style; e.g. {"a=1", "-b", "2"} is parsed as key=value,
            // and "-b" then fails with one part.
            String firstArgument = args[0];

            // key=value
            if (firstArgument.indexOf('=') > -1)
            {
                parseKeyValueStyleArguments(args);
            }
            // -k value
            else if (firstArgument.startsWith("-"))
            {
                parseMinusPrefixStyleArguments(args);
            }
            // positional
            else
            {
                parsePositionalArguments(args);
            }
        }
    }

    protected void parseKeyValueStyleArguments(String[] args)
    {
        for (String arg : args)
        {
            if (FlexCommonUtils.isNotEmpty(arg))
            {
                // split drops trailing empty strings, so "a=" yields one part and "a=b=c" yields
                // three; both are rejected below.
                String[] parts = arg.split("=");

                if (parts.length != 2)
                {
                    throw new FlexInvalidArgumentException(arg);
                }

                addCommandOption(parts[0], parts[1]);
            }
        }
    }

    protected void parseMinusPrefixStyleArguments(String[] args)
    {
        // Holds a name waiting for its value; a name still held when the loop ends, like "b" in
        // "-a 1 -b", adds nothing and raises no error.
        String currentArg = null;

        for (String arg : args)
        {
            if (currentArg == null)
            {
                // A name must begin with '-', e.g. "-a 1 b 2" is rejected at "b".
                if (!arg.startsWith("-"))
                {
                    throw new FlexInvalidArgumentException(arg);
                }

                // eliminate the - character from it
                currentArg = arg.substring(1);
            }
            else
            {
                // A value cannot start with '-', so "-n -5" is rejected rather than read as a
                // negative number.
                if (arg.startsWith("-"))
                {
                    throw new FlexInvalidArgumentException("-" + currentArg + " " + arg);
                }

                addCommandOption(currentArg, arg);
                currentArg = null;
            }
        }
    }

    protected void parsePositionalArguments(String[] args)
    {
        // Keys start at "1", so args[0] is read back with index 1.
        int counter = 1;

        for (String arg : args)
        {
            addCommandOption(counter + "", arg);
            counter++;
        }
    }

    protected void addCommandOption(String pName, String pValue)
    {
        mNamedInputs.put(pName, pValue);
    }

    private String getInput(String pName)
    {
        String value = mNamedInputs.get(pName);

        // Help is printed for any empty lookup, including optional names, before the required
        // check runs.
        if (FlexCommonUtils.isEmpty(value))
        {
            printHelp();
            if (mRequiredInputs.contains(pName))
            {
                throw new FlexMissingArgumentException(pName);
            }
        }

        // For an absent optional name this is null, or the stored empty value, which the getters
        // replace with their default.
        return value;
    }

    private String getInput(Integer pIndex)
    {
        // Converts e.g. 2 to the key "2"; a null index becomes the key "null".
        return getInput(pIndex + "");
    }

    public String getString(String pName, String pDefault)
    {
        String value = getInput(pName);

        if (FlexCommonUtils.isEmpty(value))
        {
            value = pDefault;
        }

        return value;
    }

    public String getString(String pName)
    {
        return getString(pName, null);
    }

    public Long getLong(String pName, Long pDefault)
    {
        String strValue = getInput(pName);

        Long bigLong = null;

        if (FlexCommonUtils.isNotEmpty(strValue))
        {
            try
            {
                // Non-numeric text or a value outside Long range throws NumberFormatException,
                // which is rethrown with the message "name:value".
                bigLong = new Long(strValue);
            }
            catch (Exception e)
            {
                throw new FlexInvalidArgumentException(pName + ":" + strValue);
            }
        }

        if (bigLong == null)
        {
            bigLong = pDefault;
        }

        return bigLong;
    }

    public Long getLong(String pName)
    {
        return getLong(pName, null);
    }

    public Integer getInteger(String pName, Integer pDefault)
    {
        String strValue = getInput(pName);

        Integer bigInteger = null;

        if (FlexCommonUtils.isNotEmpty(strValue))
        {
            try
            {
                // e.g. "3000000000" exceeds Integer range and is reported as "name:3000000000"
                // instead of yielding the default.
                bigInteger = new Integer(strValue);
            }
            catch (Exception e)
            {
                throw new FlexInvalidArgumentException(pName + ":" + strValue);
            }
        }

        if (bigInteger == null)
        {
            bigInteger = pDefault;
        }

        return bigInteger;
    }

    public Integer getInteger(String pName)
    {
        return getInteger(pName, null);
    }

    public String getString(Integer pIndex, String pDefault)
    {
        String value = getInput(pIndex);

        if (FlexCommonUtils.isEmpty(value))
        {
            value = pDefault;
        }

        return value;
    }

    public String getString(Integer pIndex)
    {
        return getString(pIndex, null);
    }

    public Long getLong(Integer pIndex, Long pDefault)
    {
        String strValue = getInput(pIndex);

        Long bigLong = null;

        if (FlexCommonUtils.isNotEmpty(strValue))
        {
            try
            {
                bigLong = new Long(strValue);
            }
            catch (Exception e)
            {
                // Same parsing as the named variant; only the message shows the index instead of a
                // name.
                throw new FlexInvalidArgumentException(pIndex + ":" + strValue);
            }
        }

        if (bigLong == null)
        {
            bigLong = pDefault;
        }

        return bigLong;
    }

    public Long getLong(Integer pIndex)
    {
        return getLong(pIndex, null);
    }

    public Integer getInteger(Integer pIndex, Integer pDefault)
    {
        String strValue = getInput(pIndex);

        Integer bigInteger = null;

        if (FlexCommonUtils.isNotEmpty(strValue))
        {
            try
            {
                bigInteger = new Integer(strValue);
            }
            catch (Exception e)
            {
                throw new FlexInvalidArgumentException(pIndex + ":" + strValue);
            }
        }

        if (bigInteger == null)
        {
            bigInteger = pDefault;
        }

        return bigInteger;
    }

    public Integer getInteger(Integer pIndex)
    {
        return getInteger(pIndex, null);
    }

    protected void printHelp()
    {
        // Invoked by getInput on every empty lookup, so it can print several times while one
        // program reads its options.
        System.out.println("Help.....");
    }
}
