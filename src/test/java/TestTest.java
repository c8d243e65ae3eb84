/*
 * Checks that Test.main prints 11, capturing System.out in a UTF-8 buffer and trimming any
 * trailing line break.
 */
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertEquals;

/** Job 17: {@code java Test} prints 11. */
public class TestTest {

    @org.junit.Test
    public void printsEleven() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream original = System.out;
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            Test.main(new String[0]);
        } finally {
            // Restored in finally, so a throwing main still leaves System.out intact for later
            // tests.
            System.setOut(original);
        }
        assertEquals("11", out.toString("UTF-8").trim());
    }
}
