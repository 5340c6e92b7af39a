/*
 * Tests the FlexContext singleton. They cover named contexts addressed by dotted or slashed paths,
 * typed values, removal, copying a context into another thread, and the per-thread user profile.
 * The @After method removes the root context, so each test starts from an empty context on the
 * test thread.
 */
package jaltenix.ff.common.core.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import jaltenix.ff.common.core.userprofile.FlexUserProfile;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;

public class FlexContextTest
{
  private final FlexContext mContext = FlexContext.singleton();

  @After
  public void clear()
  {
    mContext.removeRootContext();
  }

  @Test
  public void typedValuesUnderNestedName()
  {
    // Dots and slashes both separate path parts, so "a.b/c" and "a/b.c" reach the same object,
    // whose full name is written with dots.
    NamedContext c = mContext.getContext("a.b/c");
    c.putString("s", "v");
    c.putInteger("i", 1);
    c.putLong("l", 2L);

    NamedContext again = mContext.getContext("a/b.c");
    assertSame(c, again);
    assertEquals("a.b.c", again.getFullName());
    assertEquals("v", again.getString("s"));
    assertEquals(Integer.valueOf(1), again.getInteger("i"));
    assertEquals(Long.valueOf(2L), again.getLong("l"));
    assertNull(again.getString("none"));

    try
    {
      // Reading a value with a getter of the wrong type throws ContextException instead of
      // converting the value.
      again.getInteger("s");
      fail("wrong type read");
    }
    catch (ContextException expected)
    {
    }

    try
    {
      // s holds a string, so using it as a path step fails.
      mContext.getContext("a.b/c.s");
      fail("a value is not a context");
    }
    catch (ContextException expected)
    {
    }
  }

  @Test
  public void removeAndExists()
  {
    mContext.getContext("x.y.z");
    assertTrue(mContext.contextExists("x.y.z"));
    assertFalse(mContext.contextExists("x.q"));

    // Removing x.y removes everything below it but leaves the parent x.
    mContext.removeContext("x.y");
    assertFalse(mContext.contextExists("x.y.z"));
    assertFalse(mContext.contextExists("x.y"));
    assertTrue(mContext.contextExists("x"));

    // The empty name is the root context. removeRootContext drops the root and everything below
    // it, and a later getContext("") gives a fresh, empty root.
    mContext.getContext("").putString("r", "root");
    mContext.removeRootContext();
    assertNull(mContext.getContext("").getString("r"));
    assertFalse(mContext.contextExists("x"));
  }

  @Test
  public void applyContextCopiesIntoAnotherThread() throws Exception
  {
    final NamedContext source = mContext.getContext("job.settings");
    source.putString("s", "v");
    source.putObject("o", "shared");
    source.createSubContext("sub").putInteger("i", 7);

    final AtomicReference<Object[]> seen = new AtomicReference<Object[]>();
    // Contexts are kept per thread: the new thread does not see job.settings until applyContext
    // copies it in. The copy is a different NamedContext but carries equal values, sub-contexts
    // included.
    Thread t = new Thread()
    {
      @Override
      public void run()
      {
        FlexContext context = FlexContext.singleton();
        boolean before = context.contextExists("job.settings");
        context.applyContext(source);
        NamedContext copy = context.getContext("job.settings");
        seen.set(new Object[] {before, copy.getString("s"), copy.getObject("o"),
            copy.getSubContext("sub").getInteger("i"), copy != source});
      }
    };
    t.start();
    t.join();

    assertEquals(false, seen.get()[0]);
    assertEquals("v", seen.get()[1]);
    assertEquals("shared", seen.get()[2]);
    assertEquals(Integer.valueOf(7), seen.get()[3]);
    assertEquals(true, seen.get()[4]);
  }

  @Test
  public void userProfileIsCreatedOncePerThread() throws Exception
  {
    // The first getUserProfile on a thread creates the profile, later calls on that thread return
    // the same one, and another thread gets its own.
    FlexUserProfile profile = mContext.getUserProfile();
    assertNotNull(profile);
    assertSame(profile, mContext.getUserProfile());

    final AtomicReference<FlexUserProfile> other = new AtomicReference<FlexUserProfile>();
    Thread t = new Thread()
    {
      @Override
      public void run()
      {
        other.set(FlexContext.singleton().getUserProfile());
      }
    };
    t.start();
    t.join();
    assertNotSame(profile, other.get());
  }
}
