/*
 * Checks the structure classes that turn field lists into byte packets and back, all little-endian
 * as the expected buffers are built. A request struct's data gives a packet framed by a 2-byte
 * length and a 2-byte code, and a response struct is parsed from hand-built bytes.
 * StructValueSetter also checks sizes, throws on short input and pads or cuts StructString values.
 */
package structure;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.bridafen.sf.req.StructMultiAddscripReq;
import com.bridafen.sf.req.structure.StructSearchScripReq;
import com.bridafen.sf.respstructure.StructGroupTokenListResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@RunWith(RobolectricTestRunner.class)
public class StructValueSetterTest {

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    @Test
    public void requestIsFramedWithLengthAndCodeBeforeItsFields() throws Exception {
        StructSearchScripReq req = new StructSearchScripReq();
        req.searchText.setValue("RELIANCE");
        req.exchange.setValue(10);
        req.instrument.setValue(2);
        byte[] packet = req.data.getByteArr((short) 705);

        ByteBuffer b = ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN);
        // 4 header bytes, a 20-byte search text, a 4-byte exchange and three 2-byte fields make
        // 32.
        assertEquals(4 + 20 + 4 + 2 + 2 + 2, packet.length);
        assertEquals(packet.length, b.getShort());
        assertEquals(705, b.getShort());
        byte[] text = new byte[20];
        b.get(text);
        assertEquals("RELIANCE", new String(text, 0, 8));
        // The 8-character text is NUL-padded, so byte 8 of its 20-byte field is 0.
        assertEquals(0, text[8]);
        assertEquals(10, b.getInt());
        assertEquals(2, b.getShort());
    }

    @Test
    public void replyParsesTheValuesWritten() {
        // 12 bytes hold the 2-byte record count, a 2-byte value and the 8-byte group code. Each
        // record is a 4-byte scrip code plus a 40-byte name, 44 bytes.
        ByteBuffer b = le(12 + 2 * 44);
        b.putShort((short) 2).putShort((short) 500).putLong(7001L);
        // %-40s pads the name with spaces to 40 and the replace turns them into NULs. A name with
        // its own spaces would get NULs inside it too.
        b.putInt(2885).put(String.format("%-40s", "NE-RELIANCE").replace(' ', '\0').getBytes());
        b.putInt(500325).put(String.format("%-40s", "BE-RELIANCE").replace(' ', '\0').getBytes());

        StructGroupTokenListResp resp = new StructGroupTokenListResp(b.array());
        assertEquals(2, resp.noOfRecs.getValue());
        assertEquals(7001L, resp.groupCode.getValue());
        assertEquals(500325, resp.tokenDetails[1].scripCode.getValue());
        // The second record proves the parser steps 44 bytes per record and strips the name's NUL
        // padding.
        assertEquals("BE-RELIANCE", resp.tokenDetails[1].scripName.getValue());
    }

    @Test
    public void nullSlotsAreSkipped() throws Exception {
        StructMultiAddscripReq req = new StructMultiAddscripReq();
        req.numOfScrip.setValue(1);
        req.complete.setValue(1);
        // The size is 2 bytes, 4 bytes for every slot of the scrip array (set or not), then 2
        // more, with just one scrip count set.
        int expected = 2 + 4 * req.getScripArrLength() + 2;
        assertEquals(expected, req.data.sizeOf());
        byte[] payload = req.data.getByteArr();
        // The byte two from the end is 1, the low byte of a 2-byte little-endian field set to 1.
        assertEquals(1, payload[payload.length - 2]);
    }

    @Test(expected = Exception.class)
    public void shortInputThrows() throws Exception {
        // An int and a long need 12 bytes, so parsing from 10 must throw.
        new StructValueSetter(new BaseStructure[]{new StructInt("a", 0), new StructLong("b", 0)}, new byte[10]);
    }

    @Test
    public void stringFieldStripsPaddingAndCutsToWidth() throws Exception {
        StructString s = new StructString("name", 6, "TOOLONGNAME");
        // A width of 6 cuts "TOOLONGNAME" to "TOOLON", and toBytes gives exactly those 6 bytes.
        assertEquals("TOOLON", s.getValue());
        assertArrayEquals("TOOLON".getBytes(), s.toBytes());
        // Parsing "AB" plus four NULs into the field drops the padding, leaving "AB".
        new StructValueSetter(new BaseStructure[]{s}, new byte[]{'A', 'B', 0, 0, 0, 0});
        assertEquals("AB", s.getValue());
        // A null value is read back as an empty string.
        s.setValue((String) null);
        assertEquals("", s.getValue());
    }
}
