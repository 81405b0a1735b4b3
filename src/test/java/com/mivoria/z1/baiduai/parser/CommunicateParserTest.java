/*
 * Feeds raw reply strings straight to CommunicateParser.parse. A reply with error_code 0 and a
 * result parses to a non-null value. A nonzero error_code throws UnitError carrying that code and
 * error_msg. Text that is not JSON, or JSON without error_code, throws UnitError with code 11000.
 * parseFails returns the thrown error or fails the test.
 */
package com.mivoria.z1.baiduai.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mivoria.z1.baiduai.exception.UnitError;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The voice dialogue service's replies: success, a reported error, and text that is no reply. */
@RunWith(RobolectricTestRunner.class)
public class CommunicateParserTest {
    private final CommunicateParser parser = new CommunicateParser();

    @Test
    public void aReplyWithoutErrorIsAResponse() throws Exception {
        assertNotNull(parser.parse("{\"error_code\":0,\"result\":{\"response\":{}}}"));
    }

    @Test
    public void aReportedErrorKeepsItsCodeAndMessage() {
        UnitError error = parseFails("{\"error_code\":282000,\"error_msg\":\"internal error\"}");
        assertEquals(282000, error.getErrorCode());
        assertEquals("internal error", error.getMessage());
    }

    @Test
    public void textThatIsNoReplyIsAParseError() {
        UnitError notJson = parseFails("<html>502</html>");
        assertEquals(11000, notJson.getErrorCode());
        // For non-JSON text the message is "Json parse error:" followed by the reply, and the
        // JSONException is kept as the cause.
        assertEquals("Json parse error:<html>502</html>", notJson.getMessage());
        assertTrue(notJson.getCause() instanceof JSONException);
        // Valid JSON lacking error_code also counts as a parse error, code 11000.
        assertEquals(11000, parseFails("{\"result\":{}}").getErrorCode());
    }

    private UnitError parseFails(String reply) {
        try {
            parser.parse(reply);
        } catch (UnitError e) {
            return e;
        }
        fail("no UnitError for " + reply);
        // fail throws AssertionError, so this return is never reached.
        return null;
    }
}
