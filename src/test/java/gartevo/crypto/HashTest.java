/*
 * Compares the hash helpers with fixed hex digests, one of them from text encoded in another
 * charset, and checks that ScreenSize is looked up by name.
 */
package gartevo.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import gartevo.utils.ScreenSize;

/** Hashes, and the named screen sizes. */
public class HashTest {

    @Test
    public void hashesAreHexOfFullLength() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Hash.getMD5UTF8("abc"));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", Hash.getSHA256UTF8("abc"));
        // This digest starts with zeros, so the helper must pad its hex to 32 characters instead
        // of dropping leading zeros.
        assertEquals("0000000018e6137ac2caab16074784a6", Hash.getMD5("jk8ssl", "UTF-8"));
        // The charset argument decides which bytes are hashed, so the same letters give another
        // digest under ISO-8859-2 than under UTF-8.
        assertEquals("9cea8c9328255b093805b4313d1c543d", Hash.getMD5("zażółć", "ISO-8859-2"));
        assertEquals(Hash.getSHA256UTF8("abc"), Hash.SHA256("abc", "UTF-8"));
    }

    @Test
    public void screenSizesAreFoundByNameInAnyCase() {
        assertSame(ScreenSize.FHD, ScreenSize.getScreenSize("fhd"));
        assertEquals(1920 / 1080f, ScreenSize.getScreenSize("FHD").aspect, 0.0001);
        assertSame(ScreenSize.XGA_PLUS, ScreenSize.getScreenSize("Xga_Plus"));
        // A name with no matching size gives null rather than an exception.
        assertNull(ScreenSize.getScreenSize("8K"));
    }
}
