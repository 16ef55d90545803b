/*
 * Null-safe check: both null and zero-length strings count as empty.
 */
package dc.common.utils;

public class StringUtils {

    public static boolean isEmpty(String str){
        return null == str || str.length() == 0;
    }
}
