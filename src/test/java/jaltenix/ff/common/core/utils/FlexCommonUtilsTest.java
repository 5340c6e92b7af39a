/*
 * Tests FlexCommonUtils helpers, using JavaBeanAttribute as the sample bean for reflection.
 * Reflection tests derive bean attributes, set and get them, follow method chains and sort by
 * getter. Other tests cover string and list helpers, a search that falls back to looser matches,
 * and splitting strings and bytes into chunks. They also cover loading properties from a file path
 * or the class path. Each chunk test splits data, rebuilds it and compares the result with the
 * input, including rebuilding from a map keyed by chunk index, where a gap must be reported.
 */
package jaltenix.ff.common.core.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import jaltenix.ff.common.core.exceptions.FlexInternalException;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.pojos.JavaBeanAttribute;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FlexCommonUtilsTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * Either argument may be null; the sort test relies on a null name.
     */
    private static JavaBeanAttribute attribute(String pName, Class pType) {
        JavaBeanAttribute att = new JavaBeanAttribute();
        att.setAttributeName(pName);
        att.setAttributeType(pType);
        return att;
    }

    @Test
    public void beanAttributesByReflection() {
        // JavaBeanAttribute yields two attributes, named in getter style as "AttributeName", each
        // with its Java type.
        List<JavaBeanAttribute> atts = FlexCommonUtils.deriveAttributes(JavaBeanAttribute.class);
        JavaBeanAttribute name = null;
        for (JavaBeanAttribute att : atts) {
            if (att.getAttributeName().equals("AttributeName")) {
                name = att;
            }
        }
        assertEquals(2, atts.size());
        assertEquals(String.class, name.getAttributeType());

        JavaBeanAttribute bean = new JavaBeanAttribute();
        FlexCommonUtils.setJavaBeanAttributeValue(bean, name, "Id");
        assertEquals("Id", FlexCommonUtils.getJavaBeanAttributeValue(bean, name));

        // getValue follows a dotted chain of no-argument methods: getAttributeName gives "Id",
        // then length gives 2; a null along the chain yields null instead of throwing.
        assertEquals(2, FlexCommonUtils.getValue(bean, "getAttributeName.length"));
        assertNull(FlexCommonUtils.getValue(new JavaBeanAttribute(), "getAttributeName.length"));
        try {
            // A method the object does not have is reported as FlexInternalException.
            FlexCommonUtils.invokeMethod(bean, "getNothing");
            fail("no such method");
        } catch (FlexInternalException expected) {
        }

        // The expected text is the class name with each field's name and value in brackets.
        assertEquals("JavaBeanAttribute[mAttributeName=Id, mAttributeType=class java.lang.Integer]",
                FlexCommonUtils.toDebugString(attribute("Id", Integer.class)));
    }

    @Test
    public void sortByGetter() {
        List<JavaBeanAttribute> list = new ArrayList<JavaBeanAttribute>(
                Arrays.asList(attribute("b", null), attribute(null, null), attribute("a", null)));
        // sort calls the named getter on each element, puts a null result first and orders the
        // rest naturally.
        FlexCommonUtils.sort(list, "getAttributeName");
        assertNull(list.get(0).getAttributeName());
        assertEquals("a", list.get(1).getAttributeName());
        assertEquals("b", list.get(2).getAttributeName());

        try {
            // Class does not implement Comparable, so sorting by getAttributeType throws
            // FlexInternalException.
            FlexCommonUtils.sort(Arrays.asList(attribute("a", String.class), attribute("b", Long.class)), "getAttributeType");
            fail("Class is not Comparable");
        } catch (FlexInternalException expected) {
        }
    }

    @Test
    public void stringAndListHelpers() {
        // toList splits at commas and trims each item.
        List<String> list = FlexCommonUtils.toList(" a , b ,c");
        assertEquals(Arrays.asList("a", "b", "c"), list);
        assertEquals("a, b, c", FlexCommonUtils.toString(list));
        assertEquals("a|b|c", FlexCommonUtils.toString(list, "|", false));
        assertEquals("a.b.c", FlexCommonUtils.combineByDot(list));
        // A run of spaces counts as one separator, but a leading space still produces an empty
        // first item.
        assertEquals(Arrays.asList("", "a", "b"), FlexCommonUtils.splitBySpace(" a  b"));
        // Two dots in a row give an empty item, while the trailing dot adds none.
        assertEquals(Arrays.asList("a", "", "b"), FlexCommonUtils.splitByDot("a..b."));
        // An underscore goes before each upper-case letter and the whole string is then
        // upper-cased.
        assertEquals("FOO_BAR_BAZ", FlexCommonUtils.fromPascalOrCamelCaseToUppercaseSnakeCase("fooBarBaz"));
        // With true the pattern matches regardless of case, so "x" keeps Xa and xB and drops y.
        assertEquals(Arrays.asList("Xa", "xB"), FlexCommonUtils.grep(Arrays.asList("Xa", "xB", "y"), "x", true));
        // Whitespace alone counts as empty.
        assertTrue(FlexCommonUtils.isEmpty(" "));
        assertTrue(FlexCommonUtils.isAlphaNumericPlusUnderscore("a_1"));
        assertEquals("YQ==", FlexCommonUtils.getBase64EncodedValue("a"));
    }

    @Test
    public void searchListTiers() {
        List<String> input = Arrays.asList("red apple", "green apple", "red car");
        // The query is trimmed and matched regardless of case. Its words may come in any order,
        // and when no item holds them all, items holding one of the words are returned, so "blue
        // car" finds "red car". A query that matches nothing gives an empty list, and a blank
        // query returns the input list itself.
        assertEquals(Arrays.asList("red apple"), FlexCommonUtils.searchList(input, " RED apple "));
        assertEquals(Arrays.asList("red apple"), FlexCommonUtils.searchList(input, "apple red"));
        assertEquals(Arrays.asList("red car"), FlexCommonUtils.searchList(input, "blue car"));
        assertEquals(Arrays.asList(), FlexCommonUtils.searchList(input, "blue"));
        assertSame(input, FlexCommonUtils.searchList(input, " "));
    }

    @Test
    public void stringChunksRoundTripByBytes() {
        // In UTF-8 the accented letters take 2 bytes and the euro sign takes 3, so some 4-byte
        // chunks must stop short rather than cut a character.
        String text = "h\u00e9llo w\u00f6rld \u20ac and more";
        List<String> chunks = FlexCommonUtils.splitStringIntoChunks(text, 4);
        for (String chunk : chunks) {
            assertTrue(chunk, chunk.getBytes(java.nio.charset.StandardCharsets.UTF_8).length <= 4);
        }
        assertEquals(text, FlexCommonUtils.buildStringFromChunks(chunks));
        // A blank input gives a single empty chunk.
        assertEquals(Arrays.asList(""), FlexCommonUtils.splitStringIntoChunks(" ", 4));
        // The emoji is a surrogate pair that takes 4 bytes in UTF-8; it has to stay whole inside
        // one chunk for the round trip to match.
        String emoji = "abc\uD83D\uDE00d";
        assertEquals(emoji, FlexCommonUtils.buildStringFromChunks(FlexCommonUtils.splitStringIntoChunks(emoji, 4)));

        try {
            // The euro sign needs 3 bytes, which no 2-byte chunk can hold, so the split throws.
            FlexCommonUtils.splitStringIntoChunks("\u20ac", 2);
            fail("a 3-byte character cannot fit in 2");
        } catch (FlexInternalException expected) {
        }

        Map<Integer, String> map = new HashMap<Integer, String>();
        for (int i = 0; i < chunks.size(); i++) {
            map.put(i, chunks.get(i));
        }
        assertEquals(text, FlexCommonUtils.buildStringFromChunks(map));
        // An empty chunk added at the next index leaves the rebuilt text unchanged.
        map.put(map.size(), "");
        assertEquals(text, FlexCommonUtils.buildStringFromChunks(map));
        map.remove(1);
        // With index 1 removed and a chunk added past the end, index 1 is the first gap, and the
        // exception names it.
        map.put(map.size() + 1, "x");
        try {
            FlexCommonUtils.buildStringFromChunks(map);
            fail("missing middle chunk");
        } catch (FlexRuntimeException expected) {
            assertEquals("Missing chunk at Index 1", expected.getMessage());
        }
    }

    @Test
    public void byteChunksRoundTrip() {
        byte[] data = new byte[1000];
        // The fixed seed gives the same data on every run.
        new Random(7).nextBytes(data);
        List<String> chunks = FlexCommonUtils.splitByteArrayIntoChunksForStorage(data, 50);
        // 1000 raw bytes would fill exactly 20 chunks of 50, so more than 20 shows that the limit
        // applies to the stored text, which is longer than the bytes it encodes.
        assertTrue(chunks.size() > 20);
        assertArrayEquals(data, FlexCommonUtils.buildByteArrayFromStoredChunks(chunks));

        Map<Integer, String> map = new HashMap<Integer, String>();
        for (int i = 0; i < chunks.size(); i++) {
            map.put(i, chunks.get(i));
        }
        assertArrayEquals(data, FlexCommonUtils.buildByteArrayFromStoredChunks(map));
    }

    @Test
    public void loadPropertiesFromPathAndClasspath() throws Exception {
        File file = mFolder.newFile("p.properties");
        FlexFileUtils.write(file, Arrays.asList("k=v"));
        // An absolute path is read from the file system.
        assertEquals("v", FlexCommonUtils.loadProperties(file.getAbsolutePath()).get("k"));
        // flextest.properties is loaded from the class path, where it holds source=from the class
        // path.
        assertEquals("from the class path", FlexCommonUtils.loadProperties("flextest.properties").get("source"));

        try {
            // A name found neither as a file nor on the class path raises FlexRuntimeException.
            FlexCommonUtils.loadProperties("no.such.properties");
            fail("missing file");
        } catch (FlexRuntimeException expected) {
        }
    }
}
