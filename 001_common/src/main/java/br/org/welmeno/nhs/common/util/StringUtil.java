/*
 * Static helpers that turn device response text into values. They include a comma splitter, a zero
 * filler for empty fields, number and date parsers that return null and log instead of throwing, a
 * header stripper, hex and stream conversions, and small formatting helpers. No method needs
 * another to be called first. The output of parseNobreakResponse fits straight into
 * replaceEmptyValues and the parse methods. The only shared state is the logger and one Random
 * used for hex generation.
 */
package br.org.welmeno.nhs.common.util;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.Scanner;
import java.util.Vector;

import javax.xml.bind.DatatypeConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StringUtil {

    private static final Logger logger = LoggerFactory.getLogger(StringUtil.class);
    private static final Random random = new Random();

    /**
     * Splits on every comma and keeps empty fields, so "1,,2" gives [1, "", 2]. The field in
     * progress is added when the last character is reached, so "1,2," gives [1, 2, ""]. Null or
     * empty input yields an empty vector.
     */
    public static Vector<String> parseNobreakResponse(String response) {
        Vector<String> result = new Vector<>();
        if (response != null) {
            char[] responseArray = response.toCharArray();
            String value = "";

            for (int i = 0; i < responseArray.length; i++) {
                if (responseArray[i] == ',') {
                    result.add(value);
                    value = "";
                } else {
                    value = value.concat(responseArray[i] + "");
                }

                if (i == responseArray.length - 1) {
                    result.add(value);
                }
            }
        }

        return result;
    }

    /**
     * Each character is drawn independently from the shared Random, giving lowercase hex digits. A
     * count of zero or less returns an empty string.
     */
    public static String getRandomHexString(int numchars) {
        String hex_alphabet = "0123456789abcdef";
        
        StringBuffer sb = new StringBuffer();
        while (sb.length() < numchars){
           sb.append(hex_alphabet.charAt(random.nextInt(hex_alphabet.length())));
        }
        
        return sb.toString();
    }
    
    /**
     * Changes the given vector in place and returns the same instance, so ["1", "", "2"] becomes
     * ["1", "0", "2"]. Elements must not be null, since each one is tested with isEmpty.
     */
    public static Vector<String> replaceEmptyValues(Vector<String> vector) {
        if (vector != null && vector.size() > 0) {
            for (int i = 0; i < vector.size(); i++) {
                if (vector.get(i).isEmpty()) {
                    vector.set(i, "0");
                }
            }
        }
        return vector;
    }

    private static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * Returns null rather than throwing when the value is null, empty or unparseable; only the
     * unparseable case is logged.
     */
    public static Double parseToDouble(String value) {
        Double result = null;

        if (!isNullOrEmpty(value)) {
            try {
                result = Double.parseDouble(value);
            } catch (NumberFormatException numberFormatException) {
                logger.error("Erro de conversão de String para decimal. Valor: {}", value);
            }
        }

        return result;
    }
    
    public static Double parseToDoubleAndDivideByTen(String value) {
        Double result = null;

        if (!isNullOrEmpty(value)) {
            try {
                result = Double.parseDouble(value);
                // The division runs only after a successful parse, so "2205" gives 220.5.
                result = result / 10;
            } catch (NumberFormatException numberFormatException) {
                logger.error("Erro de conversão de String para decimal. Valor: {}", value);
            }
        }

        return result;
    }

    public static Integer parseToInt(String value) {
        Integer result = null;

        if (!isNullOrEmpty(value)) {
            try {
                result = Integer.parseInt(value);
            } catch (NumberFormatException numberFormatException) {
                logger.error("Erro de conversão de String para inteiro. Valor: {}", value);
            }
        }

        return result;
    }
    
    public static Integer parseToIntAndDivideByTen(String value) {
        Integer result = null;

        if (!isNullOrEmpty(value)) {
            try {
                result = Integer.parseInt(value);
                // Integer division truncates toward zero, so "2205" gives 220 and "-15" gives -1.
                // A decimal string such as "220.5" fails to parse and yields null.
                result = result / 10;
            } catch (NumberFormatException numberFormatException) {
                logger.error("Erro de conversão de String para inteiro. Valor: {}", value);
            }
        }

        return result;
    }

    /**
     * Removes the five-character header of responses starting with "^D".
     */
    public static String removeResponseHeader(String response) {
        if (response == null) {
            return null;
        }

        if (response.startsWith("^D")) {
            // Input that starts with "^D" but is shorter than five characters throws
            // StringIndexOutOfBoundsException. "^D003abc" gives "abc".
            return response.substring(5);
        }

        return response;
    }

    public static String toHexString(byte[] bytes) {
        // Produces uppercase digits, two per byte, so {0x0A, (byte) 0xFF} gives "0AFF".
        return DatatypeConverter.printHexBinary(bytes);
    }

    /**
     * Converts a hex string into a byte array.
     */
    public static byte[] fromHexString(String string) {
        // Input of odd length or containing non-hex characters throws IllegalArgumentException.
        return DatatypeConverter.parseHexBinary(string);
    }

    /**
     * Reads the whole content of the given stream into a string.
     */
    public static String convertStreamToString(InputStream is) {
        Scanner s = new Scanner(is);
        // "\\A" matches only at the start of input, so the whole stream comes back as one token.
        // An empty stream has no token, and the hasNext check turns that into "".
        s.useDelimiter("\\A");
        String ret = s.hasNext() ? s.next() : "";
        // Closing the Scanner also closes the supplied stream, so callers cannot read from it
        // afterwards.
        s.close();
        return ret;
    }

    public static Date parseDate(String datePattern, String dateString) {
        Date result = null;

        if (!isNullOrEmpty(datePattern) && !isNullOrEmpty(dateString)) {
            try {
                // A formatter is created per call because SimpleDateFormat instances are not
                // thread-safe. An invalid pattern raises IllegalArgumentException, which is caught
                // below, so it also yields null.
                SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern);
                result = dateFormat.parse(dateString);
            } catch (ParseException | IllegalArgumentException e) {
                logger.error("Erro ao converter string para data. Valor: {}", dateString);
            }
        }

        return result;
    }

    public static String asNonNullString(Object o) {
        return o != null ? o.toString() : "";
    }

    public static String toYesNo(boolean value) {
        // Returns Portuguese labels for true and false.
        return value ? "Sim" : "Não";
    }
}
